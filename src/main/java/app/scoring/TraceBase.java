package app.scoring;

import app.shotgun2.BoundingBox;

import java.util.ArrayList;

/**
 * Base of the trace models: the bounds of the data, the coloured paths built for drawing, and the
 * placement that maps a data point onto the screen:
 * screen x = originX + (x - centerX) * scaleX, screen y = originY - (y - centerY) * scaleY.
 */
public class TraceBase {
	public BoundingBox bounds = new BoundingBox();
	public ArrayList<ColoredPath> paths = new ArrayList<>();

	// data point that lands on the origin
	public float centerX = 0f;
	public float centerY = 0f;

	// screen position of the centre
	public float originX = 0f;
	public float originY = 0f;

	// pixels per data unit
	public float scaleX = 1f;
	/**
	 * Example: centre (10, 5), origin (100, 200) and scale 2 put point (12, 8) at (104, 194);
	 * screen y grows downward, hence the minus.
	 */
	public float scaleY = 1f;

	/**
	 * Only bounds and paths are cleared; centre, origin and scale keep their values.
	 */
	public void reset() {
		bounds.reset();
		paths.clear();
	}
}
