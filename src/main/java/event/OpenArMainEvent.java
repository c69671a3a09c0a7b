package event;

/** Asks the book store to open the AR main page. */
public class OpenArMainEvent {
}
