/*
 * Configures drill 64, an unscored and recorded hold analysis that allows dry and live fire,
 * supports recoil and offers only the HEATMAP mode. It ties the drill lifecycle to
 * HoldAnalysisController and ShotDataPipe. Scheduling the par timeout marks the pipe index, and
 * selecting the last step resets the controller and configures it from the session. prepare copies
 * the controller's hold time into AppSettings.shotsPerSeries. Stance is added when settings are
 * saved, and stance and par time are filled in when settings lack them. Par time never goes below
 * 5.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.bluetooth.ShotDataPipe;
import app.hold.HoldAnalysisController;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

class HoldAnalysisDrill extends Drill {
    HoldAnalysisDrill() {
        title = "Hold Analysis";
        description = Utilities.getStringSafe(R.string.DRILL_DESCRIPTION_64);
        drillId = 64;
        dryFireAllowed = true;
        liveFireAllowed = true;
        allowEarlyStop = false;
        soundEnabled = true;
        hasBeeps = false;
        defaultReady = "Beep";
        defaultShotsAllowed = 1;
        defaultParTime = 10f;
        recorded = true;
    }

    @Override
    public ArrayList getSubDrills() {
        ArrayList drillSettings = new ArrayList();
        // The shared par-time factory is narrowed to a range of 5 to 25 here, which matches the
        // 5.0 floor in setParTime.
        DrillSetting parTime = DrillSetting.createParTime();
        parTime.minValue = 5;
        parTime.maxValue = 25;
        drillSettings.add(DrillSetting.createBuzzerDelay());
        drillSettings.add(parTime);
        return drillSettings;
    }

    @Override
    public boolean isScored() {
        return false;
    }

    @Override
    public void scheduleParTimeout() {
        // The base timeout is scheduled first, and the pipe index is marked right after, on every
        // call.
        super.scheduleParTimeout();
        ShotDataPipe.getInstance().markIndex();
    }

    @Override
    public void selectLastStep(Session attempt) {
        super.selectLastStep(attempt);
        // The controller is reset before applyConfig, so the session's config is applied to a
        // cleared controller.
        HoldAnalysisController.getInstance().reset();
        HoldAnalysisController.getInstance().applyConfig(attempt);
    }

    @Override
    public void saveSettingsToPreferences() {
        try {
            // Stance is put into this.settings before the base save runs, so it is present when
            // the base method reads those settings.
            this.settings.put("stance", getStance());
        } catch (JSONException e) {
            DebugLog.logError("HoldAnalysis", "" + e, e);
        }
        super.saveSettingsToPreferences();
    }

    @Override
    public ArrayList getAvailableModes(boolean z) {
        ArrayList arrayList = new ArrayList();
        arrayList.add("HEATMAP");
        return arrayList;
    }

    @Override
    public JSONObject getDrillSettings(Session attempt) {
        JSONObject drillSettings = super.getDrillSettings(attempt);
        try {
            // Only missing keys are filled. Values from the base settings win, then session
            // extras, then the fallbacks "STAND" and 10.0.
            if (!drillSettings.has("stance")) {
                drillSettings.put("stance", attempt.extras.optString("stance", "STAND"));
            }
            if (!drillSettings.has("par_time")) {
                drillSettings.put("par_time", attempt.extras.optDouble("par_time", 10.0d));
            }
        } catch (JSONException e) {
            DebugLog.logError("HoldAnalysis", "" + e, e);
        }
        return drillSettings;
    }

    @Override
    public void setParTime(float f) {
        // For example, setParTime(3) passes 5 to the base method, and setParTime(12) passes 12
        // unchanged.
        super.setParTime(Math.max(f, 5.0f));
    }

    @Override
    public void prepare() {
        super.prepare();
        // The int cast drops any fraction of the hold time, and stringCount is reset to 0 after
        // the base prepare.
        AppSettings.getInstance().shotsPerSeries = (int) HoldAnalysisController.getInstance().getHoldTime();
        AppSettings.getInstance().stringCount = 0;
    }

    @Override
    public boolean isSingleShotOnly() {
        // The drill is single-shot-only unless FeatureUnlocks reports beta, in which case it
        // returns false.
        return !FeatureUnlocks.isBeta();
    }

    @Override
    public boolean supportsRecoil() {
        return true;
    }
}
