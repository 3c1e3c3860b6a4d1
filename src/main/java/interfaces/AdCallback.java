package interfaces;

/**
 * Runs the action a full-screen ad was shown before, once the ad is closed or when none was shown.
 */
public interface AdCallback {
    /**
     * Runs once per showInterstitialAd call, whether the ad closed, failed or was missing.
     */
    void onAdFinished();
}
