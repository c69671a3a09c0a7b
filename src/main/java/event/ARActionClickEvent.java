package event;

/** The AR scene's scan button was tapped. */
public class ARActionClickEvent {
}
