package util;

import com.bravano.vvportal.BaseApplication;

import bean.AroPayInfo;
import bean.AroRecord;

public class PayTypeHelper {

    private static final int FREE = 0;
    private static final int LOGIN = 1;
    private static final int PAY = 2;

    /** 0 free, 1 needs a signed-in user, 2 needs payment. A record without pay info is free. */
    public static int getPayType(AroRecord record) {
        AroPayInfo payInfo = record.payInfo;
        if (payInfo == null) {
            return FREE;
        }
        // login-only content is free once somebody is signed in
        if (payInfo.payType == LOGIN && BaseApplication.instance.getAppUser().isLoggedIn()) {
            return FREE;
        }
        return payInfo.payType;
    }
}
