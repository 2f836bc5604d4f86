/*
 * Turns a shot's score and direction into a sector number, an angle and a named shooting flaw, and
 * holds each flaw's display resources. getSector picks a sector from 1 to 13, and sectorAngle
 * gives the same angle for a direction that sectorToAngle gives for the resulting sector.
 * getFlawName then maps sector, course and handedness to a flaw name, and getFlaw returns the
 * ScoreLabel for that name from a static cache filled on first use. Because every lookup goes
 * through that cache, callers share one instance per name, and findNextFlaw links some flaws to a
 * follow-up flaw.
 */
package app.training;

import android.content.Context;
import android.net.Uri;

import com.velrazo.croberts.mantis.R;

import java.util.Hashtable;

public class ScoreLabel {

    /**
     * Raw Hashtable from flaw name to its single ScoreLabel. getFlaw fills all 23 entries the
     * first time it finds the table empty, and nothing here removes them.
     */
    private static Hashtable flawCache = new Hashtable();

    private String name;
    private String videoName = null;
    private int drawableRes;
    /**
     * True unless the constructor clears it; it also stays true for names the constructor does not
     * recognise.
     */
    private boolean counted = true;
    /**
     * Set only for ANTICIPATING RECOIL, NO FOLLOW THROUGH and PUSHING FORWARD.
     */
    private boolean advanced = false;

    /**
     * Source and target lengths whose ratio scaleValue applies to a value.
     */
    private int sourceLength;
    /**
     * Both lengths stay 0 for flaws without a video.
     */
    private int targetLength;
    private int titleRes;
    private int descriptionRes;

    /**
     * Multiplies in int before the cast, then divides as double and truncates. With 1234 and 474,
     * a value of 617 becomes 617 * 474 / 1234 = 237; with 960 and 1080, 480 becomes 540. When both
     * lengths are 0 the division is 0.0 / 0, a NaN that casts to 0, so no exception is thrown. A
     * large resVal times targetLength can overflow int before the division.
     */
    public int scaleValue(int resVal){
        return (int) ((double) (resVal * targetLength) / sourceLength);

    }

    /**
     * Uses the sector to calculate an angle in degrees starting from due north and increasing
     * clockwise.
     *
     * @param sector The sector number as returned by getSector.
     * @return The angle in degrees starting at north.
     */
    public static float sectorToAngle(int sector) {
        // Sector 1 and any unknown sector fall through to 0, the same angle as sector 2. For
        // sectors 2 to 13, the result equals what sectorAngle returns for any direction that
        // getSector maps to that sector, so either path gives the same angle.
        if (sector == 4) {
            return 90;
        } else if (sector == 6) {
            return 45;
        } else if (sector == 2) {
            return 0;
        } else if (sector == 10) {
            return -45;
        } else if (sector == 5) {
            return -90;
        } else if (sector == 12) {
            return -123.75f;
        } else if (sector == 13) {
            return -146.25f;
        } else if (sector == 11) {
            return -135;
        } else if (sector == 3) {
            return 180;
        } else if (sector == 9) {
            return 146.25f;
        } else if (sector == 8) {
            return 123.75f;
        } else if (sector == 7) {
            return 135;
        } else {
            return 0;
        }
    }

    /**
     * Determines the angle for a shot direction.
     *
     * @param distance    The direction of the shot in degrees.
     * @param course      The course this is being shot for.
     * @param rightHanded True if it is being fired by a right handed person.
     * @return The angle in degrees starting at north, as sectorToAngle gives it.
     */
    public static float sectorAngle(float distance, int course, boolean rightHanded) {
        // Splits the circle into 45-degree bands centred on multiples of 45, so 100 falls between
        // 67.5 and 112.5 and gives 0. For course 0, the band from 202.5 to 247.5 splits at 225 for
        // right-handed shooters, and the band from 292.5 to 337.5 splits at 315 for left-handed
        // ones. So 230 gives -146.25 right-handed but -135 left-handed. Directions of 337.5 and
        // above wrap to 90, like those under 22.5, and negative directions land in the first band.
        if (distance < 22.5) {
            return 90;
        } else if (distance < 67.5) {
            return 45;
        } else if (distance < 112.5) {
            return 0;
        } else if (distance < 157.5) {
            return -45;
        } else if (distance < 202.5) {
            return -90;
        } else if (distance < 225f && rightHanded && course == 0) {
            return -123.75f;
        } else if (distance < 247.5 && rightHanded && course == 0) {
            return -146.25f;
        } else if (distance < 247.5) {
            return -135;
        } else if (distance < 292.5) {
            return 180;
        } else if (distance < 315f && !rightHanded && course == 0) {
            return 146.25f;
        } else if (distance < 337.5 && !rightHanded && course == 0) {
            return 123.75f;
        } else if (distance < 337.5) {
            return 135;
        } else {
            return 90;
        }
    }

    /**
     * Determines the sector enumeration for this shot.
     *
     * @param score       The score of the shot.
     * @param distance    The direction of the shot in degrees.
     * @param course      The course this is being shot for.
     * @param rightHanded True if it is being fired by a right handed person.
     * @return The sector number for this shot: 1 for a centered shot, otherwise 2 to 13 by
     * direction.
     */
    public static int getSector(float score, float distance, int course, boolean rightHanded) {
        // The score test comes first, so any shot scoring 95 or more is sector 1 whatever its
        // direction. Otherwise the bands match sectorAngle exactly: score 80 at direction 100
        // gives 2, and at 230 gives 13 for a right-handed course-0 shooter and 11 otherwise.
        // Sectors 8, 9, 12 and 13 arise only for course 0.
        if (score >= 95) {
            return 1;
        } else if (distance < 22.5) {
            return 4;
        } else if (distance < 67.5) {
            return 6;
        } else if (distance < 112.5) {
            return 2;
        } else if (distance < 157.5) {
            return 10;
        } else if (distance < 202.5) {
            return 5;
        } else if (distance < 225f && rightHanded && course == 0) {
            return 12;
        } else if (distance < 247.5 && rightHanded && course == 0) {
            return 13;
        } else if (distance < 247.5) {
            return 11;
        } else if (distance < 292.5) {
            return 3;
        } else if (distance < 315f && !rightHanded && course == 0) {
            return 9;
        } else if (distance < 337.5 && !rightHanded && course == 0) {
            return 8;
        } else if (distance < 337.5) {
            return 7;
        } else {
            return 4;
        }
    }

    /**
     * Names with no cache entry, such as those for sectors outside 1 to 13, give null from
     * getFlaw.
     */
    public static ScoreLabel getFlawForShot(int sector, int course, boolean rightHanded) {
        String name = getFlawName(sector, course, rightHanded);

        return getFlaw(name);
    }

    /**
     * Sectors 7 to 9 share the low-right text and 11 to 13 the low-left text, dropping the finer
     * course-0 split. Any other sector returns an empty string.
     */
    public static String getSectorLabel(Context context, int sector) {

        String flaw = "";

        switch (sector) {
            case 1:
                flaw = context.getString(R.string.great);
                break;
            case 2:
                flaw = context.getString(R.string.high);
                break;
            case 3:
                flaw = context.getString(R.string.low);
                break;
            case 4:
                flaw = context.getString(R.string.right);
                break;
            case 5:
                flaw = context.getString(R.string.left);
                break;
            case 6:
                flaw = context.getString(R.string.high_right);
                break;
            case 7:
            case 8:
            case 9:
                flaw = context.getString(R.string.low_right);
                break;
            case 10:
                flaw = context.getString(R.string.high_left);
                break;
            case 11:
            case 12:
            case 13:
                flaw = context.getString(R.string.low_left);
                break;
        }

        return flaw;

    }

    /**
     * Determines the name of the flaw the person should focus on next.
     *
     * @param flaw        The flaw name.  @See getFlawName for details.
     * @return The ScoreLabel for the next flaw or null if there is no next flaw.
     */
    public static ScoreLabel findNextFlaw(String flaw) {
        // Only five flaws have a follow-up; every other name gives null, and a null name throws
        // NullPointerException at isEmpty. PUSHING FORWARD leads to BREAKING WRIST DOWN, which
        // leads to DROOPING HEAD, which ends the chain. THUMBING, ANTICIPATING RECOIL, NO FOLLOW
        // THROUGH, BREAKING WRIST DOWN and DROOPING HEAD are never returned by getFlawName, so
        // they are reached only through this method.
        ScoreLabel value = null;
        if (flaw.isEmpty()) {
            value = null;

        } else if (flaw.equals("TOO MUCH TRIGGER FINGER")) {
            value = getFlaw("THUMBING");
        } else if (flaw.equals("HEELING")) {
            value = getFlaw("ANTICIPATING RECOIL");
        } else if (flaw.equals("PUSHING")) {
            value = getFlaw("NO FOLLOW THROUGH");
        } else if (flaw.equals("PUSHING FORWARD")) {
            value = getFlaw("BREAKING WRIST DOWN");
        } else if (flaw.equals("BREAKING WRIST DOWN")) {
            value = getFlaw("DROOPING HEAD");
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Finds the name of the flaw given the sector the shot was in.
     *
     * @param sector      The sector of the shot.
     * @param course      The course being shot for.
     * @param rightHanded True if it is being fired by a right handed person.
     * @return The name of the flaw or an empty string if no flaw exists.
     */
    public static String getFlawName(int sector, int course, boolean rightHanded) {

        // Course 0 and every other course use separate sets of names, and in both, handedness
        // swaps the names of the mirrored left and right sectors. For course 0, sector 6 is
        // HEELING right-handed and PUSHING left-handed, while sector 10 swaps them. Course 0 tells
        // sectors 7, 8 and 9 apart and pairs them with 11, 12 and 13, whereas other courses treat
        // 7 to 9 as one group and 11 to 13 as another.
        String result = "";

        if (sector == 1) {
            result = "GREAT SHOT";
        } else if (course == 0) {

            if (sector == 2) {
                result = "BREAKING WRIST UP";
            } else if (sector == 6) {
                if (rightHanded) {
                    result = "HEELING";
                } else {
                    result = "PUSHING";
                }
            } else if (sector == 10) {
                if (rightHanded) {
                    result = "PUSHING";
                } else {
                    result = "HEELING";
                }
            } else if (sector == 3) {
                result = "PUSHING FORWARD";
            } else if (
                    sector == 7 ||
                            sector == 11) {
                result = "TIGHTENING GRIP";
            } else if (sector == 8 ||
                    sector == 12) {
                result = "TIGHTENING FINGERS";
            } else if (sector == 9 ||
                    sector == 13) {
                result = "SLAPPING TRIGGER";
            } else if (sector == 5) {
                if (rightHanded) {
                    result = "TOO LITTLE TRIGGER FINGER";
                } else {
                    result = "TOO MUCH TRIGGER FINGER";
                }
            } else if (sector == 4) {
                if (rightHanded) {
                    result = "TOO MUCH TRIGGER FINGER";
                } else {
                    result = "TOO LITTLE TRIGGER FINGER";
                }
            }
        } else {

            if (sector == 2) {
                result = "POOR FOLLOW THROUGH";
            } else if (sector == 6) {
                if (rightHanded) {
                    result = "SUPPORT HAND PUSHING";
                } else {
                    result = "PUSHING WITH FIRING HAND";
                }
            } else if (sector == 4) {
                if (rightHanded) {
                    result = "JERKING THE TRIGGER";
                } else {
                    result = "NOT ENOUGH TRIGGER FINGER";
                }
            } else if (sector == 7 ||
                    sector == 8 ||
                    sector == 9) {
                if (rightHanded) {
                    result = "PULLING WITH THE FIRING HAND";
                } else {
                    result = "SUPPORT HAND PULLING";
                }
            } else if (sector == 3) {
                result = "SHOULDERING THE RIFLE";
            } else if (
                    sector == 11 ||
                            sector == 12 ||
                            sector == 13) {
                if (rightHanded) {
                    result = "SUPPORT HAND PULLING";
                } else {
                    result = "PULLING WITH THE FIRING HAND";
                }
            } else if (sector == 5) {
                if (rightHanded) {
                    result = "NOT ENOUGH TRIGGER FINGER";
                } else {
                    result = "JERKING THE TRIGGER";
                }
            } else if (sector == 10) {
                if (rightHanded) {
                    result = "PUSHING WITH FIRING HAND";
                } else {
                    result = "SUPPORT HAND PUSHING";
                }
            }
        }


        return result;
    }

    /**
     * Tests for emptiness rather than a flag, so the table is filled on the first call from any
     * entry point, including findNextFlaw. Each key is the same string passed to the constructor,
     * so getName on a returned label equals the lookup key. Unknown names return null, and a null
     * name throws NullPointerException from Hashtable.get.
     */
    public static ScoreLabel getFlaw(String name) {

        if (flawCache.isEmpty()) {
            flawCache.put("GREAT SHOT", new ScoreLabel("GREAT SHOT"));
            flawCache.put("TOO MUCH TRIGGER FINGER", new ScoreLabel("TOO MUCH TRIGGER FINGER"));
            flawCache.put("HEELING", new ScoreLabel("HEELING"));
            flawCache.put("BREAKING WRIST UP", new ScoreLabel("BREAKING WRIST UP"));
            flawCache.put("PUSHING", new ScoreLabel("PUSHING"));
            flawCache.put("TOO LITTLE TRIGGER FINGER", new ScoreLabel("TOO LITTLE TRIGGER FINGER"));
            flawCache.put("TIGHTENING FINGERS", new ScoreLabel("TIGHTENING FINGERS"));
            flawCache.put("SLAPPING TRIGGER", new ScoreLabel("SLAPPING TRIGGER"));
            flawCache.put("BREAKING WRIST DOWN", new ScoreLabel("BREAKING WRIST DOWN"));
            flawCache.put("TIGHTENING GRIP", new ScoreLabel("TIGHTENING GRIP"));
            flawCache.put("THUMBING", new ScoreLabel("THUMBING"));
            flawCache.put("ANTICIPATING RECOIL", new ScoreLabel("ANTICIPATING RECOIL"));
            flawCache.put("NO FOLLOW THROUGH", new ScoreLabel("NO FOLLOW THROUGH"));
            flawCache.put("PUSHING FORWARD", new ScoreLabel("PUSHING FORWARD"));
            flawCache.put("DROOPING HEAD", new ScoreLabel("DROOPING HEAD"));
            flawCache.put("POOR FOLLOW THROUGH", new ScoreLabel("POOR FOLLOW THROUGH"));
            flawCache.put("SUPPORT HAND PUSHING", new ScoreLabel("SUPPORT HAND PUSHING"));
            flawCache.put("JERKING THE TRIGGER", new ScoreLabel("JERKING THE TRIGGER"));
            flawCache.put("PULLING WITH THE FIRING HAND",
                    new ScoreLabel("PULLING WITH THE FIRING HAND"));
            flawCache.put("SHOULDERING THE RIFLE", new ScoreLabel("SHOULDERING THE RIFLE"));
            flawCache.put("SUPPORT HAND PULLING", new ScoreLabel("SUPPORT HAND PULLING"));
            flawCache.put("NOT ENOUGH TRIGGER FINGER",
                    new ScoreLabel("NOT ENOUGH TRIGGER FINGER"));
            flawCache.put("PUSHING WITH FIRING HAND", new ScoreLabel("PUSHING WITH FIRING HAND"));
        }

        return (ScoreLabel) flawCache.get(name);

    }


    /**
     * Private, so labels exist only as the cached ones from getFlaw. An unmatched name keeps all
     * resource ids at 0, no video and counted true. GREAT SHOT uses one string for both title and
     * description and sets no drawable, so getDrawableRes gives 0.
     */
    private ScoreLabel(String name) {

        if (name.equals("GREAT SHOT")) {
            titleRes = R.string.GREAT_SHOT;
            descriptionRes = R.string.GREAT_SHOT;

        } else if (name.equals("TOO MUCH TRIGGER FINGER")) {

            drawableRes = R.drawable.too_much_finger;

            titleRes = R.string.TOO_MUCH_TRIGGER_STRING;
            descriptionRes = R.string.DESCRIPTION_TOO_MUCH_TRIGGER_FINGER;

        } else if (name.equals("HEELING")) {

            videoName = "heeling_video";


            // Video flaws carry the length pair that scaleValue uses: 1234 to 474 for these five
            // video flaws, and 960 to 1080 for the three advanced ones.
            sourceLength = 1234;
            targetLength = 474;

            titleRes = R.string.HEELING_STRING;
            descriptionRes = R.string.DESCRIPTION_HEELING;

        } else if (name.equals("BREAKING WRIST UP")) {

            videoName = "breaking_wrist_up_video";

            sourceLength = 1234;
            targetLength = 474;
            titleRes = R.string.BREAKING_WRIST_UP_STRING;
            descriptionRes = R.string.DESCRIPTION_BREAKING_WRIST_UP;


        } else if (name.equals("PUSHING")) {
            drawableRes = R.drawable.pushing;
            titleRes = R.string.PUSHING_STRING;
            descriptionRes = R.string.DESCRIPTION_PUSHING;
            // PUSHING, TIGHTENING FINGERS, THUMBING and every name that getFlawName returns only
            // for courses other than 0 are marked not counted.
            counted = false;

        } else if (name.equals("TOO LITTLE TRIGGER FINGER")) {
            drawableRes = R.drawable.too_little_finger;
            titleRes = R.string.TOO_LITTLE_TRIGGER_STRING;
            descriptionRes = R.string.DESCRIPTION_TOO_LITTLE_TRIGGER_FINGER;

        } else if (name.equals("TIGHTENING FINGERS")) {
            drawableRes = R.drawable.tightening_fingers;
            titleRes = R.string.TIGHTENING_FINGERS_STRING;
            descriptionRes = R.string.DESCRIPTION_TIGHTENING_FINGERS;
            counted = false;

        } else if (name.equals("SLAPPING TRIGGER")) {
            videoName = "slapping_trigger_video";
            sourceLength = 1234;
            targetLength = 474;
            titleRes = R.string.SLAPPING_TRIGGER_STRING;
            descriptionRes = R.string.DESCRIPTION_SLAPPING_TRIGGER;

        } else if (name.equals("BREAKING WRIST DOWN")) {

            videoName = "breaking_wrist_down_video";

            sourceLength = 1234;
            targetLength = 474;
            titleRes = R.string.BREAKING_WRIST_DOWN_STRING;
            descriptionRes = R.string.DESCRIPTION_BREAKING_WRIST_DOWN;

        } else if (name.equals("TIGHTENING GRIP")) {
            videoName = "tightening_grip_video";

            sourceLength = 1234;
            targetLength = 474;
            titleRes = R.string.TIGHTENING_GRIP_STRING;
            descriptionRes = R.string.DESCRIPTION_TIGHTENING_GRIP;

        } else if (name.equals("THUMBING")) {
            drawableRes = R.drawable.thumbing;
            titleRes = R.string.THUMBING_STRING;
            descriptionRes = R.string.DESCRIPTION_THUMBING;
            counted = false;

        } else if (name.equals("ANTICIPATING RECOIL")) {
            videoName = "anticipating_recoil_video";

            sourceLength = 960;
            targetLength = 1080;
            advanced = true;
            titleRes = R.string.ANTICIPATING_RECOIL_STRING;
            descriptionRes = R.string.DESCRIPTION_ANTICIPATING_RECOIL;

        } else if (name.equals("NO FOLLOW THROUGH")) {
            advanced = true;
            videoName = "no_follow_through_video";

            sourceLength = 960;
            targetLength = 1080;
            titleRes = R.string.NO_FOLLOW_THROUGH_STRING;
            descriptionRes = R.string.DESCRIPTION_NO_FOLLOW_THROUGH;

        } else if (name.equals("PUSHING FORWARD")) {
            advanced = true;
            videoName = "pushing_forward_video";

            sourceLength = 960;
            targetLength = 1080;
            titleRes = R.string.PUSHING_FORWARD_STRING;
            descriptionRes = R.string.DESCRIPTION_PUSHING_FORWARD;

        } else if (name.equals("DROOPING HEAD")) {
            drawableRes = R.drawable.drooping_head;
            titleRes = R.string.DROOPING_HEAD_STRING;
            descriptionRes = R.string.DESCRIPTION_DROOPING_HEAD;

        } else if (name.equals("POOR FOLLOW THROUGH")) {
            drawableRes = R.drawable.head_pressure;
            counted = false;
            titleRes = R.string.POOR_FOLLOW_THROUGH;
            descriptionRes = R.string.DESCRIPTION_POOR_FOLLOW_THROUGH;

        } else if (name.equals("SUPPORT HAND PUSHING")) {
            drawableRes = R.drawable.support_hand;
            counted = false;
            titleRes = R.string.SUPPORT_HAND_PUSHING;
            descriptionRes = R.string.DESCRIPTION_SUPPORT_HAND_PUSHING;

        } else if (name.equals("JERKING THE TRIGGER")) {
            drawableRes = R.drawable.trigger;
            counted = false;
            titleRes = R.string.JERKING_THE_TRIGGER;
            descriptionRes = R.string.DESCRIPTION_JERKING_THE_TRIGGER;

        } else if (name.equals("PULLING WITH THE FIRING HAND")) {
            drawableRes = R.drawable.firing_hand;
            counted = false;
            titleRes = R.string.PULLING_FIRING_HAND;
            descriptionRes = R.string.DESCRIPTION_PULLING_FIRING_HAND;

        } else if (name.equals("SHOULDERING THE RIFLE")) {
            drawableRes = R.drawable.shoulder;
            counted = false;
            titleRes = R.string.SHOULDERING_THE_RIFLE;
            descriptionRes = R.string.DESCRIPTION_SHOULDERING_THE_RIFLE;

        } else if (name.equals("SUPPORT HAND PULLING")) {
            drawableRes = R.drawable.support_hand;
            counted = false;
            titleRes = R.string.SUPPORT_HAND_PULLING;
            descriptionRes = R.string.DESCRIPTION_SUPPORT_HAND_PULLING;

        } else if (name.equals("NOT ENOUGH TRIGGER FINGER")) {
            drawableRes = R.drawable.trigger;
            counted = false;
            titleRes = R.string.NOT_ENOUGH_TRIGGER_FINGER;
            descriptionRes = R.string.DESCRIPTION_NOT_ENOUGH_TRIGGER_FINGER;

        } else if (name.equals("PUSHING WITH FIRING HAND")) {
            drawableRes = R.drawable.firing_hand;
            counted = false;
            titleRes = R.string.PUSHING_WITH_FIRING_HAND;
            descriptionRes = R.string.DESCRIPTION_PUSHING_WITH_FIRING_HAND;

        }

        // Set after the branches, so every label keeps the name it was built with, matched or not.
        this.name = name;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public String getName() {
        return name;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    /**
     * Delegates to findNextFlaw, so it returns a cached label or null.
     */
    public ScoreLabel getNextFlaw() {
        return findNextFlaw(name);
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Uri getVideoUri(String name) {

        Uri toReturn =  Uri.parse("android.resource://" + name + "/raw/" + videoName);

        return toReturn;
    }

    public boolean hasVideo() {
        return videoName != null;
    }

    public boolean isCounted() {
        return counted;
    }

    /**
     * Decided by name, not by a stored flag: true for PUSHING, HEELING and the two support-hand
     * flaws, which come from both course sets.
     */
    public boolean isHandFlaw() {
        return name.equals("PUSHING") ||
                name.equals("HEELING") ||
                name.equals("SUPPORT HAND PULLING") ||
                name.equals("SUPPORT HAND PUSHING");
    }

    public boolean isAdvancedFlaw() {
        return advanced;
    }

}
