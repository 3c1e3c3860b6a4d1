/*
 * Drives the lyrics and settings dialogs through their views and checks what reaches the system.
 * Dialogs are found by fragment tag, and permission results are fed straight into the activity.
 * Robolectric shadows record wallpaper, app-ops, content-resolver and toast calls.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import app.ui.SettingDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public class DialogsTest extends AppTestBase {

    /**
     * Returns null when no fragment with that tag is attached; the tests use this to check that a
     * dialog has closed.
     */
    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String text(Fragment fragment, int id) {
        // requireView throws if the fragment has no view yet, so call this only after the dialog
        // has been shown and idled.
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private void choose(int id) {
        // Options are tapped inside the settings dialog's own view, so tap(R.id.linSetting) must
        // open it first.
        dialog("setting_fragment").requireView().findViewById(id).performClick();
        idle(20);
    }

    @Test
    public void lyricsIconsOpenTheirLyricsAndCancelCloses() {
        // ivHindi and ivEnglish both open the lyrics_fragment tag, each with its own texts.
        tap(R.id.ivHindi);
        Fragment lyrics = dialog("lyrics_fragment");
        assertEquals("Hindi Lyrics", text(lyrics, R.id.tvTitle));
        assertEquals(activity.getString(R.string.hindi_mantra), text(lyrics, R.id.tvLyrics));
        assertEquals(activity.getString(R.string.hindi_meaning_text), text(lyrics, R.id.tvMeaning));
        lyrics.requireView().findViewById(R.id.ivCancel).performClick();
        // Cancel removes the fragment rather than hiding it, as the null check shows.
        idle(20);
        assertNull(dialog("lyrics_fragment"));

        tap(R.id.ivEnglish);
        lyrics = dialog("lyrics_fragment");
        assertEquals("English Lyrics", text(lyrics, R.id.tvTitle));
        assertEquals(activity.getString(R.string.english_mantra), text(lyrics, R.id.tvLyrics));
        // The English case is checked through the meaning title instead of the meaning text.
        assertEquals(activity.getString(R.string.english_meaning), text(lyrics, R.id.tvMeaningTitle));
    }

    /**
     * The device's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow needs an
     * Android 16 class and cannot load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static so the test can read the value without the shadow instance Robolectric creates.
         */
        static int wallpaper;

        @Implementation
        protected int setResource(int resId, int which) {
            wallpaper = resId;
            // Returns a non-zero id, as a successful set would.
            return 1;
        }
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void wallpaperIsTheGodImageShowing() {
        // Captured before settings opens, so the wallpaper must match the image on screen at that
        // moment.
        int shown = imageOf(R.id.ivGod);
        tap(R.id.linSetting);
        choose(R.id.tvWallpaper);
        assertEquals(shown, WallpaperService.wallpaper);
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("setting_fragment"));
    }

    @Test
    public void tonesAskForStorageThenWriteSettingsThenBecomeTheDefault() throws Exception {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED makes the write-settings check fail, so the flow has to send the user to
        // the system settings page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(R.id.linSetting);
        choose(R.id.tvRingtone);
        // 112 is BasePermissionActivity's storage request code, so storage is asked for first.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // One result per entry of storagePermissions. A denial only shows a toast.
        activity.onRequestPermissionsResult(112, DarshanActivity.storagePermissions, denied);
        assertEquals(activity.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());

        // The grant is applied to the package as well as to the result array, so a recheck through
        // hasStoragePermission agrees with it.
        shadowOf(activity.getApplication()).grantPermissions(DarshanActivity.storagePermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(112, DarshanActivity.storagePermissions, granted);
        Intent settings;
        // Skips earlier started intents until the write-settings one. If none was started,
        // settings becomes null and the loop throws.
        do {
            // The permission prompts were started before it.
            settings = shadowOf(activity).getNextStartedActivity();
        } while (!Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(settings.getAction()));
        // The package: URI points the settings page at this app.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        // Now allowed, so choosing a tone goes on to saving the file.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The media store's first new row.
        Uri entry = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Captures the bytes the app writes to the new media row, so they can be compared with the
        // raw resource.
        resolver.registerOutputStream(entry, stored);
        choose(R.id.tvNotificationTone);

        // Exactly one file in the public ringtones directory, named with the notificationRingtone_
        // prefix.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("notificationRingtone_"));
        byte[] mantra;
        try (InputStream in = activity.getResources().openRawResource(R.raw.mahamrityunjay_mantra)) {
            mantra = in.readAllBytes();
        }
        assertArrayEquals(mantra, stored.toByteArray());
        // The first insert's title must equal the saved file name, which ties the media row to the
        // file.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(saved[0].getName(), values.getAsString(MediaStore.MediaColumns.TITLE));
        // The inserted row becomes the default notification tone.
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(activity.getString(R.string.notification_tone_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactResultGivesTheContactTheToneFile() throws Exception {
        // The contact flow uses this existing tone file, so it is created first.
        File tone = new File(Environment.getExternalStorageDirectory().getPath() + "/AartiTone", "alarmRingtone.mp3");
        tone.getParentFile().mkdirs();
        assertTrue(tone.createNewFile());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5");
        // A one-row cursor holding the contact's id and lookup key, returned for the picked
        // contact URI.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY));
        cursor.setResults(new Object[][]{{5L, "lookup5"}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(contact, cursor);

        tap(R.id.linSetting);
        SettingDialogFragment settings = (SettingDialogFragment) dialog("setting_fragment");
        // 4399 is the request code the fragment handles for a contact pick. The result is
        // delivered directly instead of through a contact picker.
        settings.onActivityResult(4399, Activity.RESULT_OK, new Intent().setData(contact));
        idle(20);

        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        // The update targets the lookup URI built from id 5 and key lookup5, and stores the file
        // URI as the contact's custom ringtone.
        assertEquals(ContactsContract.Contacts.getLookupUri(5, "lookup5"), update.getUri());
        assertEquals(Uri.fromFile(tone).toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(activity.getString(R.string.contact_ringtone_set_successfully), ShadowToast.getTextOfLatestToast());
        // As with the other actions, success closes the settings dialog.
        assertNull(dialog("setting_fragment"));
    }
}
