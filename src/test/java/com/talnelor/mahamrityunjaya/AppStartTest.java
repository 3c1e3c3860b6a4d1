package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import app.mantra.MantraSettings;

public class AppStartTest extends AppTestBase {

    @Test
    public void manifestStartsApplicationThenMainScreenWithBanner() {
        // The manifest's application class recorded itself in onCreate.
        assertSame(activity.getApplication(), MyApplication.getInstance());
        // Preferences written through MyApplication's context: the repeat count saved on creation.
        assertEquals(11, activity.getSharedPreferences("Mahamrityunjay Mantra", Context.MODE_PRIVATE)
                .getInt("currentRepeatCountPos", 0));
        TextView banner = (TextView) ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0);
        assertEquals("Ad banner", banner.getText().toString());
        // Playback starts on launch, so the play button shows the pause icon.
        assertEquals(R.drawable.ic_pause_new, imageOf(R.id.ivPlay));
    }

    @Test
    public void backgroundScalesByTheOneSideRequested() {
        // The wall is 90 x 160; a height of 40 alone gives a sample size of 4.
        Bitmap wall = MantraSettings.decodeScaledBitmap(activity, R.drawable.img_back_wall, 0, 40);
        // 160 / 4 = 40.
        assertEquals(40, wall.getHeight());
    }
}
