/*
 * Nudge 110 reports shot volume for the current account. matches, when shouldShowNudge allows it,
 * sums shots through SessionStats.sumShotsSince and needs at least 145 shots. getText maps that
 * count to a percentage tier, so it depends on matches having run first.
 */
package app.training;

class TrainingVolumeBadge extends Nudge {

    int trainingCount = 0;
    @Override
    public String getText() {

        percentage = 0;
        // Tiers are checked from the top down. For example, 500 shots fall into the 400 tier and
        // give 90. Since matches requires 145, a shown badge never reads below 70.
        if(trainingCount >= 1436) {
            percentage = 99;
        } else if (trainingCount >= 1067) {
            percentage = 98;
        } else if (trainingCount >= 881) {
            percentage = 97;
        } else if (trainingCount >= 752) {
            percentage = 96;
        } else if (trainingCount >= 654) {
            percentage = 95;
        } else if (trainingCount >= 400) {
            percentage = 90;
        } else if (trainingCount >= 283) {
            percentage = 85;
        } else if (trainingCount >= 215) {
            percentage = 80;
        } else if (trainingCount >= 171) {
            percentage = 75;
        } else if (trainingCount >= 145) {
            percentage = 70;
        }

        return "You trained more than " + percentage + "% of shooters today!";
    }


    TrainingVolumeBadge() {
        this.nudgeId = 110;
    }

    @Override
    public boolean matches(Session s) {

        boolean meetsBugdet = shouldShowNudge(this.nudgeId);

        if (meetsBugdet) {

            // Counts the current account's shots through its own session filter, not through the
            // session passed in.
            trainingCount = SessionStats.sumShotsSince(Account.getCurrent().getSessionFilter(), 1);

            if (trainingCount >= 145) {
                return true;
            }
        }

        return false;
    }
}
