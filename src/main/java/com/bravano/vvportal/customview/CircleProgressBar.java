/*
 * Custom view that draws a grey full ring with a red arc on top, from twelve o'clock clockwise,
 * covering progress percent of the circle. setProgress redraws with a new value. startAnimation
 * instead fixes the arc at a quarter and rotates the whole view endlessly, reusing one animator
 * across calls; detaching from the window cancels the spin.
 */
package com.bravano.vvportal.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A ring that fills with a progress of 0 to 100, or spins as a loading sign. */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ObjectAnimator spin;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 dp, scaled by screen density; at density 3 it is 24 pixels wide.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** Spins the ring with a quarter arc until the view is detached. */
    public void startAnimation() {
        if (spin == null) {
            progress = 25;
            spin = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
            spin.setDuration(1000);
            spin.setInterpolator(new LinearInterpolator());
            spin.setRepeatCount(ValueAnimator.INFINITE);
        }
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) {
            spin.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // The stroke is centred on the path, so the oval is inset by half a stroke to keep it
        // inside the view. With a 24 px stroke that is 12 px on each side.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // -90 degrees is the top of the circle. Progress 25 sweeps 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
