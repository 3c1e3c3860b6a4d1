package com.talnelor.mahamrityunjaya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a device would: MyApplication from the manifest, then the
 * manifest's launcher activity. It runs four seconds of main-looper time, prints what the screen
 * holds and writes target/darshan.png. Run it alone: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The device's part that Robolectric leaves undone: media durations and the manifest's provider. */
    static void hostParts() {
        // Every media source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Registers the initializer so ProcessLifecycleOwner follows the activities as it does on
        // a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Frames wait for the clock instead of advancing it: the screen's endless animations would
        // otherwise keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest. Without one, the intent is null and the
        // next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, resume and makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // One frame lets the work posted during setup run.
        run(ShadowChoreographer.getFrameDelay().toMillis());
        // A device grants focus after resume. The fire animation runs only while the window has
        // focus.
        controller.windowFocusChanged(true);
        run(ShadowChoreographer.getFrameDelay().toMillis());
        return controller;
    }

    /** Lets main-looper time pass a frame at a time, as a device's display paces it. */
    static void run(long milliseconds) {
        long end = SystemClock.uptimeMillis() + milliseconds;
        while (SystemClock.uptimeMillis() < end) {
            // Each step is at most one frame and is clipped so that time never passes the end.
            long step = Math.min(ShadowChoreographer.getFrameDelay().toMillis(), end - SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        // Runs tasks that fell due exactly at the end time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        hostParts();
        Activity activity = launch().get();
        // Four seconds let the screen's timed work play out before the screen is read.
        run(4000);

        ImageView god = activity.findViewById(R.id.ivGod);
        System.out.println("Application: " + activity.getApplication().getClass().getSimpleName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Time: " + ((TextView) activity.findViewById(R.id.songCurrentDurationLabel)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.songTotalDurationLabel)).getText());
        // The shadow reports the resource the drawable was created from.
        System.out.println("God image: " + activity.getResources().getResourceEntryName(
                shadowOf(god.getDrawable()).getCreatedFromResId()));

        View window = activity.getWindow().getDecorView();
        // The window must be laid out already, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must exist or the stream
        // throws.
        File png = new File("target/darshan.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
    }
}
