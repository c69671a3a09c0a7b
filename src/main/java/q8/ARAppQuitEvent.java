package q8;

/** The AR app is quitting: the main page closes. */
public class ARAppQuitEvent {
}
