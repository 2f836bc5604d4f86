/*
 * Provides shared behaviour for hold-only drills whose shots go to the MultipleTargetController
 * singleton instead of the base recorder. Three integer pars (transition, over-travel, delay) live
 * in the settings JSON under their own keys. The setters write and save them, and the getters fall
 * back to per-class defaults. Those values drive flagInvalid, the summary lines, isModified and
 * whether createFragment returns a dialog. prepare, selectLastStep, reset and computeAverages keep
 * the controller bound to the right session. The static groupByName and findUngrouped split the
 * enabled hold-only drills by whether they have a subtitle.
 */
package app.training;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.MantisDevice;
import app.bluetooth.ShotDataPipe;
import app.compare.ParTransitionFragment;
import app.targets.MultipleTargetController;
import app.targets.TraceMetrics;
import app.core.DataController;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BbxDrill extends Drill {
    public BbxDrill() {
        this.soundEnabled = true;
        this.defaultReady = "Beep";
        this.mirrored = true;
        this.dryFireAllowed = false;
        this.liveFireAllowed = true;
        this.autoAdvance = true;
        this.scored = true;
        this.allowEarlyStop = true;
        this.recorded = true;
        // While this is true, getSubDrills leaves out the shot count row; BbxTargetsDrill sets it
        // to false to show that row.
        this.includeDelayStep = true;
    }

    @Override
    public boolean isTimed() {
        return true;
    }

    /**
     * When set, buildSteps enables every valid step after the base class builds them; Drill127
     * turns this on.
     */
    protected boolean markOnFinish = false;

    protected boolean includeDelayStep;

    /**
     * The par getters return these when a key is missing, and summary lines and isModified react
     * only to values that differ from them, so a par saved equal to its default looks unchanged.
     */
    protected int defaultTransition = 0;
    protected int defaultOvertravel = 0;
    protected int defaultDelay = 0;

    /**
     * Puts each enabled hold-only drill that has a non-empty subtitle and is not single-shot-only
     * into one ShotSeries per distinct subtitle, in first-seen order; for example drills A and B
     * with subtitle T and drill C with subtitle U give two groups, [A, B] and [C].
     */
    public static ArrayList groupByName() {
        ArrayList<Drill> drills = getAllDrills();
        ArrayList<ShotSeries> groups = new ArrayList<>();
        for(Drill showDrill : drills) {
            if(!showDrill.isHoldOnly()) {
                continue;
            } else if(showDrill.subtitle == null || showDrill.subtitle.isEmpty()) {
                continue;
            } else if(showDrill.isSingleShotOnly()) {
                continue;
            } else if(!DrillLibrary.getInstance().isDrillEnabled(showDrill.drillId)) {
                continue;
            }

            /* Check if this matches */
            boolean dup = false;
            for(ShotSeries group : groups) {
                if(group.getName().equals(showDrill.subtitle)) {
                    group.addShot(showDrill);
                    dup = true;
                    break;
                }
            }

            /* Create a new one */
            if(!dup) {
                ShotSeries group = new ShotSeries(showDrill.subtitle);
                group.addShot(showDrill);
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Collects the enabled hold-only drills whose subtitle is null or empty, which are the ones
     * groupByName skips; unlike groupByName it does not drop single-shot-only drills.
     */
    public static ArrayList findUngrouped() {
        ArrayList out = new ArrayList();
        ArrayList<Drill> drills = getAllDrills();
        for(Drill showDrill : drills) {
            if(!showDrill.isHoldOnly()) {
                continue;
            } else if(showDrill.subtitle != null && !showDrill.subtitle.isEmpty()) {
                continue;
            } else if(!DrillLibrary.getInstance().isDrillEnabled(showDrill.drillId)) {
                continue;
            }
            out.add(showDrill);
        }
        return out;
    }

    /**
     * Keeps, in order, the shots for which hasInvalidReason(tag) is true; each element is cast to
     * Shot, so a list holding anything else throws ClassCastException, and an empty list gives an
     * empty result.
     */
    public ArrayList filterByTag(ArrayList shots, String tag) {
        ArrayList out = new ArrayList();
        for(Object o : shots) {
            Shot shot = (Shot)o;
            if(shot.hasInvalidReason(tag)) {
                out.add(shot);
            }
        }
        return out;
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList subDrills = new ArrayList();
        subDrills.add(DrillSetting.createTargetDelay());
        subDrills.add(DrillSetting.createBuzzerDelay());
        // Shot count is offered only when includeDelayStep is false, so the list has six or seven
        // rows.
        if(!includeDelayStep) {
            subDrills.add(DrillSetting.createShotCount());
        }
        subDrills.add(DrillSetting.createRepeat());
        subDrills.add(DrillSetting.createReadyPosition());
        subDrills.add(DrillSetting.createParTime());
        // Shown as the pars row (transition, over-travel, delay) for these hold-only drills.
        subDrills.add(DrillSetting.createPassingScore());
        return subDrills;
    }

    public int getOvertravelPar() {
        return settings.optInt("overtravel_par", defaultOvertravel);
    }

    public int getTransitionPar() {
        return settings.optInt("transition_par", defaultTransition);
    }

    /**
     * saveSettingsToPreferences runs even when the put fails; the other two setters follow the
     * same pattern.
     */
    public void setDelayPar(int delayPar) {
        try {
            settings.put("delay_par", delayPar);
        } catch (JSONException ex) {
            DebugLog.logError("BBXDrill", "" + ex, ex);
        }
        saveSettingsToPreferences();
    }

    public void setOvertravelPar(int overtravelPar) {
        try {
            settings.put("overtravel_par", overtravelPar);
        } catch (JSONException ex) {
            DebugLog.logError("BBXDrill", "" + ex, ex);
        }
        saveSettingsToPreferences();
    }

    @Override
    public String getDescription() {
        return Utilities.getStringSafe(R.string.speed_targets_description);
    }

    public void setTransitionPar(int transitionPar) {
        try {
            settings.put("transition_par", transitionPar);
        } catch (JSONException ex) {
            DebugLog.logError("BBXDrill", "" + ex, ex);
        }
        saveSettingsToPreferences();
    }

    @Override
    public int getLiveFireTitleId() {
        return R.string.dry_fire_only_drill;
    }

    @Override
    public int getLiveFireLabelId() {
        return R.string.dry_fire_only;
    }

    @Override
    public boolean isScored() {
        return false;
    }

    @Override
    public JSONObject buildSettings() {
        JSONObject jsonObject = super.buildSettings();

        /* Add in our custom params */
        float delayWindow = PrefsStore.getFloat("BBX_DELAY", defaultDelayWindow);
        // The delay window is read from the BBX_DELAY preference, falling back to
        // defaultDelayWindow, and is stored as delay_window next to the base settings.
        try {
            jsonObject.put("delay_window", delayWindow);
        } catch (JSONException ex) {
            DebugLog.logError("BBXDrill", "" + ex, ex);
        }
        return jsonObject;
    }

    @Override
    public void scheduleParTimeout() {
        /* Normal timeout behavior */
        super.scheduleParTimeout();

        /* Add in the bookmark */
        ShotDataPipe.getInstance().markIndex();
    }

    /**
     * The controller is reset before setSession, so the session's shots are loaded into freshly
     * reset targets rather than on top of a previous run.
     */
    @Override
    public void selectLastStep(Session session) {
        super.selectLastStep(session);

        /* Mark all targets as pending */
        MultipleTargetController.getInstance().reset();

        /* Load in some shots */
        MultipleTargetController.getInstance().setSession(session);
    }

    @Override
    public void attachToSession(Session session) {
        /* Run normal function */
        super.attachToSession(session);

        /* When every allowed shot has been taken, mark
         * shotsComplete as true if none of them is invalid */
        int allowed = getShotsAllowed();
        // With 3 shots allowed and 3 recorded, one of them flagged INVALID, countMade starts at 3
        // and drops once per valid shot to 1, so shotsComplete is false; with none flagged it
        // reaches 0 and becomes true. If the counts differ or the allowance is zero or less,
        // shotsComplete keeps the base class value.
        if(allowed > 0) {
            ArrayList<Shot> shots = session.getShots();
            if(allowed == shots.size()) {
                int countMade = allowed;
                for(Shot shot : shots) {
                    if(!shot.extras.optBoolean("INVALID")) {
                        countMade--;
                    }
                }
                this.shotsComplete = countMade == 0;
            }
        }

        /* Mark that we are complete */
        if(this.shotsComplete && getSensorConfig() != null) {
            /* If this is a BBX drill which has completed the full
             * drill without cancelling then this is a "drill completed" */
            try {
                // This runs only when shotsComplete is true and getSensorConfig is non-null;
                // Drill127 returns a VerticalPreview, so its complete runs qualify.
                session.extras.put("drill_completed", true);
            } catch (JSONException ex) {
                DebugLog.logError("BBXDrill", "" + ex, ex);
            }
        }
    }

    /**
     * The base recordShot is not called, so each shot goes only to the controller's onRecoil.
     */
    @Override
    public void recordShot(Shot shot) {
        /* Forward the shot to the target controller */
        MultipleTargetController controller = MultipleTargetController.getInstance();
        controller.onRecoil(shot);
    }

    @Override
    public void computeAverages(Session session) {
        /* Apply the latest offset */
        if(MultipleTargetController.getInstance().isSession(session)) {
            MultipleTargetController.getInstance().applyCurrentOffset();
        } else {
            // When the shared controller is bound to another session, a separate controller is
            // built for this one, so the singleton's binding is left untouched.
            MultipleTargetController controller = new MultipleTargetController();
            controller.setSession(session);
            controller.applyCurrentOffset();
        }
    }

    /**
     * Scores are truncated to int before the comparison, and a negative score is never flagged.
     * For example, a transition par of 50 with a score of 49.9 compares 49 and adds
     * INVALID_TRANSITION. A par of 0 can never be undercut.
     */
    public void flagInvalid(TraceMetrics metrics) {
        /* Flag these metrics as invalid if needed */
        int transScore = (int)metrics.getTransitionScore();
        int otScore = (int)metrics.getOverTravelScore();
        int dScore = (int)metrics.getDelayScore();

        if(transScore >= 0 && transScore < this.getTransitionPar()) {
            metrics.trace.addInvalidReason("INVALID_TRANSITION");
        }
        if(otScore >= 0 && otScore < this.getOvertravelPar()) {
            metrics.trace.addInvalidReason("INVALID_OVERTRAVEL");
        }
        if(dScore >= 0 && dScore < this.getDelayPar()) {
            metrics.trace.addInvalidReason("INVALID_DELAY");
        }
    }

    @Override
    public ArrayList getSummaryLines(Context context) {
        /* Default lines on top */
        ArrayList<String> summary = super.getSummaryLines(context);

        int transVal = this.getTransitionPar();
        int otVal = this.getOvertravelPar();
        int dVal = this.getDelayPar();

        // Each par adds its localized label, a colon and the value, and only when it differs from
        // the default; for example a transition par of 40 against the default 0 adds one line.
        if(transVal != defaultTransition) {
            summary.add("" + context.getString(R.string.transition) + ": " + transVal);
        }
        if(otVal != defaultOvertravel) {
            summary.add("" + context.getString(R.string.over_travel) + ": " + otVal);
        }
        if(dVal != defaultDelay) {
            summary.add("" + context.getString(R.string.delay) + ": " + dVal);
        }
        return summary;
    }

    @Override
    public void scoreShot(Shot shot, float value) {
        /* Always valid! */
        shot.confirmed = true;
    }

    @Override
    public String getTriggerName() {
        return "dynamic";
    }

    /**
     * The three MULTIPLE_TARGETS modes are always offered; MULTIPLE_LIVETRACE is added only when
     * isip is true.
     */
    @Override
    public ArrayList getAvailableModes(boolean isip) {
        ArrayList modes = new ArrayList();
        modes.add("MULTIPLE_TARGETS_DRILL");
        modes.add("MULTIPLE_TARGETS_TRACE");
        /* We always send in timer */
        modes.add("MULTIPLE_TARGETS_TIMER");
        if(isip) {
            modes.add("MULTIPLE_LIVETRACE");
        }
        return modes;
    }

    @Override
    public JSONObject getDrillSettings(Session session) {
        // Keys already returned by the base class are kept. Each missing key is taken from the
        // session extras, then from the class default. If a put throws, the later keys are left
        // out.
        JSONObject params = super.getDrillSettings(session);
        try {
            if (!params.has("delay_window")) {
                double delayWindow = session.extras.optDouble("delay_window", defaultDelayWindow);
                params.put("delay_window", delayWindow);
            }
            if (!params.has("par_time")) {
                double parTime = session.extras.optDouble("par_time", defaultParTime);
                params.put("par_time", parTime);
            }
            if(!params.has("shots_allowed")) {
                int shotsAllowed = session.extras.optInt("shots_allowed", defaultShotsAllowed);
                params.put("shots_allowed", shotsAllowed);
            }
        } catch (JSONException ex) {
            DebugLog.logError("BBXDrill", "" + ex, ex);
        }
        return params;
    }

    @Override
    public boolean acceptsShot(int count) {
        return count == 2;
    }

    @Override
    public boolean acceptsSensor(MantisDevice sensor) {
        // Range-only drills accept any sensor with extended features; all others require a BBX
        // sensor.
        if(this.isRangeOnly()) {
            return sensor.hasExtendedFeatures();
        } else {
            return sensor.isBbx();
        }
    }

    @Override
    public void reset() {
        /* Manually reset the controller */
        super.reset();
        MultipleTargetController.getInstance().reset();
    }

    /**
     * Returns true if the base class reports a change or if any of the three pars differs from its
     * default.
     */
    @Override
    public boolean isModified() {
        boolean baseRet = super.isModified();
        if (baseRet == true) {
            return true;
        }

        int transVal = this.getTransitionPar();
        int otVal = this.getOvertravelPar();
        int dVal = this.getDelayPar();
        if (transVal != defaultTransition || otVal != defaultOvertravel || dVal != defaultDelay) {
            return true;
        }
        return false;
    }

    /* We BBX drills are always ready fire enabled after the custom part */
    @Override
    public void buildSteps() {
        /* Standard implementation */
        super.buildSteps();

        /* Mark all as ready fire for the first play string */
        if(this.markOnFinish) {
            // Runs only for markOnFinish drills and enables each step whose isValid is true;
            // invalid steps keep whatever enabled state the base build gave them.
            for(ShotRule cRule : steps) {
                if(cRule.isValid()) {
                    cRule.enabled = true;
                }
            }
        }
    }

    @Override
    public boolean isHoldOnly() {
        return true;
    }

    @Override
    public androidx.fragment.app.DialogFragment createFragment(Session session) {
        /* Traces metrics */
        int transVal = this.getTransitionPar();
        int otVal = this.getOvertravelPar();
        int dVal = this.getDelayPar();

        // With all three pars at zero or below, no dialog is built and null is returned; a single
        // positive par is enough to get a ParTransitionFragment.
        if(transVal <= 0 && otVal <= 0 && dVal <= 0) {
            return null;
        }

        ParTransitionFragment fragment = new ParTransitionFragment();
        return fragment;
    }

    @Override
    public void prepare() {
        super.prepare();

        /* Update the controller */
        MultipleTargetController controller = MultipleTargetController.getInstance();
        // After the base prepare, the shared controller is pointed at DataController's current
        // session.
        controller.setSession(DataController.getInstance().session);
    }

    public int getDelayPar() {
        return settings.optInt("delay_par", defaultDelay);
    }
}
