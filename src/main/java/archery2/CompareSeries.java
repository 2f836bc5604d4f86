/*
 * Collects the summary trace of several ends for one phase, tracking the largest point count in
 * maxPins and merging each trace's aim path into the shared bounds. The aim-path distance limit is
 * 5 for HOLD, 1 for RELEASE, and defaultScale otherwise.
 */
package archery2;

import java.util.ArrayList;

public class CompareSeries extends BaseArcheryTrace {
	
	private String compareTag = "ArcheryCompare";
	
	public ArrayList<ArcheryTrace> series = new ArrayList<>();
	public int maxPins = 0;
	public String phase = ArcheryController.setupLabel;
	
	@Override
	public void reset() {
		super.reset();
		maxPins = 0;
		series.clear();
	}
	
	public CompareSeries(){
		super();
	}

	public void addEndSeries(ArcheryShot archeryEnd){
		ArcheryTrace copy = archeryEnd.selectSummary(phase);
		maxPins = Math.max(maxPins, copy.points.size());
		series.add(copy);
		
		float maxDist = ArcheryController.defaultScale;
		if (phase.equals(ArcheryController.holdLabel)){
			maxDist = 5.0f;
		} else if (phase.equals(ArcheryController.releaseLabel)){
			maxDist = 1.0f;
		}

		bounds.mergeBounds(copy.getAimPath(maxDist));
	}

}
