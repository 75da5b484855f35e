/*
 * Hosts the main menu. Sidebar buttons switch a MainPageViewPager between fixed page indices.
 * Other screens call public methods such as showPuzzlesForPack, which fill a page through the
 * static pager adapter and push the previous page onto _backStack so Back can retrace them.
 * onCreate loads settings and theme, discards fragments left from an earlier instance, installs a
 * fresh adapter, starts MusicService and loads an interstitial ad that launchAd can show later. A
 * theme change recreates the activity, and a static flag carries the settings button highlight
 * across that restart.
 */
package com.mitarix.jigsawone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.PuzzlePackInformation;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Settings;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.Util;
import com.mitarix.jigsawone.adapters.MainPagePagerAdapter;
import com.mitarix.jigsawone.engine.SoundManager;
import com.mitarix.jigsawone.services.MusicService;
import com.mitarix.jigsawone.ui.MainPageViewPager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Stack;

public class MainActivity extends FragmentActivity {
    /**
     * Static so it outlives recreate(). It is set by updateTheme and read once by the next
     * onCreate.
     */
    private static boolean _settingsChanged = false;
    private ImageButton myPuzzlesButton;
    private ImageButton dailyPuzzlesButton;
    private ImageButton myPhotoButton;
    private ImageButton buyPuzzlesButton;
    private ImageButton settingsButton;
    private ImageButton infoButton;

    private InterstitialAd _interstitialAd;
    /**
     * Static and replaced on every onCreate, so it always belongs to the latest instance's
     * fragment manager.
     */
    private static MainPagePagerAdapter _pagerAdapter;
    private MainPageViewPager _mainViewPager;
    private SoundManager _soundPlayer;

    /**
     * Holds page indices pushed before each drill-down. onBackPressed pops them, and sidebar
     * clicks clear them.
     */
    private Stack<Integer> _backStack = new Stack<>();
    static {System.loadLibrary("native-lib");}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that only brings an existing task to the front ends at once, before settings,
        // layout or ads are set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { finish(); return; }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.hideNavBar();
        // Settings load before setTheme because the theme index comes from Settings.AppTheme.
        Settings.loadAllSettings(this);
        setTheme(Constants.Themes.get(Settings.AppTheme));
        setContentView(R.layout.activity_main);
        // The StoreManager instance is not kept; only the work its constructor does matters here.
        new StoreManager(this);

        this.setupSidebarButtons();
        _mainViewPager = findViewById(R.id.main_view_pager);
        _mainViewPager.setOffscreenPageLimit(0);

        // Returning false consumes nothing, so touches still reach the pager's own handling.
        _mainViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { return false; }
        });

        // Fragments restored after a recreate are removed so the new adapter builds fresh pages.
        // The list is copied to an array first so removal does not walk the live list, and each
        // removal is committed in its own transaction.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() != 0) {
            Fragment[] fragmentArray = new Fragment[getSupportFragmentManager().getFragments().size()];

            for (Fragment fragment : getSupportFragmentManager().getFragments().toArray(fragmentArray)) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        _pagerAdapter = new MainPagePagerAdapter(getSupportFragmentManager(), this);
        // Clearing the adapter first makes the pager drop its old pages before the new adapter is
        // attached.
        _mainViewPager.setAdapter(null);
        _mainViewPager.setAdapter(_pagerAdapter);
        startService(new Intent(this, MusicService.class));
        _soundPlayer = new SoundManager(this);

        // After a theme change the Settings page stays highlighted. The flag is reset so this
        // happens only once.
        if (_settingsChanged) {
            _settingsChanged = false;
            resetStyleForButtons();
            settingsButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
        }

        initializeAd();
        tryReview();
    }

    /**
     * The launch count is raised by SplashScreenActivity, and only a count of exactly 40 shows the
     * prompt. Choosing yes opens the store page and writes 41. Choosing no writes nothing. Any
     * exception is swallowed, so the prompt never stops startup.
     */
    private void tryReview() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final int count = prefs.getInt(Constants.LaunchCountKey, 1);

            if (count == 40) {
                String title = "";
                String message = this.getResources().getString(R.string.review_game);

                AlertDialog.Builder builder = Util.BuildAlertDialog(this, title, message, true);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A market URI built from this app's package name opens its store
                                // listing.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                                Util.saveInt(MainActivity.this, Constants.LaunchCountKey, count + 1);
                            }
                        });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                });
                builder.show();
            }
        }
        catch (Exception e) { }
    }

    /**
     * Loads an interstitial for other classes to show through launchAd or getInterstitialAd.
     */
    private void initializeAd() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        _interstitialAd = new InterstitialAd(this);
        _interstitialAd.setAdUnitId(adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        _interstitialAd.loadAd(adRequest);
    }

    private void hideNavBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    public InterstitialAd getInterstitialAd() { return _interstitialAd; }

    /**
     * Returns true only when a loaded ad was shown. It returns false when none has loaded or when
     * showing throws.
     */
    public boolean launchAd() {
        try {
            if (_interstitialAd.isLoaded()) {
                _interstitialAd.show();
                return true;
            }
        }
        catch (Exception e) { }

        return false;
    }

    /**
     * My Puzzles starts highlighted to match page 0. The buttons go to pages 0, 3, 8, 4, 6 and 7,
     * and each click first clears every highlight and the back stack.
     */
    private void setupSidebarButtons() {
        myPuzzlesButton = findViewById(R.id.my_puzzles_button);
        myPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));

        myPuzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStyleForButtons();
                myPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
                _mainViewPager.setCurrentItem(0);
                _soundPlayer.buttonClicked2();
            }
        });

        dailyPuzzlesButton = findViewById(R.id.daily_puzzles_button);

        dailyPuzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStyleForButtons();
                dailyPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
                _mainViewPager.setCurrentItem(3);
                _soundPlayer.buttonClicked2();
            }
        });

        myPhotoButton = findViewById(R.id.my_photos);

        myPhotoButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              resetStyleForButtons();
              myPhotoButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
              _mainViewPager.setCurrentItem(8);
              _soundPlayer.buttonClicked2();
           }
        });

        buyPuzzlesButton = findViewById(R.id.get_more_puzzles_button);
        buyPuzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStyleForButtons();
                buyPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
                _mainViewPager.setCurrentItem(4);
                _soundPlayer.buttonClicked2();
            }
        });

        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStyleForButtons();
                settingsButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
                _mainViewPager.setCurrentItem(6);
                _soundPlayer.buttonClicked2();
            }
        });

        infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStyleForButtons();
                _mainViewPager.setCurrentItem(7);
                infoButton.setBackground(getDrawable(R.drawable.sidebar_button_selected));
                _soundPlayer.buttonClicked2();
           }
        });
    }

    /**
     * Also empties the back stack, so a sidebar jump starts a new navigation history.
     */
    public void resetStyleForButtons() {
        _backStack.clear();
        myPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button));
        dailyPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button));
        myPhotoButton.setBackground(getDrawable(R.drawable.sidebar_button));
        buyPuzzlesButton.setBackground(getDrawable(R.drawable.sidebar_button));
        settingsButton.setBackground(getDrawable(R.drawable.sidebar_button));
        infoButton.setBackground(getDrawable(R.drawable.sidebar_button));
    }

    /**
     * The adapter is prepared before the switch so page 1 already shows the chosen pack. Page 5
     * and page 2 follow the same order below.
     */
    public void showPuzzlesForPack(PuzzlePackInformation selectedPuzzle) {
        _pagerAdapter.setUpPuzzleDetailsFragment(selectedPuzzle);
        _backStack.push(_mainViewPager.getCurrentItem());
        _mainViewPager.setCurrentItem(1);
    }

    public void showPuzzlesForStorePack(PuzzlePackInformation selectedStorePuzzle) {
        _pagerAdapter.setUpStorePuzzleDetailsFragment(selectedStorePuzzle);
        _backStack.push(_mainViewPager.getCurrentItem());
        _mainViewPager.setCurrentItem(5);
    }

    public void loadPuzzleSetup(PuzzlePackInformation puzzle, int level) {
        _pagerAdapter.setUpPuzzle(puzzle, level);
        _backStack.push(_mainViewPager.getCurrentItem());
        _mainViewPager.setCurrentItem(2);
    }

    /**
     * Regular and daily setups share page 2, and only the adapter call differs.
     */
    public void loadDailyPuzzleSetup(Date dateName) {
        _pagerAdapter.setUpDailyPuzzle(dateName);
        _backStack.push(_mainViewPager.getCurrentItem());
        _mainViewPager.setCurrentItem(2);
    }

    /**
     * Page 9 needs no adapter setup, only a back stack entry.
     */
    public void searchMyPhotos() {
        _backStack.push(_mainViewPager.getCurrentItem());
        _mainViewPager.setCurrentItem(9);
    }

    @Override
    public void onBackPressed() {
        // Example: from page 0, opening a pack pushes 0 and shows page 1. Choosing a level pushes
        // 1 and shows page 2. Back returns to 1, then to 0, and a third Back reaches super.
        if (!_backStack.isEmpty()) {
            int previous = _backStack.pop();
            _mainViewPager.setCurrentItem(previous);
        }
        else super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only a player that is playing.
        if (MusicService.Player != null && MusicService.Player.isPlaying())
            MusicService.Player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavBar();

        if (MusicService.Player != null)
            MusicService.Player.start();
    }

    /**
     * Callers must update Settings.MusicOn before calling. On means 0.6 on both channels, off
     * means 0.
     */
    public void toggleMute() {
        if (MusicService.Player != null) {
            if(Settings.MusicOn)
                MusicService.Player.setVolume(0.6f, 0.6f);
            else
                MusicService.Player.setVolume(0, 0);
        }
    }

    public void updateTheme() {
        setTheme(Constants.Themes.get(Settings.AppTheme));
        // The flag makes the recreated instance highlight the Settings button.
        _settingsChanged = true;
        recreate();
    }
}
