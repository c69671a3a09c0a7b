package event;


/** Posted when the user leaves the AR app from the scan screen. */
public class QuitEvent extends ARAppQuitEvent {
}
