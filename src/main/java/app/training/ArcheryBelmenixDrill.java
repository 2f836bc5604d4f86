/*
 * Sets up an unscored archery drill whose title and description come from string resources,
 * flagged as a first run and as remotely started.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

class ArcheryBelmenixDrill extends ArcheryDrill
{
    ArcheryBelmenixDrill ()
    {
        this.title = Utilities.getStringSafe (R.string.archery_belmenix);
        this.description = Utilities.getStringSafe (R.string.explain_archery_belmenix);
        this.firstRun = true;
        this.remoteStart = true;
    }

    @Override
    public boolean isScored ()
    {
        return false;
    }
}
