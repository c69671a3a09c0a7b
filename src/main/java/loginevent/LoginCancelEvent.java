package loginevent;

/** The QQ sign-in was left without signing in. */
public class LoginCancelEvent {
}
