package com.mitarix.jigsawone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.host.LaunchApp;
import com.mitarix.jigsawone.services.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Each test starts as a freshly started process would, with the app's
 * static state cleared, and reaches the app through its launcher entry.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        setStatic(StoreManager.class, "_storeManager", null);
        setStatic(StoreManager.class, "billingClient", null);
        setStatic(MainActivity.class, "_settingsChanged", false);
        StoreManager.DailyPuzzlesEnabled = null;
        Settings.Purchases = null;
        Settings.StoreListInformation = null;
        MusicService.Player = null;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Reads a private field of an app object. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Launches the app as its launcher does and returns the MainActivity that it opens. */
    protected static MainActivity launch() throws Exception {
        return (MainActivity) LaunchApp.start();
    }

    protected static void settle(long millis) throws InterruptedException {
        LaunchApp.settle(millis);
    }

    protected static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem();
    }

    /** The view of the page that a fragment of the given type shows in MainActivity's pager. */
    protected static View pageView(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    /** Checks that a puzzle setup page shows the first n of its four stars and hides the rest. */
    protected static void assertStars(View setup, int n) {
        int[] stars = {R.id.star_one, R.id.star_two, R.id.star_three, R.id.star_four};
        for (int i = 0; i < 4; i++) assertEquals(i < n ? View.VISIBLE : View.GONE, setup.findViewById(stars[i]).getVisibility());
    }

    /** Clicks a view and runs what the click posted. */
    protected static void click(View view) throws InterruptedException {
        view.performClick();
        settle(20);
    }

    /** Sends a touch event to a view at the given point in the view's own coordinates. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
