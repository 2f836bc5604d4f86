package app.scoring;

/**
 * Holds a displacement or its change as x and y parts plus a magnitude; a null magnitude marks it
 * empty.
 */
public class HeatStats {
	public Float magnitude;
	public Float heat;
	public Float deltaX;
	public Float deltaY;

	public boolean isEmpty() {
		return magnitude == null;
	}

	public void setMagnitude(float value) {
		magnitude = value;
	}

	public void setDeltaY(float value) {
		deltaY = value;
	}

	public void setDeltaX(float value) {
		deltaX = value;
	}
}
