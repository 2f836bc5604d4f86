/*
 * Group goal judged per member. It counts members whose weekly shot count is at least targetShots
 * (default 200) and reports that count as a share of the member list.
 */
package app.social;

import java.util.ArrayList;

public class MemberShotsGoal extends Goal {
    public MemberShotsGoal() {
        super("MEMBER_SHOTS");

        setTargetShots(200);
    }

    @Override
    public double percentComplete(Group group) {
        double percentComplete = 0.0;

        int numMembers = group.getMembers().size();
        int numCount = countMembersAtTarget(group);

        // The 1.0 factor forces floating division: 1 of 3 members at target gives 33.33..., and an
        // empty member list gives 0.0 instead of dividing by zero.
        if (numMembers > 0)
            percentComplete = numCount * 1.0 / numMembers * 100.0;

        return percentComplete;
    }

    @Override
    public String title() {
        return "Goal: " + targetShots + " shots per member";
    }

    private int countMembersAtTarget(Group group) {
        int numCount = 0;

        for (SocialUser member : (ArrayList<SocialUser>) group.getMembers()) {
            if (member.getWeeklyShotCount() >= targetShots)
                numCount++;
        }

        return numCount;
    }

    @Override
    public String describe(Group group) {
        return countMembersAtTarget(group) + " members out of " + group.getMembers().size();
    }
}
