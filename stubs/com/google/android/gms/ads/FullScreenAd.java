// Stand-in for Google Mobile Ads (not served by the registries here): the shared part of the
// full-screen ads. A load for a non-empty ad unit id succeeds on the main looper; showing puts a
// plain full-screen "Ad" window over the activity, which a tap closes.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public abstract class FullScreenAd {

    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    protected static <AdT> void deliver(String adUnitId, AdLoadCallback<AdT> loadCallback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            } else {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError("No activity to show the ad in")));
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView content = new TextView(activity);
        content.setGravity(Gravity.CENTER);
        content.setTextColor(Color.WHITE);
        content.setTextSize(32);
        content.setText("Ad\n(tap to close)");
        content.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> callback.onAdShowedFullScreenContent());
        dialog.setOnDismissListener(d -> callback.onAdDismissedFullScreenContent());
        dialog.show();
    }
}
