package network;

import java.util.Map;

/** The answer to a release-device request, with the parameters that were sent. */
public interface ReleaseDeviceCallback {

    void onResponse(String response, Map<String, String> params);

    void onError(Throwable throwable);
}
