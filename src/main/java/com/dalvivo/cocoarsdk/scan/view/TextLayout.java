/*
 * Shows a text card that inflates a scrolling TextView into itself, decodes three HTML entities
 * and sizes and rotates itself for four orientations once the text has been measured. show() fills
 * the text, then a one-shot global layout listener reads the text height and the screen size, lays
 * the card out through showView, applies the landscape sizes and plays a four-stage scale-in
 * animation. Tapping the text flips isFullScreen and lays the card out again for the stored
 * orientation. hide(true) plays a three-stage shrink-out and clears the views when it ends;
 * hide(false) clears them at once. The listener, the orientation methods and hide() all share
 * textViewHeight, the screen size fields and the scroll view size fields.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivo.cocoarsdk.R;
import com.dalvivo.cocoarsdk.util.DeviceUtil;
import com.dalvivo.cocoarsdk.util.DisplayUtil;

public class TextLayout extends RelativeLayout {

    /**
     * The four entry stages are rebuilt on every showEnterAnimation() call and run in the order
     * EnterAnimation, 1, 2, 3.
     */
    public Animation EnterAnimation;
    public Animation EnterAnimation1;
    public Animation EnterAnimation2;
    public Animation EnterAnimation3;
    private Callbacks callbacks;
    private Context context;

    private boolean isFullScreen;
    public TextView textView;
    public MyScrollView scrollView;
    /**
     * Last orientation given to show() or showView(); the click listener lays out for it again and
     * hide() checks it for landscape.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Scroll view size computed for the landscape card; hide() puts it back before a landscape
     * exit.
     */
    private int scrollViewWidth;
    private int scrollViewHeight;

    /**
     * 0 means not measured yet. The layout listener in show() only acts while it is 0; show() and
     * both hide paths reset it so each show() measures again.
     */
    private int textViewHeight;
    /**
     * Raw x and y from DeviceUtil.getScreenSize, not sorted into short and long sides; both stay 0
     * until the first layout pass after show().
     */
    private int screenWidth;
    private int screenHeight;

    private final int DURATION_150 = 150;

    private final int DURATION_200 = 200;

    public TextLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void initViews(View view) {
        textView = (TextView) view.findViewById(R.id.textViewDisplay);
        scrollView = (MyScrollView) view.findViewById(R.id.id_scrollView_text);
    }

    public void setListeners() {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips the mode, lays out again with the stored orientation and then
                // reports the new mode.
                isFullScreen = !isFullScreen;
                showView(orientation);
                if (TextLayout.this.callbacks != null) {
                    TextLayout.this.callbacks.onTextViewClicked(isFullScreen);
                }
            }
        });
    }

    private void setViews() {
        scrollView.setBackgroundResource(R.drawable.cocoar_text_background);
        // The text area is at least 100dp tall even for short text, which also sets a floor on the
        // measured height used for sizing.
        textView.setMinHeight(DisplayUtil.dip2px(context, 100));
    }

    /**
     * The stages scale 0.7→1.2 (100 ms), 1.2→0.7, 0.7→1.1 and 1.1→1.0 (200 ms each), 700 ms in
     * all. Each later stage starts only if callbacks is set, so without a listener the card stays
     * at 1.2x, held there by fillAfter.
     */
    private void showEnterAnimation() {
        EnterAnimation3 = new ScaleAnimation(1.1F, 1.0F, 1.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        EnterAnimation3.setDuration(DURATION_200);
        // fillAfter keeps the end scale on screen until the next stage replaces it or
        // clearAnimation() drops it.
        EnterAnimation3.setFillAfter(true);
        EnterAnimation3.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The last stage ends at 1.0, so clearing it leaves the card at its natural size
                // before the listener is told.
                TextLayout.this.clearAnimation();
                if (TextLayout.this.callbacks != null) {
                    TextLayout.this.callbacks.onEnterAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        EnterAnimation2 = new ScaleAnimation(0.7F, 1.1F, 0.7F, 1.1F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        EnterAnimation2.setDuration(DURATION_200);
        EnterAnimation2.setFillAfter(true);
        EnterAnimation2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Each stage's end listener clears the held transform and starts the stage built
                // just before it in this method.
                TextLayout.this.clearAnimation();
                if (TextLayout.this.callbacks != null) {
                    TextLayout.this.startAnimation(TextLayout.this.EnterAnimation3);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        EnterAnimation1 = new ScaleAnimation(1.2F, 0.7F, 1.2F, 0.7F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        EnterAnimation1.setDuration(DURATION_200);
        EnterAnimation1.setFillAfter(true);
        EnterAnimation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                TextLayout.this.clearAnimation();
                if (TextLayout.this.callbacks != null) {
                    TextLayout.this.startAnimation(TextLayout.this.EnterAnimation2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        // RELATIVE_TO_SELF with 0.5 puts the pivot at the view's centre.
        EnterAnimation = new ScaleAnimation(0.7F, 1.2F, 0.7F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        EnterAnimation.setDuration(100L);
        EnterAnimation.setFillAfter(true);
        EnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // This stage does not clear its animation first; the startAnimation call below
                // replaces it directly.
                if (TextLayout.this.callbacks != null) {
                    TextLayout.this.startAnimation(TextLayout.this.EnterAnimation1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        // Any running entry or exit animation is dropped, so its end listener no longer drives its
        // chain.
        clearAnimation();
        startAnimation(EnterAnimation);
    }

    /**
     * The stages scale 1.0→0.8, 0.8→1.0 and 1.0→0, 150 ms each, 450 ms in all. Unlike the entry
     * chain, these stages follow each other whether or not callbacks is set.
     */
    private void showExitAnimation() {
        Animation growBackAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        growBackAnimation.setDuration(DURATION_150);
        growBackAnimation.setFillAfter(true);
        Animation vanishAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        vanishAnimation.setDuration(DURATION_150);
        vanishAnimation.setFillAfter(true);
        vanishAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                TextLayout.this.clearAnimation();
                textViewHeight = 0;
                // The view is hidden and emptied only after the vanish stage has scaled it to
                // nothing.
                TextLayout.this.setVisibility(View.GONE);
                TextLayout.this.removeAllViews();
                if (callbacks != null) {
                    callbacks.onExitAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        // A listener can only refer to a later stage that is already declared, so the stages are
        // built in reverse order of play.
        growBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                TextLayout.this.clearAnimation();
                startAnimation(vanishAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });
        Animation shrinkAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(DURATION_150);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                TextLayout.this.clearAnimation();
                startAnimation(growBackAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }
        });

        clearAnimation();
        startAnimation(shrinkAnimation);
    }

    /**
     * Not full screen, the card is 2/3 of screenHeight wide, and its height is the text height
     * capped at 2/3 of screenWidth. With 1080x1920, text 400 px tall gives a 1280x400 card; text
     * 900 px tall gives 1280x720, shifted 20dp left.
     */
    private void showLandscapeView() {
        // Translation is reset first, so a shift from an earlier long-text layout does not carry
        // over.
        setTranslationX(0);
        setRotation(90);
        RelativeLayout.LayoutParams params;
        if (isFullScreen) {
            params = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The full-screen card is long side by short side with a negative left margin, e.g.
            // 1080 − 1920 = −840 px.
            params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < screenWidth * 2 / 3) {
                scrollViewWidth = screenHeight * 2 / 3;
                params.width = scrollViewWidth;
                params.height = textViewHeight;
                scrollViewHeight = textViewHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
            } else {
                scrollViewWidth = screenHeight * 2 / 3;
                params.width = scrollViewWidth;
                scrollViewHeight = screenWidth * 2 / 3;
                params.height = scrollViewHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
                setTranslationX(-DisplayUtil.dip2px(context, 20));
            }
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // In both modes the scroll view fills the card that was just sized.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    private void showReverseLandscapeView() {
        setTranslationX(0);
        // Mirror of showLandscapeView, turned the other way, with the long-text shift to the right
        // instead of the left.
        setRotation(-90);
        RelativeLayout.LayoutParams params;
        if (isFullScreen) {
            params = new RelativeLayout.LayoutParams(screenHeight, screenWidth);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(-screenHeight + screenWidth, 0, 0, 0);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < screenWidth * 2 / 3) {
                scrollViewWidth = screenHeight * 2 / 3;
                params.width = scrollViewWidth;
                params.height = textViewHeight;
                scrollViewHeight = textViewHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
            } else {
                scrollViewWidth = screenHeight * 2 / 3;
                params.width = scrollViewWidth;
                scrollViewHeight = screenWidth * 2 / 3;
                params.height = scrollViewHeight;
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(params);
                // Positive here and negative in showLandscapeView, opposite to the rotation
                // direction.
                setTranslationX(DisplayUtil.dip2px(context, 20));
            }
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    private void showReversePortraitView() {
        // Same sizing as showPortraitView, turned upside down.
        setRotation(180);
        setTranslationX(0);
        RelativeLayout.LayoutParams params;
        if (isFullScreen) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The portrait cap is 2/3 of screenHeight: on a 1920-tall screen, text under 1280 px
            // keeps its height at full width less 20dp. Taller text is capped at 1280 and pinned
            // to the top with a margin of 1920 / 6 = 320 px plus 5dp.
            if (textViewHeight < screenHeight * 2 / 3) {
                params.height = textViewHeight;
                params.width = this.screenWidth - DisplayUtil.dip2px(context, 20);
            } else {
                params.height = screenHeight * 2 / 3;
                params.width = this.screenWidth;
                params.setMargins(DisplayUtil.dip2px(context, 10), screenHeight / 6 + DisplayUtil.dip2px(context, 5),
                        DisplayUtil.dip2px(context, 10), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // CENTER_IN_PARENT is added in both branches, including alongside the top and side
            // alignment of the capped case.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    /**
     * Inflating, finding views and wiring listeners must happen in that order. Sizing waits for
     * layout because textView has no measured height before then.
     */
    public void show(String text, int orientation) {
        // An exit chain still running from hide(true) is stopped and its views dropped, so its end
        // cannot hide the text shown now and the layout listener below measures again.
        clearAnimation();
        textViewHeight = 0;
        removeAllViews();
        setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.cocoar_text, this);
        initViews(view);
        setViews();
        setListeners();
        // A null or empty string both show as blank text.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else {
            // &amp; is decoded last, so "&amp;lt;" ends up as the literal "&lt;" rather than "<".
            String decodedText = text.replaceAll("&lt;", "<");
            decodedText = decodedText.replaceAll("&gt;", ">");
            decodedText = decodedText.replaceAll("&amp;", "&");
            textView.setText(decodedText);
        }
        // Stored before the listener runs, so a tap or hide() made before measuring still sees the
        // new orientation.
        this.orientation = orientation;
        // The listener fires after a layout pass, when textView has a measured height for the text
        // just set.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if (textViewHeight > 0) {
                    return;
                }
                // The height comes from the text wrapped at the width textView had in that layout
                // pass.
                textViewHeight = textView.getMeasuredHeight();
                Point screenSize = DeviceUtil.getScreenSize(context);
                screenWidth = screenSize.x;
                screenHeight = screenSize.y;
                // showView lays the card out first; for landscape the lines below then replace
                // both the card size and the scroll view size.
                showView(orientation);
                // Same 2/3-of-screenWidth cap as the landscape methods, stored here so hide() can
                // restore it.
                if (textViewHeight < screenWidth * 2 / 3) {
                    scrollViewWidth = screenHeight * 2 / 3;
                    scrollViewHeight = textViewHeight;
                } else {
                    scrollViewWidth = screenHeight * 2 / 3;
                    scrollViewHeight = screenWidth * 2 / 3;
                }
                RelativeLayout.LayoutParams params;

                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        || ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == orientation) {
                    // In landscape the card becomes a square with screenWidth sides, e.g.
                    // 1080x1080, and the scroll view gets the computed size, e.g. 1280x400 for
                    // short text.
                    params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    setLayoutParams(params);
                    params = new RelativeLayout.LayoutParams(scrollViewWidth, scrollViewHeight);
                } else {
                    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }

                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                scrollView.setLayoutParams(params);
                // Padding is in raw pixels, not dp, so it looks different on different screen
                // densities.
                scrollView.setPadding(0, 20, 0, 20);
                // The entry animation starts only once the card has been sized, so it scales the
                // final layout.
                showEnterAnimation();
                // Removing the listener here makes measuring and the entry animation run once per
                // show().
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void showPortraitView() {
        setRotation(0);
        setTranslationX(0);
        RelativeLayout.LayoutParams params;
        if (isFullScreen) {
            params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (textViewHeight < screenHeight * 2 / 3) {
                params.height = textViewHeight;
                params.width = screenWidth - DisplayUtil.dip2px(context, 20);
            } else {
                params.height = screenHeight * 2 / 3;
                params.width = this.screenWidth;
                params.setMargins(DisplayUtil.dip2px(context, 10), screenHeight / 6 + DisplayUtil.dip2px(context, 5),
                        DisplayUtil.dip2px(context, 10), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
    }

    public void showView(int orientation) {
        // Any value is stored, but a value outside these five cases leaves the layout unchanged.
        this.orientation = orientation;
        switch (orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            showLandscapeView();
            break;
        // UNSPECIFIED is laid out as portrait.
        case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            showPortraitView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            showReverseLandscapeView();
            break;
        case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            showReversePortraitView();
            break;
        }
    }

    public void hide(boolean isFading) {
        // For landscape, the card and scroll view go back to the sizes the layout listener set at
        // show time, so the exit runs on that shape even after full screen.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(scrollViewWidth, scrollViewHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollView.setLayoutParams(params);
        }

        if (isFading) {
            showExitAnimation();
            // Translation is reset at once, while the shrink chain is still running.
            setTranslationX(0);
        } else {
            // The immediate path clears the card like the end of the vanish stage does, but
            // without calling onExitAnimationFinished.
            textViewHeight = 0;
            setVisibility(View.GONE);
            removeAllViews();
        }
        // Cleared in both paths, so the next show() starts as a card rather than full screen.
        isFullScreen = false;
    }

    /**
     * onTextViewClicked runs after every tap, onEnterAnimationFinished only after the fourth entry
     * stage, and onExitAnimationFinished only after a faded hide.
     */
    public interface Callbacks {
        void onTextViewClicked(boolean isFullScreen);

        void onEnterAnimationFinished();

        void onExitAnimationFinished();

    }
}
