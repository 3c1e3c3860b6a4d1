/*
 * Shared JUnit setup. Before each test it clears static state left by earlier tests, fixes media
 * durations and launches the launcher screen through AppLauncher. Subclasses drive the screen with
 * tap, idle and closeAd, and inspect it with player and imageOf.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.mantra.MantraSettings;
import app.mantra.PreferenceStore;


/**
 * Starts the app as the manifest does, one fresh application and main screen per test. Tracks
 * last 3000 ms, the device's part that Robolectric needs told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    ActivityController<? extends Activity> controller;
    DarshanActivity activity;

    @Before
    public void launchApp() throws Exception {
        // Statics outlive each test's application in Robolectric's shared class loader.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        // Reset to the first index so image assertions do not depend on an earlier test.
        MantraSettings.godImageIndex = 0;
        MyApplication.isAdShowing = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        controller = AppLauncher.launch();
        activity = (DarshanActivity) controller.get();
    }

    static void idle(long milliseconds) {
        AppLauncher.run(milliseconds);
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        // Twenty milliseconds of looper time lets posted work and the next frame run before the
        // test checks the result.
        idle(20);
    }

    MediaPlayer player(String name) {
        // Reads a private activity field by its exact name. It returns null once the activity has
        // cleared that field.
        return ReflectionHelpers.getField(activity, name);
    }

    int imageOf(int id) {
        // This works because Robolectric records the resource id a drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void closeAd() {
        // This is the ad only when no other dialog was created after it.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle(20);
    }
}
