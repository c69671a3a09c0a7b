/*
 * A control bar that, once inflated from XML, adds layout_media_ctl as its own children and makes
 * its cast button start ScreeProjectionActivity. It keeps no state.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.activity.ScreeProjectionActivity;

/** The media control bar over the page; its cast button opens the device picker. */
public class ContainerMediaCTL extends FrameLayout {

    /**
     * Only the XML constructor exists, so the bar can be created only from a layout.
     */
    public ContainerMediaCTL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are attached, so the inflated bar is added alongside any
        // children given in the layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_media_ctl, this);
        findViewById(R.id.btn_media_ctl_cast).setOnClickListener(
                v -> getContext().startActivity(new Intent(getContext(), ScreeProjectionActivity.class)));
    }
}
