/*
 * Draws an animated radar: a filled center dot, three concentric rings that grow outward while
 * thinning and fading, and a rotating sweep. All sizes come from the screen width read once in
 * init, and the view always measures itself as a square of that width. Each onDraw advances the
 * ring radii and the sweep angle stored in fields. drawRadar then calls invalidate, so frames keep
 * coming. One shared mPaint is reused, so each draw step sets its own style, alpha and shader
 * first.
 */
package com.green.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.green.carrycirida.R;
import com.green.utils.UiUtil;

public class RadarView extends View {
	
	private int width;
	
	private int center;
	
	private Paint mPaint;
	
	// 最大同心圆半径
	private int maxRadius;
	
	// 离边距的最外圈同心圆半径
	private int circleRadius2;
	
	// 离边距中间的同心圆半径
	private int circleRadius1;
	
	// 离边距中心的同心圆半径
	private int circleRadius0;
	
	// 中心圆的半径
	private int centerRadius;
	
	// 最外圈同心圆离边缘的距离
	private static final int MAX_CIRCLE_MARGIN = 18;
	
	private static final int MAX_WAVE_WIDTH = 4;
	
	private SweepGradient mGradient;
	
	private int currentDegree;
	
	private static final int SWEEP_SPEED = 3;
	
	private static final int WAVE_SPEED = 1;
	
	private static final int CIRCLE_CENTER_RADIUS = 8;
	
	private static final int MIN_WAVE_ALPHA = 40;
	
	private static final int MAX_WAVE_ALPHA = 255;
	
	private int maxWaveWidth;
	
	public RadarView(Context context) {
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.color.text_orange);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		
		width = UiUtil.getScreenWidth(getContext());
		center = width / 2;
		// Half the screen width after taking off the margin on both sides; e.g. width 1080 with a
		// margin that converts to 54 px gives (1080 - 108) / 2 = 486.
		maxRadius = ((width) - 2 * UiUtil.dip2px(getContext(), MAX_CIRCLE_MARGIN)) / 2;
		circleRadius2 = maxRadius;
		// The rings start a third of maxRadius apart; with 486 they begin at 486, 324 and 162.
		circleRadius1 = circleRadius2 - circleRadius2 / 3;
		circleRadius0 = circleRadius1 - circleRadius2 / 3;
		// The colors alternate between transparent and opaque white at quarter stops. After the
		// clip only one quarter of the disc shows, fading from transparent to opaque.
		int[] radarColor = new int[]{Color.argb(0, 255, 255, 255), Color.argb(255, 255, 255, 255), Color.argb(0, 255, 255, 255), Color.argb(255, 255, 255, 255)};
		mGradient = new SweepGradient(center, center, radarColor, new float[]{0, 0.25f, 0.5f, 0.75f});
		
		maxWaveWidth = UiUtil.dip2px(context, MAX_WAVE_WIDTH);
		centerRadius = UiUtil.dip2px(context, CIRCLE_CENTER_RADIUS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size passed down by the parent is ignored and the view is always width by width.
		setMeasuredDimension(width, width);
	}
	
	private void drawCenterCircle(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		canvas.drawCircle(center, center, centerRadius, mPaint);
	}
	
	private void drawWave(Canvas canvas, int radius) {
		// rate falls from 1 at the center to 0 at maxRadius. For example, radius 243 of 486 gives
		// rate 0.5, alpha (int)(215 * 0.5) + 40 = 147 and half the maximum stroke width.
		float rate = 1 - (radius * 1.0f) / maxRadius;
		// This local width shadows the field of the same name.
		int width = (int)(maxWaveWidth * rate );
		int alpha = (int) ((MAX_WAVE_ALPHA - MIN_WAVE_ALPHA) * rate) + MIN_WAVE_ALPHA;
		mPaint.setAlpha(alpha);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		canvas.drawCircle(center, center, radius, mPaint);
	}
	
	/**
	 * Grows the radius by WAVE_SPEED dp per frame and resets it to 0 once it reaches maxRadius, so
	 * each ring restarts from the center.
	 */
	private int caculateWaveRadius(int radius) {
		int newradius = radius + UiUtil.dip2px(getContext(), WAVE_SPEED);
		if (newradius >= maxRadius) {
			newradius = 0;
		}
		return newradius;
	}
	
	private void drawRadar(Canvas canvas) {
		// save and restore keep the rotation and clip from reaching the other drawing steps.
		canvas.save();
		canvas.rotate(currentDegree, center, center);
		currentDegree += SWEEP_SPEED;
		// Keeps the angle within 0 to 359 so it never overflows over long runs.
		if (currentDegree >= 360) {
			currentDegree -= 360;
		}
		// Clips to the top-left quadrant of the rotated canvas, so only a quarter of the gradient
		// disc is drawn.
		canvas.clipRect(0, 0, center, center);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		mPaint.setShader(mGradient);
		canvas.drawCircle(center, center, maxRadius, mPaint );
		// Clears the shader so the shared paint draws plain color for the center circle and rings
		// next frame.
		mPaint.setShader(null);
		
		canvas.restore();
		
		// Invalidating from inside the draw path schedules the next frame, so the animation runs
		// for as long as the view is drawn.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawCenterCircle(canvas);

		// Each radius is advanced before it is drawn, and the new value stays in the field for the
		// next frame.
		circleRadius0 = caculateWaveRadius(circleRadius0);
		drawWave(canvas, circleRadius0);

		circleRadius1 = caculateWaveRadius(circleRadius1);
		drawWave(canvas, circleRadius1);

		circleRadius2 = caculateWaveRadius(circleRadius2);
		drawWave(canvas, circleRadius2);
		
		drawRadar(canvas);
	}

}
