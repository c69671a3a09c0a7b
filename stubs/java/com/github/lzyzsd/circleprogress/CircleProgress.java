// Stand-in for the CircleProgress view of the lzyzsd "circleprogress" library (not served by Maven):
// a plain view with the members the app calls, drawing the progress as a filled circle and percent.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(cx, cy, radius * progress / 100f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius / 2);
        canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
    }
}
