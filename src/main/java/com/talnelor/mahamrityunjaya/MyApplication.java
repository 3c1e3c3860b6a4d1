package com.talnelor.mahamrityunjaya;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ui.AppOpenManager;
import interfaces.AdCallback;

/**
 * Holds the application context for PreferenceStore, starts the app-open ads and serves the banner
 * and interstitial ads of the screens.
 */
public class MyApplication extends Application {

    /**
     * True while a full-screen ad is on screen, so that no other ad is shown over it.
     */
    public static boolean isAdShowing = false;

    /**
     * Set in onCreate. Before that, getInstance returns null and getAppContext throws
     * NullPointerException.
     */
    private static MyApplication instance;

    private InterstitialAd interstitialAd;
    /**
     * Counts shouldShowInterstitial calls for the life of the process.
     */
    private int interstitialRequests = 0;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything started below can already reach getInstance.
        instance = this;
        new AppOpenManager(this);
        // Loading starts with the app, so an ad may be ready by the first shouldShowInterstitial
        // hit.
        loadInterstitialAd();
    }

    public void loadBannerAd(Activity activity, View container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ADMOB_BANNER));
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * True on every nth call, so one of each n actions is preceded by an interstitial.
     */
    public boolean shouldShowInterstitial(int every) {
        interstitialRequests++;
        // With every = 3, calls 1 and 2 give false and call 3 gives true. Zero throws
        // ArithmeticException.
        return interstitialRequests % every == 0;
    }

    /**
     * Shows the loaded interstitial and runs the callback once it is closed; without a loaded ad
     * the callback runs at once.
     */
    public void showInterstitialAd(Activity activity, AdCallback callback) {
        if (interstitialAd == null) {
            callback.onAdFinished();
            return;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // The flag is raised only once the ad is really on screen.
                isAdShowing = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isAdShowing = false;
                // An interstitial can be shown once, so the next one is loaded as this one closes.
                loadInterstitialAd();
                callback.onAdFinished();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                isAdShowing = false;
                loadInterstitialAd();
                callback.onAdFinished();
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show, so the next call runs its callback at once until a new ad has
        // loaded.
        interstitialAd = null;
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.ADMOB_INTERSTITIAL), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // After a failed load, showInterstitialAd skips straight to the callback.
                        interstitialAd = null;
                    }
                });
    }
}
