package app.social;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;

public class TotalShotsGoal extends Goal {
    public TotalShotsGoal() {
        super("TOTAL_SHOTS");

        setTargetShots(1000);
    }
    @Override
    public String describe(Group group) {
        // The format string takes the group's weekly shot total first, then the target
        // (getTotalGoals sums the shots; getTotalShots sums the sessions).
        String format = DataController.getInstance().context.getResources().getString(R.string.x_out_of_x_shots);

        return String.format(format, group.getTotalGoals(), targetShots);
    }

    /**
     * Capped at 100. Example: 1500 shots against 1000 gives 150 before the cap. A targetShots of 0
     * makes the double division give infinity or NaN instead of throwing; infinity is then capped
     * to 100.
     */
    @Override
    public double percentComplete(Group group) {
        double percent = group.getTotalGoals() * 1.0 / targetShots;

        percent *= 100;

        if (percent > 100.0)
            percent = 100.0;

        return percent;
    }

    @Override
    public String title() {
        String format = DataController.getInstance().context.getResources().getString(R.string.goal_for_the_group);

        return String.format(format, targetShots);
    }
}
