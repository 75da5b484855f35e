/*
 * Runs the app's daily and purchased picture downloads against a real local HTTP server that
 * PictureServer starts on a fresh temporary folder, so only the pictures a test serves can be
 * fetched. Before each test the server comes up on a free port and the app's static endpoint
 * constants are pointed at it. Throws on background threads are collected instead of ending the
 * run, and they fail the test afterwards. Tests drive the screens through the inherited launch,
 * click, page and pageView helpers, then check files under the app's files folder, toasts, page
 * indices and stored progress. The date helpers build the same ASCII yyyyMMdd keys the served file
 * names use.
 */
package com.mitarix.jigsawone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.mitarix.jigsawone.activities.GLPuzzlePlayActivity;
import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.engine.GameProgressManager;
import com.mitarix.jigsawone.engine.PuzzleGame;
import com.mitarix.jigsawone.fragments.DailyPuzzleFragment;
import com.mitarix.jigsawone.fragments.MyPuzzlesFragment;
import com.mitarix.jigsawone.fragments.PuzzleDetailsFragment;
import com.mitarix.jigsawone.fragments.PuzzleSetupFragment;
import com.mitarix.jigsawone.host.LaunchApp;
import com.mitarix.jigsawone.ui.GameViewGL;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import puzzleserver.PictureServer;

public class PictureServerTest extends AppTest {

    /**
     * A new empty folder for each test, removed afterwards; it is the server's root, so nothing is
     * served until serve copies a picture in.
     */
    @Rule
    public TemporaryFolder pictures = new TemporaryFolder();
    private HttpServer server;
    /** What the app's background threads threw; on a device each of these ends the app. */
    private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    /**
     * The handler in place before the test, kept so that stopServer can put it back.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port; the real port is read back on the next line.
        server = PictureServer.start(pictures.getRoot(), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // These are static fields, so they outlive the test; every @Before overwrites them with
        // this run's port.
        Constants.DailyPuzzleEndpoint = address + "/dailypuzzle/";
        Constants.PurchasedPuzzleEndpoint = address + "/paidpuzzle/";
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, a throw on any thread lacking its own handler is added to crashes and the
        // thread simply ends.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        // The old handler is restored before the assertion, so a failing check does not leave the
        // collecting handler installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // List.equals compares elements, not list types, so this passes only when nothing was
        // thrown; on failure the message shows the throwables.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void dailyPuzzleDownloadsOnTapThenPlaysToTheEnd() throws Exception {
        // Only today's picture exists on the server; the other eight days would fail if tapped.
        serve("dailypuzzle/" + day(0));
        MainActivity main = launch();
        click(main.findViewById(R.id.daily_puzzles_button));
        assertEquals(3, page(main));

        // Unpaid: the last nine days, newest first, and a buy button that changes nothing.
        View daily = pageView(main, DailyPuzzleFragment.class);
        GridView days = daily.findViewById(R.id.pack_grid);
        // Nine cells, today back to eight days ago, with today at position 0 and day(8) last.
        assertEquals(9, days.getCount());
        assertEquals(day(0), yyyyMMdd((Date) days.getItemAtPosition(0)));
        assertEquals(day(8), yyyyMMdd((Date) days.getItemAtPosition(8)));
        assertEquals(View.GONE, daily.findViewById(R.id.year_spinner).getVisibility());
        View buy = daily.findViewById(R.id.all_daily_puzzles_button);
        click(buy);
        // The buy button stays visible and starts nothing, and no purchase is recorded.
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(StoreManager.getStoreManagerInstance(main).isPurchased(Constants.AllDailyPuzzlesKey));

        // The first tap on an undownloaded day starts the download and stays on page 3 rather than
        // opening the setup page.
        click(days.getChildAt(0));
        File picture = downloaded(main, 0);
        // The download finishes on another thread, so this polls until the file exists and the
        // cell has replaced its placeholder.
        assertTrue(await(() -> picture.isFile() && !placeholderShown(days.getChildAt(0))));
        assertEquals(3, page(main));

        // With the picture now on disk, the same cell opens the setup page, index 2.
        click(days.getChildAt(0));
        assertEquals(2, page(main));
        GLPuzzlePlayActivity play = play(main);
        GameViewGL board = play.findViewById(R.id.gles_renderer);
        assertEquals(picture.getPath(), board.getPuzzleGame().getImagePath());
        // Each piece is dragged to its place next to its neighbours until the board reports
        // completion.
        solve(board);

        PuzzleGame game = board.getPuzzleGame();
        assertEquals(View.VISIBLE, play.findViewById(R.id.game_complete_tab).getVisibility());
        // The completion is stored under the game's own pack name and number, which is how the
        // setup page finds it next.
        assertEquals(1, GameProgressManager.getPuzzleLevelComplete(play, game.PackName, Integer.valueOf(game.PackNumber)));

        // The day's setup shows the one star just earned.
        main = launch();
        click(main.findViewById(R.id.daily_puzzles_button));
        click(((GridView) pageView(main, DailyPuzzleFragment.class).findViewById(R.id.pack_grid)).getChildAt(0));
        assertStars(pageView(main, PuzzleSetupFragment.class), 1);
    }

    @Test
    public void dailyDayCutShortOrLackingToastsAndStaysUndownloaded() throws Exception {
        // The connection drops after part of today's picture; yesterday's the server lacks.
        server.createContext("/dailypuzzle/" + day(0), exchange -> {
            // A length of 0 means a chunked body of unknown size, so the client cannot tell from
            // the headers that the body is cut short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            // Throwing after 100 zero bytes breaks the exchange partway, leaving the app with an
            // incomplete stream.
            throw new IOException("connection lost");
        });
        MainActivity main = launch();
        click(main.findViewById(R.id.daily_puzzles_button));
        GridView days = (GridView) pageView(main, DailyPuzzleFragment.class).findViewById(R.id.pack_grid);

        // daysBack 0 is the cut-short download; daysBack 1 is yesterday, which was never served
        // and so fails outright.
        for (int daysBack = 0; daysBack < 2; daysBack++) {
            // Cleared so that toasted sees only the toast from this tap.
            ShadowToast.reset();
            click(days.getChildAt(daysBack));

            assertTrue(toasted(R.string.daily_puzzle_download_failed));
            // Neither case may leave a file behind, or the cell would later count as downloaded.
            assertFalse(downloaded(main, daysBack).exists());
            assertTrue(placeholderShown(days.getChildAt(daysBack)));
        }
    }

    @Test
    public void dailyPuzzleDownloadsWhereTheLocaleWritesOtherDigits() throws Exception {
        serve("dailypuzzle/" + day(0));
        Locale locale = Locale.getDefault();
        // The default locale now formats numbers with non-ASCII digits, while the served file name
        // from day(0) uses ASCII ones.
        Locale.setDefault(new Locale("ar")); // Arabic-Indic digits
        try {
            MainActivity main = launch();
            click(main.findViewById(R.id.daily_puzzles_button));
            GridView days = (GridView) pageView(main, DailyPuzzleFragment.class).findViewById(R.id.pack_grid);

            click(days.getChildAt(0));

            // The app's own path for the date; the test passes only if the app still requested and
            // stored the picture under the ASCII key.
            File picture = Util.getDailyPuzzle(main, (Date) days.getItemAtPosition(0));
            assertTrue(await(() -> picture.isFile() && !placeholderShown(days.getChildAt(0))));
        } finally {
            // Restored even on failure, since the default locale is shared by every later test in
            // the JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void purchasedPackDownloadsShowsInMyPuzzlesAndPlays() throws Exception {
        // All three pictures of the animals pack are served, so the whole pack can download.
        for (int n = 1; n <= 3; n++) {
            serve("paidpuzzle/animals/" + n);
        }
        MainActivity main = launch();

        buy(main, "animals");

        assertTrue(toasted(R.string.download_successful));
        File pack = new File(main.getFilesDir(), "purchases/animals");
        for (int n = 1; n <= 3; n++) {
            assertTrue(new File(pack, n + ".jpg").isFile());
        }

        // A new launch is needed because My Puzzles builds its list of packs only when the app
        // starts.
        main = relaunchAndOpen("Animals");
        assertEquals(1, page(main));
        View download = pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.download_button);
        assertEquals(View.VISIBLE, download.getVisibility());
        // Removing one picture makes the pack incomplete, so the detail page's download button has
        // work to do.
        assertTrue(new File(pack, "2.jpg").delete());
        ShadowToast.reset();
        click(download);
        assertTrue(toasted(R.string.download_successful));
        assertTrue(new File(pack, "2.jpg").isFile());

        // Child 1 is the second puzzle, whose picture is 2.jpg.
        click(((GridView) pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.puzzles_grid)).getChildAt(1));
        assertEquals(2, page(main));
        PuzzleGame game = ((GameViewGL) play(main).findViewById(R.id.gles_renderer)).getPuzzleGame();
        assertEquals(new File(pack, "2.jpg").getPath(), game.getImagePath());
        // The game has decoded the re-downloaded picture, not only recorded its path.
        assertNotNull(game.getPuzzleImage());
    }

    @Test
    public void packDownloadStoppingHalfWayReportsFailure() throws Exception {
        // Only picture 1 exists, so the pack download fails at picture 2.
        serve("paidpuzzle/animals/1");
        MainActivity main = launch();

        buy(main, "animals");

        assertTrue(toasted(R.string.download_failed));
        File pack = new File(main.getFilesDir(), "purchases/animals");
        // Pictures fetched before the failure are kept; the one that failed is not written.
        assertTrue(new File(pack, "1.jpg").isFile());
        assertFalse(new File(pack, "2.jpg").exists());

        // The detail page's download button meets the same gap and says so.
        main = relaunchAndOpen("Animals");
        ShadowToast.reset();
        click(pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.download_button));
        assertTrue(toasted(R.string.download_failed));

        // An included pack opened next has no download button.
        main.onBackPressed();
        open(main, "Shapes");
        assertEquals(View.GONE, pageView(main, PuzzleDetailsFragment.class).findViewById(R.id.download_button).getVisibility());
    }

    @Test
    public void allDailyPuzzlesPurchaseShowsAChosenMonth() throws Exception {
        MainActivity main = launch();
        // Owning every daily puzzle replaces the last-nine-days grid with year and month spinners.
        buy(main, Constants.AllDailyPuzzlesKey);
        click(main.findViewById(R.id.daily_puzzles_button));

        View daily = pageView(main, DailyPuzzleFragment.class);
        assertEquals(View.GONE, daily.findViewById(R.id.all_daily_puzzles_button).getVisibility());
        Spinner years = daily.findViewById(R.id.year_spinner);
        Spinner months = daily.findViewById(R.id.month_spinner);
        assertEquals(View.VISIBLE, years.getVisibility());
        assertEquals(View.VISIBLE, months.getVisibility());
        GridView days = daily.findViewById(R.id.pack_grid);
        assertEquals(31, days.getCount()); // January 2017 until a month is chosen

        // The year list starts at 2017, so index 3 is 2020.
        choose(years, 3); // 2020, a leap year
        // Month indices start at 0, so index 1 is February.
        choose(months, 1);

        assertEquals(29, days.getCount());
        assertEquals("20200201", yyyyMMdd((Date) days.getItemAtPosition(0)));
        assertEquals("20200229", yyyyMMdd((Date) days.getItemAtPosition(28)));
        // Both choices are stored as spinner indices, which the page reads back on its next start.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constants.DefaultSpinnerYearKey, 0));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt(Constants.DefaultSpinnerMonthKey, 0));

        // Started again on the current year, the months run only up to this one.
        choose(years, years.getCount() - 1);
        main = launch();
        click(main.findViewById(R.id.daily_puzzles_button));
        months = pageView(main, DailyPuzzleFragment.class).findViewById(R.id.month_spinner);
        // Calendar.MONTH counts from 0, so in May it is 4 and five months are offered.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, months.getCount());
    }

    /** Puts a copy of an app picture in the server's folder at path + ".jpg". */
    private void serve(String path) throws Exception {
        // The path can hold folders, such as paidpuzzle/animals, which mkdirs creates first.
        File file = new File(pictures.getRoot(), path + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("puzzlepacks/local/shapes/1.jpg")) {
            // Files.copy throws if the target exists, so serving one path twice in a test fails.
            Files.copy(in, file.toPath());
        }
    }

    /** Hands a purchase to the store manager as Play would, then keeps it bought. */
    private static void buy(MainActivity main, String sku) throws Exception {
        // The JSON holds a product id and a purchaseState of 0; the signature is a fixed text.
        List<Purchase> bought = Collections.singletonList(new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "sig"));
        StoreManager.getStoreManagerInstance(main).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), bought);
        // Settings.Purchases is set as well, so that later launches in the same test see the
        // purchase.
        Settings.Purchases = bought;
    }

    /** Where the app keeps the picture of the day daysBack days ago. */
    private static File downloaded(MainActivity main, int daysBack) {
        // The first four characters of the key are the year, so the picture sits in
        // downloaded/<year>/<key>.jpg.
        return new File(main.getFilesDir(), "downloaded/" + day(daysBack).substring(0, 4) + "/" + day(daysBack) + ".jpg");
    }

    private static String day(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so a step back from the 1st lands
        // on the previous month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
        return yyyyMMdd(calendar.getTime());
    }

    private static String yyyyMMdd(Date date) {
        // Locale.US keeps the digits ASCII whatever the default locale is, which matters while the
        // Arabic test has changed it.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    private static boolean placeholderShown(View cell) {
        ImageView image = cell.findViewById(R.id.pack_image);
        // The cell counts as a placeholder only when its drawable was built from the
        // download_placeholder resource.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.download_placeholder;
    }

    /** Settles until done, for up to 3 s. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // Up to 60 rounds of 50 ms settling is the 3 s limit; the loop stops as soon as the
        // condition holds.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            settle(50);
        }
        // Checked once more after the last settle, so a result reached in the final round still
        // counts.
        return done.getAsBoolean();
    }

    /** Settles until the latest toast shows the text, for up to 3 s. */
    private static boolean toasted(int text) throws InterruptedException {
        // The resource string is the receiver of equals, so a missing toast (null text) simply
        // gives false.
        return await(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the app again, which builds My Puzzles with what is bought, and opens the named pack. */
    private static MainActivity relaunchAndOpen(String name) throws Exception {
        return open(launch(), name);
    }

    /** Opens the named pack on My Puzzles. */
    private static MainActivity open(MainActivity main, String name) throws Exception {
        GridView packs = (GridView) pageView(main, MyPuzzlesFragment.class).findViewById(R.id.pack_grid);
        // Only laid-out children are searched, so the pack has to be visible in the grid.
        for (int i = 0; i < packs.getChildCount(); i++) {
            // getText returns a CharSequence, which contentEquals compares by characters.
            if (name.contentEquals(((TextView) packs.getChildAt(i).findViewById(R.id.pack_name)).getText())) {
                click(packs.getChildAt(i));
                return main;
            }
        }
        throw new AssertionError(name + " is not in My Puzzles");
    }

    /** Picks a spinner item after a touch, as a user's choice (not the page's own) is marked. */
    private static void choose(Spinner spinner, int position) throws InterruptedException {
        touch(spinner, MotionEvent.ACTION_DOWN, 1, 1);
        spinner.setSelection(position);
        settle(50);
    }

    /** Taps play on the setup page, closes the ad and starts the play activity as the system would. */
    private static GLPuzzlePlayActivity play(MainActivity main) throws Exception {
        click(pageView(main, PuzzleSetupFragment.class).findViewById(R.id.play_button));
        // Play shows the app's ad dialog first; closing it is what requests the play activity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close_ad_button));
        // The shadow records the intent instead of starting it, so LaunchApp starts it here.
        return (GLPuzzlePlayActivity) LaunchApp.startActivity(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Drags each piece, column by column, to its place in a picture laid out off the board, where
     * it joins its left or upper neighbour. A piece's picture is 2 * side wide with the tile in its
     * middle, so its tile's centre is its location plus side.
     */
    private static void solve(GameViewGL board) {
        PuzzleGame game = board.getPuzzleGame();
        int side = game.getSideLength();
        for (int c = 0; c < game.getColumnCount(); c++) {
            for (int r = 0; r < game.getRowCount(); r++) {
                // The outer loop is columns and the inner loop rows, so each piece's left and
                // upper neighbours are already placed when it is dropped.
                Point at = game.PuzzlePieces[c][r].ScreenLocation;
                float x = at.x + side, y = at.y + side;
                touch(board, MotionEvent.ACTION_DOWN, x, y);
                // The finger ends at the tile's centre, so the piece's location becomes 2000 + c *
                // side, 2000 + r * side; with side 100, piece (1, 0) is dropped at finger (2200,
                // 2100) and lands at (2100, 2000).
                touch(board, MotionEvent.ACTION_MOVE, 2000 + (c + 1) * side, 2000 + (r + 1) * side);
                touch(board, MotionEvent.ACTION_UP, 2000 + (c + 1) * side, 2000 + (r + 1) * side);
            }
        }
    }
}
