/*
 * Runs a timed mark window when its step ends: onExit opens the mark in the shared DataController,
 * then after score seconds closes it and advances the drill. onEnter does nothing.
 */
package app.training;

import app.core.DataController;

public class DelayedDismissAction extends ShotRule {
    @Override
    public void onEnter(Drill drill) {
    }

    /**
     * Runs on the drill's step handler. With score 2.5 this happens 2500 ms after onExit.
     */
    private void restoreState(Drill drill) {
        DataController.getInstance().setMarkOpen(false);
        drill.advanceStep(true);
    }

    @Override
    public void onExit(final Drill drill) {
        DataController.getInstance().setMarkOpen(true);
        // score is the duration in seconds
        drill.stepHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreState(drill);
            }
        }, (long) (score * 1000.0F));
    }
}
