/*
 * Draws a round chart of shots grouped by problem type, with stacked wedges whose reach grows with
 * each shot's 100 minus score, and turns taps back into a flaw label for a listener. applySession
 * or setSession fills the shots, handedness, round number and drill. onSizeChanged must run before
 * onDraw because it sets the center and usable size. Shots of type 1 get no wedge and are drawn as
 * up to ten dots inside the inner circle. onTouchEvent maps a touch to an angle, then to a sector,
 * and only reports a label when the press starts and ends in the same sector.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.training.Session;
import app.training.Shot;
import app.training.Drill;
import app.training.KonamiDrillBase;
import app.training.ScoreLabel;
import app.training.AppSettings;
import app.core.DataController;
import app.util.ThemeViews;
import app.util.Utilities;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class SpiderView extends View {

	private int roundNumber;

	public interface OnShotSelectedListener {
		void onShotSelected(ScoreLabel shot);
	}

	Paint paint;
	float availableWidth;
	float availableHeight;
	float centerX;
	float centerY;
	protected float radius, innerRadius;

	private String tag = "SpiderView";

	/**
	 * Raw list whose elements are cast to Shot when drawing, so it must only hold Shot objects.
	 */
	protected ArrayList shots = new ArrayList();
	private boolean flipped = true;
	/**
	 * Drill 0 is used until a session is applied, so onDraw and touch handling work on an empty
	 * view.
	 */
	protected Drill validator = Drill.getById(0);

	private int padding = 40;
	public boolean highlightLast = false;

	/**
	 * Sector angle saved at touch down; set to -1 when the gesture leaves that sector or ends.
	 */
	private double selectedAngle;

	protected int hitColor = Color.parseColor("#04d217");

	protected int missColor = Color.parseColor("#67b8ff");

	public OnShotSelectedListener selectionListener;

	public SpiderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();

	}

	/**
	 * Flips y so up is positive and converts atan's -90..90 range into 0..360 degrees
	 * counterclockwise from the right. For example, x = -1 and y = 1 gives atan(-1) = -45, plus
	 * 180 = 135. With x = 0 and y above center, y/x is +infinity, so the result is 90.
	 */
	private double touchAngle(MotionEvent event) {
		float x = event.getX() - centerX;
		float y = -(event.getY() - centerY);

		double angle;
		angle = (Math.atan(y / x));
		if (x < 0 && y > 0 || x < 0 && y <= 0)
			angle = angle + Math.PI;
		else if (x > 0 && y < 0)
			angle = angle + Math.PI * 2;
		return Math.toDegrees(angle);
	}

	private int touchSlice(MotionEvent event) {
		double angle = touchAngle(event);
		return ScoreLabel.getSector(0, (float) angle, roundNumber, flipped);

	}

	private double touchSector(MotionEvent event) {
		// returns the angle of the bottom of the slice the user touched
		double angle = touchAngle(event);
		return ScoreLabel.sectorAngle((float) angle, roundNumber, flipped);
	}

	/**
	 * Both branches center the wedge on sectorToAngle minus 90. A narrow wedge starts at -101.25
	 * and spans 22.5, so its middle is -90. A wide wedge starts at -112.5 and spans 45, so its
	 * middle is also -90.
	 */
	public static float startAngle(int type) {
		if (type == 9 || type == 8 || type == 13 || type == 12) {
			return (float) (ScoreLabel.sectorToAngle(type) - 101.25);
		}
		return (float) (ScoreLabel.sectorToAngle(type) - 112.5);
	}

	public static float sweepAngle(int type) {
		if (type == 9 || type == 8 || type == 13 || type == 12)
			return 22.5f;
		return 45f;
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	}

	protected void drawCenterCircle(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	/**
	 * Each total from index 2 up becomes a filled red wedge between innerRadius and radius, in
	 * proportion to maximum. For example, a total of 100 with maximum 200 reaches halfway across
	 * the band. Indexes 0 and 1 are never drawn.
	 */
	protected void drawRings(Canvas canvas, int[] flawArray, int maximum) {

		for (int i = 2; i < flawArray.length; i++) {
			float r = innerRadius + (radius - innerRadius) * (flawArray[i] / (maximum * 1f));
			RectF oval = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(ContextCompat.getColor(getContext(), R.color.mantisRed));
			canvas.drawArc(oval, startAngle(i), sweepAngle(i), true, paint);
		}
	}

	/**
	 * The stroke is white by default and black for the last shot when highlightLast is set. A
	 * KonamiDrillBase drill then overrides the color by score band.
	 */
	protected void drawShot(Canvas canvas, int shotIndex, Shot shot, int offset, float r) {

		RectF oval = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
		paint.setColor(Color.WHITE);
		if (shotIndex == shots.size() - 1 && highlightLast) {
			paint.setStrokeWidth(Utilities.dpToPx(3));
			paint.setColor(Color.BLACK);
		}
		if (validator instanceof KonamiDrillBase) {
			KonamiDrillBase masteryTarget = (KonamiDrillBase) validator;
			if (masteryTarget.isHighScore(shot.score)) {
				paint.setColor(missColor);
			} else if (masteryTarget.isMidScore(shot.score)) {
				paint.setColor(hitColor);
			}
		}
		canvas.drawArc(oval, startAngle(shot.problemType), sweepAngle(shot.problemType), true, paint);
	}

	protected int getDonutGray() {
		if (AppSettings.getInstance().isLightTheme())
			return Color.parseColor("#C0C0C0");
		return Color.parseColor("#767171");
	}

	/**
	 * A null session gives an empty shot list. Preview mode or a null session takes handedness,
	 * gun type and drill from global settings instead of from the session.
	 */
	public void applySession(Session session, boolean previewMode) {
		if (session == null)
			this.shots = new ArrayList();
		else
			this.shots = session.getShots();
		if (session == null || previewMode) {
			this.flipped = AppSettings.getInstance().isRightHanded();
			this.roundNumber = AppSettings.getInstance().getGunType();
			this.validator = DataController.getInstance().getDetectionController();
		} else {
			this.flipped = session.rightHanded;
			this.roundNumber = session.gunType;
			this.validator = session.getDrill();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Radius is half the smaller usable side, with the diameter capped at 720dp. The inner
		// hole uses half of that radius.
		radius = Math.min(availableWidth, availableHeight);
		radius = Math.min(Utilities.dpToPx(720), radius);
		radius = radius / 2;
		innerRadius = radius / 2;
		int maximum;

		// start with the base - fill in the entire circle
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getDonutGray());
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStrokeWidth(Utilities.dpToPx(1));

		// determine the peak value of the shots graph

		int[] sliceSummary = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Adds up 100 minus score per problem type, skipping type 1. For example, scores of 80 and
		// 70 in type 5 add up to 50.
		for (Object o : shots) {
			final Shot baseShot = (Shot)o;
			int sliceNum = baseShot.problemType;
			if (sliceNum != 1)
				sliceSummary[sliceNum] += (int) (100.0 - baseShot.score);
		}

		maximum = 0;
		for (int i = 0; i < 14; i++) {
			if (sliceSummary[i] > maximum)
				maximum = sliceSummary[i];
		}
		// The floor of 100 means a single shot with score 0 reaches the outer edge. Smaller totals
		// stay short of it.
		maximum = Math.max(100, maximum);

		drawRings(canvas, sliceSummary, maximum);

		// draw each shot's arc

		int swatch[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		int centeredCue = 0;

		// Wedges of the same type stack. Each radius uses the running total so far plus this
		// shot's own 100 minus score. With maximum 100, scores of 80 then 70 in one type reach 20%
		// and then 50% of the band.
		for (int i = 0; i < shots.size(); i++) {
			Shot baseShot = (Shot) shots.get(i);
			if (baseShot instanceof Shot)
			{
				Shot shot = (Shot) baseShot;

				if (shot.problemType == 1)
					++centeredCue;

				else {

					float r = innerRadius + (radius - innerRadius) * ((swatch[shot.problemType] + 100 - shot.score) / (maximum * 1f));
					drawShot(canvas, i, shot, swatch[shot.problemType], r);
					swatch[shot.problemType] += (int) (100.0 - shot.score);

				}

			}
		}
		// The filled inner disc hides the part of every wedge that lies inside innerRadius, which
		// leaves a ring.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeViews.getThemeGray());
		canvas.drawCircle(centerX, centerY, innerRadius, paint);

		// No more than ten dots are drawn. Odd counts put one dot at the bottom of the inner ring,
		// because y grows downward. Even counts put every dot in mirrored pairs.
		int spots = Math.min(centeredCue, 10);
		boolean isOdd = (spots % 2 == 1);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeViews.getThemeTintColor());
		if (validator.usesCadence()) {
			paint.setColor(missColor);
		}
		float firingRadius = (float) (innerRadius * .8);
		float cueR = (float) (innerRadius * .07);
		if (!isOdd) { // even number of dots

			// theta is arc length divided by radius, with a spacing of 2.5 dot radii. Subtracting
			// half a spacing means i = 2 sits 1.25 dot radii either side of the bottom.
			for (int i = 2; i <= spots; i += 2) {
				// (x - tripX) = r * sin(theta)
				double theta = (i * (2.5 * cueR) / 2) / firingRadius;
				theta = (float) (theta - (1.25 * cueR) / firingRadius);

				float deltaX = (float) (firingRadius * Math.sin(theta));
				// (y - tripY) = r * cos(theta)
				float deltaY = (float) (firingRadius * Math.cos(theta));

				float cueX1 = centerX + deltaX;
				float cueY1 = centerY + deltaY;
				float cueX2 = centerX - deltaX;
				float cueY2 = centerY + deltaY;

				canvas.drawCircle(cueX1, cueY1, cueR, paint);
				canvas.drawCircle(cueX2, cueY2, cueR, paint);

			}
		} else {// odd number of dots

			// After the bottom dot, each pair sits i/2 spacings away, so i = 2 gives theta =
			// 2.5·cueR / firingRadius.
			for (int i = 0; i < spots; i += 2) {
				if (i == 0) {
					canvas.drawCircle(centerX, centerY + firingRadius, cueR, paint);
				} else {

					// (x - tripX) = r * sin(theta)
					float theta = (float) (((i * (2.5 * cueR)) / 2) / (firingRadius));
					float deltaX = (float) (firingRadius * Math.sin(theta));
					// (y - tripY) = r * cos(theta)
					float deltaY = (float) (firingRadius * Math.cos(theta));

					float cueX1 = centerX + deltaX;
					float cueY1 = centerY + deltaY;
					float cueX2 = centerX - deltaX;
					float cueY2 = centerY + deltaY;

					canvas.drawCircle(cueX1, cueY1, cueR, paint);
					canvas.drawCircle(cueX2, cueY2, cueR, paint);
				}
			}
		}

		// drawCenterCircle outlines the outer radius, and the next call outlines the inner ring,
		// both in the tint color.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ThemeViews.getThemeTintColor());
		paint.setStrokeWidth(Utilities.dpToPx(3));
		drawCenterCircle(canvas);
		canvas.drawCircle(centerX, centerY, innerRadius, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// compute the center and drawable area now that the view size is known

		centerX = w / 2;
		centerY = h / 2;

		padding = w / 30;

		availableWidth = w - padding * 2;
		availableHeight = h - padding * 2;
	}

	/**
	 * Returns true so the view keeps getting the move and up events after the down event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			selectedAngle = touchSector(e);
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (selectedAngle != touchSector(e)) {
				this.selectedAngle = -1;
				invalidate();
			}

		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (selectedAngle == touchSector(e) && selectionListener != null) {
				this.selectedAngle = -1;
				// The label comes from the touched slice, round number and handedness. It is only
				// sent if the drill accepts it.
				ScoreLabel scoreLabel = ScoreLabel.getFlawForShot(touchSlice(e), roundNumber, flipped);
				if (validator.canRecord(scoreLabel) && selectionListener != null) {
					selectionListener.onShotSelected(scoreLabel);
				}
			}
			this.selectedAngle = -1;
		}

		return true;
	}

	/**
	 * Non-preview, so handedness, gun type and drill come from the session itself.
	 */
	public void setSession(Session session) {
		applySession(session, false);

	}

}
