/*
 * Receives a resulting path string on success, or a bare failure signal.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

public interface checkCallBack {

    void onSuccess(String path);

    void onFailed();

}
