/*
 * Callback through which init reports success or a numeric failure code.
 */
package com.dalvivo.cocoarsdk;

public interface COCOARSDKInitCallback {

    void onSuccess();

    void onFailure(int code);
}
