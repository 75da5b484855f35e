/*
 * Holds app-wide settings and store data in static fields shared by the whole app. loadAllSettings
 * copies music, sound, puzzle type and theme from the default shared preferences, while
 * StoreManager fills the purchase and store lists.
 */
package com.mitarix.jigsawone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class Settings {
    public static List<Purchase> Purchases;
    public static List<SkuDetails> StoreListInformation;
    public static boolean MusicOn,
            SoundOn,
            RotationEnabled;

    public static int AppTheme,
            PuzzleType,
            PuzzleSize;


    // Load all the current settings.
    public static void loadAllSettings(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Music and sound default to on, and puzzle type and theme to index 0, when nothing was
        // saved.
        MusicOn = preferences.getBoolean(Constants.MusicOnKey, true);
        SoundOn = preferences.getBoolean(Constants.SoundOnKey, true);
        PuzzleType = preferences.getInt(Constants.PuzzleTypeKey, 0);
        AppTheme = preferences.getInt(Constants.AppThemeKey, 0);
    }
}
