/*
 * Prepares a single puzzle for play: it shows the puzzle's picture and earned stars, lets the user
 * set piece rotation and board size, and then starts the play activity. After onCreateView, the
 * host calls one of the updateData overloads, which records the pack key, 1-based puzzle number,
 * image path and remote flag in fields and restores saved settings into the controls. The play
 * button may first show an interstitial ad or a fallback dialog, and launchPuzzle runs once that
 * closes. launchPuzzle packs the stored fields and preferences into a PuzzleGame, starts the play
 * activity in a new task and finishes the current activity.
 */
package com.mitarix.jigsawone.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.PuzzleConfig;
import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.activities.GLPuzzlePlayActivity;
import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.engine.GameProgressManager;
import com.mitarix.jigsawone.engine.PuzzleGame;
import com.mitarix.jigsawone.ui.CustomAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

public class PuzzleSetupFragment extends Fragment {

    private ImageView _imageView;
    private ImageView _starOne;
    private ImageView _starTwo;
    private ImageView _starThree;
    private ImageView _starFour;
    private CheckBox _rotationCheckBox;
    private ImageView _launchPuzzle;
    private RadioGroup _radioGroup;
    /**
     * The pack key, 1-based puzzle number as text, image path and remote flag are set by
     * updateData and read by launchPuzzle; they stay null or false until updateData runs.
     */
    private String _pack;
    private String _puzzleIndex;
    private String _imagePath;
    private boolean _isRemote;
    private InterstitialAd _interstitialAd;

    ImageButton _backButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.puzzle_setup_fragment, container, false);
        _imageView = (ImageView) view.findViewById(R.id.puzzle_image);
        _launchPuzzle = (ImageView) view.findViewById(R.id.play_button);
        _starOne = (ImageView) view.findViewById(R.id.star_one);
        _starTwo = (ImageView) view.findViewById(R.id.star_two);
        _starThree = (ImageView) view.findViewById(R.id.star_three);
        _starFour = (ImageView) view.findViewById(R.id.star_four);
        _rotationCheckBox = (CheckBox) view.findViewById(R.id.piece_rotation);
        _radioGroup = (RadioGroup) view.findViewById(R.id.size_button_group);

        _rotationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((CheckBox) view).isChecked();
                // The choice is saved as soon as it is clicked, and loadSettings reads it back the
                // next time a puzzle is shown.
                Util.saveBoolean(getContext(), Constants.RotationEnabledKey, checked);
            }
        });

        _radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try{
                    // The saved value is the checked button's position among the group's children,
                    // not its id, so the child order in the layout must match the 0 to 3 cases in
                    // checkRadioButton. Any failure is dropped and the old saved value stays.
                    int index = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putInt(Constants.SelectedPuzzleSizeKey, index);
                    editor.apply();
                } catch (Exception ex) {
                }
            }
        });

        _launchPuzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                try {
                    // Try and launch ad. If the ad is launched, launch puzzle after dismissing the ad.
                    MainActivity mainActivity = (MainActivity)PuzzleSetupFragment.this.getActivity();
                    InterstitialAd interstitialAd = mainActivity.getInterstitialAd();

                    // When daily puzzles are enabled or the activity has no interstitial, the
                    // puzzle starts at once. Otherwise the ad's listener is replaced on every
                    // click, so closing the ad launches this fragment's current puzzle.
                    if (!StoreManager.DailyPuzzlesEnabled && interstitialAd != null) {
                        interstitialAd.setAdListener(null);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                launchPuzzle();
                            }
                        });

                        // If the activity does not show the interstitial, a CustomAdView dialog is
                        // shown instead, and dismissing it starts the puzzle.
                        if (!((MainActivity) getContext()).launchAd())
                        {
                            CustomAdView adView = new CustomAdView(getContext(), android.R.style.Theme_Light);
                            adView.setOwnerActivity((MainActivity) getContext());
                            adView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    launchPuzzle();
                                }
                            });
                            adView.show();
                        }

                    } else {
                        launchPuzzle();
                    }
                } catch (Exception e) {
                    // If anything happens with the ad, let the puzzle launch anyways.
                    launchPuzzle();
                }
            }
        });

        _backButton = (ImageButton) view.findViewById(R.id.back_button);
        _backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    /**
     * Builds the play intent from the fields set by updateData. The size level comes from the
     * saved preference written by the radio group listener, and rotation comes from the checkbox's
     * current state.
     */
    private void launchPuzzle() {

        // Launch the puzzle
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        Intent intent = new Intent(getContext(), GLPuzzlePlayActivity.class);

        PuzzleConfig puzzleConfig = new PuzzleConfig();
        puzzleConfig.ImagePath = _imagePath;
        puzzleConfig.PackName = _pack;
        puzzleConfig.PuzzleIndex = _puzzleIndex;
        puzzleConfig.Level = prefs.getInt(Constants.SelectedPuzzleSizeKey, 0);
        puzzleConfig.Rotate = _rotationCheckBox.isChecked();
        puzzleConfig.IsRemote = _isRemote;

        // The whole PuzzleGame built from the config is sent as an intent extra, next to the
        // remote flag and image path as separate extras.
        PuzzleGame game = new PuzzleGame(getContext(), puzzleConfig);

        intent.putExtra("is_remote", _isRemote);
        intent.putExtra("image_path", puzzleConfig.ImagePath);
        intent.putExtra("puzzle_game", game);
        // These flags start the play activity as the root of a fresh task and clear the existing
        // one; the current activity is also finished right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Takes a 0-based puzzle index and stores it 1-based as text, so index 0 becomes "1" and the
     * image file is 1.jpg. Remote packs are read from the app's files directory under
     * purchases/<key>, and local ones from the assets under puzzlepacks/local/<key>. The picture
     * is resized to 1350 x 900 before display. If any step throws, the view keeps its previous
     * image, but the fields and stars have already been updated.
     */
    public void updateData(PuzzlePackInformation packInfo, int puzzleIndex) {
        _pack = packInfo.Key;
        _puzzleIndex = Integer.toString(puzzleIndex + 1);
        _isRemote = packInfo.IsRemote;

        loadSettings();

        // The star count comes from GameProgressManager for this pack and this 1-based puzzle
        // number.
        setStar(GameProgressManager.getPuzzleLevelComplete(getContext(), _pack, Integer.valueOf(_puzzleIndex)));
        try {
            InputStream stream = null;

            if (packInfo.IsRemote) {
                _imagePath = getContext().getFilesDir() + "/purchases/" + packInfo.Key + "/" + _puzzleIndex + ".jpg";

                File file = new File(_imagePath);
                stream = new FileInputStream(file);

            } else {
                _imagePath = "puzzlepacks/local/" + packInfo.Key + "/" + _puzzleIndex + ".jpg";

                AssetManager assets = getContext().getAssets();
                stream = assets.open(_imagePath);
            }

            Drawable drawable = Drawable.createFromStream(stream, null);
            stream.close();
            drawable = Util.resize(getContext(), drawable, 1350, 900);
            _imageView.setImageDrawable(drawable);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the daily puzzle for the given date from the file Util.getDailyPuzzle returns. Its
     * progress is kept under the pack "daily" with the date as yyyyMMdd for the puzzle number,
     * which must be numeric. _isRemote becomes true only after the picture loads, so a failure
     * leaves it unchanged.
     */
    public void updateData(Date date) {
        _pack = "daily";
        _puzzleIndex = DateFormat.format("yyyyMMdd", date).toString();

        loadSettings();
        setStar(GameProgressManager.getPuzzleLevelComplete(getContext(), _pack, Integer.valueOf(_puzzleIndex)));

        try {
            File puzzleFile = Util.getDailyPuzzle(getContext(), date);
            _imagePath = puzzleFile.getPath();
            InputStream stream = new FileInputStream(puzzleFile);
            Drawable drawable = Drawable.createFromStream(stream, null);
            stream.close();
            drawable = Util.resize(getContext(), drawable, 1350, 900);
            _imageView.setImageDrawable(drawable);
            _isRemote = true;
        } catch (Exception ex) {

        }
    }

    /**
     * Copies the saved rotation flag and size index into the controls; when nothing has been saved
     * yet, they default to unchecked and index 0.
     */
    private void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean rotationEnabled = prefs.getBoolean(Constants.RotationEnabledKey, false);
        _rotationCheckBox.setChecked(rotationEnabled);

        int level = prefs.getInt(Constants.SelectedPuzzleSizeKey, 0);
        checkRadioButton(level);
    }

    /**
     * Any index outside 0 to 3, including a negative one, falls to default and selects the 4 by 6
     * button, the same as index 0.
     */
    private void checkRadioButton(int levelIndex) {
        switch (levelIndex) {
            default:
            case 0: _radioGroup.check(R.id.radio_button_4by6); break;
            case 1: _radioGroup.check(R.id.radio_button_6by9); break;
            case 2: _radioGroup.check(R.id.radio_button_10by15); break;
            case 3: _radioGroup.check(R.id.radio_button_14by21); break;
        }
    }

    /**
     * Hides all four stars and then shows the first n: 2 shows stars one and two, 0 or less shows
     * none, and 4 or more shows all four.
     */
    private void setStar(int numOfStars) {
        _starOne.setVisibility(View.GONE);
        _starTwo.setVisibility(View.GONE);
        _starThree.setVisibility(View.GONE);
        _starFour.setVisibility(View.GONE);

        if (numOfStars > 0) {
            _starOne.setVisibility(View.VISIBLE);
        }

        if (numOfStars > 1) {
            _starTwo.setVisibility(View.VISIBLE);
        }

        if (numOfStars > 2) {
            _starThree.setVisibility(View.VISIBLE);
        }

        if (numOfStars > 3) {
            _starFour.setVisibility(View.VISIBLE);
        }
    }
}
