/*
 * Tests of the ritual taps on the main screen: the center bell, the conch, the lamp, the small
 * bell and the flower. Each tap is checked for its sound, its animation or overlay, and its icon
 * change. The taps also count toward an interstitial ad. On the third tap the ad shows first, and
 * that tap's action happens only once the ad is closed, so each test has to track its tap count.
 */
package com.talnelor.mahamrityunjaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.luolc.emojirain.EmojiRainLayout;

import org.junit.Test;

public class RitualTapsTest extends AppTestBase {

    @Test
    public void everyThirdRitualTapShowsTheInterstitialFirstAndActsWhenItCloses() {
        tap(R.id.ivBellCenter);
        assertTrue(player("bellPlayer").isPlaying());
        assertNotNull(activity.findViewById(R.id.ivBellCenter).getAnimation());
        tap(R.id.linShankh);
        assertTrue(player("conchPlayer").isPlaying());
        assertNotNull(activity.findViewById(R.id.ivConch).getAnimation());

        // The lamp is the third ritual tap in this test. The interstitial therefore shows first,
        // and the aarti overlay stays hidden until closeAd.
        tap(R.id.ivLamp);
        assertTrue(MyApplication.isAdShowing);
        assertEquals(View.GONE, activity.findViewById(R.id.linAarti).getVisibility());
        closeAd();
        assertFalse(MyApplication.isAdShowing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linAarti).getVisibility());
    }

    @Test
    public void lampAndSmallBellTapsToggleTheirOverlays() {
        View aarti = activity.findViewById(R.id.linAarti);
        tap(R.id.ivLamp);
        assertEquals(View.VISIBLE, aarti.getVisibility());
        assertEquals(R.drawable.img_lamp2, imageOf(R.id.ivLamp));
        // The overlay keeps moving: 100 ms later at least one of its translations must have
        // changed.
        float x = aarti.getTranslationX(), y = aarti.getTranslationY();
        idle(100);
        assertTrue(x != aarti.getTranslationX() || y != aarti.getTranslationY());
        tap(R.id.ivLamp);
        assertEquals(View.GONE, aarti.getVisibility());
        assertEquals(R.drawable.img_lamp, imageOf(R.id.ivLamp));

        // This is the third ritual tap of this test, after the two lamp taps. The ad must be
        // closed before the small bell's overlay and looping ring can be checked.
        tap(R.id.ivTrrin);
        closeAd();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linTrinAnimated).getVisibility());
        assertEquals(R.drawable.img_s_bell_p, imageOf(R.id.ivTrrin));
        assertTrue(player("bellRingPlayer").isPlaying());
        assertTrue(player("bellRingPlayer").isLooping());
        assertNotNull(activity.findViewById(R.id.ivTrrinAnimated).getAnimation());
        tap(R.id.ivTrrin);
        assertEquals(View.GONE, activity.findViewById(R.id.linTrinAnimated).getVisibility());
        assertEquals(R.drawable.img_s_bell, imageOf(R.id.ivTrrin));
        assertFalse(player("bellRingPlayer").isPlaying());
        assertNull(activity.findViewById(R.id.ivTrrinAnimated).getAnimation());
    }

    @Test
    public void flowerTapBouncesTheIconAndRainsTheFlowersDown() {
        tap(R.id.linFlower);
        assertTrue(activity.findViewById(R.id.ivFlower).getAnimation().getInterpolator() instanceof DampedOscillationInterpolator);
        EmojiRainLayout rain = activity.findViewById(R.id.group_emoji_container);
        // Drops are posted rather than added at once, so the rain layout has no children until
        // time passes.
        idle(100);
        assertTrue(rain.getChildCount() > 0);
        View flower = rain.getChildAt(0);
        // A drop starts above the layout and falls, so its translation must grow over the next
        // second.
        float top = flower.getTranslationY();
        idle(1000);
        assertTrue(flower.getTranslationY() > top);
        // Each drop is picked at random from fl06 to fl10, so any one of those five is accepted.
        int resId = shadowOf(((android.widget.ImageView) flower).getDrawable()).getCreatedFromResId();
        assertTrue(resId == R.drawable.fl06 || resId == R.drawable.fl07 || resId == R.drawable.fl08
                || resId == R.drawable.fl09 || resId == R.drawable.fl10);
        // The wait outlasts the last batch plus its 2400 ms fall; each drop removes itself when
        // its fall ends, so none are left.
        idle(7200 + 2400);
        assertEquals(0, ((ViewGroup) rain).getChildCount());
    }
}
