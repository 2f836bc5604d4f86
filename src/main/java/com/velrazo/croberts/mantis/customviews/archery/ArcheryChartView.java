/*
 * Plots one segment of a shot as a line chart around a horizontal zero line, with direction labels
 * and time ticks. set() takes the segment chosen by the comparing label and orientation. onTick
 * then works out the column width and vertical scale, writes them into the series and rebuilds its
 * strokes. onDraw draws the baseline, the labels, the ticks and the stored paths in that order.
 * setComparing and setVertical only store values, so they take effect at the next set().
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import archery.ui.BaseTargetView;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ChartSeries;

import app.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ArcheryChartView extends BaseTargetView {
	private String tag = "ArcheryChartView";

	public ChartSeries data = new ChartSeries(true);

	public float columnWidth = 0;
	public float pixelsPerUnit = 0;

	public boolean showTicks = true;
	public boolean showLabels = true;
	private boolean vertical = true;
	public boolean visible = true;

	private String comparing = ArcheryController.setupLabel;

	private DecimalFormat timeFormat = new DecimalFormat("#0s");

	public ArcheryChartView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	@Override
	public void onTick() {
		// An empty series is left unscaled, and onDraw stops at the same check.
		if (this.data.bounds.isEmpty()) return;

		float num = this.data.points.size();
		// Guards the column width against division by zero when there are no points.
		float unit = num == 0 ? 1 : num;

		this.columnWidth = this.viewWidth / unit;
		// Scales so the largest absolute y fills half the height. For example, with a height of
		// 400 and y from -2 to 5, this gives 200/5 = 40px per unit.
		this.pixelsPerUnit = (this.viewHeight / 2f) / Math.max(Math.abs(this.data.bounds.minY), Math.abs(this.data.bounds.maxY));
		float zeroLine = this.getZeroLine();

		this.data.scaleX = this.columnWidth;
		this.data.scaleY = this.pixelsPerUnit;
		this.data.originX = 0f;
		this.data.originY = zeroLine;

		this.data.buildStrokes();

		invalidate();
	}

	@Override
	protected void invalidateContent() {
		this.onTick();
	}

	public float getZeroLine() {
		return this.viewHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewHeight == 0 && viewWidth == 0) return;
		// The first draw lays out the series if no tick has run yet.
		if (!hasDrawn) this.onTick();
		hasDrawn = true;
		if (this.data.bounds.isEmpty()) return;

		float zeroLine = this.getZeroLine();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utilities.dpToPx(1));
		ColoredPath horizon = new ColoredPath(R.color.whiteSlight);
		horizon.addPoint(new Point2(0, zeroLine));
		horizon.addPoint(new Point2(viewWidth, zeroLine));
		this.paint.setColor(getResources().getColor(horizon.color));
		canvas.drawPath(horizon.getPath(), this.paint);

		if (this.showLabels) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(Utilities.dpToPxInt(14));
			// Labels are drawn at half opacity, and the alpha is restored after them.
			paint.setAlpha(127);
			float line = (float) Utilities.dpToPx(10);

			// Vertical charts are labelled up and down, and horizontal charts right and left.
			String sign1 = Utilities.getStringSafe(this.vertical ? R.string.up : R.string.right);

			if (sign1 != null) canvas.drawText(sign1, line, zeroLine -
					Utilities.dpToPxInt(5), paint);

			sign1 = Utilities.getStringSafe(this.vertical ? R.string.down : R.string.left);
			if (sign1 != null) canvas.drawText(sign1, line, zeroLine + Utilities.dpToPxInt(15), paint);

			paint.setAlpha(255);
		}

		if (this.showTicks) {
			// Each sample is treated as one hundredth of a second, counted back from the last
			// sample.
			int fps = 100;
			int count = this.data.points.size() - 1;
			// frames are counted back from the last sample
			int frames = 0;

			boolean draw = true;
			for (int i = count; i >= 0; i--) {
				float pos = (float) (i * this.columnWidth);
				// A long tick marks every 100th sample from the end, and the others are skipped.
				int length = frames % fps == 0 ? 6 : 3;

				if (length == 6) {
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawLine(pos, 0, pos, Utilities.dpToPxInt(3), paint);
				}

				// Every other long tick is labelled, skipping frame 0. With 450 points, "1s" and
				// "3s" are drawn, while frames 200 and 400 get only ticks.
				if (length == 6 && frames != 0) {
					if (draw) {
						draw = false;
						String label = this.timeFormat.format((float) frames / fps);

						paint.setStyle(Paint.Style.FILL);
						paint.setTextSize(Utilities.dpToPxInt(6));
						canvas.drawText(label, pos - Utilities.dpToPxInt(6), length + Utilities
								.dpToPxInt(8), paint);

					} else draw = true;
				}
				frames++;
			}
		}

		this.paint.setStyle(Paint.Style.STROKE);

		ArrayList<ColoredPath> pPaths = this.data.paths;

		// Each path keeps its own colour resource.
		for (ColoredPath path : pPaths) {
			paint.setColor(getResources().getColor(path.color));
			canvas.drawPath(path.getPath(), paint);
		}
	}

	public void set(ArcheryShot shot) {
		this.data = shot == null ? new ChartSeries(this.vertical) : shot.selectSegment(this
				.comparing, this.vertical);
		this.onTick();
	}

	public void setComparing(String comparing) {
		this.comparing = comparing;
	}

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}
}
