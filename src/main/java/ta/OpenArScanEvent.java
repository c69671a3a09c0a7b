package ta;

import q8.OpenARScannerEvent;

/** Asks the book store to open the AR scanner. */
public class OpenArScanEvent extends OpenARScannerEvent {
}
