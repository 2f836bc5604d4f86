/*
 * Group goal judged per member. It counts members whose weekly benchmark score is at least target
 * (default 90.0) and reports that count as a share of the member list.
 */
package app.social;

import java.util.ArrayList;

public class MemberAverageGoal extends Goal {
    public MemberAverageGoal() {
        super("MEMBER_AVERAGE");

        setTarget(90.0);
    }

    private int countMembersAtTarget(Group group) {
        int numCount = 0;

        for (SocialUser member : (ArrayList<SocialUser>) group.getMembers()) {
            if (member.getWeeklyBenchmarkScore() >= target)
                numCount++;
        }

        return numCount;
    }

    @Override
    public String describe(Group group) {
        return countMembersAtTarget(group) + " members out of " + group.getMembers().size();
    }

    @Override
    public double percentComplete(Group group) {
        double percentComplete = 0.0;

        int numMembers = group.getMembers().size();
        int numCount = countMembersAtTarget(group);

        // The 1.0 factor forces floating division: 3 of 4 members at target gives 3.0 / 4 * 100 =
        // 75.0, and an empty member list gives 0.0.
        if (numMembers > 0)
            percentComplete = numCount * 1.0 / numMembers * 100.0;

        return percentComplete;
    }

    @Override
    public String title() {
        return "Goal: " + target + " benchmark per member";
    }
}
