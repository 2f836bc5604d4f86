package app.camera;

import android.os.Handler;

// Fills the progress bar, then hands over to the reset step after the animation duration.
class ProgressAnimationRunnable implements Runnable {
    final DrillListFragment.DrillAdapter.ChallengeViewHolder holder;
    final Handler handler;
    final int challengeId;
    ProgressAnimationRunnable(DrillListFragment.DrillAdapter.ChallengeViewHolder holder, Handler handler, int challengeId) {
        this.holder = holder;
        this.handler = handler;
        this.challengeId = challengeId;
    }
    @Override
    public void run() {
        holder.animateProgressBar(1.0f);
        // Waits for the fill animation's duration before starting the reset.
        handler.postDelayed(new ProgressResetRunnable(this), holder.durationMs);
    }
}
