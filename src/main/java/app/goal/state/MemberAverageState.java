/*
 * Plain ValueHolder carrying three ints: members, average and goal. Each setter stores its value
 * as given, and all three stay 0 until set; average is an int, so it cannot hold a fractional
 * value.
 */
package app.goal.state;

import app.state.ValueHolder;

public class MemberAverageState implements ValueHolder {
    private int members;
    private int average;

    public int getAverage() {
        return average;
    }

    public int getGoal() {
        return goal;
    }

    private int goal;

    public int getMembers() {
        return members;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setMembers(int members) {
        this.members = members;
    }
}
