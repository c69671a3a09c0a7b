/*
 * Deprecated ITaskController that only stores a context, a home URL and two ids from its
 * constructor; executeAction and cancel have empty bodies, so running or cancelling it changes
 * nothing.
 */
package com.dalvivo.cocoarsdk.task;

import android.content.Context;

import com.dalvivo.cocoarsdk.scan.task.manager.ITaskController;

@Deprecated
public class PostUserInfoTask implements ITaskController {

    private Context context;
    private String homeUrl;
    private String aroId;
    private String markerId;

    private String strUrl;

    public PostUserInfoTask(Context context, String homeUrl, String aroId, String markerId) {
        this.context = context;
        this.homeUrl = homeUrl;
        this.aroId = aroId;
        this.markerId = markerId;
    }

    @Override
    public void executeAction() {
    }

    @Override
    public void cancel() {

    }
}
