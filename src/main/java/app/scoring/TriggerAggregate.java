/*
 * Collects each shot's trigger trace in session order, numbers those shots and merges their
 * bounds.
 */
package app.scoring;

import app.training.Shot;

import java.util.ArrayList;

public class TriggerAggregate extends TraceAggregator {
	private String label = "TriggerAggregate";
	public ArrayList triggers = new ArrayList();

	public TriggerAggregate() {
		type = BaseTrace.TYPE_TRIGGER;
	}

	public void reset() {
		super.reset();
		triggers.clear();
	}
    
	public void processItem(Shot shot) {
		if (visited.contains(shot)) return;
		visited.add(shot);

		BaseTrace target = shot.getTargetSet(type);

		if (target.points.size() == 0) return;

		// Sequence is 1-based and counts only shots whose trace has points.
		shot.sequence = triggers.size() + 1;
		triggers.add((TriggerTrace)target);

		bounds.merge(target.bounds);
	}

}
