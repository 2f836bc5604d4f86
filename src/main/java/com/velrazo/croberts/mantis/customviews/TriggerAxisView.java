/*
 * Draws labels for two stacked vertical axes. The upper axis runs from 100 down to the lowest
 * score seen, in tens or twenties. The lower axis has 0.5, 1.0 and 1.5 mirrored above and below
 * its midpoint. addShot only redraws when a new score falls below the current minimum. reset
 * clears the shots and restores that minimum.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.training.Shot;
import app.util.ThemeViews;

import java.util.ArrayList;
import java.util.Locale;

public class TriggerAxisView extends View {

	public TriggerAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	int viewWidth,viewHeight;
	int halfHeight;

	
	public ArrayList shots = new ArrayList();

	/**
	 * Starts at 75 and only moves down, as lower scores come in through addShot or onDraw, until
	 * reset.
	 */
	private int minValue = 75;

	

	public void addShot(Shot in) {
		shots.add(in);
		if (in.score < minValue) {
			invalidate();
		}
	}

	Paint paint;

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(6);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(ThemeViews.getThemeTintColor());
	}

	/**
	 * Maps 0..max onto height..0, then shifts by inset. y = max lands at inset (the top) and y = 0
	 * lands at inset + height.
	 */
	private float scaleY(float y, float max, float height, float inset) {

		float alternate = height - (y / max) * height;
		
		return alternate + inset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		

		// The top margin is viewHeight/16. delta is each axis's height, and zero is the midpoint
		// of the lower axis, which ends viewHeight/16 above the bottom.
		Point axisOrigin = new Point(viewWidth, viewHeight / 16);
		float delta = halfHeight - viewHeight / 15 - axisOrigin.y;
		float zero = viewHeight - axisOrigin.y - delta / (1f * 2);

		canvas.drawLine(viewWidth - paint.getStrokeWidth(), axisOrigin.y, viewWidth - paint.getStrokeWidth(), halfHeight - viewHeight / 15, paint);

		if (shots != null) {
			for (Object o : shots) {
				Shot in = (Shot) o;
				if (in.score < minValue) {
					minValue = (int) in.score;
				}
			}
		}
		
		int step = 10;
		// Rounds the minimum down to a multiple of ten. A minimum of 63 gives offset 60, scale 40,
		// and labels 100 to 60 in tens. A minimum of 35 gives offset 30 and step 20, so the labels
		// are 100, 80, 60 and 40.
		int offset = minValue /10*10;
		float scale = 100 - offset;
		if(offset <= 40) step = 20;

		paint.setStyle(Paint.Style.FILL);

		for (int i = 100; i >= offset; i -= step) {
			float y = scaleY(i - offset, scale, delta, axisOrigin.y);
			canvas.drawText("" + i, viewWidth - viewWidth * 0.5f, y + viewHeight / 80, paint);
		}

		canvas.drawLine(viewWidth - paint.getStrokeWidth(), viewHeight - axisOrigin.y, viewWidth - paint.getStrokeWidth(), viewHeight - axisOrigin.y - delta, paint);

		// Runs for i = 1, 2 and 3, giving labels 0.5, 1.0 and 1.5. A limit just over 1.5 keeps the
		// outer labels a hair inside half of delta.
		for (float i = 1; i <= 3.0000000001f; i++) {

			float limit = 1.5000001f;

			float y = i * 0.5f;
			float scaledY = (y / limit) * (float) delta / 2;

			canvas.drawText(String.format(Locale.US, "%.01f", y), viewWidth - viewWidth * 0.5f, zero + scaledY + viewHeight / 80, paint);
			canvas.drawText(String.format(Locale.US, "%.01f", y), viewWidth - viewWidth * 0.5f, zero - scaledY + viewHeight / 80, paint);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Takes the spec sizes as they are, whatever the mode, and sets the text size to a quarter
		// of the width.
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		this.halfHeight = h / 2;
		viewWidth = w;
		viewHeight = h;
		paint.setTextSize(w / 4);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * A fresh list and minimum 75 bring the axis back to 100–70.
	 */
	public void reset() {
		shots = new ArrayList();
		minValue = 75;
		invalidate();
	}

}
