/*
 * Runs one jigsaw session in full screen. onCreate restores or receives a PuzzleGame, attaches its
 * image, fills the edge shape lookup, hands the game to the GameViewGL renderer, and wires a
 * slide-out menu, a level star row and a drop-down completion banner. The menu and banner move
 * only through view animations posted to the UI thread, and menuVisibility records where the menu
 * last came to rest. Lifecycle callbacks pass pause, resume and dispose on to the renderer and
 * pause or restart the shared music player. Leaving always saves the game first, then returns to
 * MainActivity, sometimes after an interstitial ad.
 */
package com.mitarix.jigsawone.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mitarix.jigsawone.BuildConfig;
import com.mitarix.jigsawone.Constants;
import com.mitarix.jigsawone.R;
import com.mitarix.jigsawone.Settings;
import com.mitarix.jigsawone.StoreManager;
import com.mitarix.jigsawone.engine.PuzzleEdgeLookup;
import com.mitarix.jigsawone.engine.PuzzleGame;
import com.mitarix.jigsawone.engine.SoundManager;
import com.mitarix.jigsawone.services.MusicService;
import com.mitarix.jigsawone.ui.GameViewGL;
import com.mitarix.jigsawone.ui.ImagePreviewDialog;
import com.mitarix.jigsawone.ui.PuzzleUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class GLPuzzlePlayActivity extends AppCompatActivity {
    private LinearLayout inGameMenu;
    private LinearLayout gameOverTab;

    private ImageButton toggleMenuButton;
    private ImageButton previewButton;
    private ImageButton onlyEdgesButton;
    private ImageButton toggleBackgroundButton;
    private ImageButton shuffleButton;
    private ImageButton closeButton;

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;

    private InterstitialAd _interstitialAd;
    private ImagePreviewDialog imagePreviewDialog;
    private String _imagePath;
    private GameViewGL gameView;
    private SoundManager _soundPlayer;
    /**
     * True while the menu rests on screen. It flips only in the animation end callbacks, so a tap
     * during a slide still toggles from the previous state.
     */
    boolean menuVisibility = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(Constants.Themes.get(Settings.AppTheme));
        // The ad starts loading here so it has the whole session to finish loading before quitPlay
        // checks it.
        initializeAd();

        PuzzleGame game;
        // A non-empty save key means resuming a stored game. Otherwise the whole game arrives
        // serialized in the intent.
        String key = getIntent().getStringExtra("save_key");

        if (key != null && !key.isEmpty())
            game = PuzzleUtil.loadState(this, key);
        else
            game = (PuzzleGame) getIntent().getSerializableExtra("puzzle_game");

        // is_remote chooses between loading image_path from the file system and treating it as a
        // resource name. The same path later feeds the preview dialog.
        boolean isRemoteImage = getIntent().getBooleanExtra("is_remote", false);
        String imagePath = getIntent().getStringExtra("image_path");
        this.initImage(game, isRemoteImage, imagePath);

        // requestWindowFeature has to run before setContentView, so the title and fullscreen flags
        // are set first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.hideNavBar();
        setContentView(R.layout.activity_puzzle_play);

        // determine edge type
        switch (game.PuzzleEdgeType) {
            case 1:
                PuzzleEdgeLookup.InitializeQuad(this);
                break;
            case 2:
                PuzzleEdgeLookup.InitializeTriangular(this);
                break;
            case 3:
                PuzzleEdgeLookup.InitializeStraight(this);
                break;
            default:
                PuzzleEdgeLookup.Initialize(this);
                break;
        }

        gameView = findViewById(R.id.gles_renderer);
        gameView.initialize(game);

        // Views are bound here before hideMenu and hideGameComplete animate them further down.
        setupButtons();
        setupStars(game.Level);

        imagePreviewDialog = new ImagePreviewDialog(this, imagePath);
        // Both panels start off screen: the menu slides 300 px to the right and the banner 300 px
        // up.
        hideMenu();
        hideGameComplete();
        _soundPlayer = new SoundManager(this);
    }

    /**
     * Attaches the picture to the game before any view uses it, from storage for remote images or
     * from app resources otherwise.
     */
    private void initImage(PuzzleGame game, boolean isRemoteImage, String imagePath) {
        if (isRemoteImage) { game.setPuzzleImageFileSystem(this, imagePath); }
        else { game.setPuzzleImageFromResource(this, imagePath); }
    }

    /**
     * Immersive sticky mode hides the status and navigation bars. The system can clear these
     * flags, so they are applied again on focus change and on resume.
     */
    private void hideNavBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused along with the activity. The static music player is checked for
        // null before every use.
        gameView.onPause();

        if (MusicService.Player != null)
            MusicService.Player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavBar();
        gameView.onResume();

        if(MusicService.Player != null)
            MusicService.Player.start();
    }

    @Override
    public void onBackPressed() {
        // Progress is saved before quitPlay, which may start another activity or show an ad.
        gameView.saveState();
        quitPlay();
        // super finishes this activity, while MainActivity is brought forward with CLEAR_TOP.
        super.onBackPressed();
    }

    /**
     * With daily puzzles enabled the ad is skipped. Otherwise the listener is set before show, so
     * closing the ad opens MainActivity. If no ad has loaded yet, MainActivity opens at once.
     */
    private void quitPlay() {
        if (StoreManager.DailyPuzzlesEnabled) { loadMainActivity(); }
        else {
            _interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() { loadMainActivity(); }
            });

            if (_interstitialAd.isLoaded()) { _interstitialAd.show(); }
            else { loadMainActivity(); }
        }
    }

    private void loadMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Posted through runOnUiThread so callers on other threads can trigger it. menuVisibility
     * changes only once the slide ends.
     */
    private void hideMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inGameMenu.animate().translationX(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        menuVisibility = false;
                        // bringToFront raises the menu to the top of its parent's drawing order
                        // after each move.
                        inGameMenu.bringToFront();
                        Log.i("MENU", "Menu hidden");
                    }
                });
            }
        });
    }

    private void showMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inGameMenu.animate().translationX(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        menuVisibility = true;
                        inGameMenu.bringToFront();
                        Log.i("MENU", "Menu shown");
                    }
                });
            }
        });
    }

    private void hideGameComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameOverTab.animate().translationY(-300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                gameOverTab.bringToFront();
                            }
                       });
            }
        });
    }

    /**
     * Public so other classes can announce completion. It is posted to the UI thread like the
     * other panel animations.
     */
    public void showGameComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is made visible before it slides back to 0, using a slower 1200 ms
                // animation.
                gameOverTab.setVisibility(View.VISIBLE);
                gameOverTab.animate().setDuration(1200).translationY(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                gameOverTab.bringToFront();
                                Log.i("MENU", "Game Over!");
                            }
                        });
            }
        });
    }

    private void initializeAd() {
        // Debug builds request a different ad unit id from release builds.
        boolean debug = BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug");
        String adId;

        if (debug) { adId = "ca-app-pub-3940256099942544/1033173712"; }
        else { adId = "ca-app-pub-0000000000000000/0000000000"; }

        _interstitialAd = new InterstitialAd(this);
        _interstitialAd.setAdUnitId(adId);

        AdRequest adRequest = new AdRequest.Builder().build();
        _interstitialAd.loadAd(adRequest);
    }

    /**
     * Every threshold starts at 0, so level n shows n+1 stars. Level 0 shows one star, level 3 or
     * higher shows all four, and a negative level shows none. Unreached stars keep the visibility
     * set in the layout.
     */
    public void setupStars(int numStars) {
        star1 = findViewById(R.id.star_1);
        star2 = findViewById(R.id.star_2);
        star3 = findViewById(R.id.star_3);
        star4 = findViewById(R.id.star_4);

        if (numStars >= 0) star1.setVisibility(View.VISIBLE);
        if (numStars >= 1) star2.setVisibility(View.VISIBLE);
        if (numStars >= 2) star3.setVisibility(View.VISIBLE);
        if (numStars >= 3) star4.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the panels and menu buttons. It must run before any hide or show call, because those
     * calls dereference inGameMenu and gameOverTab.
     */
    public void setupButtons() {
        inGameMenu = findViewById(R.id.in_game_menu);
        gameOverTab = findViewById(R.id.game_complete_tab);

        toggleMenuButton = findViewById(R.id.toggle_menu);
        toggleMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuVisibility) hideMenu();
                else showMenu();
            }
        });

        previewButton = findViewById(R.id.final_image_button);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePreviewDialog.setCanceledOnTouchOutside(true);
                imagePreviewDialog.show();
            }
        });

        onlyEdgesButton = findViewById(R.id.only_edge_pieces);
        onlyEdgesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.toggleOnlyEdges();
                // The label is read after the toggle, so it reflects the mode just entered.
                TextView message = findViewById(R.id.edge_pieces_only_message);
                message.setVisibility((gameView.isInEdgeOnlyMode()) ? View.VISIBLE : View.GONE);
            }
        });

        toggleBackgroundButton = findViewById(R.id.toggle_background);
        toggleBackgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.toggleBackground();
            }
        });

        shuffleButton = findViewById(R.id.shuffle_pieces);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gameView.shufflePieces();
            }
        });

        closeButton = findViewById(R.id.end_puzzle);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through onBackPressed, so it saves and follows the same ad path.
                onBackPressed();
            }
        });
    }

    /**
     * Returns null after onDestroy.
     */
    public SoundManager getSoundPlayer() { return _soundPlayer; }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        _soundPlayer = null;
        // The renderer's resources are released last, after the sound player reference is dropped.
        gameView.dispose();
    }
}
