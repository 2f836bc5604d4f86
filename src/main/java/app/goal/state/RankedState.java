/*
 * Adds an int rank to the total and hit counters of HitsState.
 */
package app.goal.state;

public class RankedState extends HitsState {
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    private int rank;

}
