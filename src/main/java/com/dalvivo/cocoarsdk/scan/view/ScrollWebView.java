/*
 * A WebView that forwards each scroll change's new and old vertical offsets to an optional
 * listener.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    private IOnScrollListner onScrollListner;

    public ScrollWebView( Context context ) {
        super( context );
    }

    public ScrollWebView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public ScrollWebView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    public ScrollWebView( Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing ) {
        super( context, attrs, defStyleAttr, privateBrowsing );
    }

    @Override
    public void onScrollChanged( int left, int top, int oldLeft, int oldTop ) {
        super.onScrollChanged( left, top, oldLeft, oldTop );

        // Horizontal offsets are dropped; with no listener set, only the WebView's own handling
        // runs.
        if (onScrollListner != null)
            onScrollListner.onScrollChanged( top, oldTop );
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnScrollListner( IOnScrollListner onScrollListner ) {
        this.onScrollListner = onScrollListner;
    }
}
