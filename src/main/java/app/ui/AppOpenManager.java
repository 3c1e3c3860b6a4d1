/*
 * Keeps one app open ad loaded and shows it whenever the whole process comes back to the
 * foreground. The constructor registers for per-activity callbacks, which track the activity that
 * will host the ad, and for the process lifecycle, whose ON_START calls showAdIfAvailable. A load
 * starts only while no ad is held; a show hands the held ad the current activity, and dismissal
 * clears it and loads the next one. MyApplication.isAdShowing, the static showingAd flag and the
 * splash intro state decide when an ad may be shown.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.talnelor.mahamrityunjaya.MyApplication;
import com.talnelor.mahamrityunjaya.R;

import app.mantra.MantraSettings;

/** Prefetches App Open Ads. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

  /**
   * Set asynchronously by onAdLoaded and cleared on dismissal, so non-null means a loaded ad is
   * waiting; loadAd starts no request while it is held.
   */
  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  /**
   * Static, so it is shared by every instance; true from the moment the ad reports it reached the
   * screen until it is dismissed, blocking a second show.
   */
  private static boolean showingAd = false;
  private final MyApplication app;

  /**
   * Creates the AppOpenManager.
   *
   * @param app application class, which is used to load App Open Ads and register
   *     ActivityLifecycleCallbacks.
   */
  public AppOpenManager(MyApplication app) {
      this.app = app;
      this.app.registerActivityLifecycleCallbacks(this);
      ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  public boolean isAdAllowed() {
    if (MantraSettings.isUserInSplashIntro() || MyApplication.isAdShowing) {
          return false;
      }
    return true;
  }

  public void loadAd() {
    if (isAdAvailable()) {
        return;
      }
    // With an ad held but not currently allowed, the check above falls through and this one skips
    // loading, so the held ad is kept for a later show.
    if(appOpenAd == null) {
      loadCallback =
              new AppOpenAd.AppOpenAdLoadCallback() {
                          @Override
                          public void onAdFailedToLoad(LoadAdError loadAdError) {
                              // The ad stays null after a failed load; the next foreground start
                              // reaches loadAd again through the else branch of showAdIfAvailable.
                              MyApplication.isAdShowing = false;
                          }

                          @Override
                          public void onAdLoaded(AppOpenAd ad) {
                              appOpenAd = ad;
                          }
                      };
      String adUnitId = this.app.getString(R.string.ADMOB_APP_OPEN);
      if (adUnitId == null) {
          return;
      }
      if (adUnitId.isEmpty()) {
          return;
      }
          Log.e("Ads: ", "Load Open App Manager");
          AppOpenAd.load(app, adUnitId, new AdRequest.Builder().build(), loadCallback);
    }
  }

  public boolean isAdAvailable() {
    return appOpenAd != null && isAdAllowed();
  }

    private Activity currentActivity;


    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // If an ad is already on screen, isAdShowing makes isAdAvailable false, so a second
        // ON_START lands in the else branch, where loadAd also returns without loading because the
        // ad is still held.
        if (!showingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.isAdShowing = false;
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            showingAd = false;
                            // Clearing the reference first matters: loadAd starts no request while
                            // appOpenAd is non-null.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.isAdShowing = false;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            MyApplication.isAdShowing = true;
                            // Counts only ads that actually reached the screen. The show count in
                            // showAdIfAvailable is raised on every show attempt.
                            MantraSettings.setOpenAdsCount(MantraSettings.getOpenAdsCount()+1);
                            showingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            MantraSettings.setAppOpenAdShow(MantraSettings.getAppOpenAdShow()+1);
            appOpenAd.show(currentActivity);
            // Raised right after show() so isAdAllowed refuses further shows before the ad's own
            // callback reports it.
            MyApplication.isAdShowing = true;
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");
    }

    /** ActivityLifecycleCallback methods. */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even if another is still running; it is
        // filled again on the next start or resume.
        currentActivity = null;
    }
}
