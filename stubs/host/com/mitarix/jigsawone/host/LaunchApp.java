/*
 * Stand-in for the Android device's launcher, run under Robolectric, the app's host. It starts the
 * manifest's launcher activity with ACTION_MAIN and CATEGORY_LAUNCHER as a device does, follows
 * the activity that it starts, starts the services that activity asks for, and writes a PNG of
 * that window's screen to target/screen.png. The system property puzzle.server (for instance
 * http://127.0.0.1:8089) points the app's picture endpoints at the stand-in picture server.
 */
package com.mitarix.jigsawone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mitarix.jigsawone.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String server = System.getProperty("puzzle.server");
        if (server != null) {
            Constants.DailyPuzzleEndpoint = server + "/dailypuzzle/";
            Constants.PurchasedPuzzleEndpoint = server + "/paidpuzzle/";
        }

        Activity main = start();
        settle(1000);

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getClass().getName() + "; its screen is in target/screen.png");
    }

    /**
     * Launches the app from its launcher entry and returns the activity that the launcher activity
     * opened, created, started, resumed and visible.
     */
    public static Activity start() throws Exception {
        // The device plays any media; this host knows none until told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(launcher.packageName, launcher.name);

        Activity splash = startActivity(launch);
        return startActivity(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Starts the activity an intent names, as the system would, then the services it started.
     */
    public static Activity startActivity(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> serviceType = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(serviceType, service).create().startCommand(0, 1);
        }
        settle(50);
        return activity;
    }

    /**
     * Lets background work (image loads, downloads) finish and runs what it posted to the main
     * thread, for about the given time.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
