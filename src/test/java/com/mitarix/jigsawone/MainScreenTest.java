/*
 * Drives MainActivity through the whole main screen: each sidebar button and its page, the back
 * history, settings, the theme switch, the info page, the photo editor, the store and the music's
 * pause and resume. Each test launches the app afresh and waits with settle for posted work before
 * it reads views. Pages are found through the fragment that shows them, and private fields are
 * reached by reflection. The last test checks ScalableRelativeLayout's zoom and drag limits with
 * touch events built here.
 */
package com.mitarix.jigsawone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.adapters.MyPhotosAdapter;
import com.mitarix.jigsawone.fragments.MyPhotosFragment;
import com.mitarix.jigsawone.fragments.MyPuzzlesFragment;
import com.mitarix.jigsawone.fragments.PuzzleDetailsFragment;
import com.mitarix.jigsawone.fragments.PurchasePuzzlesFragment;
import com.mitarix.jigsawone.fragments.StorePackDetailFragment;
import com.mitarix.jigsawone.services.MusicService;
import com.mitarix.jigsawone.ui.ScalableRelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MainScreenTest extends AppTest {

    /**
     * SIDEBAR and PAGES are parallel arrays: the button at index i must show pager page PAGES[i],
     * so settings_button at index 4 shows page 6.
     */
    private static final int[] SIDEBAR = {R.id.my_puzzles_button, R.id.daily_puzzles_button, R.id.my_photos,
            R.id.get_more_puzzles_button, R.id.settings_button, R.id.info_button};
    private static final int[] PAGES = {0, 3, 8, 4, 6, 7};

    /**
     * Compares the resource id the button's background was created from with the selected
     * drawable.
     */
    private static boolean highlighted(Activity main, int buttonId) {
        return shadowOf(main.findViewById(buttonId).getBackground()).getCreatedFromResId() == R.drawable.sidebar_button_selected;
    }

    /**
     * Writes a blank JPEG of the given size to the cache directory, so the editor can load it as a
     * file URI.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void eachSidebarButtonShowsItsPageAndHighlightsItself() throws Exception {
        MainActivity main = launch();

        // After each click, all six backgrounds are checked, so exactly one button may show as
        // selected.
        for (int i = SIDEBAR.length - 1; i >= 0; i--) {
            click(main.findViewById(SIDEBAR[i]));
            assertEquals(PAGES[i], page(main));
            for (int button : SIDEBAR) assertEquals(button == SIDEBAR[i], highlighted(main, button));
        }
    }

    @Test
    public void backRetracesDrillDownsUntilASidebarTap() throws Exception {
        MainActivity main = launch();
        // Taps the first pack; the wait lets the details page fill its grid before its first child
        // is read.
        click(((GridView) pageView(main, MyPuzzlesFragment.class).findViewById(R.id.pack_grid)).getChildAt(0));
        settle(100);
        click(((GridView) pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.puzzles_grid)).getChildAt(0));
        assertEquals(2, page(main));

        main.onBackPressed();
        assertEquals(1, page(main));
        main.onBackPressed();
        assertEquals(0, page(main));
        settle(100);

        // A sidebar tap after a drill-down ends the back history: back from the info page finishes
        // the activity and the page stays 7.
        click(((GridView) pageView(main, MyPuzzlesFragment.class).findViewById(R.id.pack_grid)).getChildAt(0));
        click(main.findViewById(R.id.info_button));
        main.onBackPressed();
        assertEquals(7, page(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsSaveMusicSoundAndShape() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.settings_button));

        // The first tap mutes the shared player to volume 0 and the second restores 0.6.
        click(main.findViewById(R.id.music_on));
        assertFalse(Settings.MusicOn);
        ShadowMediaPlayer player = shadowOf(MusicService.Player);
        assertEquals(0f, player.getLeftVolume(), 0f);
        click(main.findViewById(R.id.music_on));
        assertEquals(0.6f, player.getLeftVolume(), 0.001f);

        click(main.findViewById(R.id.sound_on));
        // The SoundPool is reached through two private fields, and its history is cleared so that
        // only the next click counts.
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) field(field(main, "_soundPlayer"), "soundPool"));
        sounds.clearPlayed();
        click(main.findViewById(R.id.info_button));
        assertFalse(sounds.wasResourcePlayed(R.raw.button2));

        click(main.findViewById(R.id.triangle_style));
        assertEquals(2, Settings.PuzzleType);

        // Reloading from storage shows the choices were saved, not only held in the statics: music
        // on after two taps, sound off, shape 2.
        Settings.loadAllSettings(main);
        assertTrue(Settings.MusicOn);
        assertFalse(Settings.SoundOn);
        assertEquals(2, Settings.PuzzleType);
    }

    @Test
    public void themeChangeRecreatesMainWithSettingsHighlighted() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.settings_button));
        // The callback catches the activity that recreation creates, since main still refers to
        // the old one.
        final Activity[] created = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created[0] = activity; }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });

        click(main.findViewById(R.id.blue_theme));
        settle(50);

        Activity recreated = created[0];
        assertNotNull(recreated);
        assertEquals(R.style.BlueAppTheme, (int) shadowOf(recreated).callGetThemeResId());
        assertTrue(highlighted(recreated, R.id.settings_button));
        // Choosing blue stores theme index 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constants.AppThemeKey, 0));
        // Draws the recreated screen and reads its bottom-right pixel, so the new theme has to
        // reach what is drawn and not only the theme id.
        View screen = recreated.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        assertEquals(0xFFBBDEFB, picture.getPixel(screen.getWidth() - 1, screen.getHeight() - 1));
    }

    @Test
    public void infoShowsVersionRatesAndRefreshesPurchases() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.info_button));

        assertEquals("Version 1.9", ((TextView) main.findViewById(R.id.version_number_info)).getText().toString());
        click(main.findViewById(R.id.rate_button));
        assertEquals("market://details?id=com.mitarix.jigsawone", shadowOf(main).getNextStartedActivity().getDataString());
        // Refreshing purchases ends in the refresh_successful toast.
        click(main.findViewById(R.id.refresh_purchases));
        assertEquals(main.getString(R.string.refresh_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoEditorLoadsSavesAndMyPhotosListsIt() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.my_photos));
        click(main.findViewById(R.id.search_photos_button));
        assertEquals(9, page(main));

        click(main.findViewById(R.id.load_image));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser's result carries a file URI for a 400 x 100 picture.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("wide.jpg", 400, 100))));
        settle(20);

        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.puzzle_editor_pane)).getDrawable()).getBitmap();
        // The 400 x 100 picture is shown at 3600 x 900, nine times each side, so its ratio is
        // kept.
        assertEquals(3600, shown.getWidth());
        assertEquals(900, shown.getHeight());

        click(main.findViewById(R.id.save_image));
        // Saving writes exactly one file in files/photos, named only by digits and .jpg.
        File[] photos = new File(main.getFilesDir(), "photos").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("\\d+\\.jpg"));

        // The first thumbnail request of a photo is made on the UI thread.
        View thumbnail = new MyPhotosAdapter(main, Util.getAllPhotoFiles(main)).getView(0, null, null).findViewById(R.id.pack_image);
        // The wait lets the thumbnail load finish before its drawable is checked.
        settle(500);
        assertNotNull(((ImageView) thumbnail).getDrawable());

        // Back from the editor returns to My Photos, whose grid now lists the one saved photo.
        main.onBackPressed();
        assertEquals(8, page(main));
        assertEquals(1, ((GridView) pageView(main, MyPhotosFragment.class).findViewById(R.id.pack_grid)).getAdapter().getCount());
    }

    @Test
    public void photoEditorRejectsAFileThatIsNoImage() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.my_photos));
        click(main.findViewById(R.id.search_photos_button));
        click(main.findViewById(R.id.load_image));
        File text = new File(main.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }

        // A text file given as the chosen image gets the image_load_failed toast.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));

        assertEquals(main.getString(R.string.image_load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeListsItsPacksAndBuyingAnswersUnpaid() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.get_more_puzzles_button));
        // The wait lets the store list and its pack images load before the two packs are checked.
        settle(300);
        GridView store = pageView(main, PurchasePuzzlesFragment.class).findViewById(R.id.purchase_pack_grid);
        assertEquals(2, store.getAdapter().getCount());
        assertNotNull(((ImageView) store.getChildAt(0).findViewById(R.id.pack_image)).getDrawable());

        // The first pack opens its detail page 5, where puzzle_count is filled with the pack's
        // Count of 3.
        click(store.getChildAt(0));
        assertEquals(5, page(main));
        View detail = pageView(main, StorePackDetailFragment.class);
        assertEquals("Animals", ((TextView) detail.findViewById(R.id.puzzle_name)).getText().toString());
        assertEquals("3 puzzles", ((TextView) detail.findViewById(R.id.puzzle_count)).getText().toString());
        assertEquals(3, ((GridView) detail.findViewById(R.id.puzzles_grid)).getAdapter().getCount());

        // Buying starts no activity and leaves the pack unbought, and My Puzzles still lists two
        // packs.
        click(detail.findViewById(R.id.buy_button));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(StoreManager.getStoreManagerInstance(main).isPurchased("animals"));
        click(main.findViewById(R.id.my_puzzles_button));
        assertEquals(2, ((GridView) pageView(main, MyPuzzlesFragment.class).findViewById(R.id.pack_grid)).getAdapter().getCount());
    }

    @Test
    public void musicPausesAndResumesWithMain() throws Exception {
        MainActivity main = launch();

        // Pausing main stops the shared player, and resuming starts it again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertFalse(MusicService.Player.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(MusicService.Player.isPlaying());
    }

    @Test
    public void scalableLayoutZoomsWithinItsBoundsAndDragsAfterInit() throws Exception {
        MainActivity main = launch();
        // The layout gets its 960 x 540 bounds before init, and only then takes scales and drags.
        ScalableRelativeLayout layout = new ScalableRelativeLayout(main);
        layout.layout(0, 0, 960, 540);
        layout.init(main);

        // A request of 3 leaves the scale at 1, while 0.6 is taken.
        layout.scale(3f, 0, 0);
        assertEquals(1f, layout.getScale(), 0f);
        layout.scale(0.6f, 0, 0);
        assertEquals(0.6f, layout.getScale(), 0f);

        // At 0.6 the content is 576 x 324 in the middle, so it moves 192 across and 108 down at most.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 100);
        // A 100 by 50 drag moves the offset by exactly that much.
        touch(layout, MotionEvent.ACTION_MOVE, 200, 150);
        assertEquals(100f, layout.getTopOffset().x, 0.01f);
        assertEquals(50f, layout.getTopOffset().y, 0.01f);
        touch(layout, MotionEvent.ACTION_MOVE, 600, 400);
        touch(layout, MotionEvent.ACTION_UP, 600, 400);
        // The drag asks for 500 by 300 but stops at the 192 by 108 limit.
        assertEquals(192f, layout.getTopOffset().x, 0.01f);
        assertEquals(108f, layout.getTopOffset().y, 0.01f);

        // Two fingers spread from 240 to 360 apart: the scale grows by half and the offset stays in
        // the smaller bounds.
        pinch(layout, MotionEvent.ACTION_DOWN, 1, 200);
        // The second finger goes down as pointer index 1, packed into the action's index bits.
        pinch(layout, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
        pinch(layout, MotionEvent.ACTION_MOVE, 2, 240);
        pinch(layout, MotionEvent.ACTION_MOVE, 2, 360);
        // Spreading from 240 to 360 multiplies the scale by 1.5, so 0.6 becomes 0.9; the content
        // is then 864 x 486, so the offset is held to (960 - 864) / 2 = 48 and (540 - 486) / 2 =
        // 27.
        assertEquals(0.9f, layout.getScale(), 0.001f);
        assertEquals(48f, layout.getTopOffset().x, 0.01f);
        assertEquals(27f, layout.getTopOffset().y, 0.01f);
    }

    /** Sends a touch of one or two fingers placed span apart across the middle of a 960 x 540 view. */
    private static void pinch(View view, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits span / 2 left of x 480 and finger 1 span / 2 right, so a span of 200
            // puts them at 380 and 580.
            coords[i].x = 480 + (i == 0 ? -span : span) / 2;
            coords[i].y = 270;
        }
        long now = SystemClock.uptimeMillis();
        // The event is built from the pointer arrays with a touchscreen source, so both fingers
        // arrive in one event.
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
