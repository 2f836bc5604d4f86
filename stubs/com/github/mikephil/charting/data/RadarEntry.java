// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

/** One value on a radar chart's spoke; the spoke is the entry's index in its data set. */
public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
