/*
 * Checks that answering the notification prompt, not the launch itself, starts the consent check.
 * It also checks that the consent form then shows and leaves consent obtained.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ConsentTest extends AppTestBase {

    @Test
    public void notificationAnswerStartsConsentAndTheFormShowsWhileRequired() throws Exception {
        // With storage already granted, the notification prompt is the screen's only request.
        shadowOf(activity.getApplication()).grantPermissions(DarshanActivity.storagePermissions);
        // Launching again after the grant gives a screen that skips the storage prompt.
        activity = (DarshanActivity) AppLauncher.launch().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 500 is the screen's code for the notification request; 112 is used for storage.
        assertEquals(500, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        ConsentInformation consent = UserMessagingPlatform.getConsentInformation(activity);
        idle(100);
        // Still UNKNOWN after idling, which shows nothing asked for consent before the permission
        // answer.
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, consent.getConsentStatus());

        // A denial is enough to start the consent request.
        activity.onRequestPermissionsResult(500, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(100);
        // Only showing the form turns REQUIRED into OBTAINED.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.getConsentStatus());
    }
}
