/*
 * Configures a drill that allows dry fire only, is unscored, starts paused and mirrored, and
 * reports "cyronor" as its trigger name. Its hooks connect it to other parts of the app: starting
 * resets the CyronorController singleton, and a session start makes a BelmeNix decrement call when
 * shots are already recorded. Saved shots are logged to Crashlytics and passed on to the base
 * class, while sensor updates and scoreShot are empty overrides. The settings list offers buzzer
 * delay, shot count and par time.
 */
package app.training;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.cyronor.CyronorController;

import app.belmenix.BelmeNix;
import app.util.Utilities;

import java.util.ArrayList;

/**
 * A dry-fire-only cyronor draw drill that is unscored and starts paused.
 */
class CyronorDrill extends DrillCatalog {
    CyronorDrill() {
        this.title = Utilities.getStringSafe(R.string.cyronor_draw_analysis);
        this.description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_34);
        this.hasBeeps = true;
        this.drillId = 34;
        this.paused = true;
        this.averageScore = true;
        this.autoAdvance = false;
        this.scored = false;
        this.dryFireAllowed = true;
        this.liveFireAllowed = false;
        this.allowEarlyStop = false;
        this.mirrored = true;
        this.defaultParTime = 7.0f;
        this.defaultReady = "HDA";
        this.useCustomReady = true;
    }

    @Override
    public String getTriggerName() {
        return "cyronor";
    }

    @Override
    public ArrayList getAvailableModes(boolean liveMode) {
        ArrayList modes = new ArrayList();
        modes.add("CYRONOR_DRAW");
        modes.add("CYRONOR_TRACE");
        // The two CYRONOR modes are always offered, and LIVETRACE is added only when liveMode is
        // true.
        if (liveMode) {
            modes.add("LIVETRACE");
        }
        return modes;
    }

    @Override
    public void onSensorUpdate(float velocityY, float velocityX, float heading, float pitch, long timeMillis) {
    }

    @Override
    public void onStart() {
        // Runs on every start, so controller state from an earlier run does not carry into the new
        // one.
        CyronorController.getInstance().resetState();
    }

    @Override
    public boolean isSpecialDrill() {
        return true;
    }

    @Override
    public boolean isScored() {
        return false;
    }

    @Override
    public void scoreShot(Shot baseShot, float score) {
    }

    @Override
    public void onSessionStart(Session attempt) {
        // The base handling runs first, and the decrement depends on the shot list it leaves
        // behind.
        super.onSessionStart(attempt);
        // An empty session skips the decrement, and one holding at least one shot triggers it once
        // per call.
        if (attempt.getShots().size() > 0) {
            BelmeNix.decrementCyronorTroubleshooting();
        }
    }

    @Override
    public void onShotDetected(Session attempt, Shot baseShot) {
        // Shots not marked saved are dropped entirely: they are neither logged nor passed to
        // super.onShotDetected.
        if (baseShot.saved) {
            FirebaseCrashlytics.getInstance().log("didDetectCyronor: " + attempt.getShots().size());
            super.onShotDetected(attempt, baseShot);
        }
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList drillSettings = new ArrayList();
        drillSettings.add(DrillSetting.createBuzzerDelay());
        drillSettings.add(DrillSetting.createShotCount());
        drillSettings.add(DrillSetting.createParTime());
        return drillSettings;
    }
}
