/*
 * Collects screen points into an Android Path drawn in one palette color. Added points are joined
 * by straight segments, and addCurve inserts sampled Catmull-Rom vertices between them.
 */
package app.scoring;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class ColoredPath {
	private Path path = new Path();
	public int color;
	public boolean greyed = false;
	public boolean closed = false;
	public int lineWidth = 1;
	public Integer alpha = null;
	public ArrayList points = new ArrayList();

	public ColoredPath(Integer color) {
		if (color == null) {
			this.color = R.color.lightCellgrey;
		} else {
			this.color = color;
		}
	}

	public void addPoint(Point2 point) {
		addVertex(point, true);
	}

	/**
	 * Whether to move or draw a line is decided by the stored point count. Curve vertices are not
	 * stored, so addPoint must precede addCurve, or each curve vertex starts a new subpath.
	 */
	public void addVertex(Point2 point, boolean addPoint) {
		if (points.size() == 0) {
			path.moveTo(point.x, point.y);
		} else {
			path.lineTo(point.x, point.y);
		}

		if (addPoint) {
			points.add(point);
		}
	}

	/**
	 * Greyed overrides the color. Alpha is applied after setColor, because setColor also replaces
	 * the paint's alpha.
	 */
	public void draw(Canvas canvas, Paint paint, Resources r) {
		if (greyed) {
			paint.setColor(r.getColor(R.color.cellGray));
		} else {
			paint.setColor(r.getColor(color));
		}

		if (alpha != null) {
			paint.setAlpha(alpha);
		}

		canvas.drawPath(path, paint);
	}

	public Path getPath() {
		return path;
	}

	// Catmull-Rom segment from p1 to p2, sampled in six steps
	public void addCurve(Point2 p0, Point2 p1, Point2 p2, Point2 p3) {
		// Samples t = 0, 1/6, … 5/6. The sample at t = 0 lands exactly on p1, and p2 at t = 1 is
		// never reached.
		double cx = p2.x - p0.x;
		double dx = p0.x * 2f - p1.x * 5f + p2.x * 4f - p3.x;
		double ex = p1.x * 3f - p0.x - p2.x * 3f + p3.x;

		double cy = p2.y - p0.y;
		double dy = p0.y * 2f - 5f * p1.y + 4f * p2.y - p3.y;
		double ey = p1.y * 3f - p0.y - p2.y * 3f + p3.y;

		int i = 0;
		for (; i < 6; i++) {
			float ti = i * 0.16666667f;
			float t2 = ti * ti;
			double px = (p1.x * 2f + cx * ti + dx * t2 + ex * (t2 * ti)) * 0.5;
			double py = (p1.y * 2f + cy * ti + dy * t2 + ey * (t2 * ti)) * 0.5;

			addVertex(new Point2((float)px, (float)py), false);
		}
	}
	
}
