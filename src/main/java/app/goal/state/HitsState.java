/*
 * Mutable pair of int counters, a total and a hit count, typed as a ValueHolder; both start at 0
 * and the setters store values unchecked.
 */
package app.goal.state;

import app.state.ValueHolder;

public class HitsState implements ValueHolder {
    private int total;
    private int hits;

    public int getTotal() {
        return total;
    }

    public int getHits() {
        return hits;
    }

    public void setTotal(int t) {
        total = t;
    }

    public void setHits(int h) {
        hits = h;
    }
}
