/*
 * Keeps stabilizer weight in an internal unit. Input is divided by 1000 when metric and by 16
 * otherwise, and getWeight multiplies back. readFrom followed by toJson with the same flag
 * therefore writes the number that was read: a non-metric 8 is stored as 0.5 and written as 8
 * again.
 */
package archery2;

import app.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StabilizerPart extends BowPart
{
    public StabilizerPart(String name)
    {
        super(name);
    }

    @Override
    public void readFrom(JSONObject partObj, boolean metric)
    {
        length = partObj.optDouble("length");
        setWeight(partObj.optDouble("weight"), metric);
    }

    @Override
    public double getWeight(boolean metric)
    {
        return metric ? weight * 1000.0 :
                       weight * 16.0;
    }

    @Override
    public JSONObject toJson(boolean metric)
    {
        JSONObject partObj = new JSONObject();

        try
        {
            partObj.put("weight", getWeight(metric));
            partObj.put("length", length);

        }
        catch (JSONException ex)
        {
            DebugLog.logError(tag, "" + ex, ex);
        }

        return partObj;
    }

    public void setWeight(double valueRaw, boolean metric)
    {
        if (metric)
        {
            weight = valueRaw / 1000.0;
        }
        else
        {
            weight = valueRaw / 16.0;
        }
    }
}
