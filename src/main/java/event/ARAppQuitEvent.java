package event;

/** The AR app is quitting: the main page closes. */
public class ARAppQuitEvent {
}
