package app.stance;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

/**
 * The ready positions a drill step can start from: "None" (no cue), "Beep", "Low Ready",
 * "High Ready", "Cyronor" (from the holster) and "HDA" (holster draw analysis). Tells which of
 * them the shooter must hold before the beep, how that is read from the sensor, and how each is
 * named and announced.
 */
public class StepNames {
    public static final String NONE = "None";
    public static final String BEEP = "Beep";
    public static final String LOW_READY = "Low Ready";
    public static final String HIGH_READY = "High Ready";
    public static final String CYRONOR = "Cyronor";
    public static final String HDA = "HDA";

    // Muzzle angle in degrees, as the sensor reports it to Drill.onSensorUpdate, past which the
    // gun counts as lowered or raised; a holstered gun points almost straight down.
    private static final float READY_ANGLE = 20f;
    /**
     * Cyronor and HDA need the muzzle at -60 or lower: -65 counts, -50 does not.
     */
    private static final float HOLSTER_ANGLE = 60f;

    /**
     * True when the drill waits for the shooter to hold this position before the beep.
     */
    public static boolean needsReadyTracking(String stance) {
        return LOW_READY.equals(stance) || HIGH_READY.equals(stance) || CYRONOR.equals(stance)
                || HDA.equals(stance);
    }

    /**
     * The ready progress bar is shown for the positions that are tracked.
     */
    public static boolean showsProgress(String stance) {
        return needsReadyTracking(stance);
    }

    /**
     * Whether the given angle lies in the position; positions that are not tracked always do.
     */
    public static boolean isInReadyPosition(String stance, float roll) {
        if (LOW_READY.equals(stance)) {
            // The bound is inclusive: -20 counts as low ready, -19.9 does not.
            return roll <= -READY_ANGLE;
        } else if (HIGH_READY.equals(stance)) {
            // Mirrors low ready: 20 or more counts as high ready.
            return roll >= READY_ANGLE;
        } else if (CYRONOR.equals(stance) || HDA.equals(stance)) {
            return roll <= -HOLSTER_ANGLE;
        }
        // None, Beep, unknown names and null all count as in position, so they never hold up the
        // beep.
        return true;
    }

    /**
     * The positions a drill offers as steps; recorded drills can also start from a tracked
     * position.
     */
    public static String[] getPresetNames(boolean recorded) {
        if (recorded) {
            // HDA is tracked and named but is not offered among the preset steps.
            return new String[] { NONE, BEEP, LOW_READY, HIGH_READY, CYRONOR };
        }
        // Drills that are not recorded offer only the positions that are not tracked.
        return new String[] { NONE, BEEP };
    }

    /**
     * Short name of a position, as listed in the drill settings.
     */
    public static String label(Context context, String stance) {
        if (NONE.equals(stance)) {
            return context.getString(R.string.stance_none);
        } else if (BEEP.equals(stance)) {
            return context.getString(R.string.stance_beep);
        } else if (LOW_READY.equals(stance)) {
            return context.getString(R.string.stance_low_ready);
        } else if (HIGH_READY.equals(stance)) {
            return context.getString(R.string.stance_high_ready);
        } else if (CYRONOR.equals(stance)) {
            return context.getString(R.string.stance_cyronor);
        } else if (HDA.equals(stance)) {
            return context.getString(R.string.stance_hda);
        }
        // An unknown name is shown as it is; a null name gives null.
        return stance;
    }

    /**
     * String resource describing how a step starts from the position.
     */
    public static int title(String stance) {
        if (BEEP.equals(stance)) {
            return R.string.stance_title_beep;
        } else if (LOW_READY.equals(stance)) {
            return R.string.stance_title_low_ready;
        } else if (HIGH_READY.equals(stance)) {
            return R.string.stance_title_high_ready;
        } else if (CYRONOR.equals(stance) || HDA.equals(stance)) {
            // HDA shares the Cyronor title.
            return R.string.stance_title_cyronor;
        }
        // Unknown names and null fall back to the None title.
        return R.string.stance_title_none;
    }

    /**
     * What the train screen shows, and may announce, while the drill waits in this position.
     */
    public static String getMessage(Context context, String stance) {
        if (BEEP.equals(stance)) {
            return context.getString(R.string.stance_message_beep);
        } else if (LOW_READY.equals(stance)) {
            return context.getString(R.string.stance_message_low_ready);
        } else if (HIGH_READY.equals(stance)) {
            return context.getString(R.string.stance_message_high_ready);
        } else if (CYRONOR.equals(stance) || HDA.equals(stance)) {
            // HDA shares the Cyronor message.
            return context.getString(R.string.stance_message_cyronor);
        }
        // Unknown names and null fall back to the None message.
        return context.getString(R.string.stance_message_none);
    }
}
