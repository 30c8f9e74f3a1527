/*
 * Draws a circular progress ring: a grey full circle with a blue arc on top that sweeps clockwise
 * from the top in proportion to progress. The geometry does not come from layout measurement.
 * setWidth must be called with the view's size before anything is drawn, and setProgress triggers
 * a redraw.
 */
package com.green.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    // 圆的厚度 和半径
    public float mStrokeWidth = 3;
    public float mWidth = 0;
    public float mHeight = 0;
    private float mX = 0;
    private float mY = 0;

    private float mProgress = 0;

    public final int[] mColorArray = new int[]{0xff0ea9d4, 0xffbebebe};
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval;

    public CustomProgressBar(Context context) {
        super(context);
        initPaint(context);

    }
    public CustomProgressBar(Context context,AttributeSet  attr){
    	super(context,attr);
    	initPaint(context);
    }
    
    private void initPaint(Context context) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColorArray[1]);
        
        mPaintBlue.setStyle(Paint.Style.STROKE);
        mPaintBlue.setAntiAlias(true);
        mPaintBlue.setColor(mColorArray[0]);
        Resources r = context.getResources();
        int sWidth = r.getDisplayMetrics().widthPixels;
        // Integer arithmetic scales the stroke to screen width and truncates. For example, 1080 px
        // gives 12 and 1000 px gives 11.
        mStrokeWidth = sWidth * 8 / 720;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setWidth has set a positive size.
        if (mX > 0 && mY > 0) {
            canvas.drawCircle(mX, mY, mX - mStrokeWidth / 2f, mPaint);
            // An angle of -90 starts the arc at the top. Progress 75 sweeps 270 degrees.
            canvas.drawArc(oval, -90, 360 * mProgress, false, mPaintBlue);
        }
    }

    public void setProgress(int progressValue) {
        // Expects 0 to 100. For example, 40 becomes 0.4.
        mProgress = progressValue / 100f;
        invalidate();

    }

    public void setWidth(float width) {
        mWidth = width;
        mHeight = width;
        mX = mWidth / 2;
        mY = mHeight / 2;
        // The stroke width is copied into both paints only here, so changes to mStrokeWidth need
        // another setWidth call.
        mPaint.setStrokeWidth(mStrokeWidth);
        
        mPaintBlue.setStrokeWidth(mStrokeWidth);
        // 依次为矩形左边 上边 右边 下边
        oval = new RectF(mStrokeWidth/2, mStrokeWidth/2, mX*2-mStrokeWidth/2, mX*2-mStrokeWidth/2 );

    }
}
