/*
 * Shows a new-shooter percentile nudge after a high-scoring first session of any drill. matches
 * must run before getText, because matches stores the score that getText ranks.
 */
package app.training;

/**
 * Shown after the first session when its score beats the new-shooter benchmark
 */

class SessionBenchmark extends Nudge {

    SessionBenchmark() {
        nudgeId = 101;
    }

    @Override
    public String getText() {
        percentage = 0;
        // The thresholds are checked from the top and the first match wins, so 94 gives 85, and
        // anything below 90.6 leaves the value at 0.
        if (score >= 97.6)
            percentage = 99;
        else if (score >= 96.8)
            percentage = 98;
        else if (score >= 96.3)
            percentage = 97;
        else if (score >= 96)
            percentage = 96;
        else if (score >= 95.7)
            percentage = 95;
        else if (score >= 94.5)
            percentage = 90;
        else if (score >= 93.5)
            percentage = 85;
        else if (score >= 92.5)
            percentage = 80;
        else if (score >= 91.6)
            percentage = 75;
        else if (score >= 90.6)
            percentage = 70;

        return "You must have shot before! Your first session was better than " + percentage + "% of new shooters!";
    }

    @Override
    public boolean matches(Session session) {
        score = session.averageScore;
        // A score below 90.6 returns false without marking the nudge shown, so a later session can
        // still match.
        if (!wasShown(nudgeId) && score >= 90.6) {
            DrillQuery query = Account.getCurrent().getSessionFilter();
            // A limit of 2 is enough to tell a single session from several.
            query.limit = "2";
            if (SessionStats.countSessions(query) == 1) {
                return true;
            }

            markShown();
        }
        return false;
    }

}
