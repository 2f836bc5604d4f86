/*
 * Base for scoring targets. It holds an id, a type, sensor and calibration sizes, and a distance
 * kept in the unit named by distanceUnit. Only id, type, distance and unit go through JSON.
 */
package app.scoring;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;
import app.util.IdGenerator;

public abstract class Target {

	private String distanceUnit = "cm";
	private Float distance;
	public int index = 0;
	public String guid = IdGenerator.generateId();
	public String type = "";
	public int icon = 0;
	public Size sensor = null;
	public Size calibration = null;
	public boolean isMeasured;

	public Target() {
		initDistanceDefault();
	}

	private void initDistanceDefault() {
		if (distanceUnit.equals("cm")) {
			// default 20 meters
			distance = 2000f;
		} else {
			// default 20 yards
			distance = 20f;
		}
	}

	/**
	 * Missing keys read as an empty string for guid and type and as NaN for distance; the unit
	 * defaults to "cm".
	 */
	protected void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}

		guid = json.optString("guid");
		type = json.optString("type");
		distance = (float) json.optDouble("distance");
		distanceUnit = json.optString("distance_type", "cm");
	}

	/**
	 * A cm value is returned as stored; any other value is divided by 0.0109361, so 20 gives about
	 * 1828.8.
	 */
	public float getDistance() {
		if (distanceUnit.equals("cm")) {
			return distance;
		} else {
			return distance / 0.0109361f;
		}
	}

	/**
	 * In cm, 2000 gives 20; in the other unit, the stored value is returned unconverted.
	 */
	public float getDistanceMeters() {
		if (distanceUnit.equals("cm")) {
			return getDistance() / 100;
		} else {
			return distance;
		}
	}

	/**
	 * The suffix follows the unit, giving for example "20.0m" for 2000 cm.
	 */
	public String formatDistance() {
		if (distanceUnit.equals("cm")) {
			return getDistanceMeters() + "m";
		} else {
			return getDistanceMeters() + "y";
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("guid", guid);
			json.put("type", type);
			json.put("distance", distance);
			json.put("distance_type", distanceUnit);
		} catch (JSONException e) {
			DebugLog.logError("Target", "" + e, e);
		}

		return json;
	}
}
