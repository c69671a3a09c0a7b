package ui;

import com.bravano.vvportal.BaseApplication;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import loginevent.LoginResultEvent;
import network.LoginApi;
import bean.User;

/** Signs in again once the other devices are released, and remembers the last signed-in account. */
public class ReleaseLoginHelper {
    private static final String PREFS = "login";
    private static final String LAST_ACCOUNT = "last_account";

    /** Runs on the caller's thread; the sign-in answer comes as a LoginResultEvent. */
    public static void onReleaseResponse(Map<String, String> params, String response, String account,
                                         String password) {
        int code = JsonParser.parseString(response).getAsJsonObject().get("code").getAsInt();
        if (code == LoginApi.OK) {
            LoginApi.login(account, password, LoginApi.TYPE_ACCOUNT);
        } else {
            EventBus.getDefault().post(new LoginResultEvent(code, null, null, account, password));
        }
    }

    public static void onLoginSucceeded() {
        User user = BaseApplication.instance.getAppUser();
        if (user.isLoggedIn()) {
            BaseApplication.instance.getSharedPreferences(PREFS, 0).edit()
                    .putString(LAST_ACCOUNT, user.account).apply();
        }
    }

    /** The account to offer on the login page. */
    public static String getLastAccount() {
        return BaseApplication.instance.getSharedPreferences(PREFS, 0).getString(LAST_ACCOUNT, "");
    }
}
