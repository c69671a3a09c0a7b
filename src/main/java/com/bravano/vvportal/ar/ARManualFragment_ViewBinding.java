/*
 * Wires the two manual-page buttons to ARManualFragment's click methods through debouncing
 * listeners. Each view is kept in a field so unbind can later detach its listener, and a second
 * unbind throws.
 */
package com.bravano.vvportal.ar;

import android.view.View;

import butterknife.Unbinder;

import cn.fangyuan.aiV0bp3.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ARManualFragment_ViewBinding implements Unbinder {

    private ARManualFragment target;

    private View mainActView;
    private View scanActView;

    public ARManualFragment_ViewBinding(final ARManualFragment fragment, View source) {
        this.target = fragment;

        View view;
        // findRequiredView throws if the id is missing from source; the quoted text names the
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_manual_ar_main_act, "method 'onMainActClick'");
        mainActView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a quick
        // double tap posts one event.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onMainActClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_manual_ar_scan_act, "method 'onScanActClick'");
        scanActView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onScanActClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        mainActView.setOnClickListener(null);
        mainActView = null;
        scanActView.setOnClickListener(null);
        scanActView = null;
    }
}
