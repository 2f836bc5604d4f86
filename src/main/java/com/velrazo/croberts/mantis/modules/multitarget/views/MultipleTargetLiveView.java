/*
 * A live view of a moving aim point. addPoint keeps a sliding window of recent samples and grows
 * historyPath with each one. onTick rebuilds currentPath from that history, pads it by zoom around
 * the newest sample, refits baseScale and requests a redraw. onDraw plots each sample as a dot
 * coloured by how long the aim has held still, then draws a grid, rings and a bearing marker.
 * onDraw draws nothing until onTick has filled currentPath.
 */
package com.velrazo.croberts.mantis.modules.multitarget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.util.ResourceUtils;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import app.shotgun2.BoundingBox;

import app.targets.MultipleTargetController;

import app.bluetooth.MotionSample;

import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import ui.board.BaseScalableView;

public class MultipleTargetLiveView extends BaseScalableView
{
	private String tag = MultipleTargetLiveView.class.getSimpleName();

	/**
	 * This starts at 30, but addPoint sets it to 200 on every call, so 200 is the cap once any
	 * point has arrived.
	 */
	public int maxPoints = 30;
	private ArrayList points = new ArrayList<>();

	private BoundingBox historyPath = new BoundingBox();
	private BoundingBox currentPath = new BoundingBox();

	private MotionSample latestPoint = null;

	public float bearing = 0;
	public float lateralOffset = 0;

	@Override
	protected void invalidateContent()
	{
		// noop
	}

	@Override
	public void initView()
	{
		super.initView();
		locked = true;
	}

	public MultipleTargetLiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void addPoint(MotionSample point)
	{
		maxPoints = 200;

		latestPoint = point;

		points.add(point);

		historyPath.includePoint(latestPoint, true);

		// Dropping the oldest entry from both the list and historyPath keeps them covering the
		// same samples; for example, the 201st point evicts the first.
		if (points.size() > maxPoints)
		{
			points.remove(0);
			historyPath.removeFirst();
		}
	}

	private void drawBearingMarker(Canvas canvas, Point2 center)
	{
		paint.setAlpha(255);

		canvas.save();

		// d is the marker radius, 0.75 of zoom in scaled units. A positive bearing is labelled L,
		// and zero or negative is labelled R. With bearing 0, a = -90, so x = -d and y = 0, which
		// puts the two ticks d to the left and right of the centre. Bearings outside -60..60
		// degrees turn the marker red.
		float b = bearing;
		float d = 0.75f * MultipleTargetController.zoom * baseScale;
		String h = (b > 0) ? "L" : "R";
		float a = (90 + b) * -1;
		double r = (float) Math.toRadians(a);

		float x = (float) Math.sin(r) * d;
		float y = (float) Math.cos(r) * d;

		int color = R.color.heat_yellow;
		if (!(b >= -60 && b <= 60))
		{
			color = R.color.heat_red;
		}

		float rad = Utilities.dpToPx(16);

		// The ticks and label are drawn only while lateralOffset is within ±50. The outer save and
		// restore still pair either way.
		if (Math.abs(lateralOffset) <= 50)
		{
			canvas.save();
			canvas.translate(center.x + x, center.y - y);
			canvas.rotate(a);

			{
				paint.setStrokeWidth(Utilities.dpToPx(2));

				double dist = d * 0.1;
				ColoredPath cp = new ColoredPath(color);
				cp.addPoint(new Point2(0, 0));
				cp.addPoint(new Point2(0.0, dist));
				cp.draw(canvas, paint, getResources());
			}
			canvas.restore();

			canvas.save();
			canvas.translate(center.x - x, center.y + y);
			canvas.rotate(a);
			{
				double dist = -d * 0.1;
				ColoredPath cp = new ColoredPath(color);
				cp.addPoint(new Point2(0, 0));
				cp.addPoint(new Point2(0.0, dist));
				cp.draw(canvas, paint, getResources());
			}

			canvas.restore();

			paint.setStrokeWidth(Utilities.dpToPx(1));

			canvas.save();
			canvas.translate(center.x, center.y  - d);

			String labelTxt = h + " " + (Utilities.oneDecimalFormat.format(Math.abs(b)));

			labelTxt += "°";

			paint.setColor(getResources().getColor(color));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(rad);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(labelTxt, 0 , -rad*2.5f, paint);

			canvas.restore();
		}

		// This restore matches the save made at the start of this method.
		canvas.restore();
	}

	private void drawGrid(Canvas canvas, Point2 center)
	{
		float inc = 0.0625f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#666666"));

		paint.setStrokeWidth(Utilities.dpToPx(1));

		float lx = 0;
		float rx = viewWidth;
		float y = center.y;
		canvas.drawLine(lx, y, rx, y, paint);

		float ty = 0;
		float by = viewHeight;
		float x = center.x;
		canvas.drawLine(x, ty, x, by, paint);

		paint.setColor(ResourceUtils.getColor(getContext(), R.color.cellGray));

		// Three rings are drawn for i = 4, 5 and 6. Their radii are 0.5625, 0.6875 and 0.8125
		// times twice baseScale. Integer maths gives alphas of 245, 196 and 147, so the outer
		// rings fade.
		for (int i = 4; i < 7; i++)
		{
			float rad = (i / 8.0f) + inc;
			float rAs = rad * baseScale * 2f;

			int a = (9 - i) * 245 / 5;

			paint.setAlpha(a);

			canvas.drawCircle(center.x, center.y, rAs, paint);
		}
		paint.setAlpha(255);

		drawBearingMarker(canvas, center);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);

		if (currentPath.isEmpty()) return;

		int count = points.size();

		float cx = currentPath.getSumX() / 2f;
		float cy = currentPath.getSumY() / 2f;

		float scale = baseScale;
		float x0 = viewWidth / 2f;
		float y0 = viewHeight / 2f;

		// last is the second-newest sample and stays fixed for the whole loop. Every point is
		// measured against it, not against its neighbour.
		Point2 last = (points.size() < 2) ? null : (Point2) points.get(points.size() - 2);

		// This is the number of points that may stay yellow, truncated to an int. For example, a
		// product of 3.7 gives 3, so two points draw yellow and the third turns orange.
		int yellowDelay = (int) (MultipleTargetController.getInstance().getGameMode().getDelayWindow() * MultipleTargetController.maxDistance);
		int colorRef = R.color.heat_blue;

		for (int i = 0; i < count; i++)
		{
			if (i >= 0 && i < points.size())
			{
				Point2 point = (Point2) points.get(i);

				if (last != null)
				{
					// true unless the point ten samples back lies within range and has moved at least 0.25
					boolean yShift = true;

					int compare = count - 10;
					if (compare >= 0 && compare <= points.size())
					{
						Point2 compareTo = (Point2) points.get(compare);
						double travel = Utilities.pointDistance(compareTo, last);
						yShift = travel < 0.25;
					}

					// Colour only moves forward. Once a point within sizeFactor of last turns
					// yellow, this test is skipped and every later point in the pass stays yellow
					// or turns orange.
					if (yShift && colorRef == R.color.heat_blue)
					{
						double dist = Utilities.pointDistance(point, last);
						if (dist < MultipleTargetController.sizeFactor)
						{
							colorRef = R.color.heat_yellow;
						}
					}
				}

				if (colorRef == R.color.heat_yellow)
				{
					if (--yellowDelay <= 0)
					{
						colorRef = R.color.heat_orange;
					}
				}

				// Offsets from cx and cy are scaled by baseScale around the view centre, with y
				// negated because screen y grows downward. The origin and colour are written back
				// into the stored sample.
				float xa = point.x - cx;
				float ya = point.y - cy;

				point.color = colorRef;
				point.setOrigin((xa * scale) + x0, ( -ya * scale) + y0);

				Point2 o = point.getOrigin();
				paint.setColor(ResourceUtils.getColor(getContext(), point.color));
				canvas.drawCircle(o.x, o.y, thickStroke, paint);

			}
		}

		if (last != null)
		{
			// When historyPath.exceeds(zoom / 2) holds, the grid follows the second-newest point;
			// otherwise it stays at the view centre.
			if (historyPath.exceeds(MultipleTargetController.zoom / 2f))
			{
				drawGrid(canvas, last.getOrigin());
			}
			else
			{
				drawGrid(canvas, new Point2(viewWidth / 2.0, viewHeight / 2.0));
			}
		}
	}

	@Override
	public void onTick()
	{
		// Resetting before merging keeps padding from earlier ticks out of the box. The ±zoom
		// padding keeps a zoom-sized margin around the newest sample.
		currentPath.reset();
		currentPath.merge(historyPath);

		if (latestPoint != null)
		{
			currentPath.includeX(latestPoint.x - MultipleTargetController.zoom);
			currentPath.includeX(latestPoint.x + MultipleTargetController.zoom);
			currentPath.includeY(latestPoint.y - MultipleTargetController.zoom);
			currentPath.includeY(latestPoint.y + MultipleTargetController.zoom);
		}

		baseScale = defaultScale(currentPath);

		invalidate();
	}
}
