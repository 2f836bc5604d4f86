/*
 * Sets up an unscored open archery drill. Attaching to a session clears the stored temporary
 * archery session. Each recorded shot pushes the current session to the archery controller and,
 * unless the drill was started remotely, saves it as the temporary session.
 */
package app.training;

import archery2.ArcheryController;
import archery2.ArcherySession;
import app.core.DataController;
import com.velrazo.croberts.mantis.R;
import app.util.DebugLog;
import app.util.Utilities;

class ArcheryOpenTraining extends ArcheryDrill
{
    ArcheryOpenTraining ()
    {
        this.title = Utilities.getStringSafe (R.string.DRILL_NAME_0);
        this.description = Utilities.getStringSafe (R.string.explain_archery);
    }

    @Override
    public boolean isScored ()
    {
        return false;
    }

    @Override
    public void attachToSession (Session session)
    {
        super.attachToSession (session);
        ArcherySession.clearTempSession ();
    }

    @Override
    public void recordShot (Shot shot)
    {
        DebugLog.logInfo ("ArcheryOpenTraining", "Received Recoil!");

        // The data controller's current session must be an ArcherySession here, or this cast
        // throws ClassCastException.
        ArcheryController.getInstance ().applySession ((ArcherySession) DataController.getInstance ().session);

        // Only save the temporary session when this client did not start the session remotely.
        if (!this.remoteStart)
        {
            try
            {
                ArcherySession.saveTempSession (DataController.getInstance ().session);
            }
            catch (Exception ex)
            {
                // A failed save is only logged, so recording the shot still completes.
                DebugLog.logError ("ArcheryOpenTraining", ex.toString (), ex);
            }
        }
    }

    @Override
    public void scoreShot(Shot shot, float score)
    {
        // The score argument is ignored; scoring only marks the shot as confirmed.
        shot.confirmed = true;
    }

    @Override
    public String getTriggerName()
    {
        return "archery";
    }
}
