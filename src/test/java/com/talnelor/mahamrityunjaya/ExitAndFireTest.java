/*
 * Checks how the main screen ends and how its fire animation behaves. Back asks for confirmation
 * in an alert dialog. Confirming, or destroying the screen, releases the media players. The fire
 * runs only while the window has focus.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class ExitAndFireTest extends AppTestBase {

    private AlertDialog pressBack() {
        activity.onBackPressed();
        idle(20);
        // This is the back alert only if no other dialog was created after the back press.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backAsksFirstNoKeepsPlayingYesReleasesThePlayersAndFinishes() {
        AlertDialog dialog = pressBack();
        assertEquals(activity.getString(R.string.stop_current_aarti_alert_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Negative keeps the screen open and leaves the main track playing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(20);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(player("mainPlayer").isPlaying());

        // References are kept before confirming, because the fields are cleared afterwards and the
        // released players are still needed to check their state.
        MediaPlayer mainPlayer = player("mainPlayer");
        MediaPlayer bellPlayer = player("bellPlayer");
        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        assertTrue(activity.isFinishing());
        assertNull(player("mainPlayer"));
        assertNull(player("bellRingPlayer"));
        // END is the MediaPlayer state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mainPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bellPlayer).getState());
    }

    @Test
    public void destroyWithoutTheDialogReleasesEveryPlayerAndStopsTheUpdates() {
        // Captured before destroy for the same reason; all four players must reach END.
        MediaPlayer[] players = {player("mainPlayer"), player("bellPlayer"), player("conchPlayer"), player("bellRingPlayer")};
        controller.pause().stop().destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        Handler progress = ReflectionHelpers.getField(activity, "progressHandler");
        // No progress or image-switch callbacks may remain queued, so nothing posts to the
        // destroyed screen.
        assertFalse(progress.hasCallbacks(ReflectionHelpers.getField(activity, "progressRunnable")));
        assertFalse(activity.imageSwitchHandler.hasCallbacks(activity.imageSwitchRunnable));
    }

    @Test
    public void fireAnimatesOnlyWhileTheWindowHasFocus() {
        // The fire is an AnimationDrawable background, already running because launch gave the
        // window focus.
        AnimationDrawable fire = (AnimationDrawable) activity.findViewById(R.id.ivFire).getBackground();
        assertTrue(fire.isRunning());
        controller.windowFocusChanged(false);
        idle(20);
        assertFalse(fire.isRunning());
        controller.windowFocusChanged(true);
        idle(20);
        assertTrue(fire.isRunning());
    }
}
