package entry;

/** One target of a book with its place in the book's order. */
public class ScanEntry {

    public String targetId;
    public int order;
}
