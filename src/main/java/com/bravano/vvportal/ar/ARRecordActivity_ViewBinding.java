/*
 * Binds ARRecordActivity's video view field and routes its close and share buttons to onCloseClick
 * and onShareClick through debouncing listeners. The button views are kept so unbind can remove
 * their listeners, and unbind also nulls the activity's field. A second unbind throws because
 * target is already cleared.
 */
package com.bravano.vvportal.ar;

import android.view.View;

import butterknife.Unbinder;

import cn.fangyuan.aiV0bp3.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ARRecordActivity_ViewBinding implements Unbinder {

    private ARRecordActivity target;

    private View closeButton;
    private View shareButton;

    public ARRecordActivity_ViewBinding(final ARRecordActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is not a ScreenRecordVideoView, so srvv is
        // non-null once binding succeeds.
        target.srvv = Utils.findRequiredViewAsType(source, R.id.ar_record_video_view, "field 'srvv'", ScreenRecordVideoView.class);
        view = Utils.findRequiredView(source, R.id.btn_ar_record_close, "method 'onCloseClick'");
        closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ar_record_share, "method 'onShareClick'");
        shareButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShareClick();
            }
        });
    }

    @Override
    public void unbind() {
        ARRecordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.srvv = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // into the activity.
        closeButton.setOnClickListener(null);
        closeButton = null;
        shareButton.setOnClickListener(null);
        shareButton = null;
    }
}
