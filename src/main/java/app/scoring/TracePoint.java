/*
 * Extends Point2 with flags, marker values and two HeatStats. delta is the displacement from an
 * earlier point. heat is the change in that displacement, plus the smoothed heat set by
 * updateHeat.
 */
package app.scoring;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TracePoint extends Point2 {

	public HeatValue startMarker;
	public HeatValue endMarker;
	public boolean isSelected;
	public boolean isLocked;
	public boolean isHidden;
	public boolean isVisible;

	public HeatStats delta = new HeatStats();
	public HeatStats heat = new HeatStats();

	public float offset = 0f;
	public int index = 0;
	public Integer colorOverride;
	public boolean highlighted = false;


	public TracePoint(float i, float j) {
		super(i, j);
		startMarker = new HeatValue();
		endMarker = new HeatValue();
	}

	/**
	 * The marker and HeatStats objects are shared rather than copied. Position, index, offset and
	 * highlighted are not copied.
	 */
	public void copyFrom(TracePoint source) {
		startMarker = source.startMarker;
		endMarker = source.endMarker;
		delta = source.delta;
		heat = source.heat;
		isSelected = source.isSelected;
		isLocked = source.isLocked;
		isHidden = source.isHidden;
		isVisible = source.isVisible;
		colorOverride = source.colorOverride;
		color = source.color;
		defaultColor = source.defaultColor;
	}

	/**
	 * Draws at the origin, so the point must be transformed first; an override color also triples
	 * the radius.
	 */
	public void draw(Canvas canvas, float size, Resources r, Paint paint) {
		if (colorOverride != null) {
			size *= 3f;
			paint.setColor(r.getColor(colorOverride));
		} else {
			paint.setColor(r.getColor(color));
		}

		Point2 originPt = getOrigin();
		
		canvas.drawCircle(originPt.x, originPt.y, size, paint);
	}

	/**
	 * Stores this delta minus the source's delta in heat; if either delta lacks a magnitude, heat
	 * is left unchanged.
	 */
	public void updateDelta(TracePoint source) {
		if (delta.isEmpty() || source.delta.isEmpty()) return;

		heat.setDeltaY(delta.deltaY - source.delta.deltaY);
		heat.setDeltaX(delta.deltaX - source.delta.deltaX);
		heat.setMagnitude(delta.magnitude - source.delta.magnitude);
	}

	public void setColor(int color2) {
		color = color2;
	}

	/**
	 * The x difference is stored as deltaY and the y difference as deltaX. For example, (4, 6)
	 * measured from (1, 2) gives 3, 4 and magnitude 5.
	 */
	public void computeDelta(TracePoint startPoint) {
		float dy = x - startPoint.x;
		float dx = y - startPoint.y;

		delta.setDeltaY(dy);
		delta.setDeltaX(dx);
		delta.setMagnitude((float)Math.sqrt(Math.pow(dy, 2) + Math.pow(dx, 2)));
	}
	
}
