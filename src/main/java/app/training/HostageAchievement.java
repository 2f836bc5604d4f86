/*
 * Nudge 107 praises a beginner hostage session in which most hostages were saved.
 */
package app.training;

class HostageAchievement extends Nudge {

    int savedHostages;
    double ratio;

    HostageAchievement() {
        nudgeId = 107;
    }

    /**
     * Relies on ratio and savedHostages set by matches; all saved maps to 99, then thresholds
     * 0.91, 0.90, 0.86, 0.83 and 0.80 map to 79, 78, 77, 76 and 75, so 17 of 20 (0.85) gives 76.
     */
    @Override
    public String getText() {
        percentage = 0;
        if (ratio == 1) {
            percentage = 99;
        }
        else if (ratio >= 0.91){
            percentage = 79;
        }
        else if (ratio >= 0.90){
            percentage = 78;
        }
        else if (ratio >= 0.86){
            percentage = 77;
        }
        else if (ratio >= 0.83){
            percentage = 76;
        }
        else if (ratio >= 0.80){
            percentage = 75;
        }

        return "You saved " + savedHostages + " beginner hostages, which is better than " + percentage + " of  users!";
    }

    /**
     * Counts drill shots as saved hostages out of all shots and needs at least 80% saved, nudge
     * 104 already shown, drill 36, and either shouldShowNudge or every hostage saved.
     */
    @Override
    public boolean matches(Session session) {
        int totalHostages = session.getShotCount();
        savedHostages = session.getDrillShotCount();
        ratio = ((float) savedHostages) / totalHostages;
        return ratio >= 0.8 && Nudge.wasShown(104) && session.drillId == 36 && (shouldShowNudge(nudgeId) || ratio >= 1.0);
    }
}
