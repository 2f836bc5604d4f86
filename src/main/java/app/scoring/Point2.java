package app.scoring;

import com.velrazo.croberts.mantis.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;

/**
 * A 2D point in trace units that carries a palette color id, a default color, and a lazily created
 * origin point holding its mapped screen position.
 */
public class Point2 {
	public float x;
	public float y;
	public Integer color;
	public int defaultColor = R.color.whiteSlight;
	public Point2 previous = null;
	private Point2 origin = null;

	/**
	 * Missing x or y keys read as NaN through optDouble.
	 */
	public static Point2 fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}

		float x = (float)json.optDouble("x");
		float y = (float)json.optDouble("y");

		return new Point2(x, y);
	}

	/**
	 * Leaves color null, while the other constructors set it to gray.
	 */
	public Point2() {}

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
		color = R.color.gray;
	}

	public Point2(double x, double y) {
		this.x = (float)x;
		this.y = (float)y;
		color = R.color.gray;
	}

	public Point2 getOrigin() {
		if (origin == null) {
			origin = new Point2(0f, 0f);
		}
        
		return origin;
	}

	/**
	 * Updates the existing origin in place, so anyone holding an earlier getOrigin() result sees
	 * the new position.
	 */
	public void setOrigin(float x, float y) {
		if (origin == null) {
			origin = new Point2(x, y);
		} else {
			origin.x = x;
			origin.y = y;
		}
	}

	/**
	 * Only x and y are written; colors and origin are not serialized.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("x", x);
			json.put("y", y);
		} catch (JSONException e) {
			DebugLog.logError("Point", "" + e, e);
		}

		return json;
	}

	public String toString() {
		return "" + x + ", " + y;
	}
}
