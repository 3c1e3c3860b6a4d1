/*
 * Tests of the repeat-count and image-switch option lists on the main screen. Each test opens a
 * list by tapping its row, clicks one item through the list's view holder, and then checks three
 * things: the value saved in PreferenceStore, that the list closed again, and the visible effect
 * of the choice. For the repeat count that effect is the highlighted row; for the image switch it
 * is the pace at which the god image changes.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.mantra.PreferenceStore;

public class OptionListsTest extends AppTestBase {

    /**
     * Finding a view holder gives null for a row that has not been laid out yet, which is why each
     * test lets time pass after opening a list before calling this.
     */
    private View row(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void repeatCountRowTogglesTheListAndAChoiceIsSavedAndRestartsTheCount() {
        View list = activity.findViewById(R.id.recyclerRepeatCount);
        tap(R.id.linRepeatCount);
        assertEquals(View.VISIBLE, list.getVisibility());
        tap(R.id.linRepeatCount);
        assertEquals(View.GONE, list.getVisibility());

        // A completed count of 5 is seeded first, so the check below shows that a new choice
        // resets the count instead of leaving it as it was.
        PreferenceStore.getInstance().writeInt("noOfTimesCompleted", 5);
        tap(R.id.linRepeatCount);
        idle(20);
        row(R.id.recyclerRepeatCount, 1).performClick();
        idle(20);
        // Row 1 is saved as 21, so the stored value is the chosen repeat count, not the row's
        // index in the list.
        assertEquals(21, PreferenceStore.getInstance().readInt("currentRepeatCountPos", 0));
        // The count starts again from this play.
        assertEquals(1, PreferenceStore.getInstance().readInt("noOfTimesCompleted", 0));
        assertEquals(View.GONE, list.getVisibility());

        tap(R.id.linRepeatCount);
        idle(20);
        // Reopening the list shows the saved choice: row 1 takes option_selected and row 0 keeps
        // option_normal.
        assertEquals(ContextCompat.getColor(activity, R.color.option_selected),
                ((ColorDrawable) row(R.id.recyclerRepeatCount, 1).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, R.color.option_normal),
                ((ColorDrawable) row(R.id.recyclerRepeatCount, 0).getBackground()).getColor());
    }

    @Test
    public void imageSwitchChoiceIsSavedAndTheGodImageChangesAtThatPace() {
        tap(R.id.linImageSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerImageSwitch).getVisibility());
        idle(20);
        row(R.id.recyclerImageSwitch, 2).performClick();
        idle(20);
        // Row 2 saves 5, which the timing checks below treat as one image switch every 5 seconds.
        assertEquals(5, PreferenceStore.getInstance().readInt("imgSwitchCount", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerImageSwitch).getVisibility());

        int shown = imageOf(R.id.ivGod);
        // The image must be unchanged at 4.9 s and different by 5.1 s, which brackets the 5-second
        // pace.
        idle(4900);
        assertEquals(shown, imageOf(R.id.ivGod));
        idle(200);
        assertNotEquals(shown, imageOf(R.id.ivGod));
        assertTrue(imageOf(R.id.ivGod) != 0);
    }
}
