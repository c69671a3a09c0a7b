package api;

import android.util.Pair;

import result.ScanResult;
import util.JsonUtil;

/** Turns the server's answers into beans; null when the answer is not a good one. */
public class ResponseParser {

    public static ScanResult parseScanResult(Pair res) {
        String body = bodyOf(res);
        return body == null ? null : JsonUtil.fromJson(body, ScanResult.class);
    }

    /** True when the billing answer says the record is paid; null on a bad answer. */
    public static Boolean parsePaid(Pair res) {
        String body = bodyOf(res);
        PayStatus status = body == null ? null : JsonUtil.fromJson(body, PayStatus.class);
        return status == null ? null : status.paid;
    }

    private static String bodyOf(Pair res) {
        if (!(res.first instanceof Integer) || (Integer) res.first != 200) {
            return null;
        }
        return (String) res.second;
    }

    private static class PayStatus {
        boolean paid;
    }
}
