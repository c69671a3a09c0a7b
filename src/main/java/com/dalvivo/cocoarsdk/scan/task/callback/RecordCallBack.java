/*
 * Receives recorder events: unsupported device, missing audio permission, timeout, low storage,
 * output path and start.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

public interface RecordCallBack {

    void onDeviceNotSupported();

    void hasNoAudioPermission();

    void onRecordTimeOut();

    void onStorageNotEnough();

    void onRecorderPath(String path);

    void onRecorderStarted();
}
