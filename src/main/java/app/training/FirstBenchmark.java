/*
 * Shows a new-shooter percentile nudge after a strong first session of drill 1. matches must run
 * before getText, because matches stores the score that getText ranks.
 */
package app.training;

/**
 * Shown after the first session of drill 1 when its score beats the new-shooter benchmark
 */

class FirstBenchmark extends Nudge {

    FirstBenchmark() {
        nudgeId = 102;
    }

    @Override
    public String getText() {
        percentage = 0;
        // The thresholds are checked from the top and the first hit wins, so 95.5 gives 90; below
        // 92.64 the value stays 0.
        if (score >= 97.31)
            percentage = 99;
        else if (score >= 96.76)
            percentage = 98;
        else if (score >= 96.44)
            percentage = 97;
        else if (score >= 96.14)
            percentage = 96;
        else if (score >= 95.94)
            percentage = 95;
        else if (score >= 95.08)
            percentage = 90;
        else if (score >= 94.43)
            percentage = 85;
        else if (score >= 93.81)
            percentage = 80;
        else if (score >= 93.21)
            percentage = 75;
        else if (score >= 92.64)
            percentage = 70;

        return "Your first benchmark was better than " + percentage + "% of new shooters!";
    }

    @Override
    public boolean matches(Session session) {
        score = session.averageScore;
        if (session.drillId == 1 && !wasShown(nudgeId) && score >= 92.64) {
            DrillQuery query = Account.getCurrent().getSessionFilter();
            query.addDrillId(1);
            // A limit of 2 is enough to tell one session from several; when there are more, the
            // nudge is marked shown and false is returned.
            query.limit = "2";
            if (SessionStats.countSessions(query) == 1)
                return true;

            markShown();
        }
        return false;
    }

}
