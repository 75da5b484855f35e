/*
 * Launches the app through AppTest's fresh-process setup and checks what one launch leaves behind:
 * the stored launch count, the first pager page with its sidebar button highlighted, the red
 * theme, playing looping music and no dialog. The other two tests seed the count at 39 so that the
 * launch shows the review prompt, then check each of its two answers.
 */
package com.mitarix.jigsawone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mitarix.jigsawone.activities.MainActivity;
import com.mitarix.jigsawone.services.MusicService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

    /**
     * Reads the stored launch count from the default shared preferences, or 0 when nothing was
     * stored.
     */
    private static int launchCount() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(Constants.LaunchCountKey, 0);
    }

    @Test
    public void launchCountsAndOpensMyPuzzlesWithMusic() throws Exception {
        MainActivity main = launch();

        // A launch on an empty store leaves the count at 2.
        assertEquals(2, launchCount());
        assertEquals(0, page(main));
        assertEquals(shadowOf(main.getDrawable(R.drawable.sidebar_button_selected)).getCreatedFromResId(),
                shadowOf(main.findViewById(R.id.my_puzzles_button).getBackground()).getCreatedFromResId());
        assertEquals(R.style.RedAppTheme, (int) shadowOf(main).callGetThemeResId());
        assertNotNull(MusicService.Player);
        assertTrue(MusicService.Player.isPlaying());
        assertTrue(MusicService.Player.isLooping());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fortiethLaunchAsksForAReview() throws Exception {
        // Seeding 39 makes this the launch that must show the prompt at once.
        Util.saveInt(RuntimeEnvironment.getApplication(), Constants.LaunchCountKey, 39);
        MainActivity main = launch();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mitarix.jigsawone", store.getDataString());
        // Accepting leaves the count at 41, one more than the declined case below.
        assertEquals(41, launchCount());
    }

    @Test
    public void declinedReviewOnlyClosesThePrompt() throws Exception {
        Util.saveInt(RuntimeEnvironment.getApplication(), Constants.LaunchCountKey, 39);
        MainActivity main = launch();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));

        assertFalse(prompt.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Declining leaves the count at 40 and starts no activity.
        assertEquals(40, launchCount());
    }
}
