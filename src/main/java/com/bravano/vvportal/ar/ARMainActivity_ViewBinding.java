/*
 * Fills ARMainActivity's two view fields from source, throwing if either id is missing or of the
 * wrong type; unbind nulls them and marks the binding as spent.
 */
package com.bravano.vvportal.ar;

import android.view.View;

import butterknife.Unbinder;

import cn.fangyuan.aiV0bp3.R;

import com.bravano.vvportal.multimedia.video.ContainerMediaCTL;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

import butterknife.internal.Utils;

public class ARMainActivity_ViewBinding implements Unbinder {

    private ARMainActivity target;

    public ARMainActivity_ViewBinding(ARMainActivity target, View source) {
        this.target = target;

        target.touchHelperView = Utils.findRequiredViewAsType(source, R.id.touch_layer_ar, "field 'touchHelperView'", TouchHelperView.class);
        target.containerMediaCTL = Utils.findRequiredViewAsType(source, R.id.frag_container_media_ctl_book_store, "field 'containerMediaCTL'", ContainerMediaCTL.class);
    }

    @Override
    public void unbind() {
        ARMainActivity target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.touchHelperView = null;
        target.containerMediaCTL = null;
    }
}
