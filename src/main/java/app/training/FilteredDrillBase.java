/*
 * Base for advanced drills that are scored, never averaged and cannot be stopped early. It also
 * collects the drills that the user's weapon setting permits.
 */
package app.training;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class FilteredDrillBase extends Drill
{
    FilteredDrillBase()
    {
        this.averageScore = false;
        this.allowEarlyStop = false;
        this.scored = true;
    }

    public static ArrayList getEligibleDrills()
    {
        ArrayList allDrills = Drill.getAllDrills();
        ArrayList result = new ArrayList();
        AppSettings appSettings = AppSettings.getInstance();
        Iterator it = allDrills.iterator();

        // Keeps drills that are advanced or have drillId 0. It then drops drills without live fire
        // when the rifle setting is on, and drills without dry fire when the pistol setting is on.
        while (true)
        {
            Drill d;

            do
            {
                do
                {
                    if (!it.hasNext()) return result;

                    d = (Drill) it.next();
                } while (!d.isAdvanced() && d.drillId != 0);
            } while (appSettings.isRifle() && !d.liveFireAllowed);

            if (!appSettings.isPistol() || d.dryFireAllowed)
                result.add(d);
        }
    }

    @Override
    public boolean isAdvanced()
    {
        return true;
    }
}
