/*
 * A ScrollView whose flings start at a quarter of the requested velocity, so flung content travels
 * a shorter distance.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {


    public MyScrollView( Context context ) {
        super( context );
    }

    public MyScrollView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public MyScrollView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public MyScrollView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    /**
     * Integer division truncates toward zero, e.g. 4003 becomes 1000, and speeds from -3 to 3
     * become 0.
     */
    @Override
    public void fling( int velocityY ) {
        // fling at a quarter of the speed
        super.fling( velocityY / 4 );
    }
}
