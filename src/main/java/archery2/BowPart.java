/*
 * A named bow part whose length and weight go to and from JSON unchanged; the metric flag is
 * ignored here and only StabilizerPart uses it.
 */
package archery2;

import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BowPart
{
    protected String tag = "BowSpec";

    public double weight = 0;
    public double length = 0;

    public String name;

    public BowPart(String name)
    {
        this.name = name;
    }

    public void readFrom(JSONObject partObj, boolean isMetric)
    {
        // Missing keys read as NaN through optDouble.
        length = partObj.optDouble("length");
        weight = partObj.optDouble("weight");
    }

    public double getWeight(boolean isMetric)
    {
        return weight;
    }

    public JSONObject toJson(boolean metric)
    {
        JSONObject partObj = new JSONObject();

        try
        {
            // NaN values, such as readFrom leaves for missing keys, are left out.
            if (!Double.isNaN(weight)) partObj.put("weight", weight);
            if (!Double.isNaN(length)) partObj.put("length", length);
        }
        catch (JSONException ex)
        {
            DebugLog.logError(tag, "" + ex, ex);
        }

        return partObj;
    }
}
