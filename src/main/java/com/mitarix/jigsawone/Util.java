/*
 * Shared helpers for file locations under the app's private files directory, screen and geometry
 * values, preference storage, background cycling, toasts and alert dialogs. Preference helpers use
 * the default shared preferences and store objects and maps as JSON text through Gson, so
 * loadPreference and getMap can read them back. The background helpers share the index saved under
 * "background_index", which getNextBackgroundResource advances and getBackgroundResource reads.
 */
package com.mitarix.jigsawone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic functions that are reuseable.
 */
public class Util {

    /**
     * The drawable must be a BitmapDrawable or the cast fails; scaling runs without filtering,
     * sampling the nearest pixel.
     */
    public static Drawable resize(Context context, Drawable image, int width, int height) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, width, height, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * Builds the path downloaded/<yyyy>/<yyyyMMdd>.jpg under the files directory and creates the
     * year folder; the file itself need not exist yet. Returns null if anything throws.
     */
    public static File getDailyPuzzle(Context activity, Date day) {
        try {
            String dateOfPuzzle = (String) DateFormat.format("yyyyMMdd", day);
            String yearOfPuzzle = (String) DateFormat.format("yyyy", day);
            File directoryOfFiles = new File(activity.getFilesDir(), "downloaded" + File.separator + yearOfPuzzle);

            directoryOfFiles.mkdirs();

            return new File(directoryOfFiles, dateOfPuzzle + ".jpg");

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Photo puzzles sit directly in photos/<photoID>.jpg, and the folder is created on demand.
     */
    public static File getPhotoPuzzleFile(Context activity, String photoID) {
        File directoryOfFiles = new File(activity.getFilesDir(), "photos");
        directoryOfFiles.mkdirs();

        return new File(directoryOfFiles, photoID + ".jpg");
    }

    /**
     * Keeps only regular files ending in .jpg, in the order listFiles gives, which is unsorted.
     */
    public static ArrayList<File> getAllPhotoFiles(Context activity) {
        ArrayList<File> files = new ArrayList<File>();
        File directoryOfFiles = new File(activity.getFilesDir(), "photos");
        directoryOfFiles.mkdirs();

        File[] fileList = directoryOfFiles.listFiles();

        for (File aFile : fileList) {
            if (aFile.isFile() && (aFile.getPath().endsWith(".jpg")))
                files.add(aFile);
        }
        return files;
    }

    /**
     * The context must be an Activity; the size is the default display's metrics in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Euclidean distance: from (0,0) to (3,4) it is sqrt(9 + 16) = 5.
     */
    public static double distanceBetweenPoints(float x1, float y1, float x2, float y2) {
        float deltaX = Math.abs(x1 - x2);
        float deltaY = Math.abs(y1 - y2);
        return Math.sqrt(Math.pow(deltaX, 2f) + Math.pow(deltaY, 2));
    }

    /**
     * Any value is stored as its JSON string, so it must be read back through loadPreference with
     * the matching type; failures are only logged.
     */
    public static void savePreference(Context context, String key, Object value) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, new Gson().toJson(value));
            editor.apply();
        } catch (Exception e) {
            Log.e("Save preference", "Failed to save preference for " + key);
        }
    }

    /**
     * Returns null when the key is absent. If the stored text fails to parse, the key is removed
     * with a synchronous commit so the bad value is not read again.
     */
    public static <T> T loadPreference(Context context, String key, Type typeOfT) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonObject = null;

        try {
            jsonObject = pref.getString(key, null);
            if (jsonObject != null) {
                return new Gson().fromJson(jsonObject, typeOfT);
            }
        } catch (Exception e) {
            Log.e("Load preference", "Failed to load preference for " + key);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.commit();
            return null;
        }

        return null;
    }

    /**
     * Reads the index saved by getNextBackgroundResource and defaults to the first background.
     */
    public static int getBackgroundResource(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int index = pref.getInt("background_index", 0);
        return Constants.Backgrounds.get(index);
    }

    public static int getNextBackgroundResource(Context context) {
        int result = 0;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        int index = pref.getInt("background_index", 0);
        // Wraps around the list: with eight backgrounds, index 7 becomes 0.
        index = (index + 1) % Constants.Backgrounds.size();

        try {
            result = Constants.Backgrounds.get(index);
            editor.putInt("background_index", index);
            editor.apply();
        } catch (Exception exception) {
            result = Constants.Backgrounds.get(0);
        }

        return result;
    }

    /**
     * The message is a string resource id.
     */
    public static void toasty(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The map is stored as JSON text, which getMap reads back.
     */
    public static void saveMap(Context context, String key, Map<String, String> inputMap) {
            String serializedObject = new Gson().toJson(inputMap);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key, serializedObject);
        editor.apply();

    }

    public static Map<String, String> getMap(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key yields the default empty string, which skips parsing and returns an empty
        // map; a parse failure also leaves the empty map.
        String savedString = pref.getString(key, "");
        Map<String, String> outputMap = new HashMap<>();

        if(savedString != "") {
            try {
                outputMap = new Gson().fromJson(savedString, new TypeToken<Map<String, String>>() {}.getType());

            } catch (Exception e) {
            }
        }

        return outputMap;
    }

    /**
     * Uses the Material alert theme from API 21 on, and returns the builder so callers can add
     * buttons before showing it.
     */
    public static AlertDialog.Builder BuildAlertDialog(Context context, String title, String message, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context);
        }

        alertDialogBuilder
                .setTitle(title)
                .setCancelable(cancelable)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert);

        return alertDialogBuilder;
    }
}
