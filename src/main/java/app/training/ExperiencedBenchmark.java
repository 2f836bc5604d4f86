/*
 * Nudge with id 103 that congratulates a strong average on drill 1 by mapping the score to a
 * percentile and, when it beats the percentile recorded on nudge 102, reporting the gain.
 */
package app.training;

class ExperiencedBenchmark extends Nudge {
    ExperiencedBenchmark() {
        nudgeId = 103;
    }
    @Override
    public boolean matches(Session session) {
        // score is kept for getText, so matches has to run first for the text to reflect this
        // session.
        score = session.averageScore;
        return session.drillId == 1 &&
                session.averageScore >= 93.3 &&
                !wasShown(nudgeId);
    }

    @Override
    public String getText() {
        percentage = 0;
        if (score >= 97.4)
            percentage = 99;
        else if (score >= 96.8)
            percentage = 98;
        else if (score >= 96.5)
            percentage = 97;
        else if (score >= 96.2)
            percentage = 96;
        else if (score >= 96.0)
            percentage = 95;
        else if (score >= 95.3)
            percentage = 90;
        else if (score >= 94.7)
            percentage = 85;
        else if (score >= 94.2)
            percentage = 80;
        else if (score >= 93.7)
            percentage = 75;
        else if (score >= 93.3)
            percentage = 70;

        // Nudge 102 holds the first benchmark result
        Nudge firstBenchmark = getShown(102);
        // Example: a 95.0 average gives 85; if nudge 102 holds 75 the text reads top 15%, 10%
        // greater, and otherwise the plain percentile message is used.
        if (firstBenchmark != null && percentage > firstBenchmark.percentage) {
            return "Your Benchmark score is in the top " + (100 - percentage) +
                    "%, which is " + (percentage - firstBenchmark.percentage) +
                    "% greater than your first benchmark";
        } else
            return "Your Benchmark score is in the " + percentage +
                    " percentile for experienced shooters!";
    }

}
