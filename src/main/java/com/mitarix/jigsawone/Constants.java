package com.mitarix.jigsawone;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {
    public static String SoundOnKey = "SOUND_ON_KEY", // Sound effect toggle key.
            MusicOnKey = "MUSIC_ON_KEY", // Music toggle key.
            PuzzleTypeKey = "PUZZLE_TYPE_KEY", // Type of puzzle to load key.
            SelectedEdgeStyleKey = "PUZZLE_EDGE_STYLE_KEY", // The current selected puzzle edge key.
            SelectedPuzzleSizeKey = "PUZZLE_SIZE_KEY", // The current selected puzzle size.
            DefaultSpinnerMonthKey = "DEFAULT_SPINNER_MONTH_KEY", // The default spinner month.
            DefaultSpinnerYearKey = "DEFAULT_SPINNER_YEAR_KEY", // The default spinner year.
            RotationEnabledKey = "ROTATION_ENABLED_KEY", // Whether the pieces can be rotated or not.
            AppThemeKey = "APP_THEME_KEY", // The overall theme of the application.
            AllDailyPuzzlesKey = "all_daily_puzzles", // The 'SKU' of daily puzzle purchase from the store.
            LaunchCountKey = "LAUNCH_COUNT"; // Number of times the app has launched.

    public static ArrayList<Integer> Backgrounds = new ArrayList<Integer>(
            Arrays.asList(
                    R.drawable.wood1,
                    R.drawable.wood2,
                    R.drawable.wood3,
                    R.drawable.wood4,
                    R.drawable.wood5,
                    R.drawable.wood6,
                    R.drawable.wood7,
                    R.drawable.wood8
            ));

    public static ArrayList<Integer> Themes = new ArrayList<Integer>(
            Arrays.asList(
                    R.style.RedAppTheme,
                    R.style.GreenAppTheme,
                    R.style.BlueAppTheme,
                    R.style.PurpleAppTheme,
                    R.style.BrownAppTheme,
                    R.style.BlueGrayAppTheme
            ));

    public static String DailyPuzzleEndpoint = "http://puzzles.example/dailypuzzle/"; // The domain to download daily puzzles from.
    public static String PurchasedPuzzleEndpoint = "http://puzzles.example/paidpuzzle/"; // The domain to download paid puzzles from.

    public static double ImageHeight = 900, // The original height of the puzzle endpoint image.
            ImageWidth = 1350; // The original width of the puzzle endpoint image.
}
