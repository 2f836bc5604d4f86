package app.scoring;

import app.util.DebugLog;

/**
 * Converts points between reference units and screen units using a target's calibration size and a
 * scale factor. The static helpers build a one-off transform from a target and apply one
 * direction; both need target.calibration set.
 */
public class PointTransform {
	public float offsetX = 0f;
	public float scale = 0f;
	public float refHeight = 0f;
	public float refWidth = 0f;

	public static Point2 toScreen(Point2 point, float scale, float offsetX, Target target) {
		PointTransform transform = new PointTransform();
		transform.refWidth = target.calibration.width;
		transform.refHeight = target.calibration.height;
		transform.scale = scale;
		transform.offsetX = offsetX;
		return transform.scaleToScreen(point);
	}

	public static Point2 normalizePoint(Point2 point, float scale, float offsetX, Target target) {
		DebugLog.logDebug("NormalizePoint", "normalizePoint");
		PointTransform transform = new PointTransform();
		transform.refWidth = target.calibration.width;
		transform.refHeight = target.calibration.height;
		transform.scale = scale;
		transform.offsetX = offsetX;
		return transform.scaleToWorld(point);
	}

	/**
	 * Each axis is multiplied by scale over its reference size. With refWidth 200 and scale 100, x
	 * = 50 maps to 25, and scaleToWorld maps 25 back to 50. If either reference size is zero, the
	 * same input object is returned.
	 */
	public Point2 scaleToScreen(Point2 point) {
		if (refWidth == 0 || refHeight == 0) return point;
		float scaledY = (point.y * scale / refHeight);
		float scaledX = (point.x * scale / refWidth);
		return new Point2(scaledX, scaledY);
	}

	/**
	 * Both axes divide by scale, so this is the inverse of scaleToScreen.
	 */
	public Point2 scaleToWorld(Point2 point) {
		if (refWidth == 0 || refHeight == 0) return point;
		float newX = (point.x * refWidth / scale);
		float newY = (point.y * refHeight / scale);
		return new Point2(newX, newY);
	}
}
