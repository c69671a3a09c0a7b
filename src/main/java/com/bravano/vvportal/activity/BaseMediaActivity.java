package com.bravano.vvportal.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.multimedia.video.ContainerMediaCTL;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.personal.PersonalFragment;

/**
 * A page that hosts media: a main container, a fullscreen container for media content over it,
 * and a media control bar that a tap on the page shows or hides. It also hosts the personal page.
 */
public abstract class BaseMediaActivity extends AppCompatActivity {

    private static final String STATE_MEDIA_CTL_SHOWN = "media_ctl_shown";

    /** Told when the personal page slides in. */
    public interface PersonalActionListener {
        void onPersonalShown();
    }

    protected int fullscreenContainerId;
    protected int mediaContainerId;
    protected PersonalActionListener personalActionListener;

    private int mainContainerId;
    private ContainerMediaCTL mediaCTL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContainerIds();
        setupMainContainer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaCTL != null) {
            outState.putBoolean(STATE_MEDIA_CTL_SHOWN, mediaCTL.getVisibility() == View.VISIBLE);
        }
    }

    /** A tap on the page shows the control bar, or hides it when shown. */
    protected void initMediaControl(TouchHelperView touchView, ContainerMediaCTL ctl) {
        mediaCTL = ctl;
        touchView.setOnTapListener(() -> ctl.setVisibility(ctl.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && mediaCTL != null) {
            mediaCTL.setVisibility(savedInstanceState.getBoolean(STATE_MEDIA_CTL_SHOWN, true) ? View.VISIBLE : View.GONE);
        }
    }

    protected void setMainContainerId(int id) {
        mainContainerId = id;
    }

    /** The main page is shown while no media content fills the fullscreen container. */
    protected boolean isMainPageShown() {
        return findViewById(mainContainerId) != null && getFullscreenFragment() == null;
    }

    /** Closes the media content in the fullscreen container; false when there is none. */
    protected boolean handleChildBack() {
        Fragment media = getFullscreenFragment();
        if (media == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().remove(media).commit();
        return true;
    }

    /** The control bar goes away before the page is left. */
    protected void beforeBackPressed() {
        if (mediaCTL != null) {
            mediaCTL.setVisibility(View.GONE);
        }
    }

    /** Closes the app: this page and every page below it. */
    protected void quitApp() {
        finishAffinity();
    }

    public void setPersonalActionListener(PersonalActionListener listener) {
        personalActionListener = listener;
    }

    private Fragment getFullscreenFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment media = fm.findFragmentById(fullscreenContainerId);
        if (media == null && mediaContainerId != fullscreenContainerId) {
            media = fm.findFragmentById(mediaContainerId);
        }
        return media;
    }

    protected abstract void setupMainContainer();

    protected abstract void initContainerIds();

    protected abstract PersonalFragment getPersonalFragment();

    public abstract void onPersonalPageOpen();

    public abstract void onPersonalPageClose(boolean cutPaste, boolean createAnimator, boolean autoAddNote, boolean playClickSound);

    public abstract void performBack();

    public abstract void requestBack();
}
