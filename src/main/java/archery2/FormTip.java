/*
 * Turns the offset of a point from an origin into a list of FormTip hints, each carrying the
 * bearing, the distance and a direction key. buildTips chooses the left or right half by bearing,
 * adds upper or lower tips when the vertical offset exceeds 0.2, and adds handedness tips
 * depending on ArcheryController.isSessionFinished(). getDirectionLabel maps the English direction
 * keys to localized strings.
 */
package archery2;

import app.scoring.Point2;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class FormTip {
	
	public String text;
	public float offsetX;
	public float offsetY;
	public String direction;
	public Point2 sourcePoint = null;

	/**
	 * Callers in this class pass the bearing as offsetX and the distance as offsetY.
	 */
	public FormTip(String text, float offsetX, float offsetY, String direction){
		this.text = text;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.direction = direction;
	}
	
	private static ArrayList buildUpperTips(float dist, float angle, String dir){
		ArrayList tips = new ArrayList();
		tips.add(new FormTip("Tipping the bow up", angle, dist, dir));
		tips.add(new FormTip("Raising the bow arm up during the release", angle, dist, dir));
		tips.add(new FormTip("Pulling the release hand during the release", angle, dist, dir));
		tips.add(new FormTip("Anchor is too far back (overdrawn)", angle, dist, dir));
		tips.add(new FormTip("Draw arm elbow is too low", angle, dist, dir));
		
		return tips;
	}

	private static ArrayList buildLowerTips(float dist, float angle, String dir){
		ArrayList tips = new ArrayList();

		tips.add(new FormTip("Leaning toward the target", angle, dist, dir));

		tips.add(new FormTip("Dropping the bow arm during the release", angle, dist, dir));
		tips.add(new FormTip("Collapsing the bow arm ", angle, dist, dir));
		tips.add(new FormTip("Leaning the head forward to the string", angle, dist, dir));
		
		tips.add(new FormTip("Anchor is too far forward", angle, dist, dir));
		
		return tips;
	}

	/**
	 * Both halves use inclusive bounds, so a bearing of exactly 90 or 270 matches both and
	 * collects both sets of tips, with dir taken from the second. For example, bearing 120, deltaY
	 * 0.5 and deltaX 0.1 give dir Top with the five upper tips, then the grip and head tips.
	 */
	public static ArrayList buildTips(Point2 origin, Point2 point){
		
		float angle = (float)Utilities.bearingDegrees(origin, point);
		float dist = (float)Utilities.pointDistance(origin, point);
		float deltaX = Math.abs(origin.x - point.x), deltaY = Math.abs(origin.y - point.y);

		ArrayList tips = new ArrayList();
		String dir = "";
		// bearing between 90 and 270 degrees: deviation to the left
		if (angle >= 90 && angle <= 270){
			// An offset of 0.2 or less counts as centered: a small vertical offset gives plain
			// Left, and a small horizontal offset drops the side word.
			if (deltaY > .2f){ 
				if (angle >= 90 && angle <= 180){
					dir = deltaX <= .2f? "Top": "Top Left";
					tips.addAll(FormTip.buildUpperTips(dist, angle, dir));
				} else {
					dir = deltaX <= .2f? "Bottom": "Bottom Left"; 
					tips.add(new FormTip("Canting (tilting the bow to the left)", angle, dist, dir));
					// Right-handed tips are added only when isSessionFinished() is true, and the
					// left-handed ones in the other half only when it is false.
					if (ArcheryController.getInstance().isSessionFinished()){
						tips.add(new FormTip("The archer's string is hitting the chest (right-handed archer)", angle, dist, dir));
					}
					tips.addAll(buildLowerTips(dist, angle, dir));
				}
			} else {
				dir = "Left";
			}
			// suggest minor adjustments
			tips.add(new FormTip("Gripping the bow too tightly", angle, dist, dir));
			
			if (ArcheryController.getInstance().isSessionFinished()){
				tips.add(new FormTip("Pulling the string away from the face (right-handed archer)", angle, dist, dir));
			}
			tips.add(new FormTip("Tipping the head over the bowstring while aiming.", angle, dist, dir));
		} 
		
		// bearing between 270 and 90 degrees: deviation to the right
		if ((angle >= 0 && angle <= 90) 
			|| (angle >= 270 && angle <= 360)){
				if (deltaY > .2f){
				if (angle >= 0 && angle <= 90){
					dir = deltaX <= .2f? "Top": "Top Right";
					tips.addAll(FormTip.buildUpperTips(dist, angle, dir));
				} else {
					dir =deltaX <= .2f? "Bottom": "Bottom Right"; 
					tips.add(new FormTip("Canting (tilting the bow to the right)", angle, dist, dir));
					if (!ArcheryController.getInstance().isSessionFinished()){
						tips.add(new FormTip("The bowstring is hitting the archer's chest (left-handed archer)", angle, dist, dir));
					}
					tips.addAll(buildLowerTips(dist, angle, dir));
				}
				}  else {
					dir = "Right";
				}
				// suggest minor adjustments
				tips.add(new FormTip("Gripping the bow too tightly", angle, dist, dir));

				if (!ArcheryController.getInstance().isSessionFinished()){
					tips.add(new FormTip("Pulling the bowstring away from the face (left-handed archer)", angle, dist, dir));
				}
				tips.add(new FormTip("Tipping the head over the bowstring while aiming", angle, dist, dir));
		}

		return tips;
	 }
	
	/**
	 * Any key not listed returns the unlocalized string None.
	 */
	public static String getDirectionLabel(String dir){
		String d;
		if (dir.equals("Bottom Right")){
			d = Utilities.getStringSafe(R.string.bottom) + " " + Utilities.getStringSafe(R.string.right);
		} else if (dir.equals("Bottom Left")){
			d = Utilities.getStringSafe(R.string.bottom) + " " + Utilities.getStringSafe(R.string.left);
		} else if (dir.equals("Top Left")){
			d = Utilities.getStringSafe(R.string.top) + " " + Utilities.getStringSafe(R.string.left);
		} else if (dir.equals("Top Right")){
			d = Utilities.getStringSafe(R.string.top) + " " + Utilities.getStringSafe(R.string.right);
		} else if (dir.equals("Top")){
			d = Utilities.getStringSafe(R.string.top);
		} else if (dir.equals("Bottom")){
			d = Utilities.getStringSafe(R.string.bottom);
		} else if (dir.equals("Left")){
			d = Utilities.getStringSafe(R.string.left);
		} else if (dir.equals("Right")){
			d = Utilities.getStringSafe(R.string.right);
		} else {
			d = "None";
		}
		return d;
	}
}
