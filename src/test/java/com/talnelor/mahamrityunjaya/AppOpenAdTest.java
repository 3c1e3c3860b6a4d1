package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.mantra.MantraSettings;

public class AppOpenAdTest extends AppTestBase {

    /** The app leaves the screen and comes back, as ProcessLifecycleOwner reports it. */
    private void backgroundThenForeground() {
        // The cast holds because the process lifecycle is a LifecycleRegistry, which lets the test
        // send its events by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Lets the observers' posted work run between the two events.
        idle(100);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle(100);
    }

    @Test
    public void foregroundShowsALoadedAdOnceOrLoadsOneForNextTime() throws Exception {
        // The lifecycle provider starts before any activity on a device: start the screen again
        // after it.
        controller.pause().stop();
        AppLauncher.hostParts();
        // The provider is registered now, before this activity starts.
        controller = AppLauncher.launch();
        idle(100);
        // No ad was loaded yet: this start only loads one.
        assertEquals(0, MantraSettings.getOpenAdsCount());
        assertFalse(MyApplication.isAdShowing);

        backgroundThenForeground();
        assertEquals(1, MantraSettings.getOpenAdsCount());
        assertTrue(MyApplication.isAdShowing);
        Dialog ad = ShadowDialog.getLatestDialog();

        // While an ad is showing, a return counts nothing and opens no new dialog.
        backgroundThenForeground();
        assertEquals(1, MantraSettings.getOpenAdsCount());
        assertSame(ad, ShadowDialog.getLatestDialog());

        // Only after the ad is closed can the next foreground show another one.
        closeAd();
        assertFalse(MyApplication.isAdShowing);
        backgroundThenForeground();
        assertEquals(2, MantraSettings.getOpenAdsCount());
    }
}
