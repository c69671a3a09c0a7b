package network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Signs an account out of its other devices at the app server. Blocking: call off the main thread. */
public class ReleaseDeviceApi {

    public static void releaseDeviceLogin(ReleaseDeviceCallback callback, String account, String password,
                                          int userType, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("userType", String.valueOf(userType));
        params.put("token", token);
        String response;
        try {
            response = LoginApi.post("account/release", params);
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onResponse(response, params);
    }
}
