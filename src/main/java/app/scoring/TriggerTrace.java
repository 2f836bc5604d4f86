/*
 * Builds a trigger trace from a shot's yaw and pitch samples. onTrace averages a window shortly
 * before the shot into an anchor, stores every sample relative to it, and colors and bounds the
 * points by phase. buildPaths later transforms the anchor through createPoint and the shot sample
 * through getLastPoint.
 */
package app.scoring;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;
import app.training.Shot;
import app.util.Utilities;

import java.util.ArrayList;

public class TriggerTrace extends BaseTrace {
	public Shot trace;
	private String label = "TriggerTrace";
	public TracePoint anchor = new TracePoint(0f, 0f);

	public TriggerTrace() {
		type = BaseTrace.TYPE_TRIGGER;
	}

	public TracePoint createPoint() {
		return anchor;
	}

	/**
	 * Requires onTrace to have run first, and shotIndex must fall within the sample count.
	 */
	public TracePoint getLastPoint() {
		return (TracePoint)points.get(trace.shotIndex);
	}

	public void onTrace(Shot trace) {
		this.trace = trace;

		ArrayList pitches = trace.pitchSamples;
		ArrayList yaws = trace.yawSamples;
		int sampleRate = trace.sampleRate;
		int traceIndex = trace.shotIndex;

		// The window runs from 20% to 10% of sampleRate samples before the shot. For example, a
		// rate of 100 and a shot index of 500 give indexes 480 to 490.
		int max = traceIndex - (int)(sampleRate * 0.1f);
		int min = traceIndex - (int)(sampleRate * 0.2f);

		float averageX = Utilities.averageRange(yaws, min, max);
		float averageY = Utilities.averageRange(pitches, min, max);

		anchor = new TracePoint(averageX, averageY);

		int i2 = 0;
		int moveColor = AppSettings.getInstance().isLightTheme() ? R.color.trigger_light_move : R.color.trigger_move;
		int restColor = R.color.hold_move;
		int lockCount = trace.shotIndex;
		int pullCount = trace.pullIndex;

		// restColor carries over between samples. Samples before pullIndex use the hold color,
		// samples from pullIndex up to shotIndex use the move color and widen bounds, and samples
		// from shotIndex on are locked and red.
		for (i2 = 0; i2 < pitches.size(); i2++) {
			float xPoint = (float)yaws.get(i2) - anchor.x;
			float yPoint = (float)pitches.get(i2) - anchor.y;

			TracePoint point = new TracePoint(xPoint, yPoint);

			if (i2 >= lockCount) {
				point.isLocked = true;
				restColor = R.color.mantisRed;
			} else if (i2 >= pullCount) {
				bounds.addPoint(point);
				restColor = moveColor;
			}
            
			point.setColor(restColor);

			points.add(point);

			// At the shot sample, bounds grow around the origin by that sample's distance from it,
			// capped at 2.375.
			if (lockCount == i2) {
				Point2 pt = new Point2(0f, 0f);

				double gestureExtent = Math.min(Utilities.pointDistance(point, pt), 2.375f);
				bounds.expandBy(pt, (float)gestureExtent);
			}
		}

		// The samples are already relative to the anchor, so it becomes the origin, and bounds are
		// padded around it, by less when autozoom is on.
		anchor = new TracePoint(0f, 0f);

		if (AppSettings.getInstance().isTraceAutozoom()) {
			bounds.expandBy(anchor, 0.3125f);
		} else {
			bounds.expandBy(anchor, 0.9375f);
		}
	}	

}
