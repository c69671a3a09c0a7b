package common;

/** Posted when the billing server reports a record as paid. */
public class PaySuccessEvent {

    public final int aroId;

    public PaySuccessEvent(int aroId) {
        this.aroId = aroId;
    }
}
