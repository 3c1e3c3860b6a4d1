/*
 * Tests of the main mantra track. The track should start playing from its raw resource as soon as
 * the screen opens. The progress bar, time labels, play/pause icon and seeking should follow it.
 * It should replay until the completed count reaches the repeat target. An aarti result delivered
 * to the activity should reset the overlays, the icons and the player.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import app.mantra.PreferenceStore;

public class PlaybackTest extends AppTestBase {

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsOnOpeningAndPauseBarLabelsAndSeekFollowTheTrack() {
        MediaPlayer mainPlayer = player("mainPlayer");
        assertTrue(mainPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName()
                + "/raw/mahamrityunjay_mantra")), shadowOf(mainPlayer).getDataSource());

        idle(1600);
        SeekBar bar = activity.findViewById(R.id.songProgressBar);
        // The bar shows a percentage of the track: 1.6 s into a track labelled 0:03 gives about
        // 53. The range 50 to 70 allows for the label giving the length only to the second.
        assertTrue(bar.getProgress() >= 50 && bar.getProgress() < 70);
        assertEquals("0:01", label(R.id.songCurrentDurationLabel));
        assertEquals("0:03", label(R.id.songTotalDurationLabel));

        tap(R.id.ivPlay);
        assertFalse(mainPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_new, imageOf(R.id.ivPlay));
        tap(R.id.ivPlay);
        assertTrue(mainPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_new, imageOf(R.id.ivPlay));

        // Seeking goes through the activity's listener calls around setProgress, in the order a
        // drag produces them. 20 percent lands at 600 ms, which matches a 3000 ms track. The 615
        // bound allows for the 15 ms of play after the seek.
        activity.onStartTrackingTouch(bar);
        bar.setProgress(20);
        activity.onStopTrackingTouch(bar);
        idle(15);
        int position = mainPlayer.getCurrentPosition();
        assertTrue(position >= 600 && position <= 615);
    }

    @Test
    public void replaysUntilTheRepeatCountThenStopsWithThePlayIcon() {
        // Just past one 3-second play, the completed count is 1 and the track has already started
        // again.
        idle(3100);
        assertEquals(1, PreferenceStore.getInstance().readInt("noOfTimesCompleted", 0));
        assertTrue(player("mainPlayer").isPlaying());

        // Raising the count to 10 tests the stop rule. The next finish makes the count 11 and
        // still replays; the finish after that stops playback and restores the play icon.
        PreferenceStore.getInstance().writeInt("noOfTimesCompleted", 10);
        idle(3000);
        assertEquals(11, PreferenceStore.getInstance().readInt("noOfTimesCompleted", 0));
        assertTrue(player("mainPlayer").isPlaying());
        idle(3000);
        assertFalse(player("mainPlayer").isPlaying());
        assertEquals(R.drawable.ic_play_new, imageOf(R.id.ivPlay));
    }

    @Test
    public void aartiResultHidesOverlaysResetsIconsAndPlaysFromPosition() {
        tap(R.id.ivLamp);
        tap(R.id.ivTrrin);
        MediaPlayer before = player("mainPlayer");

        // 4398 is passed as the request code, with position 0 as the extra, straight into
        // onActivityResult.
        activity.onActivityResult(4398, Activity.RESULT_OK, new Intent().putExtra("POSITION", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.linAarti).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linTrinAnimated).getVisibility());
        assertEquals(R.drawable.img_lamp, imageOf(R.id.ivLamp));
        assertEquals(R.drawable.img_s_bell, imageOf(R.id.ivTrrin));
        assertFalse(player("bellRingPlayer").isPlaying());
        MediaPlayer after = player("mainPlayer");
        // The result replaces the main player with a new instance, so the test compares instances
        // instead of reusing the earlier reference.
        assertNotSame(before, after);
        assertTrue(after.isPlaying());
        assertEquals(0, activity.position);
    }
}
