package instruction;

import java.util.ArrayList;

/**
 * An answer shown under a step, optionally with images, a video link,
 * or marked as a sub item.
 *
 */
public class Answer {
	public int textRes;
	/**
	 * Drawable resource ids, kept in the order they are added. The list is empty unless an id is
	 * added.
	 */
	public ArrayList<Integer> drawableIds = new ArrayList<Integer>();
	public String videoUrl;
	/**
	 * Defaults to false, so an answer is a top-level item unless this is set.
	 */
	public boolean subItem = false;

	public Answer (int instructionRes) {
		textRes = instructionRes;
	}
}
