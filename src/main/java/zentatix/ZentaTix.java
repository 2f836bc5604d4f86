/*
 * Base class for four kinds of visual task, each with a prompt, an answer panel and a flag saying
 * whether the panel matches the prompt. create maps a type string to a subclass, and fromJson
 * builds one from saved data. Callers run randomize to pick the target, then generate, which sets
 * the match flag, takes a new id from the shared counter and has the subclass build its display.
 * The subclass then draws the prompt and answers onto the view's canvas, and toJson/parseJson
 * carry the common fields plus each subclass's own.
 */
package zentatix;

import android.graphics.Canvas;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BuildFlags;
import app.util.DebugLog;

public abstract class ZentaTix {
    public static int idCounter = 0;
    /**
     * In debug builds generate copies this straight into correct, ignoring probability.
     */
    public static boolean forceCorrect = true;

    public static String ADD_NUMBERS_TYPE = "TYPE_ADD_NUMBERS";
    public static String QUICK_IMAGES_TYPE = "TYPE_QUICK_IMAGES";
    public static String DICE_TYPE = "TYPE_DICE";
    public static String COLOR_TYPE = "TYPE_COLOR";
    public int goodColorId;

    /**
     * Exact, case-sensitive match; an unknown type gives null and a null type throws from equals.
     */
    public static ZentaTix create(String type) {
        if (type.equals(ADD_NUMBERS_TYPE)) {
            return new ZentaTixAddition();
        } else if (type.equals(QUICK_IMAGES_TYPE)) {
            return new ZentaTixShapesModule();
        } else if (type.equals(DICE_TYPE)) {
            return new ZentaTixDice();
        } else if (type.equals(COLOR_TYPE)) {
            return new ZentaTixColor();
        }

        return null;
    }

    public static ZentaTix fromJson(JSONObject json) {
        if (json == null) return null;

        // A missing or unknown type makes create return null, so nothing is parsed and null is
        // returned.
        ZentaTix no_shoot = create(json.optString("type"));
        if (no_shoot != null) {
            no_shoot.parseJson(json);
        }

        return no_shoot;
    }

    public void parseJson(JSONObject json) {
        this.probability = json.optInt("probability", this.probability);
        this.presentationTime = json.optInt("presentation_time", this.presentationTime);
        this.zentaTixId = json.optInt("no_shoot_id", this.zentaTixId);
        // success is set only when the key is present, so an absent key leaves it null (not
        // recorded) rather than false; toJson likewise omits it while null.
        if (json.has("success")) {
            this.success = json.optBoolean("success");
        }
    }

    public static int defaultProbability = 10;
    protected Random random = new Random();
    protected boolean correct = true;
    public Boolean success = null;
    protected String type = QUICK_IMAGES_TYPE;
    public int zentaTixId = 0;
    public int probability = 0;
    public static int defaultPresentationTime = 90;
    public int presentationTime = defaultPresentationTime;
    protected int[] colors = {
            R.color.green,
            R.color.heat_blue,
            R.color.heat_yellow,
            R.color.heat_red,
            R.color.violet,
            R.color.heat_teal
    };

    /**
     * Indices at or past the end fall back to the first color; a negative index throws.
     */
    protected int getColor(int idx) {
        DebugLog.logInfo("ZentaTixColor", idx + " in " + colors.length);
        if (idx < colors.length) {
            return colors[idx];
        }

        return colors[0];
    }

    public boolean isCorrect() {
        return correct;
    }

    public abstract void randomize();

    public void generate() {
        if (BuildFlags.DEBUG) {
            correct = forceCorrect;
        } else {
            // Match chance: with probability 10, draws 11..99 give a match, so 89 of 100 values
            // match and 11 don't.
            correct = random.nextInt(100) > probability;
        }

        zentaTixId = idCounter++;
        generateDisplay();
    }

    public abstract void generateDisplay();

    public abstract String getDescription();

    public abstract void drawQuestion(ZentaTixView view, Canvas canvas);

    public abstract void drawAnswers(ZentaTixView view, Canvas canvas);

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", this.type);
            json.put("no_shoot_id", this.zentaTixId);
            json.put("probability", this.probability);
            json.put("presentation_time", this.presentationTime);
            if (this.success != null) {
                json.put("success", this.success.booleanValue());
            }
        } catch (JSONException e) {
            DebugLog.logError("ZentaTix", "" + e, e);
        }

        return json;
    }
}
