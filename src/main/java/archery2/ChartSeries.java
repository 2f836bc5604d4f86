/*
 * Plots a trace against shot position. addPoint copies the point, sets x to the position and y to
 * delta X (or delta Y with secondScale), treats missing deltas as 0, and grows the bounds.
 */
package archery2;

import app.scoring.Point2;

public class ChartSeries extends BaseArcheryTrace {
	
	private String chartTag = "ArcheryChart";
	public boolean secondScale;
	public String phase = ArcheryController.setupLabel;
	
	public ChartSeries(boolean secondScale){
		super();
		this.secondScale = secondScale;
	}
	
	public void addPoint(HeatPoint tp, int shotPosition){
		float y1 = tp.delta.deltaX != null? tp.delta.deltaX: 0;
		float y2 = tp.delta.deltaY != null? tp.delta.deltaY: 0;
		Point2 copy = tp.clone();
		copy.x = shotPosition;
		copy.y = this.secondScale? y2: y1;
		
		points.add(copy);
		this.bounds.addPoint(copy);
	}

}
