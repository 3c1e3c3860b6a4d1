/*
 * Holds app-wide static settings: the mantra audio resource IDs with their names, a set of
 * drawable IDs, a current image index, and getter/setter pairs that store ad and splash state
 * through the PreferenceStore singleton. Each getter and its setter share one preference key, so a
 * value a setter writes is what the matching getter later returns. Unwritten values fall back to 0
 * for the ad count, 1 for the app-open flag and false for the splash flag. It also decodes a
 * drawable resource at a reduced size to save memory.
 */
package app.mantra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talnelor.mahamrityunjaya.R;

public abstract class MantraSettings {

    public static String openAdsCountKey = "OPEN_ADS_COUNT_IN_SESSION";
    public static String appOpenAdShowKey = "app_open_ad_show";

    public static int godImageIndex = 0;


    public static int[] mantraRawIds = new int[]{
            R.raw.mahamrityunjay_mantra
    };

    /**
     * Holds one name per entry of mantraRawIds, in the same order.
     */
    public static String[] mantraRawNames = new String[]{
            "mahamrityunjay_mantra"
    };

    public static int[] shivDrawableIds = new int[]{
            R.drawable.shiv1, R.drawable.shiv2, R.drawable.shiv3, R.drawable.shiv4, R.drawable.shiv5
    };


    public static int getOpenAdsCount() {
        return PreferenceStore.getInstance().readInt(openAdsCountKey, 0);
    }



    /**
     * Returns 1 until setAppOpenAdShow has stored a value.
     */
    public static int getAppOpenAdShow() {
        return PreferenceStore.getInstance().readInt(appOpenAdShowKey, 1);
    }

    public static boolean isUserInSplashIntro() {
        return PreferenceStore.getInstance().readBoolean("USER_IN_SPLASH_INTRO", false);
    }

    /**
     * Decodes in two passes: first only the size, then the pixels at a whole-number scale-down.
     * For example, a 1000x800 image with reqWidth 200 and reqHeight 0 gives width ratio 5, the
     * height side is ignored, and the bitmap is decoded at 200x160.
     */
    public static Bitmap decodeScaledBitmap(Activity mContext, int resId, int reqWidth, int reqHeight) {

        // Read only the bounds first to get the raw height and width of the image
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), resId, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1, meaning full resolution, when neither requested side is positive.
        int inSampleSize = 1;

        if (reqWidth > 0 || reqHeight > 0) {
            // Use the smaller of the width and height ratios as the sample size. A side requested
            // as 0 is left out, so only the other side sets it.
            inSampleSize = Math.min(reqWidth > 0 ? width / reqWidth : Integer.MAX_VALUE,
                    reqHeight > 0 ? height / reqHeight : Integer.MAX_VALUE);
        }

        // The second pass must turn bounds-only mode off, or it would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;

        return BitmapFactory.decodeResource(mContext.getResources(), resId, options);
    }

    public static void setOpenAdsCount(int openAdsCount) {
        PreferenceStore.getInstance().writeInt(openAdsCountKey, openAdsCount);
    }

    public static void setAppOpenAdShow(int appOpenAdShow) {
        PreferenceStore.getInstance().writeInt(appOpenAdShowKey, appOpenAdShow);
    }

    public static void setUserInSplashIntro(boolean isUserInSplashIntro) {
        PreferenceStore.getInstance().writeBoolean("USER_IN_SPLASH_INTRO", isUserInSplashIntro);
    }


}
