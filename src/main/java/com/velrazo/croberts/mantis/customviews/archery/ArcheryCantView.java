/*
 * Draws a level gauge for the bow: a four-quadrant disc that moves up or down with pitch, a roll
 * label above it, and yellow tick marks turned by roll. It also writes the pitch value at the left
 * edge and, when a shot is set, a red wedge and a centre dot that show how far off level it is.
 * The adjustments are added to the raw roll and pitch readings on every draw. The setAbsolute
 * methods and resetAdjustments also write them to the ArcherySettings singleton. All helpers share
 * one Paint, so each one sets its own style and colour before drawing.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.scoring.ColoredPath;
import app.scoring.Point2;

import archery2.ArcherySettings;
import archery2.FormTip;

import app.util.DebugLog;
import app.util.Utilities;

public class ArcheryCantView extends View {

	private String tag = "ArcheryCantView";

	protected Paint paint;
	protected	int viewWidth;
	protected int viewHeight;

	public float roll;
	public float pitch;
	/**
	 * Added to roll and pitch before display. setAdjustments changes only these fields, while the
	 * setAbsolute methods also store them in the settings.
	 */
	private double rollAdjust = 0;
	private double pitchAdjust = 0;
	/**
	 * While null, drawLevelIndicator draws nothing and leaves centered false.
	 */
	public FormTip shot = null;
	/**
	 * Recomputed on every draw by drawLevelIndicator.
	 */
	public boolean centered = false;

	private float labelOffset = Utilities.dpToPx(30);
	private float radius = Utilities.dpToPx(50);
	/**
	 * Divisor that maps shot offsets to pixels, so an offsetY of 1.5 reaches the full radius.
	 */
	private float scale = 1.5f;

	/**
	 * When set, the disc stays at the vertical centre whatever the pitch.
	 */
	public boolean frozen = false;

	/**
	 * onSizeChanged forces a redraw only until the first draw has happened.
	 */
	protected boolean drawn = false;

	public ArcheryCantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	protected void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setAdjustments(double roll, double pitch) {
		this.rollAdjust = roll;
		this.pitchAdjust = pitch;
	}

	public void resetAdjustments() {
		this.pitchAdjust = 0;
		this.rollAdjust = 0;
		// Also clears the stored adjustments
		ArcherySettings.getInstance().setCantAdjust(0);
		ArcherySettings.getInstance().setPitchAdjust(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until onSizeChanged has run there is no size to lay out against.
		if (viewHeight == 0 && viewWidth == 0) return;
		this.drawn = true;

		// Pixels per degree of pitch: the height less 20dp is split over 60 degrees. For example,
		// with 620px of height and 20dp = 40px, this gives 580/60 ≈ 9.67px.
		float around = (viewHeight - Utilities.dpToPx(20)) / 60f;

		float pitch2 = (float) (this.pitch + this.pitchAdjust);
		float roll2 = (float) (this.roll + this.rollAdjust);

		float direction = pitch2 > 0 ? 1f : -1f;
		// Pitch is clamped to 25 degrees either way. For pitch2 = -30, offset becomes -25 ×
		// around, and the translate moves the disc down by that amount. Positive pitch moves it
		// up.
		float offset = Math.abs(pitch2) > 25 ? 25 : Math.abs(pitch2);
		offset *= around * direction;
		if (frozen) offset = 0;

		float w2 = viewWidth / 2f;
		float h2 = viewHeight / 2f;

		canvas.save();
		canvas.translate(w2, h2 - offset);

		paint.setStyle(Paint.Style.FILL);
		RectF r = new RectF(-this.radius, -this.radius, this.radius, this.radius);
		float sweep = 90;

		// The quarters start at 3 o'clock and run clockwise, with the two grays alternating.
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 0) paint.setColor(getResources().getColor(R.color.cellGray));
			else paint.setColor(getResources().getColor(R.color.lightCellGray));
			canvas.drawArc(r, i * sweep, 90, true, paint);
		}

		// drawLevelIndicator leaves the paint as a filled colour, which is why the outline below
		// resets colour, width and style.
		this.drawAngleLabel(canvas);
		this.drawLevelIndicator(canvas);

		paint.setColor(getResources().getColor(R.color.cellGray));
		paint.setStrokeWidth(Utilities.dpToPx(1));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(0, 0, this.radius, paint);

		// Android rotates clockwise for positive angles, so a roll of 10 turns the ticks 10
		// degrees anticlockwise.
		canvas.rotate((float) (roll2 * -1));
		paint.setStrokeWidth(Utilities.dpToPx(3));

		ColoredPath firstTick = new ColoredPath(R.color.heat_yellow);
		firstTick.addPoint(new Point2(0, -this.radius));
		firstTick.addPoint(new Point2(0, -this.radius - Utilities.dpToPx(10)));
		firstTick.draw(canvas, paint, getResources());

		ColoredPath lastTick = new ColoredPath(R.color.heat_yellow);
		lastTick.addPoint(new Point2(0, this.radius));
		lastTick.addPoint(new Point2(0, this.radius + Utilities.dpToPx(10)));
		lastTick.draw(canvas, paint, getResources());

		// This rotates by roll2, undoing the earlier turn, so the pitch text is drawn level.
		canvas.rotate((float) (roll2));

		float textSize = Utilities.dpToPxInt(14);
		String formatted = Utilities.oneDecimalFormat.format(pitch2) + "°";
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(getResources().getColor(R.color.whiteSlight));
		paint.setStyle(Paint.Style.FILL);
		// Placed at the left edge of the view plus 5dp, in the translated space, so the text moves
		// with the disc.
		canvas.drawText(formatted, -w2 + Utilities.dpToPx(5), textSize / 2f, paint);

		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		if (!this.drawn) invalidate();
	}

	private void drawAngleLabel(Canvas canvas) {
		float angle2 = (float) (this.roll + this.rollAdjust);

		// Angles between 135 and 180 are folded into negatives measured from 180. For example, 170
		// becomes -10 and is shown as "R 10.0°".
		if (angle2 > 135 && angle2 < 180) {
			float diff = (180 - angle2);
			angle2 = diff * -1f;
		}

		// Positive angles read L. Zero and negative angles read R.
		String prefix = angle2 > 0 ? "L" : "R";
		String formatted = prefix + " " + Utilities.oneDecimalFormat.format(Math.abs(angle2)) +
				"°";

		float textSize = Utilities.dpToPx(14);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setColor(getResources().getColor(R.color.heat_yellow));
		canvas.drawText(formatted, 0, -this.radius - this.labelOffset, paint);
	}

	/**
	 * The wedge is 45 degrees wide and centred on the angle -offsetX. Its radius is offsetY ×
	 * radius / scale, capped at radius, so an offsetY of 0.75 gives half the radius.
	 */
	private void drawLevelIndicator(Canvas canvas) {
		this.centered = false;
		if (this.shot == null) return;
		float angle = 45;
		float offset = shot.offsetY;
		// Any offsetY below 0.2, including a negative one, counts as centred.
		if (offset < 0.2) this.centered = true;

		float radius2 = this.radius;
		float tempOffset = offset * radius2 / this.scale;
		offset = tempOffset > radius2 ? radius2 : tempOffset;

		float startAngle = 360 - shot.offsetX - angle / 2;

		paint.setColor(getResources().getColor(R.color.mantisRed));
		this.paint.setStyle(Paint.Style.FILL);
		RectF outer = new RectF(-offset, -offset, offset, offset);
		canvas.drawArc(outer, startAngle, angle, true, paint);

		this.paint.setStrokeWidth(Utilities.dpToPx(1));
		this.paint.setColor(getResources().getColor(R.color.whiteSlight));
		this.paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(outer, startAngle, angle, false, paint);

		// Uses the same scaling as the wedge, so this dot's edge marks the 0.2 centred threshold.
		float goodRadius = radius * 0.2f / this.scale;
		DebugLog.logInfo(tag, "GOOD CIRCLE: " + goodRadius);

		this.paint.setStyle(Paint.Style.FILL);
		if (this.centered) this.paint.setColor(getResources().getColor(R.color.green));
		else this.paint.setColor(getResources().getColor(R.color.mantisGray));
		canvas.drawCircle(0, 0, goodRadius, paint);
	}

	public void setAbsolutePitchAdjust(double pitchAdjust) {
		this.pitchAdjust = pitchAdjust;
		ArcherySettings.getInstance().setPitchAdjust(pitchAdjust);
	}

	public void setAbsoluteRollAdjust(double rollAdjust) {
		this.rollAdjust = rollAdjust;
		ArcherySettings.getInstance().setCantAdjust(rollAdjust);
	}
}
