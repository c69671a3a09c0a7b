/*
 * Shows a sound player panel: it inflates its views into itself, sizes and rotates itself for one
 * of four screen orientations, and starts playback through a Controller. show() sets things up in
 * this order: inflate, find views, read screen size, attach listeners, lay out, then call
 * controller.play(url). The Controller reports back through the Controller.Callbacks methods here,
 * which swap the loading spinner for the controls, toggle the large play button and pass errors on
 * to this class's own Callbacks. Each orientation method sets isFullScreen, which the full-screen
 * toggle and the full-screen button icon both read. hide() stops the controller and removes the
 * inflated views, so show() must run again before anything else touches them.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class SoundLayout extends RelativeLayout implements Controller.Callbacks {

    private Context context;
    private Callbacks callbacks;

    private ImageView soundIV;
    private ImageButton largePlayBtn;
    public Controller controller;
    public ProgressBar progressBar;

    /**
     * Shorter screen side in pixels, set by initParams(); screenHeight holds the longer side.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * True after either landscape method and false after either portrait method;
     * OnFullScreenBtnClicked uses it to choose the opposite layout.
     */
    private boolean isFullScreen;

    public SoundLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void initParams() {
        Point screenSize = DeviceUtil.getScreenSize(context);
        // min/max makes the values the same whichever way the device is held: a 1080x1920 or a
        // 1920x1080 report both give width 1080 and height 1920.
        screenWidth = Math.min(screenSize.x, screenSize.y);
        screenHeight = Math.max(screenSize.x, screenSize.y);
    }

    private void initViews(View view) {
        soundIV = (ImageView) view.findViewById(R.id.sound_image);
        largePlayBtn = (ImageButton) view.findViewById(R.id.large_play_btn);
        controller = (Controller) view.findViewById(R.id.sound_controller);
        progressBar = (ProgressBar) view.findViewById(R.id.sound_progress_bar);
    }

    private void setListeners() {
        largePlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large button acts as a toggle on controller.isPlaying: it hides itself when
                // playback starts and shows again when playback pauses.
                if (!controller.isPlaying) {
                    largePlayBtn.setVisibility(View.GONE);
                    controller.play();
                } else {
                    largePlayBtn.setVisibility(View.VISIBLE);
                    controller.pause();
                }
            }
        });
        // Without this registration, onPrepared, OnError and the button callbacks below never
        // reach this layout.
        controller.setCallbacks(this);
    }

    @Override
    public void onPrepared() {
        // Once playback is prepared, the controls replace the spinner that was showing while
        // loading.
        controller.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void OnError() {
        if (callbacks != null) {
            // Errors are dropped if no listener has been set through setCallbacks.
            callbacks.onError();
        }
    }

    @Override
    public void OnPauseBtnClicked() {
        largePlayBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnSmallPlayBtnClicked() {
        largePlayBtn.setVisibility(View.GONE);
    }

    @Override
    public void OnFullScreenBtnClicked() {
        // Full screen goes back to portrait, otherwise switch to landscape
        showView(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void showLandscapeView() {
        isFullScreen = true;
        // The layout is sized long side by short side and turned 90 degrees. With a 1080x1920
        // screen the params are 1920x1080 with a left margin of 1080 − 1920 = −840 px.
        setRotation(90);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenHeight, screenWidth);
        params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void showPortraitView() {
        isFullScreen = false;
        setRotation(0);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenWidth, screenWidth / 5 * 3 + DisplayUtil.dip2px(context, 50));
        params.setMargins(DisplayUtil.dip2px(context, 7.5f), screenWidth / 6 + DisplayUtil.dip2px(context, 5),
                DisplayUtil.dip2px(context, 7.5f), 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void showReverseLandscapeView() {
        isFullScreen = true;
        // Same size and margin as landscape, but turned 270 degrees instead of 90.
        setRotation(270);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenHeight, screenWidth);
        params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void showReversePortraitView() {
        isFullScreen = false;
        // Same size and margins as portrait, turned upside down.
        setRotation(180);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(screenWidth, screenWidth / 5 * 3 + DisplayUtil.dip2px(context, 50));
        params.setMargins(DisplayUtil.dip2px(context, 7.5f), screenWidth / 6 + DisplayUtil.dip2px(context, 5),
                DisplayUtil.dip2px(context, 7.5f), 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Inflation must come before initViews, and listeners and layout need those views. The layout
     * is set before play() starts loading.
     */
    public void show(String url, int orientation) {
        // With this layout as root, the inflated views are attached here and the call returns this
        // layout, so initViews searches its children.
        View view = LayoutInflater.from(context).inflate(R.layout.cocoar_sound, this);
        initViews(view);
        // Screen size must be known before showView below, because every orientation method reads
        // screenWidth and screenHeight.
        initParams();
        setListeners();
        setVisibility(View.VISIBLE);
        // Playback starts at the end of show(), so the large play button begins hidden.
        largePlayBtn.setVisibility(View.GONE);
        showView(orientation);
        controller.play(url);
    }

    public void showThumbnail(Bitmap bitmap) {
        // FIT_CENTER scales the whole image to fit inside the view without cropping.
        soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundIV.setImageBitmap(bitmap);
    }

    public void showSoundOnlyImage() {
        soundIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        soundIV.setImageResource(R.drawable.far_thumbnail_sound_2x);
    }

    public void showView(int orientation) {
        // An orientation value outside these five cases changes neither rotation nor size, but the
        // button icon and callback below still run with the old isFullScreen.
        switch (orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            showLandscapeView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            showPortraitView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            showReverseLandscapeView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            showReversePortraitView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
            showPortraitView();
            break;
        }
        // The icon follows the isFullScreen value set by whichever case ran: the exit icon for
        // landscape, the enter icon for portrait.
        ImageButton fullScreenBtn = controller.fullScreenBtn;
        if (fullScreenBtn != null) {
            fullScreenBtn
                    .setBackgroundResource(isFullScreen ? R.drawable.far_btn_video_exitfullscreen_style
                            : R.drawable.far_btn_video_enterfullscreen_style);
        }
        if (callbacks != null) {
            // The listener gets the orientation exactly as passed in, including UNSPECIFIED, even
            // though that is laid out as portrait.
            callbacks.showSoundView(orientation);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        // The controller is stopped before its view is removed. The fields still point to the
        // detached views until the next show() replaces them.
        controller.stop();
        removeAllViews();
    }

    /**
     * Lets the host react to playback errors and learn which orientation the panel was laid out
     * for.
     */
    public interface Callbacks {
        void onError();

        void showSoundView(int orientation);
    }
}
