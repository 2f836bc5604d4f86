/*
 * Draws only the latest shot's wedge on a transparent base, to lay over another chart. It reuses
 * SpiderView's layout, but its overrides turn off the rings, the outer outline and the gray donut.
 * The inner disc, the centered dots and the inner ring from onDraw are still painted.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.velrazo.croberts.mantis.R;

import app.training.KonamiDrillBase;
import app.training.Shot;
import app.util.ThemeViews;
import app.util.Utilities;
import androidx.core.content.ContextCompat;

public class SpiderViewOverlay extends SpiderView {

	public SpiderViewOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void drawCenterCircle(Canvas canvas) {

	}

	@Override
	protected void drawRings(Canvas canvas, int[] flawArray, int maximum) {

	}

	/**
	 * Draws only when this is the last shot and highlightLast is set. It paints a gray wedge at
	 * full radius, then the score-colored wedge out to r, then a tint outline of the full wedge.
	 * The outline passes false for useCenter, so it has no spokes to the center.
	 */
	@Override
	protected void drawShot(Canvas canvas, int shotIndex, Shot shot, int offset, float r) {

		if (shotIndex == shots.size() - 1 && highlightLast) {
			RectF col = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
			RectF oval = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);

			paint.setStyle(Paint.Style.FILL);
			float sweep = SpiderView.sweepAngle(shot.problemType);
			float start = SpiderView.startAngle(shot.problemType);

			paint.setColor(ContextCompat.getColor(getContext(), R.color.cellGray));
			canvas.drawArc(col, start, sweep, true, paint);
			if (validator instanceof KonamiDrillBase) {
				KonamiDrillBase masteryTarget = (KonamiDrillBase) validator;
				if (masteryTarget.isHighScore(shot.score)) {
					paint.setColor(missColor);
				} else if (masteryTarget.isMidScore(shot.score)) {
					paint.setColor(hitColor);
				}
			} else {
				// A drill that is not KonamiDrillBase gets the same gray as the backdrop, so only
				// the outline marks the shot.
				paint.setColor(getResources().getColor(R.color.cellGray));
			}
			canvas.drawArc(oval, start, sweep, true, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Utilities.dpToPx(3));
			paint.setColor(ThemeViews.getThemeTintColor());
			canvas.drawArc(col, start, sweep, false, paint);
		}
	}

	@Override
	protected int getDonutGray() {
		// A transparent base stops onDraw's first full circle from covering whatever is beneath
		// the overlay.
		return getResources().getColor(R.color.transparent);
	}

}
