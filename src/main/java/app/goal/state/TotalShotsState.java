/*
 * Holds two ints, a total and a goal, on top of BaseState; both default to 0 and are set
 * independently.
 */
package app.goal.state;

public class TotalShotsState extends BaseState {
    public int getTotal() {
        return total;
    }

    public int getGoal() {
        return goal;
    }

    private int total;
    private int goal;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }
}
