/*
 * Shows and edits the app-wide settings kept in the static fields of Settings: music, sound, piece
 * shape and color theme. onCreateView copies the current values into the controls and only then
 * calls setupEvents, so setting the initial states does not fire the listeners. Each listener
 * writes the new value to Settings and saves it under its Constants key. For music and theme, it
 * also calls MainActivity so the change takes effect at once.
 */
package com.mitarix.jigsawone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Settings;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.activities.MainActivity;

public class SettingsFragment extends Fragment {

    private CheckBox _musicOn;
    private CheckBox _soundOn;
    private RadioGroup _puzzleThemeRadioGroup;
    private RadioGroup _puzzleTypeRadioGroup;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        _musicOn = (CheckBox) rootView.findViewById(R.id.music_on);
        _soundOn = (CheckBox) rootView.findViewById(R.id.sound_on);
        _puzzleTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.puzzle_style_select);
        _puzzleThemeRadioGroup = (RadioGroup) rootView.findViewById(R.id.puzzle_theme_select);

        // Set music and sound checkboxes
        _musicOn.setChecked(Settings.MusicOn);
        _soundOn.setChecked(Settings.SoundOn);

        // Set the correct puzzle shape
        switch (Settings.PuzzleType) {
            // A PuzzleType outside 0 to 3 falls to default and checks the curved button.
            default:
            case 0: _puzzleTypeRadioGroup.check(R.id.curved_style); break;
            case 1: _puzzleTypeRadioGroup.check(R.id.rectangle_style); break;
            case 2: _puzzleTypeRadioGroup.check(R.id.triangle_style); break;
            case 3: _puzzleTypeRadioGroup.check(R.id.straight_style); break;
        }

        // Set the correct theme
        switch (Settings.AppTheme) {
            // An AppTheme outside 0 to 5 falls to default and checks the red theme.
            default:
            case 0: _puzzleThemeRadioGroup.check(R.id.red_theme); break;
            case 1: _puzzleThemeRadioGroup.check(R.id.green_theme); break;
            case 2: _puzzleThemeRadioGroup.check(R.id.blue_theme); break;
            case 3: _puzzleThemeRadioGroup.check(R.id.purple_theme); break;
            case 4: _puzzleThemeRadioGroup.check(R.id.brown_theme); break;
            case 5: _puzzleThemeRadioGroup.check(R.id.gray_theme); break;
        }

        // This must come after the checks above; if the listeners were attached earlier, those
        // checks could fire them, resave the values and call toggleMute and updateTheme while the
        // view is still being created.
        setupEvents();

        return rootView;
    }

    /**
     * Registers the four listeners, and each one keeps Settings, the saved preference and the
     * running activity in step.
     */
    private void setupEvents() {
        _soundOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The static field is updated before saving, so code that reads Settings.SoundOn
                // sees the change without reloading preferences.
                Settings.SoundOn = isChecked;
                Util.saveBoolean(getContext(), Constants.SoundOnKey, Settings.SoundOn);
            }
        });

        _musicOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Settings.MusicOn = isChecked;
                // After saving, the activity is called so it can act on the new music setting
                // right away.
                Util.saveBoolean(getContext(), Constants.MusicOnKey, Settings.MusicOn);
                ((MainActivity) getActivity()).toggleMute();
            }
        });

        _puzzleTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedButtonId) {
                // Maps the checked button id back to the same 0 to 3 numbering used in
                // onCreateView; an unknown id falls to default and saves 0, the curved shape.
                switch (selectedButtonId) {
                    default:
                    case R.id.curved_style:
                        Settings.PuzzleType = 0;
                        break;
                    case R.id.rectangle_style:
                        Settings.PuzzleType = 1;
                        break;
                    case R.id.triangle_style:
                        Settings.PuzzleType = 2;
                        break;
                    case R.id.straight_style:
                        Settings.PuzzleType = 3;
                        break;
                }

                Util.saveInt(getContext(), Constants.PuzzleTypeKey, Settings.PuzzleType);
            }
        });

        _puzzleThemeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedButtonId) {
                // The host is cast to MainActivity, so this listener throws if the fragment sits
                // in any other activity.
                MainActivity mainActivity = (MainActivity) getActivity();
                // Each case stores the theme number from the same 0 to 5 mapping as onCreateView
                // and calls updateTheme before the value is saved; an unknown id falls to default
                // and is treated as red, 0.
                switch (selectedButtonId) {
                    default:
                    case R.id.red_theme:
                        Settings.AppTheme = 0;
                        mainActivity.updateTheme();
                        break;
                    case R.id.green_theme:
                        Settings.AppTheme = 1;
                        mainActivity.updateTheme();
                        break;
                    case R.id.blue_theme:
                        Settings.AppTheme = 2;
                        mainActivity.updateTheme();
                        break;
                    case R.id.purple_theme:
                        Settings.AppTheme = 3;
                        mainActivity.updateTheme();
                        break;
                    case R.id.brown_theme:
                        Settings.AppTheme = 4;
                        mainActivity.updateTheme();
                        break;
                    case R.id.gray_theme:
                        Settings.AppTheme = 5;
                        mainActivity.updateTheme();
                        break;
                }

                Util.saveInt(getContext(), Constants.AppThemeKey, Settings.AppTheme);

            }
        });
    }
}
