package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.TracePoint;

import archery.ui.BaseTargetView;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcheryTrace;
import archery2.CompareSeries;

import app.util.Utilities;

import java.util.ArrayList;

/**
 * Overlays the traces of several shots and highlights the one whose bow equals selectedTarget.
 * setShots rebuilds the CompareSeries, and onTick then gives every non-empty trace one shared
 * scale, origin and centre from the combined bounds and rebuilds its strokes. onDraw draws only
 * when a highlighted trace is found. It draws release rings first, then the other traces in gray,
 * then the release and hit markers, then the highlighted paths and finally its points as dots.
 */
public class ArcheryCompareView extends BaseTargetView {
	private String tag = "ArcheryCompareView";

	public ArcheryShot selectedTarget;
	public CompareSeries compareData = new CompareSeries();

	private String comparing = ArcheryController.setupLabel;

	public ArcheryCompareView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public void setComparing(String phase) {
		this.comparing = phase;
		// The phase is kept in the series as well, so that addEndSeries can use it.
		this.compareData.phase = phase;
	}

	@Override
	public void onTick() {
		// Even with no data the view is redrawn.
		if (this.compareData.bounds.isEmpty()) {
			invalidate();
			return;
		}
		// One scale from the combined bounds keeps all traces comparable in size.
		this.baseScale = defaultScale(this.compareData.bounds);

		float xOffset = (this.viewWidth / 2) + offsetX;
		float yOffset = (this.viewHeight / 2) + offsetY;

		for (ArcheryTrace series : this.compareData.series) {
			if (series.bounds.isEmpty()) continue;

			// The origin is the view centre moved by the current pan offsets.
			series.originX = xOffset;
			series.originY = yOffset;

			series.scaleX = this.baseScale;
			series.scaleY = this.baseScale;
			// Every trace is centred on the same point, so their relative positions are kept.
			series.centerX = this.compareData.bounds.getSumX() / 2f;
			series.centerY = this.compareData.bounds.getSumY() / 2f;
			series.buildStrokes();
		}

		invalidate();
	}

	@Override
	protected void invalidateContent() {
		this.onTick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewHeight == 0 && viewWidth == 0) return;

		this.hasDrawn = true;

		ArrayList<ArcheryTrace> standard = new ArrayList<>();

		int index = 0;
		ArcheryTrace highlightSeries = null;
		for (int i = 0; i < compareData.series.size(); i++) {
			ArcheryTrace series = compareData.series.get(i);
			// If more than one trace matches, the last one is highlighted.
			if (series.bow.equals(selectedTarget)) highlightSeries = series;
			else standard.add(series);
		}

		if (highlightSeries != null) {
			Integer release = highlightSeries.findReleaseIndex();
			Integer hit = highlightSeries.findHitIndex();

			// Indices of zero or below are treated as no release found.
			if (release > 0) {
				selectedPoint = ((TracePoint) highlightSeries.points.get(release)).getOrigin();
				// selectedPoint is stored in base view state as well as used for the rings.
				drawRings(canvas, selectedPoint, baseScale);
			}

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utilities.dpToPx(2));

			for (ArcheryTrace series : standard) {
				for (ColoredPath path : series.paths) {
					// The greyed flag is set on the shared path objects as well as painted gray.
					path.greyed = true;
					paint.setColor(getResources().getColor(R.color.gray));
					canvas.drawPath(path.getPath(), paint);
				}
			}

			float xSize = (float) Utilities.dpToPx(14);

			if (release > 0) {
				Point2 point = ((TracePoint) highlightSeries.points.get(release)).getOrigin();
				RectF rect = new RectF(point.x - xSize / 2f, point.y - xSize / 2f, point.x + xSize /
						2f, point.y + xSize / 2f);
				canvas.drawBitmap(this.grayXBitmap, null, rect, paint);
			}

			if (hit > 0) {
				Point2 point = ((TracePoint) highlightSeries.points.get(hit)).getOrigin();
				RectF rect = new RectF(point.x - xSize / 2f, point.y - xSize / 2f, point.x + xSize /
						2f, point.y + xSize / 2f);
				canvas.drawBitmap(this.redXBitmap, null, rect, paint);
			}

			paint.setStrokeWidth(thinStroke);

			// The highlighted trace is drawn after the gray traces and markers so it sits on top.
			for (ColoredPath path : highlightSeries.paths) {
				path.greyed = false;
				paint.setColor(getResources().getColor(path.color));
				canvas.drawPath(path.getPath(), paint);

			}

			paint.setStyle(Paint.Style.FILL);

			while (index < highlightSeries.points.size()) {
				if (index < 0 || index >= highlightSeries.points.size()) {
					index++;
					continue;
				}

				TracePoint point = (TracePoint) highlightSeries.points.get(index);
				float weight = thickStroke;
				if (point.colorOverride != null) {
					// Points with an override colour are drawn three times larger than the others.
					weight *= 3;
					paint.setColor(getResources().getColor(point.colorOverride));
				} else paint.setColor(getResources().getColor(point.color));

				// Hidden points are skipped but still advance the index.
				if (!point.isHidden) canvas.drawCircle(point.getOrigin().x, point.getOrigin().y, weight, paint);

				index++;
			}
		}

	}

	public void setShots(ArrayList<ArcheryShot> shots) {
		// The old series are dropped before each shot is added, then layout is redone.
		this.compareData.reset();
		for (ArcheryShot shot : shots) {
			this.compareData.addEndSeries(shot);
		}
		this.onTick();
	}
}
