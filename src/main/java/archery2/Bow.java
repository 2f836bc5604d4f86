/*
 * Describes one bow: type, make, model, name, three measurements and four parts from
 * BowComponents, plus a metric flag and a session count that BowArsenal fills in. A bow can be
 * built from a legacy key of fields joined by double underscores, from a JSON object, or from a
 * JSON string with a bow member. toJson and toLegacyKey write it back out. getKey joins type, make
 * and model and is the identity BowArsenal uses to drop duplicates. The metric flag is passed to
 * every part, but only StabilizerPart converts weights with it.
 */
package archery2;

import com.velrazo.croberts.mantis.R;

import app.util.DebugLog;
import app.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Bow extends BowComponents
{
    private String tag = "Bow";

    /**
     * formatTitle compares this with 4 to pick the recurve label; any other value shows the
     * compound label.
     */
    private int type = 4;

    public String make = "";
    public String model = "";
    public String name = "";

    /**
     * Set by BowArsenal from the number of stored sessions grouped under this bow's id.
     */
    public int sessionCount = 0;

    private boolean metric = false;

    public static Bow fromKey(String bowKey)
    {
        if (bowKey == null)
        {
            return null;
        }

        // Field order: 0 type, 1 make, 2 model, 3 loop length, 4 holding weight, 5 peep height,
        // 6-7 draw length and weight, then length and weight for the front, rear left and rear
        // right stabilizers at 8-13. Number fields go through Integer.valueOf or Double.valueOf,
        // which throw NumberFormatException on bad text.
        String[] specs = bowKey.split("__");

        // A key with no separator gives null.
        if (specs.length <= 1)
        {
            return null;
        }

        Bow bow = new Bow();

        bow.type = Integer.valueOf(specs[0]);
        bow.make = specs[1];
        bow.model = specs[2];

        bow.loopLength = Double.valueOf(specs[3]);
        bow.holdingWeight = Double.valueOf(specs[4]);
        bow.peepHeight = Double.valueOf(specs[5]);

        // Weights are assigned directly, without setWeight, and metric stays false.
        bow.draw.length = Double.valueOf(specs[6]);
        bow.draw.weight = Double.valueOf(specs[7]);

        bow.frontStabilizer.length = Double.valueOf(specs[8]);
        bow.frontStabilizer.weight = Double.valueOf(specs[9]);

        bow.rearLeftStabilizer.length = Double.valueOf(specs[10]);
        bow.rearLeftStabilizer.weight = Double.valueOf(specs[11]);

        bow.rearRightStabilizer.length = Double.valueOf(specs[12]);
        bow.rearRightStabilizer.weight = Double.valueOf(specs[13]);

        return bow;
    }

    public static Bow fromJson(JSONObject bowObj)
    {
        if (bowObj == null)
        {
            return null;
        }

        Bow bow = new Bow();

        // optInt, optString and optDouble default to 0, an empty string and NaN. A missing
        // measurement therefore becomes NaN, which toJson later leaves out.
        bow.type = bowObj.optInt("type");
        bow.name = bowObj.optString("name");

        bow.make = bowObj.optString("make");
        bow.model = bowObj.optString("model");

        bow.loopLength = bowObj.optDouble("d_loop_length");
        bow.holdingWeight = bowObj.optDouble("holding_weight");
        bow.peepHeight = bowObj.optDouble("peep_height");

        // Read before the parts because each readFrom call takes it.
        bow.metric = bowObj.optBoolean("is_metric");


        JSONObject drawObj = bowObj.optJSONObject("draw");

        // A missing part object leaves that part at its defaults of 0.
        if (drawObj != null)
        {
            bow.draw.readFrom(drawObj, bow.metric);
        }


        JSONObject frontObj = bowObj.optJSONObject("front_stabilizer");

        if (frontObj != null)
        {
            bow.frontStabilizer.readFrom(frontObj, bow.metric);
        }


        JSONObject rearLeftObj = bowObj.optJSONObject("rear_left_stabilizer");

        if (rearLeftObj != null)
        {
            bow.rearLeftStabilizer.readFrom(rearLeftObj, bow.metric);
        }


        JSONObject rearRightObj = bowObj.optJSONObject("rear_right_stabilizer");

        if (rearRightObj != null)
        {
            bow.rearRightStabilizer.readFrom(rearRightObj, bow.metric);
        }


        return bow;
    }

    public static Bow fromJsonString(String extraString)
    {
        if (extraString == null || extraString.isEmpty())
        {
            return null;
        }

        try
        {
            JSONObject extrasObj = new JSONObject(extraString);
            // The bow sits under a bow member of the outer object. Without that member, fromJson
            // gets null and returns null, and a parse error is logged and also gives null.
            JSONObject bowObj = extrasObj.optJSONObject("bow");

            return fromJson(bowObj);
        }
        catch (JSONException ex)
        {
            DebugLog.logError("Bow", "" + ex, ex);
        }

        return null;
    }

    public JSONObject toJson()
    {
        JSONObject bowObj = new JSONObject();

        try
        {
            bowObj.put("type", type);
            bowObj.put("name", name);

            bowObj.put("make", make);
            bowObj.put("model", model);

            // NaN measurements, as fromJson leaves for missing keys, are left out rather than
            // written.
            if (!Double.isNaN(loopLength)) bowObj.put("d_loop_length", loopLength);
            if (!Double.isNaN(holdingWeight)) bowObj.put("holding_weight", holdingWeight);
            if (!Double.isNaN(peepHeight)) bowObj.put("peep_height", peepHeight);

            bowObj.put("draw", draw.toJson(metric));

            bowObj.put("front_stabilizer", frontStabilizer.toJson(metric));
            bowObj.put("rear_left_stabilizer", rearLeftStabilizer.toJson(metric));
            bowObj.put("rear_right_stabilizer", rearRightStabilizer.toJson(metric));


            bowObj.put("is_metric", metric);
        }
        catch (JSONException ex)
        {
            DebugLog.logError(tag, "" + ex, ex);
        }

        return bowObj;
    }

    /**
     * Uses the same field order that fromKey reads. Stabilizer weights come from getWeight, so
     * outside metric mode they are written multiplied by 16, while the draw weight is written as
     * stored.
     */
    public String toLegacyKey()
    {
        String bowStr = "";

        bowStr += type + "__";

        bowStr += make + "__";
        bowStr += model + "__";


        bowStr += loopLength + "__";
        bowStr += holdingWeight + "__";
        bowStr += peepHeight + "__";


        bowStr += draw.length + "__";
        bowStr += draw.getWeight(metric) + "__";


        bowStr += frontStabilizer.length + "__";
        bowStr += frontStabilizer.getWeight(metric) + "__";

        bowStr += rearLeftStabilizer.length + "__";
        bowStr += rearLeftStabilizer.getWeight(metric) + "__";

        bowStr += rearRightStabilizer.length + "__";
        bowStr += rearRightStabilizer.getWeight(metric);

        return bowStr;
    }

    public String getKey()
    {
        // Two bows with equal type, make and model get the same key even if their measurements
        // differ.
        return type + "__" + make + "__" + model;
    }

    public String getTitle()
    {
        return formatTitle(true);
    }

    public String formatTitle(boolean include_type)
    {
        // With include_type false the head is empty, and the title is just make, a space, and
        // model.
        String head = include_type ? "[" + Utilities.getStringSafe(type == 4 ?
                R.string.recurve :
                R.string.compound)
                + "]" : "";

        return head + make + " " + model;
    }
}
