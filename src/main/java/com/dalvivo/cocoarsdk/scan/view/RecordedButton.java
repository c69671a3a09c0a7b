/*
 * Round record button that draws a stop icon scaled to its width and an accent-colored arc that
 * sweeps clockwise from the top as progress nears max. setMax needs a nonzero value before
 * setProgress, and each setProgress redraws. The icon scale and arc bounds are fixed at the first
 * measure, so later size changes keep them.
 */
package com.dalvivo.cocoarsdk.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.cocoarsdk.R;

public class RecordedButton extends View {
    private Paint paint;
    private Paint paintProgress;
    private Bitmap btnImge;

    /**
     * The arc is inset by half the stroke plus the padding, so the whole stroke stays inside the
     * view.
     */
    private float strokeWidth;
    private float padding;
    private float sweepAngle;
    private RectF oval;
    private int max;
    private float progress;

    private int colorBlue;
    private int btnImgW;
    private int btnImgH;
    /**
     * -1 marks that the first measure has not happened; rawX and rawY use the same marker for the
     * first layout position.
     */
    private int measuredWidth = -1;
    private float rawX = -1;
    private float rawY = -1;

    public RecordedButton( Context context ) {
        super( context );
        init();
    }

    public RecordedButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public RecordedButton( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        init();
    }


    private void init() {
        padding = getResources().getDimension( R.dimen.dp7 );
        strokeWidth = getResources().getDimension( R.dimen.dp7 );
        colorBlue = getResources().getColor( R.color.far_colorAccent );
        btnImge = BitmapFactory.decodeResource( getResources(), R.drawable.far_btn_video_stop );
        // The unscaled size, used to compute the scale when first measured.
        btnImgW = btnImge.getWidth();
        btnImgH = btnImge.getHeight();
        paint = new Paint();
        paint.setAntiAlias( true );
        paintProgress = new Paint();
        paintProgress.setAntiAlias( true );
        paintProgress.setColor( colorBlue );
        paintProgress.setStrokeWidth( strokeWidth );
        paintProgress.setStyle( Paint.Style.STROKE );
        oval = new RectF();
    }

    public float getCurrentPro() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setMax( int max ) {
        this.max = max;
    }

    public void setProgress( float progress ) {
        this.progress = progress;
        // Float division, e.g. progress 2.5 of max 10 gives 90 degrees; with max 0 it yields
        // infinity or NaN rather than throwing.
        sweepAngle = progress / max * 360;
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        canvas.drawBitmap( btnImge, 0, 0, paint );
        // Angle 270 is the top of the oval, since Android angles start at three o'clock and run
        // clockwise.
        canvas.drawArc( oval, 270, sweepAngle, false, paintProgress );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout( changed, left, top, right, bottom );
        if ( rawX == -1 ) {
            rawX = getX();
            rawY = getY();
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        if ( measuredWidth == -1 ) {
            measuredWidth = getMeasuredWidth();
            Matrix matrix = new Matrix();
            // Scales by width only, e.g. a 120 px icon in a 240 px view gets factor 2 on both
            // axes.
            float scale = ( float ) measuredWidth / ( float ) btnImgW;
            matrix.postScale(scale, scale);
            btnImge = Bitmap.createBitmap( btnImge, 0, 0, btnImgW, btnImgH, matrix, true );
            // The bounds use the width on both axes, so the arc is a circle; e.g. width 240,
            // stroke 14 and padding 14 give 21 to 219.
            oval.left = strokeWidth / 2 + padding;
            oval.top = strokeWidth / 2 + padding;
            oval.right = measuredWidth- strokeWidth / 2 - padding;
            oval.bottom = measuredWidth- strokeWidth / 2 - padding;
        }
    }
}
