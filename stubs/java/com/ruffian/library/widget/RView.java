// Stand-in for RView of the ruffian RWidgetHelper library (not served by Maven): a plain view;
// the app only places it in a layout.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RView extends View {

    public RView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
