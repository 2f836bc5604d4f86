/*
 * Nudge 109 praises how many hostages were saved in drill 38. matches must run first, because it
 * sets hostagesSaved and hostageRatio, which getText then maps to a percentage tier.
 */
package app.training;

class HostageBadge extends Nudge {

    int hostagesSaved;
    double hostageRatio;
    HostageBadge() {
        this.nudgeId = 109;
    }

    @Override
    public String getText() {

        // Tiers are checked from the top down. For example, a ratio of 0.45 falls through to the
        // 0.40 tier and gives 93. A ratio below 0.20 keeps 0.
        percentage = 0;
        if(hostageRatio >= 1.0) {
            percentage = 99;
        } else if (hostageRatio >= .66) {
            percentage = 98;
        } else if (hostageRatio >= .60) {
            percentage = 97;
        } else if (hostageRatio >= .50) {
            percentage = 95;
        } else if (hostageRatio >= .40) {
            percentage = 93;
        } else if (hostageRatio >= .33) {
            percentage = 90;
        } else if (hostageRatio >= .3) {
            percentage = 87;
        } else if (hostageRatio >= .25) {
            percentage = 85;
        } else if (hostageRatio >= .20) {
            percentage = 80;
        }

        return "You saved " + hostagesSaved + " advanced  hostages, which is better than " + percentage + " of new users!";
    }


    @Override
    public boolean matches(Session s) {

        int shotsFired = s.getShotCount();
        hostagesSaved = s.getDrillShotCount();
        // Drill shots count as hostages saved, and the ratio is taken against all shots in the
        // session.
        hostageRatio = (float)hostagesSaved / shotsFired;

        boolean matches = false;
        // Needs a ratio of at least 0.2 and a prior showing of nudge 106 before drill 38 is even
        // considered.
        boolean meetsAdvancedShotNudge = (hostageRatio >= .2) && wasShown(106);

        if(meetsAdvancedShotNudge)
        {
            if(s.drillId == 38)
            {
                // A ratio of 0.66 or more shows the badge even when shouldShowNudge declines it.
                matches = shouldShowNudge(this.nudgeId) || hostageRatio >= .66;
            }
        }

        return matches;
    }
}
