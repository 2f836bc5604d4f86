/*
 * Base for a group goal. fromJson rebuilds a goal from server JSON: it picks the subclass from
 * goal_name and sets only the field that subclass reads, which is targetShots for TOTAL_SHOTS and
 * MEMBER_SHOTS and target for MEMBER_AVERAGE. toJson writes both fields plus the name, so its
 * output can be passed back to fromJson. Subclasses supply describe, percentComplete and title,
 * each evaluated against a Group.
 */
package app.social;

import org.json.JSONObject;

import app.util.DebugLog;

public abstract class Goal {
    /**
     * Fractional target read by the average goal; it is protected so subclasses compare against it
     * directly.
     */
    protected double target;
    private String goalName;
    protected int targetShots;
    private String tag = "Goal";

    protected Goal(String goalName) {
        this.goalName = goalName;
    }

    public abstract String describe(Group group);

    /**
     * Returns null for a missing or unknown goal_name, so callers must handle null. Missing
     * numeric keys read as 0, replacing the subclass defaults.
     */
    public static Goal fromJson(JSONObject Obj) {
        Goal goal = null;
        String name = Obj.optString("goal_name");
        if (name.equals("TOTAL_SHOTS")) {
            goal = new TotalShotsGoal();

            goal.setTargetShots(Obj.optInt("goal_shots"));
        } else if (name.equals("MEMBER_SHOTS")) {
            goal = new MemberShotsGoal();

            goal.setTargetShots(Obj.optInt("goal_shots"));
        } else if (name.equals("MEMBER_AVERAGE")) {
            goal = new MemberAverageGoal();

            goal.setTarget(Obj.optDouble("goal_average", 0));
        }

        return goal;
    }

    public double getTarget() {
        return target;
    }

    public String getGoalName() {
        return goalName;
    }

    public int getTargetShots() {
        return targetShots;
    }

    public abstract double percentComplete(Group group);

    public void setTarget(double target) {
        this.target = target;
    }

    /**
     * Parses text with Double.valueOf. A null or non-numeric string throws inside the try, is
     * logged, and leaves target unchanged: "85.5" sets 85.5, while "abc" keeps the old value.
     */
    public void setTargetText(String text) {
        try {
            double d = Double.valueOf(text);
            setTarget(d);
        } catch (Exception e) {
            DebugLog.logError(tag, ""+e, e);
        }
    }

    public void setTargetShots(int targetShots) {
        this.targetShots = targetShots;
    }

    /**
     * Integer.valueOf accepts only a plain signed integer, so "1,000" or "12.5" is logged and the
     * previous targetShots is kept.
     */
    public void setTargetShotsText(String text) {
        try {
            int i = Integer.valueOf(text);
            setTargetShots(i);
        } catch (Exception e) {
            DebugLog.logError(tag, ""+e, e);
        }
    }

    public JSONObject toJson() {
        JSONObject Obj = new JSONObject();
        try {
            Obj.put("goal_name", goalName);
            Obj.put("goal_average", target);
            Obj.put("goal_shots", targetShots);
        } catch (Exception e) {
            DebugLog.logError(tag, ""+e, e);
        }
        return Obj;
    }

    public abstract String title();
}
