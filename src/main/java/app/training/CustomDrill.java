/*
 * A custom drill whose default par time, ready cue and passing score follow the chosen scenario,
 * either "Hostage Rescue" or any other value, which is treated as "Custom". The defaults are reset
 * from the preset just before settings are built or a preset is applied, so the parent class
 * always reads current values. Each step becomes a shot sequence that takes its limits from the
 * current settings. The score summary checks the session's successful entries against their
 * recorded shots.
 */
package app.training;

import static app.util.Utilities.getStringSafe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import zentatix.ZentaTix;

class CustomDrill extends Drill3 {
    CustomDrill() {
        this.title = getStringSafe(R.string.DRILL_NAME_142);
        this.description = getStringSafe(R.string.DRILL_DESCRIPTION_142);
        this.drillId = 142;
        this.defaultParTime = 5;
        this.category = "";
        this.variant = "";
    }

    @Override
    public String[] getAllowedStances()
    {
        return new String [] { "Custom", "Hostage Rescue" };
    }

    @Override
    public String getScoreSummary() {
        // Entries that fail to parse are skipped but still count in the total. Example: entry 0
        // succeeded with only an INVALID shot tagged step 0, entry 1 succeeded with no shots, and
        // entry 2 did not succeed; the result is "1 out of 3".
        Session session = DataController.getInstance().getSession();
        JSONArray scan = session.getNoShoots();
        ArrayList booka = session.getShots();
        int correct = 0;
        for (int i = 0; i < scan.length(); i++) {
            ZentaTix hnc = ZentaTix.fromJson(scan.optJSONObject(i));
            if (hnc == null)
                continue;
            boolean good = hnc.success == null ? false : hnc.success;
            boolean shot = false;
            if(good) {
                // A step counts when it has no shots or at least one valid shot
                for (Shot book : (ArrayList<Shot>) booka) {
                    if (book.extras.optInt("step_index", -1) != i)
                        continue;
                    if (!book.extras.has("INVALID")) {
                        correct++;
                        shot = true;
                        break;
                    }
                    shot = true;
                }
                if (!shot)
                    correct++;
            }
        }
        return correct + " out of " + scan.length();
    }

    @Override
    public ArrayList getSubDrills()
    {
        DrillSetting ready = DrillSetting.createReadyPosition();
        // The ready setting goes just before the last element, so [A, B] becomes [A, ready, B,
        // difficulty]. An empty list from super would give index -1 and throw.
        ArrayList list = super.getSubDrills();
        list.add(list.size() - 1, ready);
        list.add(DrillSetting.createDifficulty());
        return list;
    }

    private void configureForScenario(String scenario){

        // Any scenario other than "Hostage Rescue", including an unknown preset, gets the Custom
        // defaults; a null scenario throws on equals.
        if(scenario.equals("Hostage Rescue")){
            defaultParTime = 4;
            defaultReady =  AppSettings.getInstance().isPistol()       ? "Cyronor" : "Low Ready";
            defaultPassingScore = 85;
        }else { // Custom
            defaultParTime = 0;
            defaultReady = "Beep";
            defaultPassingScore = 0;
        }
    }

    @Override
    public JSONObject buildSettings(){
        String scenario = getSavedPreset();
        configureForScenario(scenario);
        return super.buildSettings();
    }

    @Override
    public Drill setPreset(String preset){
        configureForScenario(preset);
        return super.setPreset(preset);
    }

    @Override
    protected void addStep(int i) {
        ShotSequenceDrill shotSequenceDrill = new ShotSequenceDrill();
        shotSequenceDrill.stepIndex = i;
        shotSequenceDrill.shotCountLimit = getShotsAllowed();
        shotSequenceDrill.score = getDuration();
        shotSequenceDrill.setBeepCommand(getReadyPosition());
        this.steps.add(shotSequenceDrill);
    }
}
