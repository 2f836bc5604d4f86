/*
 * Builds a percentile nudge for drill 3 (nudge 111). matches stores the session's average score,
 * and getText turns that stored score into a percentile, so matches must run before getText.
 */
package app.training;

class SurpriseBreakScore extends Nudge {
    SurpriseBreakScore() {
        nudgeId = 111;
    }


    @Override
    public String getText() {
        // Starts from 0 and checks cut-offs from highest to lowest, so the first one met wins. For
        // example, 95.6 fails 95.94 but meets 95.55, which gives 96. Scores below 91.36 stay at 0.
        percentage = 0;
        if (score >= 97.13) {
            percentage = 99;
        } else if (score >= 96.38) {
            percentage = 98;
        } else if (score >= 95.94) {
            percentage = 97;
        } else if (score >= 95.55) {
            percentage = 96;
        } else if (score >= 95.29) {
            percentage = 95;
        } else if (score >= 94.21) {
            percentage = 90;
        } else if (score >= 93.41) {
            percentage = 85;
        } else if (score >= 92.7) {
            percentage = 80;
        } else if (score >= 92.03) {
            percentage = 75;
        } else if (score >= 91.36) {
            percentage = 70;
        }
        return "Your Compressed Surprise Break score is in the " + percentage +
                " percentile for experienced shooters!";

    }

    @Override
    public boolean matches(Session session) {
        score = session.averageScore;
        // Requires at least 91.36, the lowest cut-off, so a matched score never reads as 0. A
        // score of 95.55 or more shows the nudge even when shouldShowNudge declines.
        return session.drillId == 3 && score >= 91.36 && (
                shouldShowNudge(nudgeId) || score >= 95.55);
    }

}
