package app.scoring;

/**
 * A width and height pair, in whatever units the owner uses (target units, pixels).
 */
public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Example: width 3.5 and height 2 print as "3.5 x 2.0".
	 */
	public String toString() {
		return "" + width + " x " + height;
	}
}
