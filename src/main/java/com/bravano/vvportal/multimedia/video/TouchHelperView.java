/*
 * A view that consumes every touch it gets and feeds it to a GestureDetector, which calls the
 * current OnTapListener on each single tap. The listener can be set or replaced at any time; with
 * none set, taps are still consumed but nobody is told.
 */
package com.bravano.vvportal.multimedia.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch layer under the page's fragments: it receives the touches that no view of the page
 * takes and reports single taps.
 */
public class TouchHelperView extends View {

    public interface OnTapListener {
        void onTap();
    }

    private final GestureDetector detector;
    private OnTapListener onTapListener;

    public TouchHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTap();
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the detector also receives the later move
        // and up events it needs to recognise a tap.
        return true;
    }
}
