// Stand-in for MPAndroidChart 3.1.x (com.github.mikephil.charting), which no registry here serves:
// only the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The small text drawn in a chart's corner. */
public class Description extends ComponentBase {
    /**
     * Empty by default, unlike MPAndroidChart's "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
