/*
 * Defines an eleven-stage rifle course as a lazily created singleton, in which a stage's index in
 * the list is its challenge number. Each inner stage class extends ChallengeStage and adds to
 * Challenge's rules. TriggerStage rejects sessions with shots of problem type 3, PositionStage
 * applies a separate score threshold to each position, and TimedScoreStage counts consecutive
 * passing sessions. PrecisionDrillStage and FinalDrillStage derive a par time or split limit from
 * a session recorded at an earlier challenge, which findShot locates and resolveShot caches. Entry
 * requires course 10 to have been started, unless CourseManager.pendingFlag is set.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.util.Utilities;

public class EliteRiflemanCourse extends Course {

    public class ChallengeStage extends Challenge {

        /**
         * Set by the first resolveShot call; after that, shot is returned from the cache, even
         * when it is null.
         */
        public boolean resolved = false;
        public Session shot = null;

        /**
         * Searches the sessions of the given drill recorded after this course's start date. It
         * returns the first one, in result order, whose challenge_number extra equals challenge,
         * or null if none does.
         */
        public Session findShot(int drillId, int challenge) {
            Account account = Account.getCurrent();
            CourseProgress progress = account.getCourse(getCourseIdNum());

            DrillQuery query = CourseManager.buildChallengeQueryFor(drillId);
            // The builder's own time filters are removed so that only the course-start bound
            // applies.
            query.removeTimeStampClauses();
            // courseStartDate is in milliseconds while time_stamp is compared in seconds, hence
            // the division by 1000.
            query.whereClauses.add("time_stamp > " + (progress.courseStartDate.getTime() / 1000));

            ArrayList results = Session.queryByFilter(query);

            for (Object iterator: results) {

                Session session = (Session) iterator;
                if (session.extras.optInt("challenge_number") == challenge) {
                    return session;
                }
            }

            return null;
        }

        /**
         * Runs the search and onResolved once per stage instance; resolved is set first, so a
         * session that was not found is not searched for again.
         */
        public Session resolveShot(int drillId, int challenge) {
            if (!resolved) {
                resolved = true;
                shot = findShot(drillId, challenge);

                onResolved(shot);
            }

            return shot;
        }

        /**
         * Hook for subclasses that derive their limits from the resolved session.
         */
        public void onResolved(Session shot) {}

        @Override
        public String describe(Context context, int number) {
            // Numbers 1 to 10 match stage positions in the list. Cases 8 and 9 resolve the earlier
            // session first, so the par time and split they show are already derived from it.
            switch (number) {
                case 1:
                    return context.getString(R.string.elite_rifleman_step_1, passingShots);
                case 2:
                    return context.getString(R.string.elite_rifleman_step_2, (int)averageScore, (int)multiplier);
                case 3:
                    return context.getString(R.string.elite_rifleman_step_3, passingShots, parTime);
                case 4:
                    return context.getString(R.string.elite_rifleman_step_4, passingShots, (int)passingScore, parTime, context.getString(R.string.SHOULDERING_THE_RIFLE).toLowerCase());
                case 5:
                    return context.getString(R.string.elite_rifleman_step_5, (int)averageScore, averageSplit, (int)multiplier);
                case 6:
                    return context.getString(R.string.elite_rifleman_step_6, (int)averageScore, (int)multiplier);
                case 7:
                    // The text for stage 7 comes from PositionStage.describe.
                    return "";
                case 8:
                    resolveShot(3, 3);
                    return context.getString(R.string.elite_rifleman_step_8, passingShots, parTime);
                case 9:
                    resolveShot(142, 5);
                    return context.getString(R.string.elite_rifleman_step_9, (int)averageScore, averageSplit, (int)multiplier);
                case 10:
                    return context.getString(R.string.elite_rifleman_step_10, passingScore, (int)averageScore);
                default:
                    return context.getString(R.string.perfect_your_precision);
            }
        }
    }

    public class TriggerStage extends ChallengeStage {

        TriggerStage() {
            addShotType(0x90);
            // Five passing shots out of five, with passing score 90 and par time 1.5.
            setPassingShotsAndShots(5, 5);
            setPassingScore(90);
            setParTime((float)1.5);
        }

        @Override
        public boolean passes(Session session) {
            boolean passes = super.passes(session);

            // Once the base checks pass, every shot must avoid problem type 3. For example, with 5
            // shots allowed and one flagged shot, count is 4 and a valid_trigger failure records 5
            // against 4.
            if (passes) {
                int count = 0;
                int expected = getShotsAllowed();

                ArrayList shots = session.getShots();

                for (Object iterator: shots) {

                    Shot shot = (Shot) iterator;

                    if (shot.problemType != 3) {
                        count++;
                    }
                }

                if (expected == count) {
                    return true;
                } else {
                    failures.add(new FailureReason(R.string.valid_trigger, String.valueOf(expected), String.valueOf(count)));
                    return false;
                }
            }

            return passes;
        }
    }

    public class PositionStage extends ChallengeStage {

        /**
         * Shots are judged by their order: the first 3 as standing, the next 3 as kneeling and the
         * remaining 4 as prone, each group with its own minimum score.
         */
        int standingCount = 3;

        int kneelingCount = 3;
        int proneCount = 4;

        float standingMinScore = 90;

        float kneelingMinScore = 93;
        float proneMinScore = 96;

        public PositionStage() {
            setShotsAllowed(10);
            addShotType(1);
        }

        @Override
        public String describe(Context context, int number) {
            // The base call can resolve an earlier session when number is 8 or 9, and its text is
            // discarded.
            super.describe(context, number);
            if (number != 7) {
                return context.getString(R.string.perfect_your_precision);
            }

            return context.getString(R.string.elite_rifleman_step_7,
                    standingCount,
                    (int)standingMinScore,
                    kneelingCount,
                    (int)kneelingMinScore,
                    proneCount,
                    (int)proneMinScore);
        }

        @Override
        public boolean passes(Session session) {

            boolean passes = super.passes(session);

            if (passes) {

                ArrayList shots = session.getShots();
                int standingEquivalent = 0;
                int kneelingEquivalent = 0;
                // This local counts the prone shots that qualify and shadows the required-count
                // field, which is read as this.proneCount.
                int proneCount = 0;

                int expected = this.getShotsAllowed();

                for (int index = 0; index < shots.size(); index++) {
                    Shot shot = (Shot) shots.get(index);
                    // Each score is rounded to two decimals before the threshold test.
                    float score = Utilities.roundToTwoDecimals(shot.score);

                    // Indexes 0 to 2 are standing and 3 to 5 are kneeling; index 6 and every later
                    // index are judged as prone.
                    if (index < this.standingCount) {
                        if (score >= this.standingMinScore) {
                            standingEquivalent++;
                        }
                    } else if (index < this.standingCount + this.kneelingCount) {
                        if (score >= this.kneelingMinScore) {
                            kneelingEquivalent++;
                        }
                    } else {
                        if (score >= proneMinScore) {
                            proneCount++;
                        }
                    }
                }

                // Passing needs the number of qualifying shots to equal the shots allowed (10).
                // For example, a fourth shot of 92.5 leaves kneeling at 2 of 3 and adds a
                // "Kneeling (93)" failure.
                if (expected == standingEquivalent + kneelingEquivalent + proneCount) {
                    return true;
                }

                if (standingEquivalent < this.standingCount) {
                    failures.add(new FailureReason("Standing" + " (" + (int)this.standingMinScore + ")", String.valueOf(this.standingCount), String.valueOf(standingEquivalent)));
                }

                if (kneelingEquivalent < this.kneelingCount) {
                    failures.add(new FailureReason("Kneeling" + " (" + (int)this.kneelingMinScore + ")", String.valueOf(this.kneelingCount), String.valueOf(kneelingEquivalent)));
                }

                if (proneCount < this.proneCount) {
                    failures.add(new FailureReason("Prone" + " (" + (int)this.proneMinScore  + ")", String.valueOf(this.proneCount), String.valueOf(proneCount)));
                }

                return false;
            }

            return passes;
        }
    }

    public class TimedScoreStage extends ChallengeStage {

        public TimedScoreStage() {
            // Requires an average score of 95 over 10 shots in drill 71, with multiplier 3.
            setAverageScoreAndShots(95, 10);
            setMultiplier(3);
            requiredId = 71;
        }

        @Override
        public float getPassRatio(ArrayList results) {

            // Walks the sessions in the given order and stops at the first one that is not drill
            // requiredId or does not pass. Reaching multiplier passes returns 1; otherwise the
            // partial ratio is returned, so two passes followed by a miss give 2 divided by 3.
            int count = 0;

            for (Object iterator: results) {

                Session session = (Session) iterator;

                if (session.drillId != requiredId || !this.passes(session)) {
                    break;
                }

                if (++count == this.multiplier) {
                    return 1;
                }
            }

            return count / this.multiplier;
        }
    }

    public class PrecisionDrillStage extends ThreeRoundStage {

        PrecisionDrillStage() {}

        @Override
        public void onResolved(Session drill) {
            float score;
            if (drill == null) {
                score = (float)0.28;
            } else {
                float sum = 0;
                float count = 0;

                ArrayList shots = drill.getShots();
                for (Object iterator: shots) {

                    Shot shot = (Shot) iterator;

                    if (shot.score >= this.passingScore) {
                        sum += shot.split;
                        count++;
                    }
                }

                // Prevents division by zero when no shot reached the passing score.
                count = (count == 0) ? 1 : count;
                score = (sum / count) * 0.9f;

                if (score > 0.28) {
                    score = (float)0.28;
                }

                if (score < 0.25) {
                    score = (float)0.25;
                }
            }

            setParTime(score);
        }

        @Override
        public float getPassRatio(ArrayList shots) {
            // Resolving first means the par time is derived before the base ratio is computed.
            resolveShot(3, 3);
            return super.getPassRatio(shots);
        }
    }

    public class ThreeRoundStage extends ChallengeStage {

        ThreeRoundStage() {
            addShotType(3);
            // Four passing shots out of ten at score 95, with a 0.3 par time; PrecisionDrillStage
            // inherits these settings and later replaces the par time.
            setPassingShotsAndShots(4, 10);
            setPassingScore(95);
            setParTime((float)0.3);
        }
    }

    public class FinalDrillStage extends BeepStage {

        FinalDrillStage() {}

        @Override
        public void onResolved(Session drill) {
            float score;
            if (drill == null) {
                score = (float)0.7;
            } else {
                float sum = 0;
                float count = 0;

                ArrayList shots = drill.getShots();
                for (Object iterator: shots) {
                    Shot shot = (Shot) iterator;

                    if (shot.score >= this.passingScore) {
                        sum += shot.split;
                        count++;
                    }
                }

                count = (count == 0) ? 1 : count;
                score = (sum / count) * 0.9f;

                if (score > 0.7) {
                    score = (float)0.7;
                }

                if (score < 0.6) {
                    score = (float)0.6;
                }
            }

            setAverageSplit(score);
        }

        @Override
        public float getPassRatio(ArrayList shots) {
            // Resolves before scoring so that the split limit is derived first.
            resolveShot(142, 5);
            return super.getPassRatio(shots);
        }
    }

    public class BeepStage extends ChallengeStage {

        BeepStage() {
            // Five beep-started shots in drill 142 with an average score of 95, an average split
            // of 0.75 and multiplier 3.
            addShotType(142);

            setReadyText("Beep");
            setShotsAllowed(5);
            setZentaTixRequired(5);

            setAverageScore(95);
            setAverageSplit((float)0.75);

            setMultiplier(3);
        }
    }

    /**
     * Shared course instance; getInstance creates it on first use, which builds every stage
     * object, and with it each resolve cache, once.
     */
    private static EliteRiflemanCourse instance;

    public static EliteRiflemanCourse getInstance() {
        if (instance == null) {
            instance = new EliteRiflemanCourse();
        }
        return instance;
    }

    /**
     * The add order sets each stage's challenge number: index 0 holds a default ChallengeStage,
     * and indexes 1 to 10 hold the course steps described above.
     */
    public EliteRiflemanCourse() {
        stages.add(new ChallengeStage());
        stages.add(createPrecisionStage());
        stages.add(createStandingStage());
        stages.add(new ThreeRoundStage());
        stages.add(new TriggerStage());
        stages.add(new BeepStage());
        stages.add(new TimedScoreStage());
        stages.add(new PositionStage());
        stages.add(new PrecisionDrillStage());
        stages.add(new FinalDrillStage());
        stages.add(createFinalStage());
    }

    public Challenge createPrecisionStage() {
        return new ChallengeStage().addShotType(1).setPassingScore(95).setPassingShotsAndShots(10, 10);
    }

    public Challenge createFinalStage() {
        // The last stage needs one shot of 99.1 or better and an average score of 95.
        return new ChallengeStage().addShotType(0).setPassingScore(99.1f).setPassingShots(1).setAverageScore(95);
    }

    public Challenge createStandingStage() {
        return new ChallengeStage().addShotType(70).setMultiplier(3).setAverageScoreAndShots(93, 10);
    }

    @Override
    public int getTitleRes() {
        return R.string.elite_rifleman_complete;
    }

    @Override
    public String getTag() {
        return "ER";
    }

    @Override
    public int getCourseIdNum() {
        return 14;
    }

    @Override
    public String getName() {
        return "Elite Rifleman";
    }

    @Override
    public String getDescription() {
        return "Start Elite Rifleman Course";
    }

    @Override
    public int getHintRes() {
        return R.string.perfect_your_precision;
    }

    @Override
    public int getCourseId() {
        // Course compares this gun type with the session's gun type and the one selected in
        // settings.
        return 1;
    }

    @Override
    public String[] getRequirements() {
        // There is no requirement when CourseManager.pendingFlag is set or the account has started
        // course 10; otherwise it returns the title and body of the advanced-rifleman requirement.
        if (CourseManager.pendingFlag) {
            return null;
        }

        Account account = Account.getCurrent();

        if (account.isCourseStarted(10)) {
            return null;
        }

        String first = Utilities.getStringSafe(R.string.advanced_rifleman_required);
        String second = Utilities.getStringSafe(R.string.advanced_rifleman_required_body);

        return new String[]{first, second};
    }

    @Override
    public String getPatchMessage() {
        return "Woot woot. You've earned the Elite Rifleman patch! " +
                "Hang it from your rear view mirror or sew it to the headrest. " +
                "Either way, flaunt it proudly. Submit your location here, and we'll get it dispatched.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.elite_rifleman_patch;
    }
}
