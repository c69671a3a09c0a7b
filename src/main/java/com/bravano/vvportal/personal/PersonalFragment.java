/*
 * Shows the current user's account name or a not-signed-in text, posts an OpenARScannerEvent on
 * the event bus for its scan button, and asks the hosting BaseMediaActivity to close the page.
 * When its context is ready it registers itself as that activity's PersonalActionListener, so each
 * onPersonalShown call from the activity refreshes the user text.
 */
package com.bravano.vvportal.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseMediaActivity;

import org.greenrobot.eventbus.EventBus;

import event.OpenARScannerEvent;

import bean.User;

import base.BaseFragment;

/** The personal page: the signed-in user, a scan button and a close button. */
public class PersonalFragment extends BaseFragment implements BaseMediaActivity.PersonalActionListener {

    private TextView userText;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    protected void onContextReady(Context context) {
        // In any other host no listener is registered, and the text is then refreshed only when
        // the view is created.
        if (context instanceof BaseMediaActivity) {
            ((BaseMediaActivity) context).setPersonalActionListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        userText = view.findViewById(R.id.tv_personal_user);
        view.findViewById(R.id.btn_personal_scan).setOnClickListener(v -> EventBus.getDefault().post(new OpenARScannerEvent()));
        // The cast assumes the host is a BaseMediaActivity; the meaning of the four flags is
        // decided by onPersonalPageClose.
        view.findViewById(R.id.btn_personal_close).setOnClickListener(
                v -> ((BaseMediaActivity) requireActivity()).onPersonalPageClose(false, true, false, true));
        refreshUser();
        return view;
    }

    @Override
    public void onPersonalShown() {
        refreshUser();
    }

    /** Shows the app's current user. */
    public void refreshUser() {
        // A call that comes before onCreateView finds no view and returns; the text is filled once
        // the view is created.
        if (userText == null) {
            return;
        }
        User user = BaseApplication.instance.getAppUser();
        // A user object that is not logged in is shown the same way as no user.
        if (user != null && user.isLoggedIn()) {
            userText.setText(user.account);
        } else {
            userText.setText(R.string.personal_not_signed_in);
        }
    }

    /** True on the page itself, false while one of its sub-pages is open. */
    public boolean isAtRoot() {
        return getChildFragmentManager().getBackStackEntryCount() == 0;
    }
}
