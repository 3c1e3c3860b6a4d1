/*
 * Applies the current mantra and image to the device: it sets the wallpaper, or copies the mantra
 * audio into the public Ringtones folder and makes it the default ringtone, alarm or notification
 * tone. A tone click records its choice in selectedToneType and either proceeds or asks
 * BasePermissionActivity for storage permission, after which onRequestPermissionsResult resumes
 * the same choice. From Android M on, setting a tone also needs write-settings access, for which
 * the user is sent to the system screen. saveRingtoneFile writes the file and registerAsRingtone
 * adds it to the media store and sets it as default; a picked contact can be given a fixed tone
 * through onActivityResult.
 */
package app.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talnelor.mahamrityunjaya.BasePermissionActivity;
import com.talnelor.mahamrityunjaya.DarshanActivity;
import com.talnelor.mahamrityunjaya.R;

import app.mantra.MantraSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The code BasePermissionActivity.requestStoragePermission asks with, so the result below is
     * handled.
     */
    private int storagePermissionRequestCode = BasePermissionActivity.STORAGE_PERMISSION_REQUEST_CODE;
    int ringtonePickRequestCode = 4399;
    /**
     * onActivityResult only treats returned data as a picked contact when the request code matches
     * this value.
     */
    int contactPickRequestCode = 4399;
    /**
     * Holds "ringtone", "alarm" or "notification" from the last tone click so a permission result
     * can resume that choice; while it is empty a granted result sets nothing.
     */
    private  String selectedToneType = "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_dialog, container);

        view.findViewById(R.id.ivCancel).setOnClickListener(this);
        view.findViewById(R.id.tvWallpaper).setOnClickListener(this);
        view.findViewById(R.id.tvRingtone).setOnClickListener(this);
        view.findViewById(R.id.tvAlarmTone).setOnClickListener(this);
        view.findViewById(R.id.tvNotificationTone).setOnClickListener(this);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == storagePermissionRequestCode) {
            // Granted only if at least one result came back and every result is
            // PERMISSION_GRANTED; an empty array counts as denied.
            boolean permissionGranted = grantResults.length > 0;
            for (int result : grantResults) {
                permissionGranted &= (result == PackageManager.PERMISSION_GRANTED);
            }

            if (permissionGranted) {
                Log.e("AppStartFrom", "onRequestPermissionResult in PermissionActivity");
                // The stored string maps to the tone numbers used below: ringtone 0, alarm 1,
                // notification 2.
                if (Objects.equals(selectedToneType, "ringtone")){
                    setToneWithPermission(0);
                }else if (Objects.equals(selectedToneType, "alarm")){
                    setToneWithPermission(1);
                }else if (Objects.equals(selectedToneType, "notification")){
                    setToneWithPermission(2);
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // toneType: 0 = ringtone, 1 = alarm, 2 = notification
    private void setToneWithPermission(int toneType) {
        // Setting a default tone needs write-settings access, which from M on is granted only in
        // the system screen opened below; nothing here resumes after the user returns, so the tone
        // button has to be pressed again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                // Proceed with the action (e.g., set the tone)
                saveRingtoneFile(toneType);
            } else {
                // Request the WRITE_SETTINGS permission
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
    /**
     * Looks the type up by file extension, e.g. a path ending in ".mp3" yields the extension
     * "mp3"; returns null when MimeTypeMap knows no type for the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // toneType: 0 = ringtone, 1 = alarm, 2 = notification
    private void saveRingtoneFile(int toneType){
        // The audio is the raw resource at DarshanActivity's position, so this dialog must be
        // shown from DarshanActivity with a position inside mantraRawIds.
        int toneRawId = MantraSettings.mantraRawIds[((DarshanActivity)getActivity()).position];

        InputStream inputStream = getActivity().getResources().openRawResource(toneRawId);

        byte[] audioBytes = null;
        try {
            // The buffer is sized by available() and filled with a single read call.
            audioBytes = new byte[inputStream.available()];
            inputStream.read(audioBytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();

        // The millisecond timestamp keeps each save distinct, e.g. an alarm becomes
        // "alarmRingtone_" plus the current time plus ".mp3"; any type other than 1 or 2 is named
        // as a call ringtone.
        String toneName = (toneType == 1 ? "alarmRingtone_" : toneType == 2 ? "notificationRingtone_" : "callRingtone_") + System.currentTimeMillis() + ".mp3";
        File ringtoneDir = new File(rootPath);
        if (!ringtoneDir.exists()) {
            ringtoneDir.mkdirs();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(rootPath + "/" + toneName);
            outputStream.write(audioBytes);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Success is judged by the file's existence: if opening the output failed, no file was
        // written and the not-found message appears instead of registering.
        File file = new File(rootPath + "/" + toneName);

        if (file.exists()) {
            switch (toneType) {
                case 0:
                    // Ringtone and alarm share the same success message, shown only once the tone is set.
                    if (registerAsRingtone(file, RingtoneManager.TYPE_RINGTONE))
                        Toast.makeText(getActivity(), "" + getString(R.string.ring_tone_set_successfully), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    if (registerAsRingtone(file, RingtoneManager.TYPE_ALARM))
                        Toast.makeText(getActivity(), "" + getString(R.string.ring_tone_set_successfully), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    if (registerAsRingtone(file, RingtoneManager.TYPE_NOTIFICATION))
                        Toast.makeText(getActivity(), "" + getString(R.string.notification_tone_set_successfully), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(getActivity(), "" + getString(R.string.wallpaper_file_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds media store values for the file and makes the resulting entry the default tone of the
     * given RingtoneManager type, then dismisses the dialog; it returns false only when copying
     * into the media store fails from Q on, leaving the dialog open.
     */
    private boolean registerAsRingtone(File file, int type) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, file.getName());

        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(file.getAbsolutePath()));

        values.put(MediaStore.Audio.Media.ARTIST, "default_tone");

        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            // From Q on, the file's bytes are copied into a new media store entry through the
            // resolver, instead of the entry pointing at the file path.
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
                try
                {
                    // The whole file is read into one buffer sized by its length.
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try
                    {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        outputStream.write(bytes);
                        outputStream.close();
                        outputStream.flush();

                    }
                    catch (IOException ignored)
                    {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        return false;
                    }
                }
                catch (Throwable e)
                {
                    // On any other failure the stream is closed, with a close error kept as
                    // suppressed, and the error is rethrown so the outer catch returns false.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            e.addSuppressed(closeError);
                        }
                    }

                    throw e;
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                return false;
            }

            // Reached only after the copy succeeded, so the default points at a filled entry.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, uri);
        } else {

            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());

            Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // An entry with the same path is deleted before inserting so the path is not listed
            // twice; with a timestamped name this usually matches nothing.
            getActivity().getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
            Uri newRingtoneUri = getActivity().getContentResolver().insert(ringtoneUri, values);
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, newRingtoneUri);
        }

        // Both branches reach this, so the dialog closes once the new tone is set.
        dismiss();
        return true;
    }

    /**
     * Sets the system wallpaper from the drawable chosen by godImageIndex; the dialog closes only
     * on success and stays open with a failure message otherwise.
     */
    private void setWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        try {
            // The drawable index comes from godImageIndex and must stay within shivDrawableIds.
            wallpaperManager.setResource(MantraSettings.shivDrawableIds[MantraSettings.godImageIndex]);
            Toast.makeText(getActivity(), "" + getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
            dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "" + getString(R.string.wallpaper_set_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the picked contact's ID and lookup key, builds its lookup URI and, when the fixed file
     * in the "AartiTone" folder exists, stores that file's URI as the contact's custom ringtone.
     */
    private void setContactRingtone(Uri data)
    {
        Cursor cursor =
                getActivity().getContentResolver().query(data, new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
        cursor.moveToFirst ();
        try
        {
            Uri uri = ContactsContract.Contacts.getLookupUri (cursor.getLong (0), cursor.getString (1));
            // Returning here still closes the cursor in the finally block, but skips the dismissal
            // and the success message.
            if(uri == null) {
                return;
            }
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            File file = new File (rootPath + "/AartiTone", "alarmRingtone.mp3");
            String fileUri = Uri.fromFile (file).toString();
            if (file.exists ())
            {
                ContentValues values = new ContentValues (1);
                values.put (ContactsContract.Contacts.CUSTOM_RINGTONE, fileUri);
                getActivity().getContentResolver().update (uri, values, null, null);
            }
        }
        finally
        {
            cursor.close ();
        }
        dismiss();
        Toast.makeText(getActivity(), "" + getString(R.string.contact_ringtone_set_successfully), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        // Set the width of the dialog to 90% of the screen width
        window.setLayout((int) (size.x * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        // As in the lyrics dialog, a 1080-pixel-wide display gives a 972-pixel-wide dialog of
        // content height, centered.
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.ivCancel:
                dismiss();
                break;
            case R.id.tvWallpaper:
                setWallpaper();
                break;
            // Each tone button follows the same steps: record the type, then set the tone at once
            // if storage permission is held, or request it and let onRequestPermissionsResult
            // continue.
            case R.id.tvAlarmTone:
                selectedToneType = "alarm";
                if (BasePermissionActivity.hasStoragePermission(requireContext())) {
                    setToneWithPermission(1);
                } else {
                    BasePermissionActivity.requestStoragePermission(requireContext());
                }
                break;
            case R.id.tvRingtone:
                selectedToneType = "ringtone";
                if (BasePermissionActivity.hasStoragePermission(requireContext())) {
                    setToneWithPermission(0);
                } else {
                    BasePermissionActivity.requestStoragePermission(requireContext());
                }
                break;
            case R.id.tvNotificationTone:
                selectedToneType = "notification";
                if (BasePermissionActivity.hasStoragePermission(requireContext())) {
                    setToneWithPermission(2);
                } else {
                    BasePermissionActivity.requestStoragePermission(requireContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful pick with data is handled; an exception while setting the contact
        // ringtone is printed and leaves the dialog open.
        if (requestCode == contactPickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            try {
                setContactRingtone(data.getData());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
