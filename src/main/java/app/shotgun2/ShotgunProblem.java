/*
 * Records one detected swing problem as a type string plus the sample index where it was found. It
 * converts to and from JSON and maps the type to localized name and description strings. The nine
 * type strings the code recognizes must match the literals that ShotgunProblemParser creates
 * exactly, case included. Any other type yields an empty string from both text methods.
 */
package app.shotgun2;

import android.content.Context;

import com.velrazo.croberts.mantis.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;

public class ShotgunProblem {
    private String tag = "ShotgunProblem";

    public String type;
    public int index;

    public ShotgunProblem(String type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * A null input gives null. Missing keys still build an object, with optString's empty type and
     * optInt's index 0.
     */
    public static ShotgunProblem fromJson(JSONObject json)
    {
        if (json == null)
        {
            return null;
        }
        String type = json.optString("type");
        int index = json.optInt("index");
        return new ShotgunProblem(type, index);
    }

    /**
     * type must be non-null because equals is called on it. Adding a new problem type means
     * extending this method and getDescription in the same way.
     */
    public String getDisplayName(Context context)
    {
        if (type.equals("Hooking"))
        {
            return context.getString(R.string.problem_hooking);
        }
        else if (type.equals("Pushing"))
        {
            return context.getString(R.string.problem_pushing);
        }
        else if (type.equals("Anticipating Left"))
        {
            return context.getString(R.string.problem_anticipating_left);
        }
        else if (type.equals("Anticipating Right"))
        {
            return context.getString(R.string.problem_anticipating_right);
        }
        else if (type.equals("Anticipating Center"))
        {
            return context.getString(R.string.problem_anticipating_center);
        }
        else if (type.equals("Wrong start direction"))
        {
            return context.getString(R.string.problem_wrong_direction);
        }
        else if (type.equals("Low hold point"))
        {
            return context.getString(R.string.problem_low_hold_point);
        }
        else if (type.equals("Noodling"))
        {
            return context.getString(R.string.problem_noodling);
        }
        else if (type.equals("Jerky"))
        {
            return context.getString(R.string.problem_jerky);
        }

        return "";
    }

    /**
     * This uses the same type literals as getDisplayName but maps them to the longer description
     * resources.
     */
    public String getDescription(Context context)
    {
        if (type.equals("Hooking"))
        {
            return context.getString(R.string.hooking);
        }
        else if (type.equals("Pushing"))
        {
            return context.getString(R.string.pushing);
        }
        else if (type.equals("Anticipating Left"))
        {
            return context.getString(R.string.anticipating_left);
        }
        else if (type.equals("Anticipating Right"))
        {
            return context.getString(R.string.anticipating_right);
        }
        else if (type.equals("Anticipating Center"))
        {
            return context.getString(R.string.anticipating_center);
        }
        else if (type.equals("Wrong start direction"))
        {
            return context.getString(R.string.wrong_direction);
        }
        else if (type.equals("Low hold point"))
        {
            return context.getString(R.string.low_hold_point);
        }
        else if (type.equals("Noodling"))
        {
            return context.getString(R.string.noodling);
        }
        else if (type.equals("Jerky"))
        {
            return context.getString(R.string.jerky);
        }

        return "";
    }

    /**
     * Put errors are logged rather than thrown, so callers always get an object, which may be
     * partly filled.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("index", index);
        } catch (JSONException e) {
            DebugLog.logError(tag, ""+e, e);
        }
        return json;
    }


}
