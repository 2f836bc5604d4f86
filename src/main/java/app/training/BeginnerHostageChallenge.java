/*
 * Decides whether a message about saved beginner hostages applies and builds its text. matches
 * must run first, because it stores the saved count and the saved-to-shot ratio that getText later
 * turns into a percentile bucket.
 */
package app.training;

class BeginnerHostageChallenge extends Nudge
{
    double hostageRatio;
    int hostagesSaved;

    BeginnerHostageChallenge()
    {
        this.nudgeId = 104;
    }

    @Override
    public String getText()
    {
        this.percentage = 0;

        // Buckets are checked from the top down. For example, 8 saved of 10 shots gives a ratio of
        // 0.8 and reports 90, while ratios under 0.6 leave 0.
        if (hostageRatio == 1.0)
            this.percentage = 99;
        else if (hostageRatio >= 0.90)
            this.percentage = 93;
        else if (hostageRatio >= 0.80)
            this.percentage = 90;
        else if (hostageRatio >= 0.76)
            this.percentage = 85;
        else if (hostageRatio >= 0.67)
            this.percentage = 80;
        else if (hostageRatio >= 0.60)
            this.percentage = 75;

        String text = "You saved " + hostagesSaved + " beginner hostages, which is better than " + this.percentage + " of new users!";
        return text;
    }

    @Override
    public boolean matches(Session session)
    {
        int count = session.getShotCount();
        this.hostagesSaved = session.getDrillShotCount();
        this.hostageRatio = (float) this.hostagesSaved / (float) count;

        if (this.hostageRatio < 0.6) return false;
        if (Nudge.wasShown(this.nudgeId)) return false;
        if (session.drillId != 36) return false;
        if (session.shots.size() < 2) return false;

        return true;
    }
}
