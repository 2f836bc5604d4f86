/*
 * Defines the Gecko 45 course as one shared instance whose constructor fills its stage list with
 * eleven challenges. The first stage is a plain Gecko45Challenge, and the any-session check
 * appears both second and last. The metadata methods return fixed ids, resources and text, and
 * getRequirements decides whether the course may be started. Each stage class extends
 * Gecko45Challenge, which maps a stage index to its description. Most override getPassRatio to
 * turn a list of sessions into a completion ratio and getShotFilter to cap their query at one row.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.MantisDevice;
import java.util.ArrayList;
import app.util.DebugLog;
import app.util.Utilities;

public class Gecko45Course extends Course
{

    /**
     * The inner stage classes are non-static, so they can only be created here, where the course
     * instance supplies their enclosing object.
     */
    Gecko45Course()
    {
        stages.add(new Gecko45Challenge());
        stages.add(new Gecko45AnySessionChallenge());
        stages.add(new Gecko45TimeBandChallenge());
        stages.add(new Gecko45InvalidStreakChallenge());
        stages.add(new Gecko45RunLimitChallenge());
        stages.add(new Gecko45CoursePrereqChallenge());
        stages.add(new Gecko45ScoreSumChallenge());
        stages.add(new Gecko45TenScoreStreakChallenge());
        stages.add(new Gecko45HitRateChallenge());
        stages.add(new Gecko45CourseSetChallenge());
        stages.add(new Gecko45AnySessionChallenge());
    }

    private static Gecko45Course instance = null;

    /**
     * Lazily creates the single course on first use; every later call returns that same object
     * with its stage list.
     */
    public static Gecko45Course getInstance()
    {
        if (instance == null)
            instance = new Gecko45Course();
        return instance;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.gecko_45_complete;
    }

    @Override
    public String getTag() { return "G45"; }

    @Override
    public int getCourseIdNum()
    {
        return 8;
    }

    @Override
    public String getName()
    {
        return Utilities.getStringSafe(R.string.gecko_45_title);
    }

    @Override
    public String getDescription()
    {
        return Utilities.getStringSafe(R.string.start_gecko_45);
    }

    @Override
    public int getHintRes()
    { return R.string.gecko_45_subtitle; }

    /**
     * A null result means nothing blocks the course. In early April, or once course 8 (this
     * course's own id) is started, it is always open. Otherwise both courses 13 and 3 must be
     * started, or a title and message pair is returned for display.
     */
    @Override
    public String[] getRequirements()
    {
        if (Utilities.isEarlyApril())
            return null;

        Account acct = Account.getCurrent();
        if (acct.isCourseStarted(8))
            return null;

        if (!(acct.isCourseStarted(13) && acct.isCourseStarted(3)))
            return new String []{ "You Are Not Prepared", "Qualify in the other courses first." };
        return null;
    }

    @Override
    public String getPatchMessage() {
        return "Congratulations! You can now call yourself the \"Mall Ninja.\" We never thought you would make it this far.\n" +
                "Put your address in and we'll send you a little something something that you can wear proudly while patrolling not the Mall of America.";
    }

    @Override
    public int getPatchDrawable() {
        return R.drawable.gecko45_patch;
    }

    /**
     * Static, unlike its subclasses, so it can also be used as the first stage on its own.
     */
    public static class Gecko45Challenge extends Challenge
    {
        @Override
        public String describe(Context context, int index)
        {
            switch (index)
            {
                case 0: return Utilities.getStringSafe(R.string.gecko_45_subtitle);
                case 1: return Utilities.getStringSafe(R.string.gecko_45_challenge_1);
                case 2: return Utilities.getStringSafe(R.string.gecko_45_challenge_2);
                case 3: return Utilities.getStringSafe(R.string.gecko_45_challenge_3);
                case 4: return Utilities.getStringSafe(R.string.gecko_45_challenge_4);
                case 5: return Utilities.getStringSafe(R.string.gecko_45_challenge_5);
                case 6: return Utilities.getStringSafe(R.string.gecko_45_challenge_6);
                case 7: return Utilities.getStringSafe(R.string.gecko_45_challenge_7);
                case 8: return Utilities.getStringSafe(R.string.gecko_45_challenge_8);
                case 9: return Utilities.getStringSafe(R.string.gecko_45_challenge_9);
                case 10: return Utilities.getStringSafe(R.string.gecko_45_challenge_10);
            }

            // Any index outside 0 to 10 yields an empty description rather than an error.
            return "";
        }
    }

    public class Gecko45AnySessionChallenge extends Gecko45Challenge
    {
        Gecko45AnySessionChallenge()
        {
            addShotType(0);
        }

        /**
         * Passes as soon as any session has exactly one shot; sessions with more or fewer shots
         * never count.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            for (Session session: sessions)
            {
                int count = session.getShotCount();
                if (count == 1)
                    return 1.0f;
            }

            return 0;
        }

        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }
	
    public class Gecko45TimeBandChallenge extends Gecko45Challenge
    {
        Gecko45TimeBandChallenge()
        {
        	addShotType(1);
            setShotsAllowed(10);
            setMultiplier(2);
        }

        /**
         * Counts sessions whose average score lies between 20 and 30 inclusive, then divides by
         * the multiplier of 2. One such session gives 0.5, and three give 1.5, since the ratio is
         * not capped.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            int passedSessions = 0;
            for (Session session : sessions)
            {
                float avg = session.averageScore;
                if ((avg >= 20) && (avg <= 30))
                    passedSessions++;
            }
            return (float)passedSessions / multiplier;
        }
    }

    public class Gecko45InvalidStreakChallenge extends Gecko45Challenge
    {
        Gecko45InvalidStreakChallenge()
        {
            addShotType(36);
            addShotType(37);
            addShotType(38);
        }

        /**
         * Finds the longest run of shots flagged INVALID in their extras. The run counter is not
         * reset between sessions, so a run can span sessions, and the break at five only leaves
         * the current session's shot loop. Three in a row gives 0.6.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            int maxInvalid = 0;
            int currentInvalid = 0;
            for (Session session : sessions)
            {
                ArrayList<Shot> shots = session.getShots();
                for (Shot shot : shots)
                {
                    boolean valid = !shot.extras.optBoolean("INVALID");
                    if (valid)
                    {
                        currentInvalid = 0;
                        continue;
                    }

                    currentInvalid++;
                    maxInvalid = Math.max(maxInvalid, currentInvalid);
                    if (maxInvalid == 5)
                        break;
                }
            }

            return (float)maxInvalid / 5;
        }

        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }

     /**
      * Adds no pass rule of its own, so the inherited getPassRatio judges it with 5 shots and a
      * multiplier of 1.
      */
     public class Gecko45RunLimitChallenge extends Gecko45Challenge
    {
        Gecko45RunLimitChallenge()
        {
        	addShotType(2);
            setShotsAllowed(5);
            setMultiplier(1);
        }

        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }

    public class Gecko45CoursePrereqChallenge extends Gecko45Challenge
    {

        Gecko45CoursePrereqChallenge()
        {
        	addShotType(1);
            setMultiplier(1);
            setAverageScoreAndShots(90,10);
        }

        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            // Only counts for mount locations 2 and 3 or desktop-class devices
            int mount = AppSettings.getInstance().mountLocation;
            if ((mount != 2) && (mount != 3) && (!MantisDevice.getCurrent().isDesktopClass()))
                return 0;

            // Past the device check, the inherited ratio applies the 90 average and 10 shots set
            // in the constructor.
            return super.getPassRatio(sessions);
        }

        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }

    public class Gecko45ScoreSumChallenge extends Gecko45Challenge
    {
        Gecko45ScoreSumChallenge()
        {
        	addShotType(2);
        }

        /**
         * The sum carries across sessions and is checked only after each whole session. Split
         * totals of 120 then 200 pass on the second session, at 320.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            int sum = 0;
            for (Session session : sessions)
            {
                ArrayList<Shot> shots = session.getShots();
                for (Shot shot : shots)
                {
                    sum += shot.split;
                }

                if (sum >= 300)
                    return 1;
            }

            return 0;
        }


        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }

    public class Gecko45TenScoreStreakChallenge extends Gecko45Challenge
    {
        Gecko45TenScoreStreakChallenge()
        {
        	addShotType(1);
            setShotsAllowed(10);
            setMultiplier(10);
        }

        /**
         * Counts leading sessions of exactly 10 shots whose average is strictly below the one
         * before. It stops at the first session that breaks either rule, or at 10. Averages 95,
         * 90, 92 give 2, so 0.2.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            int passedSessions = 0;
            Float previousAvg = null;
            for (Session session : sessions)
            {
                if (session.getShotCount() != 10)
                    break;

                float avg = session.averageScore;
                if ((previousAvg == null) || (avg < previousAvg))
                {
                    previousAvg = avg;
                    passedSessions++;
                    if (passedSessions == multiplier)
                        break;
                }
                else
                    break;
            }
            return (float)passedSessions / multiplier;
        }
    }

    public class Gecko45HitRateChallenge extends Gecko45Challenge
    {
        Gecko45HitRateChallenge()
        {
        	addShotType(0);
            setAverageScoreAndShots(80, 50);
        }

        /**
         * All-or-nothing: an empty list fails. Every session must meet the inherited averageScore
         * and shotsAllowed thresholds, 80 and 50 here, and contain no shot with problem type 3.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            if (sessions.isEmpty())
                return 0;

            for (Session session : sessions)
            {
                if (session.averageScore < averageScore)
                    return 0;
                if (session.getShotCount() < shotsAllowed)
                    return 0;

                ArrayList<Shot> shots = session.getShots();
                for (Shot shot : shots)
                {
                    if (shot.problemType == 3)
                        return 0;
                }
            }

            return 1;
        }

        @Override
        public DrillQuery getShotFilter()
        {
            DrillQuery result = super.getShotFilter();
            result.limit = "1";
            return result;
        }
    }

    public class Gecko45CourseSetChallenge extends Gecko45Challenge
    {
        /**
         * Merges the filtered drills with every filtered group's shots and takes entries 0, 1, 2,
         * 4, 7 and 12. The merged list must therefore hold at least 13 entries.
         */
        private ArrayList<Drill> buildCourseList()
        {
            ArrayList<Drill> drills = FilteredDrillList.getFilteredDrills();
            for (ShotSeries group : (ArrayList<ShotSeries>) FilteredDrillList.getFilteredGroups())
                drills.addAll(group.getShots());

            ArrayList<Drill> courseDrills = new ArrayList<>();
            courseDrills.add(drills.get(0));
            courseDrills.add(drills.get(1));
            courseDrills.add(drills.get(2));
            courseDrills.add(drills.get(4));
            courseDrills.add(drills.get(7));
            courseDrills.add(drills.get(12));
            return courseDrills;
        }

        protected ArrayList<Session> getCourseSessions(int drillId)
        {
            DrillQuery query = CourseManager.buildChallengeQueryFor(drillId);
            ArrayList<Session> sessions = Session.queryByFilter(query);
            return sessions;
        }

        /**
         * Ignores the sessions passed in and runs its own query per listed drill. Each drill with
         * at least one matching session counts, so 4 of the 6 gives about 0.67.
         */
        @Override
        public float getPassRatio(ArrayList<Session> sessions)
        {
            int coursesCompleted = 0;
            for (Drill drill : buildCourseList())
            {
                DebugLog.logInfo("Course", "fibonacci check: " + drill.title);
                ArrayList<Session> drillSessions = getCourseSessions(drill.drillId);
                if (drillSessions.size() > 0)
                    coursesCompleted++;
            }
            return coursesCompleted / 6.0f;
        }

        /**
         * Accepts every drill id, since progress comes from the course drills' own queries rather
         * than from the session being scored.
         */
        @Override
        public boolean matches(int drillId)
        {
            return true;
        }
    }
}
