/*
 * Launcher page that puts the AR manual fragment in its container and listens on the default
 * EventBus for requests to open the AR main page or the scanner. A User carried under extra "3" in
 * the launching intent or a later one becomes the application's current user. It registers with
 * the bus in onCreate and unregisters in onDestroy, so events reach it only while it exists.
 */
package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ar.ARMainActivity;
import com.bravano.vvportal.ar.ARManualFragment;
import com.bravano.vvportal.ar.ARScanActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bean.User;

import event.OpenArMainEvent;
import event.OpenArScanEvent;

/** The launcher and the app's main page when it is not the AR app: it shows the AR manual. */
public class BookStoreActivity extends AppCompatActivity {

    private static final String TAG_MANUAL = ARManualFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        applyIntentUser(getIntent());
        FragmentManager fm = getSupportFragmentManager();
        // After a recreate the fragment manager restores the manual by itself. Adding it again
        // would stack a second copy under the same tag.
        if (fm.findFragmentByTag(TAG_MANUAL) == null) {
            fm.beginTransaction().add(R.id.container_book_store, ARManualFragment.newInstance(), TAG_MANUAL).commit();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntentUser(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The scanner hands the signed-in user back when it returns here. */
    private void applyIntentUser(Intent intent) {
        // An intent without this extra gives null, which leaves the current user unchanged.
        User user = (User) intent.getSerializableExtra("3");
        if (user != null) {
            BaseApplication.instance.setUser(user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenArMain(OpenArMainEvent event) {
        Intent intent = new Intent(this, ARMainActivity.class);
        // REORDER_TO_FRONT brings an existing AR main page forward instead of starting a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /** Opens the scanner as the AR main page does: back from the scanner returns here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenArScan(OpenArScanEvent event) {
        Intent intent = new Intent(this, ARScanActivity.class);
        // An existing scanner is likewise brought forward, and it receives these extras through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("1", true);
        intent.putExtra("2", false);
        startActivity(intent);
    }
}
