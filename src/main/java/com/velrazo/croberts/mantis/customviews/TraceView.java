/*
 * Shows a trigger trace on the animated board. Each tick fits a bounding box, then writes the
 * centering, origin and scale into the trace and rebuilds its paths. During playback, paths are
 * built up to the current tick; otherwise the whole trace is built. setTrace picks the tick step
 * and tick limit from the sample rate and duration, then runs a tick. onDraw lays the halo, an
 * optional shot arc, the highlight rings, the grid, the colored paths, the cells or dots, and the
 * target over that same mapping, and it refills tracked for the next tick.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.BaseTrace;
import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;
import app.scoring.TriggerTrace;
import app.shotgun2.BoundingBox;
import app.training.Shot;
import app.training.AppSettings;
import app.util.DebugLog;
import app.util.Utilities;
import androidx.core.content.ContextCompat;
import ui.board.AnimatedBoardView;

import java.util.ArrayList;

public class TraceView extends AnimatedBoardView {

	/**
	 * When null, only the fallback scale, halo, highlight and grid are drawn. trace.trace is the
	 * Shot behind it.
	 */
	public TriggerTrace trace;

	private String tag = "TraceView";

	/**
	 * Fallback bounds, used for scale when there is no trace or its bounds are empty.
	 */
	public BoundingBox fullPath = new BoundingBox();
	public BoundingBox drawnPath = new BoundingBox();

	/**
	 * Indicates whether this view should draw the shot arc between the trace anchor and its last point
	 * 
	 */
	public boolean drawEndpoint = false;

	public TraceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Type 1 draws nothing. The red wedge's radius is the scaled distance from origin to anchor.
	 * When that is shorter than 0.59375 scale units, a gray wedge at that fixed size is drawn
	 * first as a backdrop. Alpha 102 is 40% of 255.
	 */
	public void drawShotArc(Canvas canvas, TracePoint origin, TracePoint anchor) {

		if (trace.trace.problemType == 1)
			return;

		RectF oval1, oval2;
		float diameter = 0.59375f * (baseScale);
		float length = (float) Utilities.pointDistance(origin, anchor) * (baseScale);
		float startAngle = SpiderView.startAngle(trace.trace.problemType);
		float sweepAngle = SpiderView.sweepAngle(trace.trace.problemType);

		if (diameter > length) {
			Point2 center = origin.getOrigin();
			oval1 = new RectF(center.x - diameter, center.y - diameter, center.x + diameter, center.y + diameter);
			paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
			paint.setAlpha(102);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval1, startAngle, sweepAngle, true, paint);
		}

		Point2 center = origin.getOrigin();
		oval2 = new RectF(center.x - length, center.y - length, center.x + length, center.y + length);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
		paint.setAlpha(102);
		canvas.drawArc(oval2, startAngle, sweepAngle, true, paint);

		int grey = AppSettings.getInstance().isLightTheme() ? R.color.whiteSlight: R.color.mantisGray ;
		paint.setColor(ContextCompat.getColor(getContext(),grey));
		paint.setAlpha(255);
		canvas.drawCircle(center.x, center.y, 0.0625f * baseScale, paint);
	}

	@Override
	public void onTick() {
		// Nothing is measured yet, so it asks for a redraw and tries again on a later pass.
		if (viewWidth == 0 && viewHeight == 0) {
			invalidate();
			return;
		}

		if (fullPath.isEmpty())
			fullPath.expandBy(new Point2(0, 0), 1.5f * (0.625f));
		if (trace != null && !trace.bounds.isEmpty()) {

			drawnPath.reset();
			// Before playback starts, or while nothing has been tracked, it fits the whole trace.
			// Otherwise it fits the part already drawn.
			if (tracked.isEmpty() || !hasStarted()) {
				drawnPath.merge(trace.bounds);
			} else
				// merge and center on the path you're building...
				drawnPath.merge(tracked);

			float baseX = viewWidth / 2.0F + offsetX;
			float baseY = viewHeight / 2.0F + offsetY;

			baseScale = defaultScale(drawnPath);
			if (!drawnPath.isEmpty()) {
				// During playback paths are built up to ticks; otherwise the full trace is
				// built.
				int start = hasStarted() ? maxTicks : trace.points.size();
				int max = hasStarted() ? ticks : trace.points.size();
				// The mapping is stored in the trace before buildPaths, so the paths use the same
				// center, origin and scale as the view.
				trace.centerX = drawnPath.getSumX() / 2;
				trace.centerY = drawnPath.getSumY() / 2;
				trace.originX = baseX;
				trace.originY = baseY;
				trace.scaleX = (baseScale);
				trace.scaleY = (baseScale);

				trace.buildPaths(start, max);
			}
			invalidate();

		} else {
			baseScale = defaultScale(fullPath);
			invalidate();
		}
	}

	@Override
	protected void invalidateContent() {
		onTick();
	}

	public Shot getShot() {
		if (trace == null)
			return null;
		return trace.trace;
	}

	@Override
	protected boolean isTrackable(TracePoint point) {
		// Locked points stay out of the tracked bounds.
		return !point.isLocked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewHeight == 0 && viewWidth == 0) {
			DebugLog.logInfo(tag, "Not sized to draw yet...");
			return;
		}
		hasDrawn = true;
		Point2 trip = null;
		// The halo and grid center on the origin of the trace's created point, or on the offset
		// view center if there is none.
		if (trace != null) {
			TracePoint lastPoint = trace.createPoint();
			trip = lastPoint.getOrigin();
		}
		if(trip == null){
			float baseX = viewWidth / 2.0F + offsetX;
			float baseY = viewHeight / 2.0F + offsetY;
			trip = new Point2(baseX,baseY);
		}

		if (drawEnabled)
			drawHalo(canvas, trip);

		TracePoint anchor = trace != null ? trace.getLastPoint() : null;
		if (anchor != null && drawEndpoint)
			drawShotArc(canvas, trace.anchor, anchor);
		drawHighlight(canvas, trip);

		drawGrid(canvas, trip);

		if (trace != null && !trace.bounds.isEmpty()) {

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utilities.dpToPx(1.5f));
			for (ColoredPath coloredPath : (ArrayList<ColoredPath>) trace.paths) {

				// A color of zero or less means no resource was set, so the light grey is used.
				if (coloredPath.color <= 0) {
					paint.setColor(getResources().getColor(R.color.lightCellgrey));
				} else {
					paint.setColor(getResources().getColor(coloredPath.color));
				}
				canvas.drawPath(coloredPath.getPath(), paint);
			}

			// Skipped while scrolling. Otherwise tracked is reset to the trace bounds here, and
			// drawCellRange adds each last point, so the next tick fits them.
			if (!this.isScrolling) {
				tracked.reset();
				tracked.merge(trace.bounds);
				if (hasStarted())
					drawCells(canvas, trace);
				else
					drawAllDots(canvas, trace);
			}

			anchor = trace.getLastPoint();
			if (anchor != null) {
				drawTarget(canvas, trace, anchor.getOrigin(), trace.trace.sequence);
			}
		} else {
			DebugLog.logInfo(tag, "DRAW AN EMPTY TRACE");

		}
	}

	@Override
	protected void drawCellRange(Canvas canvas, BaseTrace trace, int lowerBound, int upperBound) {

		super.drawCellRange(canvas, trace, lowerBound, upperBound);
		TracePoint anchorPoint = trace.getLastPoint();
		if (anchorPoint != null)
			tracked.addPoint(anchorPoint);
	}

	@Override
	public void drawHighlight(Canvas canvas, Point2 tripPoint) {
		// Draws ten rings from 0.0625 to 1.1875 scale units, 0.125 apart. Alpha falls from 0.8 to
		// 0.08, about 204 down to 20.
		float percentWidth = 0.0625f;
		float alpha = 0.8f;

		paint.setStrokeWidth(Utilities.dpToPx(1.5f));
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
		for (int i = 0; i < 10; i++) {
			paint.setAlpha((int) (255 * alpha));
			canvas.drawCircle(tripPoint.x, tripPoint.y, baseScale * percentWidth, paint);
			percentWidth += 0.125;
			alpha -= 0.08;
		}
		// Restores full alpha, because the paint is shared with later drawing.
		paint.setAlpha(255);
	}

	public void setTrace(TriggerTrace trace) {
		if (trace != null) {
			// 400 Hz gives step 3 and limit 100, 200 Hz gives 2 and 50, and anything else gives 1
			// and 25. Seconds use integer division. For example, 1400 samples at 400 Hz is 3 s,
			// which doubles the step to 6.
			if (trace.trace.sampleRate == 400) {
				tickStep = 3;
				maxTicks = 100;
			} else if (trace.trace.sampleRate == 200) {
				tickStep = 2;
				maxTicks = 50;
			} else {
				tickStep = 1;
				maxTicks = 25;
			}
			int seconds = (trace.trace.pitchSamples.size() / trace.trace.sampleRate);
			if (seconds > 6)
				tickStep *= 3;
			else if (seconds > 2)
				tickStep *= 2;
		}

		// Set even when null, then the tick refits the fallback bounds.
		this.trace = trace;
		onTick();
	}

	@Override
	public boolean isPlaybackFinished() {

		// Playback is finished once 50 ticks have passed the shot index, or once all points are
		// shown.
		if (ticks != null) {
			// Done at 50 ticks past the shot index, for example tick 170 for shotIndex 120, or
			// once every point is shown. A null ticks also counts as finished.
			if (ticks >= trace.trace.shotIndex + 50)
				return true;
			if (ticks < (trace.points.size()))
				return false;

		}

		return true;
	}
}
