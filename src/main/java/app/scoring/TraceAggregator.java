/*
 * Combines a session's shots into one trace. process resets state and hands each shot to
 * processItem in order. The subclasses chosen by createForType2 accumulate per-shot traces and use
 * visited to skip shots they have already handled.
 */
package app.scoring;

import app.cyronor.CyronorAggregate;
import app.training.Session;
import app.training.Shot;
import recoil.RecoilAggregate;

import java.util.ArrayList;
import java.util.HashSet;

public class TraceAggregator extends BaseTrace {

	protected HashSet visited = new HashSet();


	public static TraceAggregator createForType2(int traceType) {
		if (traceType == BaseTrace.TYPE_TRIGGER) {
			return new TriggerAggregate();
		} else if (traceType == BaseTrace.TYPE_SECONDARY) {
			return new CyronorAggregate();
		} else if (traceType == BaseTrace.TYPE_TERTIARY) {
			return new RecoilAggregate();
		}
		return new TraceAggregator();
	}

	@Override
	public void reset() {
		super.reset();
		visited.clear();
	}

	public void process(Session attempt) {
		reset();

		ArrayList shots = attempt.getShots();

		for (int i = 0; i < shots.size(); i++) {
			Shot trace = (Shot)shots.get(i);
			// Processing stops at the first shot without pitch samples; later shots are skipped
			// even if they have samples.
			if (trace.pitchSamples == null || trace.pitchSamples.isEmpty()) {
				// completed processing traces
				break;
			}

			processItem(trace);
		}
	}

	public void processItem(Shot trace) {
	}	
}
