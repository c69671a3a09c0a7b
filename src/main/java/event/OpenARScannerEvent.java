package event;

/** Asks the main page to open the AR scanner. */
public class OpenARScannerEvent {
}
