package loginevent;

/** The user skipped the login page. */
public class LoginSkipEvent {
}
