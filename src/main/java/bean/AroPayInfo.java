package bean;

/** How a record is sold: its pay type (0 free, 1 sign-in, 2 pay), price and the buyer's state. */
public class AroPayInfo {

    public int payType;
    public String price;
    public boolean subscribed;
    public boolean payEnabled;

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isPayEnabled() {
        return payEnabled;
    }
}
