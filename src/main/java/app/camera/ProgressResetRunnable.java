/*
 * Second step of a challenge change: empties the bar, moves the dot view and the marker to
 * challengeId minus step, and fades in the new stage text.
 */
package app.camera;

class ProgressResetRunnable implements Runnable {
    final ProgressAnimationRunnable animation;
    ProgressResetRunnable(ProgressAnimationRunnable animation) {
        this.animation = animation;
    }
    @Override
    public void run() {
        animation.holder.animateProgressBar(0f);
        int index = animation.challengeId - animation.holder.step;
        animation.holder.updateProgressView(index);
        animation.holder.animateMarker(index);
        animation.holder.animateDescription(animation.challengeId);
    }
}
