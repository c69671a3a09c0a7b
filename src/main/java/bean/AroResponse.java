package bean;

/** The app server's answer for a scanned target; status 1 is a found record. */
public class AroResponse {

    public int status;
    public AroRecord record;
    /** Set when the target opens without paying. */
    public boolean skipPay;
}
