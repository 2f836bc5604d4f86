/*
 * Trace point whose heat flags choose its drawing color. clone copies the base fields and every
 * flag, then picks a color: locked points get whiteSlight or red, and other points get orange,
 * yellow, green or teal, in that order of priority.
 */
package archery2;

import app.scoring.TracePoint;
import com.velrazo.croberts.mantis.R;

public class HeatPoint extends TracePoint {
	
	public boolean whiteFlag, 
		redFlag, 
		orangeFlag, 
		yellowFlag, 
		greenFlag, 
		whiteSlightFlag, 
		highlighted2;
	
	public HeatPoint(float px, float py) {
		super(px, py);
	}

	@Override
	public HeatPoint clone(){
		HeatPoint tp = new HeatPoint(x,y);
		tp.copyFrom(this);
		tp.greenFlag = greenFlag;
		tp.highlighted2 = highlighted2;
		tp.yellowFlag = yellowFlag;
		tp.orangeFlag = orangeFlag;
		tp.redFlag = redFlag;
		tp.whiteSlightFlag = whiteSlightFlag;
		tp.whiteFlag = whiteFlag;
		// The red, white and highlighted2 flags are copied but play no part in choosing the color.
		if (tp.isLocked){
			if (whiteSlightFlag){
				tp.color = R.color.whiteSlight;
			} 
			else {
				tp.color = R.color.heat_red;
			}			
		} else if (orangeFlag){
			tp.color = R.color.heat_orange;
		} else if (yellowFlag){
			tp.color = R.color.heat_yellow;
		} else if (greenFlag){
			tp.color = R.color.heat_green;
		} else {
			tp.color = R.color.heat_teal;
		}
		return tp;
	}
}
