/*
 * Sign-in dialog kept under one fragment tag. It fills in the last account and sends account,
 * password and the host's login type to LoginApi on the application's background executor, then
 * waits on the EventBus for a LoginResultEvent. The host, which must implement Callback, hears
 * each outcome. The closed flag is set before any dismissal, so late events and later show calls
 * ignore a login that is on its way out.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseApplication;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bean.UserInfo;
import cn.fangyuan.aiV0bp3.R;
import holder.DataHolderFragment;
import loginevent.LoginCancelEvent;
import loginevent.LoginResultEvent;
import loginevent.LoginSkipEvent;
import network.LoginApi;
import ui.ReleaseLoginHelper;

/** Sign-in with account and password at the app server, or through QQ; the host hears every outcome. */
public class LoginFragment extends DialogFragment {
    private static final String TAG = "FRAG_LOGIN";

    public interface Callback {
        void onRegisterClick();

        Tencent getTencent();

        void showLoginToast(int resId, boolean show);

        void loginTencent();

        void initTencent();

        void setLoggedIn(boolean isLoggedIn);

        boolean isLoggedIn();

        void navigateLogin(boolean isVip, boolean isSms);

        boolean isEmailLoginEnabled();

        boolean isSmsLoginEnabled();

        void onLoginPageShow();

        void onLoginNetworkError();

        void onKickMember(String account, String pwd);

        void onMemberKicked(UserInfo userResponse);

        void onLoginDismissed();

        void onLoginError();

        int getLoginType();

        void onLoginCancel();

        void onLoginRefused();

        void onLoginFinished(boolean fromScanActivity);

        FragmentManager getFragmentManagerForLogin();

        void showErrorToast(int messageRes);

        DataHolderFragment getTokenDataHolder();
    }

    private Callback callback;
    private EditText etAccount;
    private EditText etPassword;
    /** Set once this login is over, while its removal may still be pending. */
    private boolean closed;

    /** Shows a login in progress again (after the orientation is freed); opens no new one. */
    public static void showLogin(FragmentManager fm) {
        show(fm, false);
    }

    /** Shows the login, opening it when none is in progress. */
    public static void showLoginPortrait(FragmentManager fm) {
        show(fm, true);
    }

    private static void show(FragmentManager fm, boolean open) {
        LoginFragment login = (LoginFragment) fm.findFragmentByTag(TAG);
        // A login still under the tag but already closed counts as gone, so with open set a fresh
        // one is added while the old removal is pending.
        if (login != null && !login.closed) {
            // A login hides itself while QQ signs in.
            if (login.getDialog() != null) {
                // getDialog is null before the dialog is created, and then there is nothing to
                // show again.
                login.getDialog().show();
            }
        } else if (open) {
            new LoginFragment().show(fm, TAG);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callback = (Callback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It stays registered from onCreate to onDestroy, so results still arrive while the dialog
        // is hidden for QQ.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        etAccount = view.findViewById(R.id.et_login_account);
        etPassword = view.findViewById(R.id.et_login_password);
        etAccount.setText(ReleaseLoginHelper.getLastAccount());
        view.findViewById(R.id.btn_login).setOnClickListener(v -> onLoginClick());
        view.findViewById(R.id.btn_login_close).setOnClickListener(v -> {
            close();
            callback.onLoginRefused();
        });
        view.findViewById(R.id.btn_login_skip).setOnClickListener(v -> {
            close();
            EventBus.getDefault().post(new LoginSkipEvent());
        });
        view.findViewById(R.id.btn_login_qq).setOnClickListener(v -> {
            // The dialog is hidden, not dismissed, so the fragment and its bus registration
            // remain; showLogin brings it back.
            getDialog().hide();
            callback.initTencent();
            callback.loginTencent();
        });
        view.findViewById(R.id.btn_login_register).setOnClickListener(v -> callback.onRegisterClick());
        callback.onLoginPageShow();
        return view;
    }

    private void onLoginClick() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The account is trimmed but the password is taken as typed, so a password of spaces
        // passes this check.
        if (account.isEmpty() || password.isEmpty()) {
            callback.showErrorToast(R.string.login_input_empty);
            return;
        }
        int type = callback.getLoginType();
        // LoginApi.login runs on the application's single background thread. onLoginResult then
        // handles LoginResultEvent on the main thread.
        BaseApplication.instance.executor.execute(() -> LoginApi.login(account, password, type));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(LoginResultEvent event) {
        // Results can still arrive after close, since registration lasts until onDestroy; they are
        // ignored.
        if (closed) {
            return;
        }
        switch (event.code) {
            case LoginApi.OK:
                BaseApplication.instance.setUser(event.user);
                // The host's data holder must not be null here. Its token is what
                // PayDialogFragment later sends with a pay query.
                callback.getTokenDataHolder().token = event.token;
                callback.setLoggedIn(true);
                close();
                callback.onLoginFinished(true);
                break;
            case LoginApi.DEVICE_LIMIT:
                // The dialog stays open and closed stays false, so a later result still reaches
                // this handler.
                callback.onKickMember(event.account, event.password);
                break;
            case LoginApi.NO_SERVER:
                callback.onLoginNetworkError();
                break;
            default:
                close();
                callback.onLoginError();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(LoginCancelEvent event) {
        // A QQ cancel neither sets closed nor shows the dialog again; the host decides what
        // follows.
        callback.onLoginCancel();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press cancels the dialog. Setting closed keeps any late result from acting on it.
        closed = true;
        callback.onLoginDismissed();
    }

    private void close() {
        closed = true;
        // Allowing state loss lets close run from a bus event after the host has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
