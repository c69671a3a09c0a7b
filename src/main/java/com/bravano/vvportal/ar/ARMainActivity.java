/*
 * Hosts the AR scene page and the personal page as fragments in one container, and routes back
 * presses, EventBus events and users passed in intents between them. The mode comes from
 * ArModeConfig. Normally the AR scene fragment is added along with a hidden personal fragment that
 * togglePersonalFragment slides in and out. In AR-only mode only the personal fragment is added,
 * and back on the main page reopens ARScanActivity instead of quitting. mPersonalHidden tracks
 * whether the personal fragment is hidden and flips on every toggle, so showPersonal and
 * hidePersonal preset it to choose the direction.
 */
package com.bravano.vvportal.ar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseMediaActivity;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.fragment.ArSceneFragment;
import com.bravano.vvportal.multimedia.video.ContainerMediaCTL;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.personal.PersonalFragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bean.User;

import config.ArModeConfig;

import event.ARActionClickEvent;
import event.ARAppQuitEvent;
import event.OpenARScannerEvent;
import event.PersonalClickEvent;

import util.FragmentUtils;

public class ARMainActivity extends BaseMediaActivity {

    /**
     * SOURCE retention means the annotation is not kept at run time; it only holds the tag
     * strings, which are implicitly public static final and equal each fragment class's simple
     * name.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FragmentTags {
        String arFragmentTag = ArSceneFragment.class.getSimpleName();

        String personalFragmentTag = PersonalFragment.class.getSimpleName();

    }

    /**
     * Posts UI work to a later main-loop turn; onDestroy clears every pending post.
     */
    private Handler mHandler;
    /**
     * Read once in onCreate; onBackPressed queries ArModeConfig again instead of using this copy.
     */
    private boolean arOnlyMode;

    private ArSceneFragment mArFragment;
    private PersonalFragment personalFragment;

    /**
     * Set in initContainerIds; setupFragments adds every fragment to this container and
     * setupMainContainer passes it to the base class.
     */
    private int containerId;
    /**
     * True means the personal fragment is hidden right now: togglePersonalFragment shows it when
     * true, hides it when false, then flips the value.
     */
    private boolean mPersonalHidden;

    @BindView(R.id.touch_layer_ar)
    TouchHelperView touchHelperView;
    @BindView(R.id.frag_container_media_ctl_book_store)
    ContainerMediaCTL containerMediaCTL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_main);
        ButterKnife.bind(this);
        // Runs before setupFragments, so personalFragment is still null and no page refresh
        // happens on first creation.
        applyIntentUser(getIntent());
        mHandler = new Handler();
        arOnlyMode = ArModeConfig.isArOnlyMode();
        initMediaControl(touchHelperView, containerMediaCTL);
        restoreState(savedInstanceState);
        // setupFragments looks fragments up by tag first, so fragments restored after recreation
        // are reused rather than added twice.
        setupFragments();
        // Registered last, so any delivered event finds the fragments already set up.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike in onCreate, the personal fragment exists here, so a changed user also refreshes
        // that page.
        applyIntentUser(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending show, hide and ready posts so none of them touches fragments after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * fragment的回退
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // 若存在A层Fragment，则直接交给系统回退
        Fragment fragment = FragmentUtils.findOverlayFragment(fm);
        if (fragment != null) {
            super.onBackPressed();
            return;
        }
        // On the main page the personal page may consume the back; otherwise AR-only mode reopens
        // the scanner with its second flag set, and normal mode quits.
        if (isMainPageShown()) {
            if (handleBackForPersonal()) {
                return;
            }
            if (ArModeConfig.isArOnlyMode()) {
                startScanActivity(false, true);
                return;
            }
            quitApp();
            return;
        }
        // Off the main page a child may consume the back; if none does, beforeBackPressed runs
        // before the default back handling.
        if (handleChildBack()) {
            return;
        }
        // 调用A层Fragment之下的回退逻辑
        beforeBackPressed();
        super.onBackPressed();
    }

    private boolean handleBackForPersonal() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment personalFrag = FragmentUtils.findFragment(fm, DictActivity.FragmentTag.PERSONAL);
        if (personalFrag != null) {
            // While the personal page is below its root, true is returned with no action here, so
            // the back is consumed.
            if (!((PersonalFragment) personalFrag).isAtRoot()) {
                return true;
            } else {
                if (arOnlyMode) {
                    return false;
                }
                // At its root and visible in normal mode, back hides the page: mPersonalHidden
                // false makes the toggle hide it and sets the flag to true. When the page is
                // already hidden, or in AR-only mode, false lets onBackPressed continue.
                if (!mPersonalHidden) {
                    togglePersonalFragment();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void setupMainContainer() {
        setMainContainerId(containerId);
    }

    @Override
    protected void initContainerIds() {
        fullscreenContainerId = R.id.container_fullscreen_ar;
        mediaContainerId = R.id.container_fullscreen_ar;
        containerId = R.id.container_ar_main;
    }

    @Override
    protected PersonalFragment getPersonalFragment() {
        // Returns null; this activity keeps its personal fragment in its own field instead.
        return null;
    }

    @Override
    public void onPersonalPageOpen() {
        if (!arOnlyMode) {
            // Posted so the toggle runs after the current callback returns; skipped in AR-only
            // mode, where the personal page is the only page.
            mHandler.post(this::showPersonal);
        }
    }

    @Override
    public void onPersonalPageClose(boolean cutPaste, boolean createAnimator, boolean autoAddNote, boolean playClickSound) {
        if (!arOnlyMode) {
            // The flags are not used here; as with open, the hide is posted and skipped in AR-only
            // mode.
            mHandler.post(this::hidePersonal);
        }
    }

    @Override
    public void performBack() {
        onBackPressed();
    }

    @Override
    public void requestBack() {
        onBackPressed();
    }

    private void applyIntentUser(Intent intent) {
        // The user comes from extra "3"; a null user, or one equal to the current application
        // user, changes nothing.
        User vvpUser = (User) intent.getSerializableExtra("3");
        if (vvpUser != null && !vvpUser.equals(BaseApplication.instance.getAppUser())) {
            BaseApplication.instance.setUser(vvpUser);

            if (personalFragment != null) {
                // 通知我的页面刷新
                personalFragment.refreshUser();
            }
        }
    }

    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();

        if (!arOnlyMode) {
            String myTag = FragmentTags.arFragmentTag;
            // Looking up by tag first reuses a fragment the manager restored after recreation
            // instead of adding a second one.
            mArFragment = (ArSceneFragment) fm.findFragmentByTag(myTag);
            if (mArFragment == null) {
                mArFragment = ArSceneFragment.newInstance();
                fm.beginTransaction().add(containerId, mArFragment, myTag).commit();
            }

            String personalTag = FragmentTags.personalFragmentTag;
            personalFragment = (PersonalFragment) fm.findFragmentByTag(personalTag);
            if (personalFragment == null) {
                personalFragment = PersonalFragment.newInstance();
                // Added and hidden in one transaction, so the AR scene stays in view.
                fm.beginTransaction().add(containerId, personalFragment, personalTag).hide(personalFragment).commit();
            } else {
                FragmentUtils.resetFragment(personalFragment);
            }
            // A newly added personal fragment starts hidden, so the flag starts true. The ready
            // notice below is posted, so onReady runs on a later main-loop turn than these
            // commits.
            mPersonalHidden = true;
            // Notify ar scene fragment that it is ready
            mHandler.post(this::notifyArFragmentReady);
        } else {
            String myTag = FragmentTags.personalFragmentTag;
            personalFragment = (PersonalFragment) fm.findFragmentByTag(myTag);
            if (personalFragment == null) {
                personalFragment = PersonalFragment.newInstance();
                fm.beginTransaction().add(containerId, personalFragment, myTag).commit();
                // In AR-only mode the personal fragment is shown; if it was found by tag, the flag
                // keeps its default of false.
                mPersonalHidden = false;
            }
        }
    }

    private void notifyArFragmentReady() {
        if (mArFragment != null) {
            mArFragment.onReady();
        }
    }

    private void hidePersonal() {
        // Presets the flag so the toggle takes its hide branch: false leads to hide, and the flag
        // ends up true. showPersonal does the reverse.
        mPersonalHidden = false;
        togglePersonalFragment();
    }

    private void showPersonal() {
        mPersonalHidden = true;
        togglePersonalFragment();
    }

    private void openScanner() {
        startScanActivity(true, false);
    }

    private void startScanActivity(boolean openFromPersonalClick, boolean closeToAddPictureBook) {
        Intent intent = new Intent(BaseApplication.instance, ARScanActivity.class);
        // REORDER_TO_FRONT brings an existing ARScanActivity to the front instead of stacking a
        // new one; extras "1" and "2" carry the two flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("1", openFromPersonalClick);
        intent.putExtra("2", closeToAddPictureBook);
        startActivity(intent);

    }

    private void togglePersonalFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment perFragment = fm.findFragmentByTag(FragmentTags.personalFragmentTag);
        // Without a fragment under that tag nothing happens and the flag is left unchanged.
        if (perFragment != null) {
            FragmentTransaction trans = fm.beginTransaction();
            // Enter, exit, pop-enter and pop-exit all use the slide-right pair.
            trans.setCustomAnimations(R.anim.slide_right_in,
                    R.anim.slide_right_out,
                    R.anim.slide_right_in,
                    R.anim.slide_right_out);
            if (mPersonalHidden) {
                trans.show(perFragment).commit();
                // The listener is told only when the page is shown, never when it is hidden.
                if (personalActionListener != null) {
                    personalActionListener.onPersonalShown();
                }
            } else {
                trans.hide(perFragment).commit();
            }
            mPersonalHidden = !mPersonalHidden;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onARActionClick(ARActionClickEvent event) {
        // Action clicks and scanner events both open the scanner with its first flag set.
        openScanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalClick(PersonalClickEvent event) {
        togglePersonalFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenARScannerClick(OpenARScannerEvent event) {
        openScanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenARAppQuit(ARAppQuitEvent event) {
        finish();
    }

}
