/*
 * Covers the app from My Puzzles through pack details and setup to the play screen. The play
 * screen's view, game and side are set only in closeAdAndPlay and read by piece, drag and turnTo,
 * so a test must start a game first. drag moves a piece by its tile's centre and then draws a
 * frame, so snapping, turning and grouping can be checked on the pieces' fields. Saved games are
 * folders under files/savestates; oldSave makes aged ones to test ordering and pruning.
 * Completion, progress, sounds, menus and ad handling are checked through the activities, shadows
 * and preferences.
 */
package com.mitarix.jigsawone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.mitarix.jigsawone.activities.GLPuzzlePlayActivity;
import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.engine.GameProgressManager;
import com.mitarix.jigsawone.engine.PuzzleEdgeLookup;
import com.mitarix.jigsawone.engine.PuzzleGame;
import com.mitarix.jigsawone.engine.PuzzlePiece;
import com.mitarix.jigsawone.fragments.MyPuzzlesFragment;
import com.mitarix.jigsawone.fragments.PuzzleDetailsFragment;
import com.mitarix.jigsawone.fragments.PuzzleSetupFragment;
import com.mitarix.jigsawone.host.LaunchApp;
import com.mitarix.jigsawone.host.ShadowGLSurfaceView;
import com.mitarix.jigsawone.ui.CustomAdView;
import com.mitarix.jigsawone.ui.GameViewGL;
import com.mitarix.jigsawone.ui.ImagePreviewDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

public class PlayTest extends AppTest {

    /**
     * The play screen's state, set by closeAdAndPlay; side is the tile size that drag and the
     * expected positions are built on.
     */
    private GameViewGL view;
    private PuzzleGame game;
    private int side;

    private static GridView packs(MainActivity main) {
        return pageView(main, MyPuzzlesFragment.class).findViewById(R.id.pack_grid);
    }

    /** Taps a pack on My Puzzles, then one of its puzzles, and returns the setup page. */
    private static View setup(MainActivity main, int pack, int puzzle) throws Exception {
        // Settling first gives My Puzzles time to lay out its cells before one is tapped.
        settle(200);
        click(packs(main).getChildAt(pack));
        settle(200);
        click(((GridView) pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.puzzles_grid)).getChildAt(puzzle));
        return pageView(main, PuzzleSetupFragment.class);
    }

    /** Closes the app's own ad and starts the game that closing it asked for. */
    private GLPuzzlePlayActivity closeAdAndPlay(MainActivity main) throws Exception {
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad must be the app's own dialog and showing, or the game would not start from it.
        assertTrue(ad instanceof CustomAdView && ad.isShowing());
        click(ad.findViewById(R.id.close_ad_button));
        GLPuzzlePlayActivity play = (GLPuzzlePlayActivity) LaunchApp.startActivity(shadowOf(main).getNextStartedActivity());
        view = play.findViewById(R.id.gles_renderer);
        game = view.getPuzzleGame();
        side = game.getSideLength();
        return play;
    }

    /** Launches, opens Shapes puzzle 1 (rotation as given) and plays it. */
    private GLPuzzlePlayActivity play(boolean rotate) throws Exception {
        MainActivity main = launch();
        // Saved games come first and Colours last, so with no packs bought count - 2 is always
        // Shapes, with or without saves.
        View setup = setup(main, packs(main).getAdapter().getCount() - 2, 0);
        // The rotation box starts unchecked, as the setup test shows, so one click turns rotation
        // on.
        if (rotate) click(setup.findViewById(R.id.piece_rotation));
        click(setup.findViewById(R.id.play_button));
        return closeAdAndPlay(main);
    }

    private PuzzlePiece piece(int col, int row) {
        return game.PuzzlePieces[col][row];
    }

    /** Drags a piece by the middle of its tile so that its picture's corner ends at (x, y). */
    private void drag(PuzzlePiece piece, int x, int y) {
        // A piece's picture is 2 * side wide with the tile in its middle, so adding side grabs the
        // tile's centre and lands the picture's corner at (x, y).
        touch(view, MotionEvent.ACTION_DOWN, piece.ScreenLocation.x + side, piece.ScreenLocation.y + side);
        touch(view, MotionEvent.ACTION_MOVE, x + side, y + side);
        touch(view, MotionEvent.ACTION_UP, x + side, y + side);
        // A frame is drawn after the drop so the renderer runs with the new positions.
        ShadowGLSurfaceView.drawFrame(view);
    }

    private void turnTo(PuzzlePiece piece, int rotation) {
        // A drop where the piece already lies acts as a tap and turns it a quarter; the assertion
        // makes a drop that fails to turn fail the test instead of looping forever.
        while (piece.Rotation != rotation) {
            int before = piece.Rotation;
            drag(piece, piece.ScreenLocation.x, piece.ScreenLocation.y);
            assertEquals((before + 1) % 4, piece.Rotation);
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so that delayed posts and animations up to that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Purchase bought(String sku) throws Exception {
        // Unlike the other test's purchase, this one has no token and an empty signature.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0}", "");
    }

    private static File saves() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "savestates");
    }

    private static void oldSave(String key, long age) throws Exception {
        File folder = new File(saves(), key);
        folder.mkdirs();
        // A small JPEG named image.jpg is all an old save holds here; it has no save.sav.
        try (FileOutputStream out = new FileOutputStream(new File(folder, "image.jpg"))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The folder's time stamp stands for the save's age, which the newest-first ordering is
        // checked against.
        folder.setLastModified(System.currentTimeMillis() - age);
    }

    @Test
    public void myPuzzlesListsSavedGamesNewestFirstThenIncludedThenPurchasedPacks() throws Exception {
        // One save is a minute old and one a second old, so "newer" must come first.
        oldSave("older", 60000);
        oldSave("newer", 1000);
        Settings.Purchases = Arrays.asList(bought("animals"));
        MainActivity main = launch();
        settle(500);

        GridView grid = packs(main);
        // Two saves, the two included packs and the bought Animals pack make five cells.
        assertEquals(5, grid.getAdapter().getCount());
        String[] keys = {"newer", "older"};
        // Saved-game cells show no name; only pack cells do.
        String[] names = {"", "", "Shapes", "Colours", "Animals"};
        for (int i = 0; i < 5; i++) {
            PuzzlePackInformation item = (PuzzlePackInformation) grid.getAdapter().getItem(i);
            // Only the saved-game entries carry a key; pack entries have none.
            assertEquals(i < 2 ? keys[i] : null, item.RecentPuzzleKey);
            View cell = grid.getChildAt(i);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.pack_name)).getText().toString());
            assertTrue(((ImageView) cell.findViewById(R.id.pack_image)).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void packShowsNameCountAndPuzzlesAndBackReturns() throws Exception {
        MainActivity main = launch();
        settle(200);
        // With no saves, cell 1 is Colours.
        click(packs(main).getChildAt(1));
        settle(300);

        assertEquals(1, page(main));
        View details = pageView(main, PuzzleDetailsFragment.class);
        assertEquals("Colours", ((TextView) details.findViewById(R.id.puzzle_name)).getText().toString());
        assertEquals("2 puzzles", ((TextView) details.findViewById(R.id.puzzle_count)).getText().toString());
        GridView puzzles = details.findViewById(R.id.puzzles_grid);
        assertEquals(2, puzzles.getChildCount());
        assertTrue(((ImageView) puzzles.getChildAt(1).findViewById(R.id.pack_image)).getDrawable() instanceof BitmapDrawable);

        click(details.findViewById(R.id.back_button));
        assertEquals(0, page(main));
    }

    @Test
    public void setupShowsPictureStarsAndChoicesThatComeBack() throws Exception {
        // Stores progress 2 for the shapes pack's puzzle 2 before launch; setup(main, 0, 1) opens
        // that puzzle, since index 1 is the second.
        GameProgressManager.updatePuzzleLevelComplete(RuntimeEnvironment.getApplication(), "shapes", 2, 2);
        MainActivity main = launch();
        View setup = setup(main, 0, 1);

        assertEquals(2, page(main));
        Bitmap picture = ((BitmapDrawable) ((ImageView) setup.findViewById(R.id.puzzle_image)).getDrawable()).getBitmap();
        // The setup page shows the full-size picture, which is 1350 pixels wide.
        assertEquals(1350, picture.getWidth());
        assertStars(setup, 2);
        assertFalse(((CheckBox) setup.findViewById(R.id.piece_rotation)).isChecked());
        assertTrue(((RadioButton) setup.findViewById(R.id.radio_button_4by6)).isChecked());

        click(setup.findViewById(R.id.piece_rotation));
        click(setup.findViewById(R.id.radio_button_10by15));
        click(setup.findViewById(R.id.back_button));
        assertEquals(1, page(main));

        // A fresh launch must read back both choices made above.
        setup = setup(launch(), 0, 1);
        assertTrue(((CheckBox) setup.findViewById(R.id.piece_rotation)).isChecked());
        assertTrue(((RadioButton) setup.findViewById(R.id.radio_button_10by15)).isChecked());
    }

    @Test
    public void playShowsOwnAdThenCutsThePuzzleBySizeAndEdgeSetting() throws Exception {
        // Stored before launch, so the cut uses edge type 1, checked below.
        Util.saveInt(RuntimeEnvironment.getApplication(), Constants.PuzzleTypeKey, 1);
        MainActivity main = launch();
        View setup = setup(main, 0, 0);
        click(setup.findViewById(R.id.radio_button_6by9));
        click(setup.findViewById(R.id.play_button));
        // Nothing is started while the ad is still open.
        assertNull(shadowOf(main).getNextStartedActivity());

        closeAdAndPlay(main);
        // Starting the game also finishes My Puzzles.
        assertTrue(main.isFinishing());
        // 6by9 gives 9 columns, the first index, and 6 rows.
        assertEquals(9, game.PuzzlePieces.length);
        assertEquals(6, game.PuzzlePieces[0].length);
        assertEquals(1, game.PuzzleEdgeType);
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 6; r++) {
                PuzzlePiece p = piece(c, r);
                assertEquals(0, p.Rotation);
                // Each inner edge is the negation of the facing edge of its neighbour, so a tab
                // always meets a gap; only border edges are 0.
                assertEquals(c == 0 ? 0 : -piece(c - 1, r).Right, p.Left);
                assertEquals(r == 0 ? 0 : -piece(c, r - 1).Bottom, p.Top);
                // A right edge is flat exactly in the last column, so no inner edge is ever flat.
                assertEquals(c == 8, p.Right == 0);
                assertEquals(r == 5, p.Bottom == 0);
            }
        }
        Bitmap quad = BitmapFactory.decodeStream(main.getAssets().open("puzzlemasks/quad/mask_1_0.png"));
        // Edge type 1 uses the quad mask asset as its edge image.
        assertTrue(PuzzleEdgeLookup.getPuzzleEdgeImage(1).sameAs(quad));
    }

    @Test
    public void boughtDailyPuzzlesPlayWithoutAnAd() throws Exception {
        // Owning all daily puzzles removes the ad before play.
        Settings.Purchases = Arrays.asList(bought(Constants.AllDailyPuzzlesKey));
        MainActivity main = launch();
        click(setup(main, 0, 0).findViewById(R.id.play_button));

        assertNull(ShadowDialog.getLatestDialog());
        // The game is requested directly instead of after an ad.
        assertEquals(GLPuzzlePlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void solvingDragsSnapsTurnsAndCompletesOnce() throws Exception {
        GLPuzzlePlayActivity play = play(true);
        // The sound pool is read from a private field so its shadow can count plays of the win
        // sound.
        ShadowSoundPool sounds = shadowOf((SoundPool) field(play.getSoundPlayer(), "soundPool"));
        PuzzlePiece first = piece(0, 0);
        int start = first.Rotation;
        // Four quarter turns bring the piece back to its starting rotation.
        for (int i = 1; i <= 4; i++) {
            drag(first, first.ScreenLocation.x, first.ScreenLocation.y);
            assertEquals((start + i) % 4, first.Rotation);
        }

        int x = 1000, y = 600;
        for (int c = 0; c < 6; c++) {
            for (int r = 0; r < 4; r++) {
                PuzzlePiece p = piece(c, r);
                turnTo(p, 0);
                // Each drop is 9 pixels right and 9 up from its exact spot, to show that snapping
                // corrects the offset.
                drag(p, x + c * side + 9, y + r * side - 9);
                if (c + r == 0) {
                    // The first piece has no placed neighbour, so it stays where dropped; x and y
                    // shift so that later spots are measured from it.
                    assertEquals(new Point(x + 9, y - 9), p.ScreenLocation);
                    x += 9;
                    y -= 9;
                    continue;
                }
                // Every later piece lands exactly c * side, r * side from the first piece, so each
                // drop snapped onto the group.
                assertEquals(new Point(c * side, r * side), new Point(p.ScreenLocation.x - first.ScreenLocation.x, p.ScreenLocation.y - first.ScreenLocation.y));
                assertEquals(first.Group, p.Group);
                if (c == 0 && r == 1) {
                    // Dragging a grouped piece moves the whole group, including the first piece; x
                    // and y follow so later targets still line up.
                    drag(p, p.ScreenLocation.x + 40, p.ScreenLocation.y + 30);
                    x += 40;
                    y += 30;
                    assertEquals(new Point(x, y), first.ScreenLocation);
                }
            }
        }

        // Gives the completion banner time to slide fully into view, at translation 0.
        idle(1500);
        View banner = play.findViewById(R.id.game_complete_tab);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0f, banner.getTranslationY(), 0f);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.win1).size());
        assertEquals(1, GameProgressManager.getPuzzleLevelComplete(play, "shapes", 1));

        Point before = new Point(first.ScreenLocation);
        touch(view, MotionEvent.ACTION_DOWN, before.x + side, before.y + side);
        touch(view, MotionEvent.ACTION_MOVE, before.x + side + 200, before.y + side);
        touch(view, MotionEvent.ACTION_UP, before.x + side + 200, before.y + side);
        // After completion a drag no longer moves pieces, and the win sound is not played again.
        assertEquals(before, first.ScreenLocation);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.win1).size());
        click(play.findViewById(R.id.end_puzzle));
        // Ending a solved puzzle deletes its save folder.
        assertFalse(new File(saves(), game.SaveGameKey).exists());
    }

    @Test
    public void menuSlidesPreviewsEdgesBackgroundsShufflesAndCloses() throws Exception {
        GLPuzzlePlayActivity play = play(false);
        View menu = play.findViewById(R.id.in_game_menu);
        idle(1000);
        // The menu starts hidden, 300 pixels to the side, and each toggle slides it in or out.
        assertEquals(300f, menu.getTranslationX(), 0f);
        click(play.findViewById(R.id.toggle_menu));
        idle(1000);
        assertEquals(0f, menu.getTranslationX(), 0f);
        click(play.findViewById(R.id.toggle_menu));
        idle(1000);
        assertEquals(300f, menu.getTranslationX(), 0f);

        click(play.findViewById(R.id.final_image_button));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof ImagePreviewDialog && preview.isShowing());
        // The preview shows the whole 1350 pixel picture.
        assertEquals(1350, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap().getWidth());
        preview.dismiss();

        View message = play.findViewById(R.id.edge_pieces_only_message);
        PuzzlePiece inner = piece(1, 1);
        click(play.findViewById(R.id.only_edge_pieces));
        assertEquals(View.VISIBLE, message.getVisibility());
        drag(inner, 700, 300);
        // While only edges are shown, an inner piece cannot be dragged and stays at (108, 113).
        assertEquals(new Point(108, 113), inner.ScreenLocation);
        click(play.findViewById(R.id.only_edge_pieces));
        assertEquals(View.GONE, message.getVisibility());
        drag(inner, 700, 300);
        assertEquals(new Point(700, 300), inner.ScreenLocation);

        for (int i = 1; i <= 8; i++) {
            click(play.findViewById(R.id.toggle_background));
            // There are eight backgrounds; the stored index wraps to 0 on the eighth click.
            assertEquals(i % 8, PreferenceManager.getDefaultSharedPreferences(play).getInt("background_index", -1));
        }

        // Dropping piece (0, 1) here joins it to piece (0, 0), so the shuffle below meets a group.
        drag(piece(0, 1), 20, 128);
        assertEquals(piece(0, 0).Group, piece(0, 1).Group);
        Point[][] before = new Point[6][4];
        for (int c = 0; c < 6; c++) for (int r = 0; r < 4; r++) before[c][r] = new Point(piece(c, r).ScreenLocation);
        click(play.findViewById(R.id.shuffle_pieces));
        int moved = 0;
        for (int c = 0; c < 6; c++) {
            for (int r = 0; r < 4; r++) {
                Point now = piece(c, r).ScreenLocation;
                // Grouped pieces stay put while every other piece lands within the checked bounds.
                if (c == 0 && r < 2) assertEquals(before[c][r], now);
                else assertTrue(now.x >= 0 && now.x < 960 - 248 && now.y >= 0 && now.y < 540 - 162);
                if (!now.equals(before[c][r])) moved++;
            }
        }
        assertTrue(moved > 0);

        click(play.findViewById(R.id.end_puzzle));
        // Ending an unsolved puzzle writes its save.
        assertTrue(new File(saves(), game.SaveGameKey + "/save.sav").exists());
        Intent back = shadowOf(play).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The return to My Puzzles clears the activities above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(play.isFinishing());
    }

    @Test
    public void leavingSavesAndResumingRestoresPiecesAndGroups() throws Exception {
        GLPuzzlePlayActivity play = play(false);
        drag(piece(2, 2), 800, 300);
        // Dropped just off its place below piece (2, 2), piece (2, 3) joins its group.
        drag(piece(2, 3), 810, 413);
        assertEquals(piece(2, 2).Group, piece(2, 3).Group);
        Point[][] spots = new Point[6][4];
        int[][] groups = new int[6][4];
        for (int c = 0; c < 6; c++) {
            for (int r = 0; r < 4; r++) {
                spots[c][r] = new Point(piece(c, r).ScreenLocation);
                groups[c][r] = piece(c, r).Group;
            }
        }
        String key = game.SaveGameKey;
        // Leaving writes both the save data and the picture that My Puzzles shows for it.
        play.onBackPressed();
        assertTrue(new File(saves(), key + "/save.sav").exists());
        assertTrue(new File(saves(), key + "/image.jpg").exists());

        MainActivity main = (MainActivity) LaunchApp.startActivity(shadowOf(play).getNextStartedActivity());
        settle(300);
        GridView grid = packs(main);
        // The save comes before Shapes and Colours, making three cells.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(key, ((PuzzlePackInformation) grid.getAdapter().getItem(0)).RecentPuzzleKey);
        click(grid.getChildAt(0));
        play = closeAdAndPlay(main);

        assertEquals(key, game.SaveGameKey);
        // The picture restored from the save is six tiles wide.
        assertEquals(6 * side, game.getPuzzleImage().getWidth());
        click(play.findViewById(R.id.final_image_button));
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.preview_image);
        assertEquals(6 * side, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        for (int c = 0; c < 6; c++) {
            for (int r = 0; r < 4; r++) {
                assertEquals(spots[c][r], piece(c, r).ScreenLocation);
                assertEquals(groups[c][r], piece(c, r).Group);
            }
        }
    }

    @Test
    public void snapsOnlyToItsOwnNeighbourWhenBothAreUnrotated() throws Exception {
        play(true);
        PuzzlePiece a = piece(0, 0), b = piece(1, 0), c = piece(2, 0);
        // All three pieces are unrotated before the first drops, so only place decides whether
        // they join.
        turnTo(a, 0);
        drag(a, 1000, 300);
        turnTo(b, 0);
        // Piece b is dropped on a's left, the wrong side, so it stays apart.
        drag(b, 1000 - side, 300);
        assertNotEquals(a.Group, b.Group);
        turnTo(c, 0);
        // Piece c is dropped where b belongs, and stays apart where dropped because it is not a's
        // neighbour.
        drag(c, 1000 + side, 300);
        assertNotEquals(a.Group, c.Group);
        assertEquals(new Point(1000 + side, 300), c.ScreenLocation);
        // Piece c is moved away so b's spot is free.
        drag(c, 1600, 300);

        turnTo(b, 1);
        // Piece b is in its right place, but turned, so it does not join.
        drag(b, 1000 + side, 300);
        assertNotEquals(a.Group, b.Group);
        turnTo(b, 0);
        turnTo(a, 1);
        // Now b is unrotated and a is turned, and b again stays where dropped.
        drag(b, 1000 + side + 20, 320);
        assertNotEquals(a.Group, b.Group);
        assertEquals(new Point(1000 + side + 20, 320), b.ScreenLocation);

        turnTo(a, 0);
        // With both unrotated, b dropped 10 right and 5 up snaps to its exact place next to a.
        drag(b, 1000 + side + 10, 295);
        assertEquals(a.Group, b.Group);
        assertEquals(new Point(1000 + side, 300), b.ScreenLocation);
        drag(a, 1000, 300);
        // Rotations run 0 to 3, so a sum of 0 means dragging the group turned neither piece.
        assertEquals(0, a.Rotation + b.Rotation);
    }

    @Test
    public void edgesOnlyKeepsGroupedInnerPiecesAndHiddenOnesCannotJoin() throws Exception {
        GLPuzzlePlayActivity play = play(false);
        PuzzlePiece edge = piece(1, 0), inner = piece(1, 1);
        drag(edge, 1000, 300);
        // The inner piece joins its edge neighbour above before edges-only is turned on.
        drag(inner, 1010, 418);
        assertEquals(edge.Group, inner.Group);

        click(play.findViewById(R.id.only_edge_pieces));
        // A grouped inner piece stays usable, and dragging it moves its edge piece by the same
        // amount.
        drag(inner, 1100, 408);
        assertEquals(new Point(1100, 300), edge.ScreenLocation);
        PuzzlePiece top = piece(2, 0);
        // Piece (2, 0) is dropped near the hidden piece (2, 1), yet they do not join and it stays
        // as dropped.
        drag(top, 236, 25);
        assertNotEquals(top.Group, piece(2, 1).Group);
        assertEquals(new Point(236, 25), top.ScreenLocation);

        click(play.findViewById(R.id.only_edge_pieces));
        drag(top, 226, -5);
        assertEquals(top.Group, piece(2, 1).Group);
        // Once inner pieces show again, the same kind of drop snaps 10 pixels to join piece (2,
        // 1).
        assertEquals(new Point(216, 5), top.ScreenLocation);
    }

    @Test
    public void leavingAResumedGameKeepsItFirstAmongTheNewestSix() throws Exception {
        GLPuzzlePlayActivity play = play(false);
        String key = game.SaveGameKey;
        play.onBackPressed();
        // The resumed game's folder is dated an hour back, making it the oldest save.
        new File(saves(), key).setLastModified(System.currentTimeMillis() - 3600000);
        // Six saves from 10 down to 5 minutes old, so old0 is the oldest of them and old5 the
        // newest.
        for (int i = 0; i < 6; i++) oldSave("old" + i, (10 - i) * 60000L);

        MainActivity main = (MainActivity) LaunchApp.startActivity(shadowOf(play).getNextStartedActivity());
        settle(300);
        // Newest first, old5 to old0 fill cells 0 to 5, so cell 6 is the hour-old game.
        click(packs(main).getChildAt(6));
        play = closeAdAndPlay(main);
        // A loose file in the saves folder, which must not survive the next save.
        new File(saves(), "stray.txt").createNewFile();
        play.onBackPressed();

        // Leaving again makes the resumed game the newest of seven saves; only six remain, the
        // oldest, old0, is gone, and the stray file too.
        assertEquals(new HashSet<>(Arrays.asList("old1", "old2", "old3", "old4", "old5", key)),
                new HashSet<>(Arrays.asList(saves().list())));
        main = (MainActivity) LaunchApp.startActivity(shadowOf(play).getNextStartedActivity());
        assertEquals(key, ((PuzzlePackInformation) packs(main).getAdapter().getItem(0)).RecentPuzzleKey);
    }
}
