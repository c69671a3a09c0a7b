package com.dalvivo.cocoarsdk.scan.task.callback;

/**
 * client takeSnapshot callback Interface
 *
 */
public interface TakeSnapshotCallback {
    /**
     * save snapshot success
     *
     * @param path The file path of snapshot that save disk
     */
    void onSuccess(String path);

    /**
     * save snapshot failed
     */
    void onFailure();
}
