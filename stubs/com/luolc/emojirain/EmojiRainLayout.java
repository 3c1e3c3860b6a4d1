// Stand-in for the EmojiRain library (not served by the registries here): a layout that rains the
// added emoji drawables from its top to its bottom, a batch every drop frequency for the duration.
package com.luolc.emojirain;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EmojiRainLayout extends FrameLayout {

    private final List<Integer> emojis = new ArrayList<>();
    private final Random random = new Random();
    private int per = 6;
    private int duration = 8000;
    private int dropDuration = 2400;
    private int dropFrequency = 500;

    public EmojiRainLayout(Context context) {
        super(context);
    }

    /**
     * This stub ignores the attributes, so per, duration and drop settings given in the layout XML
     * have no effect, unlike the library, which reads them.
     */
    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(int resId) {
        emojis.add(resId);
    }

    public void setPer(int per) {
        this.per = per;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDropDuration(int dropDuration) {
        this.dropDuration = dropDuration;
    }

    public void setDropFrequency(int dropFrequency) {
        this.dropFrequency = dropFrequency;
    }

    public void startDropping() {
        if (emojis.isEmpty()) {
            return;
        }
        int batches = Math.max(1, duration / dropFrequency);
        post(new Runnable() {
            int dropped = 0;

            @Override
            public void run() {
                for (int i = 0; i < per; i++) {
                    dropOne();
                }
                if (++dropped < batches) {
                    postDelayed(this, dropFrequency);
                }
            }
        });
    }

    private void dropOne() {
        ImageView emoji = new ImageView(getContext());
        emoji.setImageResource(emojis.get(random.nextInt(emojis.size())));
        addView(emoji, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int size = emoji.getDrawable().getIntrinsicHeight();
        emoji.setTranslationX(random.nextInt(Math.max(1, getWidth() - size)));
        emoji.setTranslationY(-size);
        emoji.animate()
                .translationY(getHeight())
                .setDuration(dropDuration)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(() -> removeView(emoji))
                .start();
    }
}
