/*
 * Works as a launch trampoline: it opens MainActivity, counts this launch in preferences and
 * finishes without showing a layout.
 */
package com.mitarix.jigsawone.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.Util;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hideNavBar();

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // NO_HISTORY keeps MainActivity out of the history stack once the user leaves it.
        // CLEAR_TOP removes any activities above an existing MainActivity.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of 1 means the first launch stores 2. MainActivity's review prompt reads
        // this count.
        int count = prefs.getInt(Constants.LaunchCountKey, 1);
        Util.saveInt(this, Constants.LaunchCountKey, count + 1);
        // Finishing right away keeps the splash out of the back stack.
        finish();
    }

    private void hideNavBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }
}
