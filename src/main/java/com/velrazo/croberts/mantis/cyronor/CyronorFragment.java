/*
 * Shows cyronor shots in a ShotFragment, using the session's secondary trace aggregate as its
 * trace set. It registers with CyronorController in onResume, after clearing the shown shots, and
 * unregisters in onPause, so shot notifications arrive only between the two. Each notification
 * schedules a refresh of the shot views on the UI thread.
 */
package com.velrazo.croberts.mantis.cyronor;

import android.app.Activity;
import android.view.View;

import app.camera.ShotFragment;
import app.scoring.BaseTrace;
import app.cyronor.CyronorAggregate;
import app.cyronor.CyronorTrace;
import app.training.Shot;
import app.training.ShotRecord;

public class CyronorFragment extends ShotFragment
        implements CyronorController.ShotListener {

    public CyronorAggregate getTraceSet() {
        return (CyronorAggregate)getSession().pitchFor(BaseTrace.TYPE_SECONDARY);
    }

    /**
     * A null shot gives null; otherwise the shot's target is cast to CyronorTrace.
     */
    public CyronorTrace getTrace(Shot shot) {
        if (shot == null) {
            return null;
        }
        return (CyronorTrace)shot.getTarget();
    }

    @Override
    public void onShotAdded(Shot shot) {
    }

    @Override
    public void initViews(View v) {
        getSession().pitchFor(BaseTrace.TYPE_SECONDARY);
    }

    @Override
    public void onPause() {
        super.onPause();
        CyronorController.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShotsCleared();
        CyronorController.getInstance().addListener(this);
    }

    @Override
    public void onShot(ShotRecord shot) {
        // A detached fragment has no activity, so the refresh is skipped rather than posted.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShotViews();
            }
        });
    }

    @Override
    public void onSessionReset() {
        getSession().pitchFor(BaseTrace.TYPE_SECONDARY);
    }
}
