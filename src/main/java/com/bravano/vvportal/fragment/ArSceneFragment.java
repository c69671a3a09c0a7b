/*
 * The AR home page posts an ARActionClickEvent or a PersonalClickEvent on the default EventBus
 * when its scan or personal button is pressed. Both buttons stay disabled until the host calls
 * onReady. updateButtons runs both when the view is made and in onReady, so the flag takes effect
 * whichever comes first.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fangyuan.aiV0bp3.R;

import org.greenrobot.eventbus.EventBus;

import event.ARActionClickEvent;
import event.PersonalClickEvent;

import base.BaseFragment;

/** The AR home page: a scan button and a personal button, enabled once the host is ready. */
public class ArSceneFragment extends BaseFragment {

    private boolean ready;
    private View scanButton;
    private View personalButton;

    public static ArSceneFragment newInstance() {
        return new ArSceneFragment();
    }

    @Override
    protected void onContextReady(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ar_scene, container, false);
        scanButton = view.findViewById(R.id.btn_ar_scene_scan);
        personalButton = view.findViewById(R.id.btn_ar_scene_personal);
        scanButton.setOnClickListener(v -> EventBus.getDefault().post(new ARActionClickEvent()));
        personalButton.setOnClickListener(v -> EventBus.getDefault().post(new PersonalClickEvent()));
        updateButtons();
        return view;
    }

    /** The host has set up its pages and listens for the buttons' events. */
    public void onReady() {
        ready = true;
        updateButtons();
    }

    private void updateButtons() {
        // Before onCreateView the buttons are null. The ready flag is kept and applied once the
        // view is inflated.
        if (scanButton != null) {
            scanButton.setEnabled(ready);
            personalButton.setEnabled(ready);
        }
    }
}
