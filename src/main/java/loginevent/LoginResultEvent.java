package loginevent;

import bean.User;

/** The app server's answer to a sign-in; user and token are set when code is LoginApi.OK. */
public class LoginResultEvent {

    public final int code;
    public final User user;
    public final String token;
    public final String account;
    public final String password;

    public LoginResultEvent(int code, User user, String token, String account, String password) {
        this.code = code;
        this.user = user;
        this.token = token;
        this.account = account;
        this.password = password;
    }
}
