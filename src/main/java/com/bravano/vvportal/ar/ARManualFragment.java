/*
 * Shows a page with two buttons, each of which only posts an event on EventBus, one to open the AR
 * main page and one to open the AR scanner. The ids are wired to the click methods in
 * ARManualFragment_ViewBinding, which ButterKnife.bind creates in onCreateView.
 */
package com.bravano.vvportal.ar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.fangyuan.aiV0bp3.R;

import base.BaseFragment;

import event.OpenArMainEvent;
import event.OpenArScanEvent;

import org.greenrobot.eventbus.EventBus;

public class ARManualFragment extends BaseFragment {

    private Unbinder unbinder;

    public static ARManualFragment newInstance() {
        // An empty argument bundle; the fragment reads no arguments.
        Bundle args = new Bundle();
        ARManualFragment fragment = new ARManualFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onContextReady(Context context) {

    }


    @OnClick
    public void onMainActClick() {
        EventBus.getDefault().post(new OpenArMainEvent());
    }

    @OnClick
    public void onScanActClick() {
        EventBus.getDefault().post(new OpenArScanEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_ar, container, false);
        // Kept so the bindings can be released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches both click listeners before the view is torn down; unbind may be called only
        // once per bind.
        unbinder.unbind();
        super.onDestroyView();
    }
}
