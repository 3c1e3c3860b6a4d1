// Stand-in for Google's User Messaging Platform (not served by the registries here): one consent
// information per application, and the loading of its consent form.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static Context application;
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        ConsentInformation information = getConsentInformation(context);
        // Here, success depends only on an earlier update having run in this stub; the real
        // platform loads the form over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.isConsentFormAvailable()) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(information));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError("No consent form available"));
            }
        });
    }
}
