/*
 * Mutable holder of one int count that can be passed as a ValueHolder.
 */
package app.goal.state;

import app.state.ValueHolder;

public class CountState implements ValueHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
