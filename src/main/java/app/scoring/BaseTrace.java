/*
 * Holds one trace as an ordered list of TracePoints and turns it into colored screen paths.
 * updateHeat gives a point a smoothed heat from how its displacement changes against the previous
 * points. computeRange trims outliers from a list of heat values and colors every unlocked point
 * by where its heat falls in the remaining span. buildPaths maps a trailing run of points to
 * screen space through transformPoint and groups them into single-color ColoredPath runs joined by
 * Catmull-Rom curves. Subclasses fill the points in onTrace.
 */
package app.scoring;

import com.velrazo.croberts.mantis.R;

import app.cyronor.CyronorTrace;
import app.shotgun2.BoundingBox;
import app.training.Shot;
import app.util.DebugLog;
import app.util.Utilities;
import recoil.RecoilTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class BaseTrace extends TraceBase {
	public boolean useFallbackColor = false;
	public static int TYPE_NONE;
	public static int TYPE_TRIGGER = 1;
	public static int TYPE_SECONDARY = 2;
	public static int TYPE_TERTIARY = 3;
	public boolean isDirty = false;
	public int type = BaseTrace.TYPE_NONE;
	/**
	 * Bounding box of the screen positions produced by the last buildPaths; it is reset at the
	 * start of each build.
	 */
	public BoundingBox heatRange = new BoundingBox();
	public ArrayList points = new ArrayList();
	/**
	 * Rolling window of at most five recent heat magnitudes, which updateHeat averages; reset
	 * clears it.
	 */
	public ArrayList heatValues = new ArrayList();

	/**
	 * Any value other than the three subtype constants, including TYPE_NONE, gives a plain
	 * BaseTrace.
	 */
	public static BaseTrace createForType(int traceType) {
		if (traceType == BaseTrace.TYPE_TRIGGER) {
			return new TriggerTrace();
		} else if (traceType == BaseTrace.TYPE_SECONDARY) {
			return new CyronorTrace();
		} else if (traceType == BaseTrace.TYPE_TERTIARY) {
			return new RecoilTrace();
		}
		return new BaseTrace();
	}

	public class FloatComparator implements Comparator {
		public int compareValues(Float a, Float b) {
            if (a < b) {
                return -1;
            } else if (a > b) {
                return 1;
            } else {
                return 0;
            }
		}

        @Override
        public int compare( Object o, Object o1 ) {
            return compareValues((Float)o, (Float)o1);
        }
    }

	public void reset() {
		super.reset();
		heatRange.reset();
		points.clear();
		heatValues.clear();
	}

	public TracePoint createPoint() {
		return new TracePoint(0f, 0f);
	}

	public TracePoint getLastPoint() {
		return points.isEmpty() ? null : (TracePoint)points.get(points.size() - 1);
	}

	/**
	 * The last element of list is taken as the previous point. With one earlier point, only
	 * point's displacement from it is recorded. With two or more, the change in displacement is
	 * also stored, and its magnitude enters the five-value window whose mean becomes
	 * point.heat.heat and is returned. Returns null otherwise, or when either displacement is
	 * missing.
	 */
	public Float updateHeat(TracePoint point, ArrayList list) {
		if (list.size() > 0) {
			point.computeDelta((TracePoint)list.get(list.size() - 1));
		}
    
		if (list.size() > 1) {
			point.updateDelta((TracePoint)list.get(list.size() - 1));
			Float heatValue = point.heat.magnitude;
        
			if (heatValue != null) {
				// compute average heat
				heatValues.add(heatValue);

				if (heatValues.size() > 5) {
					// Drops the oldest value so the mean covers only the latest five.
					heatValues.remove(0);
				}

				float sum = Utilities.averageFloats(heatValues);
                
				point.heat.heat = sum;
				return point.heat.heat;
			}
		}

		return null;
	}

	/**
	 * Sorts the caller's list in place. Quartiles are read at truncated indexes size*0.25 and
	 * size*0.75. For the values 1 to 8, these are indexes 2 and 6, giving quartiles 3 and 7 and
	 * fences at -3 and 13, so every value is kept. An empty list returns without recoloring.
	 */
	public void computeRange(ArrayList list) {
		if (list.size() == 0) return;

		Collections.sort(list, new FloatComparator());

		int min = (int)(Math.floor(list.size()) * 0.25);
		int max = (int)(Math.ceil(list.size()) * 0.75);

		float firstQuartile = (float)list.get(min);
		float thirdQuartile = (float)list.get(max);

		DebugLog.logDebug("BaseTrace", "HEAT 1: " + firstQuartile + " 3: " + thirdQuartile + " count: " + list.size());

		float iqr = 1.5f * (thirdQuartile - firstQuartile);
		float low = firstQuartile - iqr;
		float high = thirdQuartile + iqr;

		ArrayList refineList = new ArrayList();

		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			Float value = (Float)iterator.next();

			if (value <= high && value >= low) {
				refineList.add(value);
			}
		}

		BoundingBox range = new BoundingBox();
		range.includeY(0);
        
		if (refineList.size() > 0) {
			// refineList keeps the sorted order, so its first and last entries are the smallest
			// and largest kept values.
			range.includeX((float)refineList.get(0));
			range.includeX((float)refineList.get(refineList.size() - 1));
		}

		if (range.isEmpty()) return;

		colorByHeat(range);
	}

	/**
	 * Heat is normalized to (heat - minX) / (maxX - minX) and banded in steps of 0.1. For example,
	 * with a span of 2 to 12, a heat of 9.5 gives 0.75, which is yellow. Locked points and points
	 * without a heat keep their current defaultColor.
	 */
	public void colorByHeat(BoundingBox range) {
		Iterator iterator = points.iterator();

		while (iterator.hasNext()) {
			TracePoint point = (TracePoint)iterator.next();
			if (point.isLocked) {
				continue;
			}
            
			Float heat = point.heat.heat;

			if (heat == null) {
				continue;
			}
            
			float valueRange = range.maxX - range.minX;
			double offset = (heat - range.minX) / valueRange;

			if (offset > .9) {
				// red
				point.defaultColor = R.color.heat_red;
			} else if (offset > .8) {
				// orange
				point.defaultColor = R.color.heat_orange;
			} else if (offset > .7) {
				// yellow
				point.defaultColor = R.color.heat_yellow;
			} else if (offset > .6) {
				// lime
				point.defaultColor = R.color.heat_lime;
			} else if (offset > .5) {
				// green
				point.defaultColor = R.color.heat_green;
			} else if (offset > .4) {
				// lime
				point.defaultColor = R.color.heat_lime;
			} else if (offset > .3) {
				// teal
				point.defaultColor = R.color.heat_teal;
			} else if (offset > .2) {
				// blue
				point.defaultColor = R.color.heat_blue;
			} else {
				// dark blue
				point.defaultColor = R.color.heat_dark_blue;
			}                
		}
	}

	/**
	 * Writes the recentered, scaled and offset position into the point's origin; x and y stay in
	 * trace units.
	 */
	protected TracePoint transformPoint(TracePoint point) {
		float localX = point.x - centerX;
		float localY = point.y - centerY;
        
		// Screen y is flipped upward.
		point.setOrigin((originX + scaleX * localX), (originY + scaleY * -localY));
        
		return point;
	}

	/**
	 * Passing the size as both arguments makes start zero, so every point is drawn.
	 */
	public void refresh() {
		buildPaths(points.size(), points.size());
	}

	/**
	 * start is a count of trailing points, not an index. With 100 points, buildPaths(20, 100)
	 * draws indexes 80 to 99.
	 */
	public void buildPaths(int start, int end) {
		paths.clear();
		heatRange.reset();

		if (bounds.isEmpty()) return;

		if (end >= points.size()) {
			end = points.size();
		}

		start = end - start;

		Point2 pt = null;
		Integer color;
		Point2 p1, p2, p3;
		ColoredPath currentPath = null;

		for (int i = start; i < end; i++) {
			if (i < 0 || i >= points.size()) {
				continue;
			}
            
			Point2 point = (Point2)points.get(i);
			Point2 transformed = transformPoint((TracePoint)point);
            
			heatRange.addPoint(transformed.getOrigin());
            
			if (i == start) {
				currentPath = new ColoredPath(transformed.color);
				currentPath.addPoint(transformed.getOrigin());
			} else if (i >= points.size() - 2) {
				if (currentPath != null) {
					currentPath.addPoint(transformed.getOrigin());
				}
			} else if (i - 1 >= 0 && i + 1 < points.size() && i + 2 < points.size()) {
				p1 = (Point2)points.get(i - 1);
				p2 = (Point2)points.get(i + 1);
				p3 = (Point2)points.get(i + 2);

				p1 = transformPoint((TracePoint)p1);
				p2 = transformPoint((TracePoint)p2);
				p3 = transformPoint((TracePoint)p3);

				// useFallbackColor picks the heat-band color set by colorByHeat; a null color
				// falls back to light grey.
				color = useFallbackColor ? (Integer)point.defaultColor : point.color;
				if (color == null) {
					color = R.color.lightCellgrey;
				}

				if (currentPath == null) {
					currentPath = new ColoredPath(color);
				} else if (currentPath.color != color) {
					paths.add(currentPath);
					currentPath = new ColoredPath(color);
				}

				// The curve stops short of the next point, so that point is added explicitly after
				// it.
				currentPath.addPoint(transformed.getOrigin());
				currentPath.addCurve(p1.getOrigin(), transformed.getOrigin(), p2.getOrigin(), p3.getOrigin());
				currentPath.addPoint(p2.getOrigin());
			}
		}

		// Transforms the anchor and the last point so their screen origins match this layout.
		pt = (Point2)createPoint();

		if (pt != null) transformPoint((TracePoint)pt);

		pt = (Point2)getLastPoint();

		if (pt != null) transformPoint((TracePoint)pt);

		// The loop only adds a run when the color changes, so the still-open run is added here.
		if (currentPath != null) {
			paths.add(currentPath);
		}
	}
    
	public void onTrace(Shot trace) {
	}

}
