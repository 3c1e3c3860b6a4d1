/*
 * A full-screen devotional player screen that plays the raw audio tracks named in
 * MantraSettings.mantraRawNames through one MediaPlayer. A repeating handler task keeps a seek bar
 * and two time labels in step with that player, and a second timer cycles the central image. Taps
 * on the bell, conch, flower, lamp and small bell run sound and animation effects, and each effect
 * may first wait for an interstitial ad to finish. The chosen repeat count and image-switch
 * interval are kept in PreferenceStore, and the completion and timer code read them back from
 * there. onCreate must call initViews before setClickListeners and initPlayers, because both use
 * the views that initViews looks up.
 */
package com.talnelor.mahamrityunjaya;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mantra.MantraSettings;
import app.mantra.PathAnimator;
import app.mantra.PreferenceStore;
import app.ui.LyricsDialogFragment;
import app.ui.SettingDialogFragment;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.luolc.emojirain.EmojiRainLayout;

import adapters.ItemAdapter;
import interfaces.AdCallback;
import interfaces.ItemClickListener;
import helpers.SequenceHelper;
import helpers.TimeHelper;
import models.OptionItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is its own listener in three roles: completion listener for mainPlayer, change
 * listener for songProgressBar, and click listener for every tappable view that setClickListeners
 * registers.
 */
public class DarshanActivity extends BasePermissionActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Records which effect the user tapped last. onClick sets it before it decides whether to show
     * an ad, and no shown code reads it back.
     */
    enum ClickTarget {
        NONE, FLOWER_CLICKED, CONCH_CLICKED, BELL_CLICKED, TRRIN_CLICKED, AARTI_CLICKED
    }

    private ConsentForm consentForm;
    private ConsentInformation consentInfo;
    /**
     * Passed to requestPermissions in onCreate whenever
     * BasePermissionActivity.hasStoragePermission reports that access is missing.
     */
    public static String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Index into audioNames of the track to start from. It is 0 on creation and is set from the
     * "POSITION" extra when a selection comes back in onActivityResult.
     */
    public int position = 0;

    /**
     * Only results that carry this request code are handled in onActivityResult. Results with any
     * other code are ignored.
     */
    int aartiRequestCode = 4398;

    // Media Variables
    private TextView totalDurationLabel;
    private TextView currentDurationLabel;
    private ImageView playButton;
    private SeekBar songProgressBar;

    AnimationDrawable fireAnimation;
    private ImageView fireImage;
    private LinearLayout aartiLayout, trrinAnimatedLayout;
    private LinearLayout settingLayout, repeatCountLayout, imageSwitchLayout, flowerLayout, conchLayout;
    ImageView hindiButton, englishButton;
    private ImageView lampImage, trrinImage, trrinAnimatedImage, centerRaysImage;

    ClickTarget clickedTarget = ClickTarget.NONE;

    private MediaPlayer mainPlayer, bellRingPlayer, bellPlayer, conchPlayer;

    /**
     * Raw resource names. playAudio turns an index into this array into an android.resource URI.
     */
    private String[] audioNames;

    RecyclerView repeatCountList, imageSwitchList;
    ArrayList<OptionItem> repeatCountItems, imageSwitchItems;
    /**
     * The choices offered in the repeat-count list. The selected value itself, such as 21, is
     * stored under "currentRepeatCountPos".
     */
    int[] repeatCounts = {11, 21, 51, 108};
    /**
     * Image-switch intervals in seconds. The runnable in startImageSwitch multiplies the stored
     * choice by 1000 to get its repeat delay.
     */
    int[] imageSwitchCounts = {1, 3, 5, 10};

    private ImageView godImage;
    private SequenceHelper sequenceHelper;
    private TimeHelper timeHelper;
    /**
     * Created while the activity is constructed on the main thread, so progressRunnable runs on
     * the UI thread and may touch views.
     */
    private Handler progressHandler = new Handler();

    ObjectAnimator rayRotator;

    /**
     * Index of the track now playing. onCompletion advances it and wraps it, and handleRepeatLimit
     * replays it.
     */
    private int currentIndex = 0;

    private EmojiRainLayout emojiRain;
    private ImageView bellCenterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_darshan);
        MantraSettings.setUserInSplashIntro(false);

        // On API 33 and later, the consent request waits for the notification permission dialog.
        // onRequestPermissionsResult starts it for request code 500, whether or not the permission
        // was granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 500);
            } else {
                requestConsentUpdate();
            }
        } else {
            requestConsentUpdate();
        }

        // This request code has no branch in onRequestPermissionsResult, so its outcome does not
        // change this screen.
        if (!BasePermissionActivity.hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, storagePermissions, STORAGE_PERMISSION_REQUEST_CODE);
        }

        // Each background image is decoded through MantraSettings.decodeScaledBitmap with a 512 by
        // 512 request instead of being loaded at full size.
        Bitmap bitmap = MantraSettings.decodeScaledBitmap(this, R.drawable.img_back_wall, 512, 512);
        ImageView imageView = findViewById(R.id.ivBackground);
        imageView.setImageBitmap(bitmap);
        imageView = findViewById(R.id.iv_gaddi);
        bitmap = MantraSettings.decodeScaledBitmap(this, R.drawable.img_god_bottom_gaddi2, 512, 512);
        imageView.setImageBitmap(bitmap);
        imageView = findViewById(R.id.iv_frame);
        bitmap = MantraSettings.decodeScaledBitmap(this, R.drawable.img_frame2, 512, 512);
        imageView.setImageBitmap(bitmap);
        LinearLayout footerLayout = findViewById(R.id.player_footer_bg);
        Drawable drawable = new BitmapDrawable(getResources(), MantraSettings.decodeScaledBitmap(this, R.drawable.bottom_floor_back_wooden, 512, 512));
        footerLayout.setBackground(drawable);

        MyApplication.getInstance().loadBannerAd(DarshanActivity.this, findViewById(R.id.adView));

        // Both indexes start at the first track, so the playAudio(position) call in initPlayers
        // starts audioNames[0].
        position = 0;
        currentIndex = 0;
        initViews();
        setClickListeners();
        initPlayers();
    }

    private void requestConsentUpdate() {
        // Builds the UMP request with the under-age tag set to false. On success it loads the form
        // only if one is available, and a failure is only logged.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, params, () -> {
            if (consentInfo.isConsentFormAvailable()) {
                loadConsentForm();
            }
        }, (formError) -> Log.e("GDPR: ", "onConsentInfoUpdateFailure: " + formError.getMessage()));
    }

    /**
     * Flips the circling aarti layout between shown and hidden, and swaps the lamp icon to match
     * its new state.
     */
    private void toggleAarti() {
        if (aartiLayout.getVisibility() == View.VISIBLE) {
            aartiLayout.setVisibility(View.GONE);
            lampImage.setImageResource(R.drawable.img_lamp);
        } else {
            aartiLayout.setVisibility(View.VISIBLE);
            lampImage.setImageResource(R.drawable.img_lamp2);
        }
    }

    /**
     * Plays the bell sound and swings the centre bell image with the bell_anim animation.
     */
    private void playBell() {
        try {
            // A player that is still sounding is released and recreated, so a quick second tap
            // restarts the sound from the beginning. A player that has finished simply starts
            // again from the start.
            if (bellPlayer != null && bellPlayer.isPlaying()) {
                bellPlayer.stop();
                bellPlayer.release();
                bellPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.a_bell);
            }
            // Any exception here, including one from a null player, is printed, and the bell
            // animation below still runs.
            bellPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animation bellAnimation = AnimationUtils.loadAnimation(this, R.anim.bell_anim);
        bellCenterImage.startAnimation(bellAnimation);
    }

    /**
     * Bounces the conch view with a damped oscillation interpolator, then plays the conch sound.
     * It uses the same restart-if-playing rule as playBell.
     */
    private void playConch() {
        try {
            Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
            DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.2, 20.0);
            bounceAnimation.setInterpolator(interpolator);
            findViewById(R.id.ivConch).startAnimation(bounceAnimation);
            if (conchPlayer != null && conchPlayer.isPlaying()) {
                conchPlayer.stop();
                conchPlayer.release();
                conchPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.a_conch_sound);
            }
            conchPlayer.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Bounces the flower view and starts the falling-flower effect, using the emojis and timings
     * that initPlayers gave to emojiRain. No sound is involved.
     */
    private void playFlower() {
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        DampedOscillationInterpolator interpolator = new DampedOscillationInterpolator(0.2, 20.0);
        bounceAnimation.setInterpolator(interpolator);
        findViewById(R.id.ivFlower).startAnimation(bounceAnimation);
        emojiRain.startDropping();
    }

    /**
     * Turns the continuously ringing small bell on or off. The visibility of trrinAnimatedLayout
     * is the on/off state.
     */
    private void toggleTrrin() {
        try {
            // When the ring is on, this releases and recreates the player. In the turn-off branch
            // the new player is never started, and that is what silences the ring.
            if (bellRingPlayer != null && bellRingPlayer.isPlaying()) {
                bellRingPlayer.stop();
                bellRingPlayer.release();
                bellRingPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.a_bell_ring);
            }
            if (trrinAnimatedLayout.getVisibility() == View.VISIBLE) {
                trrinAnimatedImage.clearAnimation();
                trrinAnimatedLayout.setVisibility(View.GONE);
                trrinImage.setImageResource(R.drawable.img_s_bell);
            } else {
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shaking_bell);
                shakeAnimation.setRepeatCount(Animation.INFINITE);
                trrinAnimatedImage.startAnimation(shakeAnimation);
                // Looping together with an INFINITE shake keeps both the sound and the animation
                // going until the next tap turns them off.
                bellRingPlayer.setLooping(true);
                bellRingPlayer.start();
                trrinAnimatedLayout.setVisibility(View.VISIBLE);
                trrinImage.setImageResource(R.drawable.img_s_bell_p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickListeners() {
        hindiButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bellCenterImage.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        repeatCountLayout.setOnClickListener(this);
        imageSwitchLayout.setOnClickListener(this);
        flowerLayout.setOnClickListener(this);
        conchLayout.setOnClickListener(this);
        lampImage.setOnClickListener(this);
        trrinImage.setOnClickListener(this);
    }

    /**
     * Called from onCreate and again after a selection returns in onActivityResult. Each player is
     * passed to releasePlayer before it is replaced. releasePlayer stops a player that is
     * currently playing and frees it, idle or not.
     */
    public void initPlayers() {
        // Initialize MediaPlayer
        releasePlayer(bellPlayer);
        bellPlayer = MediaPlayer.create(this, R.raw.a_bell);
        releasePlayer(conchPlayer);
        conchPlayer = MediaPlayer.create(this, R.raw.a_conch_sound);
        releasePlayer(bellRingPlayer);
        bellRingPlayer = MediaPlayer.create(this, R.raw.a_bell_ring);
        releasePlayer(mainPlayer);
        // A fresh player in the idle state. playAudio resets it, sets the data source and prepares
        // it, so it needs no setup here.
        mainPlayer = new MediaPlayer();
        sequenceHelper = new SequenceHelper();
        timeHelper = new TimeHelper();
        songProgressBar.setOnSeekBarChangeListener(this);
        mainPlayer.setOnCompletionListener(this);

        audioNames = MantraSettings.mantraRawNames;
        // Starts playback at once, both on first creation and after a selection returns. The index
        // must lie inside audioNames, because an out-of-range index is not caught.
        playAudio(position);

        emojiRain.addEmoji(R.drawable.fl06);
        emojiRain.addEmoji(R.drawable.fl07);
        emojiRain.addEmoji(R.drawable.fl08);
        emojiRain.addEmoji(R.drawable.fl09);
        emojiRain.addEmoji(R.drawable.fl10);
        emojiRain.setPer(5);
        emojiRain.setDuration(7200);
        emojiRain.setDropDuration(2400);
        emojiRain.setDropFrequency(200);

        // A circle of radius 200 around the origin, added clockwise, is the path that aartiLayout
        // is moved along.
        Path path = new Path();
        path.addCircle(0, 0, 200, Path.Direction.CW);
        PathAnimator.animateAlongPath(aartiLayout, path);

        // Turns the rays image a full 360 degrees every 8000 ms at constant speed, with no end.
        rayRotator = ObjectAnimator.ofFloat(centerRaysImage, "rotation", 0f, 360f);
        rayRotator.setDuration(8000);
        rayRotator.setInterpolator(new LinearInterpolator());
        rayRotator.setRepeatCount(ValueAnimator.INFINITE);
        rayRotator.start();
    }

    /**
     * Loads a consent form and shows it only while the status is REQUIRED. After each dismissal it
     * loads again, so the cycle ends once the status no longer reads REQUIRED.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this,
                (loadedForm) -> {
                    consentForm = loadedForm;
                    if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(DarshanActivity.this,
                                (formError) -> {
                                    consentInfo.getConsentStatus();
                                    // The dismissal error is null when the form closes normally
                                    Log.e("GDPR: ", "onConsentFormDismissed: " + (formError != null ? formError.getMessage() : null));
                                    loadConsentForm();
                                });
                    }
                }, (formError) -> {
                    Log.e("GDPR: ", "onConsentFormLoadFailure: " + formError.getMessage());
                    // Consent form error.
                }
        );
    }

    public void initViews() {
        hindiButton = findViewById(R.id.ivHindi);
        englishButton = findViewById(R.id.ivEnglish);
        playButton = findViewById(R.id.ivPlay);
        settingLayout = findViewById(R.id.linSetting);
        repeatCountLayout = findViewById(R.id.linRepeatCount);
        imageSwitchLayout = findViewById(R.id.linImageSwitch);
        songProgressBar = findViewById(R.id.songProgressBar);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        imageSwitchList = findViewById(R.id.recyclerImageSwitch);
        imageSwitchList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        imageSwitchItems = new ArrayList<>();
        // Reads the stored interval, 1 by default, and marks the matching row as selected. A
        // stored value that is not among 1, 3, 5 or 10 leaves no row selected.
        int currentImageSwitchCount = PreferenceStore.getInstance().readInt("imgSwitchCount", imageSwitchCounts[0]);
        for (int i = 0; i < imageSwitchCounts.length; i++) {
            OptionItem item = new OptionItem();
            item.setValue(imageSwitchCounts[i]);
            item.setSelected(imageSwitchCounts[i] == currentImageSwitchCount);
            imageSwitchItems.add(item);
        }
        // This runs before godImage is assigned further down. The runnable reads godImage only
        // when it fires, and that happens on the main thread after this method has returned.
        startImageSwitch();

        ItemAdapter imageSwitchAdapter = new ItemAdapter(this, imageSwitchItems, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Here position is the tapped row and hides the position field. The list was built
                // from imageSwitchCounts, so row i matches imageSwitchCounts[i].
                for (int i = 0; i < imageSwitchCounts.length; i++) {
                    imageSwitchItems.get(i).setSelected(i == position);
                }

                imageSwitchList.getAdapter().notifyDataSetChanged();
                PreferenceStore.getInstance().writeInt("imgSwitchCount", imageSwitchCounts[position]);
                startImageSwitch();
                imageSwitchList.setVisibility(View.GONE);
            }
        });
        imageSwitchList.setAdapter(imageSwitchAdapter);
        imageSwitchList.setVisibility(View.GONE);

        repeatCountList = findViewById(R.id.recyclerRepeatCount);
        repeatCountList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        repeatCountItems = new ArrayList<>();
        // The default is 11. Writing the value back below means that onCompletion, whose default
        // is 0, still finds a positive count on a first run.
        int currentRepeatCount = PreferenceStore.getInstance().readInt("currentRepeatCountPos", repeatCounts[0]);
        for (int i = 0; i < repeatCounts.length; i++) {
            OptionItem item = new OptionItem();
            item.setValue(repeatCounts[i]);
            item.setSelected(repeatCounts[i] == currentRepeatCount);
            repeatCountItems.add(item);
        }
        PreferenceStore.getInstance().writeInt("currentRepeatCountPos", currentRepeatCount);
        // Every time the screen is built, the completed-play counter goes back to 0, so a new
        // session always starts its count from zero.
        PreferenceStore.getInstance().writeInt("noOfTimesCompleted", 0);
        ItemAdapter repeatCountAdapter = new ItemAdapter(this, repeatCountItems, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Picking a count resets the counter first. handleRepeatLimit then replays the
                // current track at once and counts that play as 1. For example, choosing 21 gives
                // 21 plays in total.
                PreferenceStore.getInstance().writeInt("noOfTimesCompleted", 0);
                PreferenceStore.getInstance().writeInt("currentRepeatCountPos", repeatCountItems.get(position).getValue());
                for (int i = 0; i < repeatCounts.length; i++) {
                    repeatCountItems.get(i).setSelected(i == position);
                }

                repeatCountList.getAdapter().notifyDataSetChanged();
                handleRepeatLimit(repeatCountItems.get(position).getValue());
                repeatCountList.setVisibility(View.GONE);
            }
        });
        repeatCountList.setAdapter(repeatCountAdapter);
        repeatCountList.setVisibility(View.GONE);

        godImage = findViewById(R.id.ivGod);

        fireImage = findViewById(R.id.ivFire);
        // load the animation
        fireImage.setBackgroundResource(R.drawable.animation_list);
        // get the background, which has been compiled to an AnimationDrawable object
        fireAnimation = (AnimationDrawable) fireImage.getBackground();

        emojiRain = findViewById(R.id.group_emoji_container);
        bellCenterImage = findViewById(R.id.ivBellCenter);
        flowerLayout = findViewById(R.id.linFlower);
        conchLayout = findViewById(R.id.linShankh);
        lampImage = findViewById(R.id.ivLamp);
        trrinImage = findViewById(R.id.ivTrrin);
        trrinAnimatedImage = findViewById(R.id.ivTrrinAnimated);
        centerRaysImage = findViewById(R.id.ivCenterBackRays);
        Bitmap centerBitmap = MantraSettings.decodeScaledBitmap(this, R.drawable.god_back_rays, 512, 512);
        centerRaysImage.setImageBitmap(centerBitmap);
        aartiLayout = findViewById(R.id.linAarti);
        trrinAnimatedLayout = findViewById(R.id.linTrinAnimated);
    }

    /**
     * Plays the track at index in audioNames. On success it shows the pause icon, sets the bar's
     * range to 0 to 100 and starts the progress updates.
     */
    public void playAudio(int index) {
        String audioFileName = audioNames[index];
        String uriPath = "android.resource://" + getPackageName() + "/raw/" + audioFileName;
        try {
            // reset returns the player to idle from any state, so a new data source can be set
            // even while a track is still playing.
            mainPlayer.reset();
            try {
                // A data-source failure is printed here. prepare then fails in the invalid state,
                // and the outer catch prints that exception too.
                mainPlayer.setDataSource(this, Uri.parse(uriPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // prepare is synchronous, so for a raw resource the player is ready to start on the
            // next line.
            mainPlayer.prepare();
            mainPlayer.start();
            playButton.setImageResource(R.drawable.ic_pause_new);
            songProgressBar.setProgress(0);
            songProgressBar.setMax(100);

            // Start updating the progress bar
            startProgressUpdates();

        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored interval in seconds and cancels any earlier runnable, so only one switching
     * chain is active. It then posts a fresh runnable that moves the shared
     * MantraSettings.godImageIndex forward.
     */
    public void startImageSwitch() {
        int currentImageSwitchCount = PreferenceStore.getInstance().readInt("imgSwitchCount", imageSwitchCounts[0]);
        if (imageSwitchHandler == null)
            imageSwitchHandler = new Handler();
        else
            imageSwitchHandler.removeCallbacks(imageSwitchRunnable);

        imageSwitchRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("TAG", "Change Image");
                // The index is kept in MantraSettings, not in this activity, so the image sequence
                // carries on where it left off when the screen is rebuilt.
                MantraSettings.godImageIndex++;
                // The index wraps to 0 once it reaches the array length. With 4 images, the order
                // is 1, 2, 3, 0, 1 and so on.
                if (MantraSettings.godImageIndex == MantraSettings.shivDrawableIds.length)
                    MantraSettings.godImageIndex = 0;
                godImage.setImageDrawable(ContextCompat.getDrawable(DarshanActivity.this, MantraSettings.shivDrawableIds[MantraSettings.godImageIndex]));
                // Each later switch comes count*1000 ms after the last one. For a count of 3, that
                // is every 3000 ms.
                imageSwitchHandler.postDelayed(this, currentImageSwitchCount * 1000);
            }
        };
        // The first switch is delayed by the raw count in milliseconds. For example, a count of 3
        // gives a first switch after 3 ms.
        imageSwitchHandler.postDelayed(imageSwitchRunnable, currentImageSwitchCount);
    }

    Handler imageSwitchHandler;
    Runnable imageSwitchRunnable;

    /**
     * The first tick comes after 100 ms. From then on, progressRunnable posts itself again after
     * each run.
     */
    public void startProgressUpdates() {
        // Start updating the progress bar
        progressHandler.postDelayed(progressRunnable, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result counts only if it is RESULT_OK and carries data. In that case the aarti and
        // ringing effects are cleared and playback restarts from the returned position.
        if (requestCode == aartiRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                aartiLayout.setVisibility(View.GONE);
                trrinAnimatedLayout.setVisibility(View.GONE);
                lampImage.setImageResource(R.drawable.img_lamp);
                trrinImage.setImageResource(R.drawable.img_s_bell);
                // If the extra is missing, this falls back to 0, the first track.
                position = data.getIntExtra("POSITION", 0);
                currentIndex = position;
                // initPlayers releases the old players, including a looping ring player, so the
                // ringing sound stops along with its hidden layout.
                initPlayers();
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Tapping the play view pauses or resumes mainPlayer. If the player has been set to null,
        // it plays the track at position from the start instead.
        if (v == playButton) {
            if (mainPlayer != null) {
                if (mainPlayer.isPlaying()) {
                    mainPlayer.pause();
                    playButton.setImageResource(R.drawable.ic_play_new);
                } else {
                    mainPlayer.start();
                    playButton.setImageResource(R.drawable.ic_pause_new);
                }
            } else {
                playAudio(position);
            }
        } else if (v == settingLayout) {
            // The settings and lyrics dialogs first close both dropdown lists, so no list stays
            // open behind a dialog.
            imageSwitchList.setVisibility(View.GONE);
            repeatCountList.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            SettingDialogFragment settingDialog = new SettingDialogFragment();
            settingDialog.show(fragmentManager, "setting_fragment");
        } else if (v == hindiButton) {
            imageSwitchList.setVisibility(View.GONE);
            repeatCountList.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            LyricsDialogFragment lyricsDialog = new LyricsDialogFragment();
            Bundle args = new Bundle();
            args.putString("lyricsType", "Hindi");
            lyricsDialog.setArguments(args);
            lyricsDialog.show(fragmentManager, "lyrics_fragment");
        } else if (v == englishButton) {
            imageSwitchList.setVisibility(View.GONE);
            repeatCountList.setVisibility(View.GONE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            LyricsDialogFragment lyricsDialog = new LyricsDialogFragment();
            Bundle args = new Bundle();
            args.putString("lyricsType", "English");
            lyricsDialog.setArguments(args);
            lyricsDialog.show(fragmentManager, "lyrics_fragment");
        } else if (v == repeatCountLayout) {
            imageSwitchList.setVisibility(View.GONE);
            // The two dropdowns exclude each other. Opening or closing one always hides the other
            // first.
            repeatCountList.setVisibility(repeatCountList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == imageSwitchLayout) {
            repeatCountList.setVisibility(View.GONE);
            imageSwitchList.setVisibility(imageSwitchList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == bellCenterImage) {
            clickedTarget = ClickTarget.BELL_CLICKED;
            // If an interstitial is due, the effect runs only in onAdFinished, after the ad.
            // Otherwise it runs at once. The four effect branches below follow the same pattern.
            if (MyApplication.getInstance().shouldShowInterstitial(3)) {
                MyApplication.getInstance().showInterstitialAd(DarshanActivity.this, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        playBell();
                    }
                });
            } else {
                playBell();
            }
        } else if (v == conchLayout) {
            clickedTarget = ClickTarget.CONCH_CLICKED;
            if (MyApplication.getInstance().shouldShowInterstitial(3)) {
                MyApplication.getInstance().showInterstitialAd(DarshanActivity.this, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        playConch();
                    }
                });
            } else {
                playConch();
            }
        } else if (v == flowerLayout) {
            clickedTarget = ClickTarget.FLOWER_CLICKED;
            if (MyApplication.getInstance().shouldShowInterstitial(3)) {
                MyApplication.getInstance().showInterstitialAd(DarshanActivity.this, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        playFlower();
                    }
                });
            } else {
                playFlower();
            }
        } else if (v == lampImage) {
            clickedTarget = ClickTarget.AARTI_CLICKED;
            if (MyApplication.getInstance().shouldShowInterstitial(3)) {
                MyApplication.getInstance().showInterstitialAd(DarshanActivity.this, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        toggleAarti();
                    }
                });
            } else {
                toggleAarti();
            }
        } else if (v == trrinImage) {
            clickedTarget = ClickTarget.TRRIN_CLICKED;
            if (MyApplication.getInstance().shouldShowInterstitial(3)) {
                MyApplication.getInstance().showInterstitialAd(DarshanActivity.this, new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        toggleTrrin();
                    }
                });
            } else {
                toggleTrrin();
            }
        }
    }

    // Handler to update progress bar and time labels
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain of updates ends as soon as mainPlayer is null, which is the state the exit
            // dialog leaves it in, because no new post is made then.
            if (mainPlayer != null) {
                // If both reads below fail, these equal defaults make the labels show the same
                // time twice and the bar show the value computeProgress gives for equal inputs.
                long duration = 1000, currentDuration = 1000;
                try {
                    duration = mainPlayer.getDuration();
                    currentDuration = mainPlayer.getCurrentPosition();
                } catch (IllegalStateException e) {
                    // On an invalid player state, this resets the player and reads again. A second
                    // failure is ignored, and the default or partly read values are shown.
                    try {
                        mainPlayer.reset();
                        currentDuration = mainPlayer.getCurrentPosition();
                        duration = mainPlayer.getDuration();
                    } catch (IllegalStateException ex) {
                    }
                }

                // Update the time labels
                totalDurationLabel.setText("" + timeHelper.formatTime(duration));
                currentDurationLabel.setText("" + timeHelper.formatTime(currentDuration));

                // Update the progress bar
                int progress = timeHelper.computeProgress(currentDuration, duration);
                songProgressBar.setProgress(progress);

                // Continue updating every 100 milliseconds
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Exceptions from stop or release are printed, not thrown, so the calls that follow in
     * initPlayers and onDestroy still run.
     */
    private void releasePlayer(MediaPlayer player) {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The key holds the chosen count itself. With the value initViews writes, which is
        // positive for every option offered, the repeat path is taken.
        int repeatCountToFinish = PreferenceStore.getInstance().readInt("currentRepeatCountPos", 0);
        if (repeatCountToFinish > 0) {
            handleRepeatLimit(repeatCountToFinish);
        } else {
            // Without a repeat count, playback moves to the next track. After the last index it
            // wraps to track 0.
            if (currentIndex < audioNames.length - 1) {
                currentIndex++;  // Move to the next song
                playAudio(currentIndex);  // Play the next song
            } else {
                playAudio(0);  // Loop back to the first song
                currentIndex = 0;
            }
        }
    }

    /**
     * Replays the current track until the stored counter reaches repeatCountToFinish. For a count
     * of 11, the counter goes 1 through 11 over 11 replays, and the completion after that stops
     * playback.
     */
    private void handleRepeatLimit(int repeatCountToFinish) {
        int repeatCountCompleted = PreferenceStore.getInstance().readInt("noOfTimesCompleted", 0);
        if (repeatCountCompleted < repeatCountToFinish) {
            PreferenceStore.getInstance().writeInt("noOfTimesCompleted", ++repeatCountCompleted);
            playAudio(currentIndex);
        } else {
            // The limit has been reached, so no new play starts and only the icon changes back to
            // play.
            playButton.setImageResource(R.drawable.ic_play_new);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stop updating progress when user starts dragging the seekbar
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seek to the desired position when user releases the seekbar
        progressHandler.removeCallbacks(progressRunnable);
        // The bar's value from 0 to 100 is turned back into milliseconds with computeSeekPosition,
        // then the player seeks to it before the updates resume.
        int totalDuration = mainPlayer.getDuration();
        int currentPosition = timeHelper.computeSeekPosition(seekBar.getProgress(), totalDuration);
        mainPlayer.seekTo(currentPosition);
        // Resume updating progress
        startProgressUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensure every MediaPlayer is released and the repeating updates stop when the activity
        // is destroyed, with or without the exit dialog
        progressHandler.removeCallbacks(progressRunnable);
        // imageSwitchHandler is created only in startImageSwitch, so it is checked for null before
        // use.
        if (imageSwitchHandler != null) {
            imageSwitchHandler.removeCallbacks(imageSwitchRunnable);
        }
        releasePlayer(mainPlayer);
        releasePlayer(bellPlayer);
        releasePlayer(conchPlayer);
        releasePlayer(bellRingPlayer);
    }

    /**
     * Asks before leaving. Yes finishes the activity and releases every player.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.stop_current_aarti_alert_msg));
        dialog.setCancelable(true);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
                // Setting each field to null ends the progress chain. It also makes the
                // releasePlayer calls in onDestroy skip players that are already released.
                if (mainPlayer != null) {
                    mainPlayer.release();
                    mainPlayer = null;
                }
                if (bellPlayer != null) {
                    bellPlayer.release();
                    bellPlayer = null;
                }
                if (conchPlayer != null) {
                    conchPlayer.release();
                    conchPlayer = null;
                }
                if (bellRingPlayer != null) {
                    bellRingPlayer.release();
                    bellRingPlayer = null;
                }
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports that the menu item was not handled.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 500 is the notification permission request made in onCreate. Consent is requested after
        // that dialog whatever the result was.
        if (requestCode == 500) {
            requestConsentUpdate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fire frame animation runs only while this window has focus. It stops when another
        // window, such as a dialog, takes focus.
        if (hasFocus) {
            fireAnimation.start();
        } else {
            fireAnimation.stop();
        }
    }
}
