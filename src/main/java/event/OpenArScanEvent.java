package event;


/** Asks the book store to open the AR scanner. */
public class OpenArScanEvent extends OpenARScannerEvent {
}
