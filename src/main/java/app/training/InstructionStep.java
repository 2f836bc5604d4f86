/*
 * A drill step that shows a message, optionally speaks a sound, and then advances the drill once
 * the announcement ends or after a delay. onEnter adds a message row and one "ND" row per shot in
 * hitList to the drill's flat steps. onExit reopens marking for inactive steps, plays the sound
 * and schedules finish, which closes marking, plays the end sound or clears the status, and
 * advances. The setters keep sound and pausing, and endSound and muted, from both being active.
 */
package app.training;

import app.core.DataController;

import java.util.ArrayList;

public class InstructionStep extends ShotRule {
    private String stepType = "InstructionStep";
    public String message = "";

    private String sound = "";
    private boolean pausing = false;
    private String endSound = "";
    private boolean muted = false;

    @Override
    public void onEnter(final Drill drill) {

        // An empty message adds no rows, not even the shot rows.
        if (message.isEmpty()) {
            return;
        }

        DrillStep step = new DrillStep();
        step.kind = 3;
        step.label = message;
        drill.flatSteps.add(step);
        for (Shot shot : hitList) {

            DrillStep shotStep = new DrillStep();
            shotStep.shot = shot;
            shotStep.label = "ND";
            shotStep.kind = 2;
            drill.flatSteps.add(shotStep);
        }
    }

    /**
     * muted wins over endSound; the status is cleared only when a display is available.
     */
    private void finish(Drill drill) {

        DataController.getInstance().setMarkOpen(false);
        if (muted) {
            if (drill.ensureDisplay()) {
                drill.displayDelegate.setStatus(0);
            }
        }
        else if (! endSound.isEmpty()) {
            VoiceAnnouncer.getInstance().speakWithCallback(endSound, null);
        }

        drill.advanceStep(true);
    }

    @Override
    public void onExit(final Drill drill) {

        if (!active) {
            DataController.getInstance().setMarkOpen(true);
        }

        if (pausing && drill.displayDelegate != null) {
            drill.displayDelegate.showPhase(1);
        }

        // score is the delay in seconds, so 2.5 waits 2500 ms after the sound starts.
        if (score == -1) { //wait for the announcement to finish
            // The callback comes on the speech engine's thread, so the step finishes on the
            // drill's handler.
            VoiceAnnouncer.getInstance().speakWithCallback(sound, new Runnable() {
                @Override
                public void run() {
                    drill.stepHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish(drill);
                        }
                    });
                }
            });
        }
        else {
            VoiceAnnouncer.getInstance().speak(sound);
            drill.stepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(drill);
                }
            }, (long) (score * 1000f));
        }
    }


    /**
     * Muting empties endSound, and setEndSound unmutes, so whichever call comes last decides.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (muted) {
            endSound = "";
        }
    }

    public void setEndSound(String sound) {
        this.endSound = sound;
        this.muted = false;
    }

    /**
     * Pausing empties sound, and setSound stops pausing, so whichever call comes last decides.
     */
    public void setPausing(boolean pausing) {
        this.pausing = pausing;
        if (pausing) {
            sound = "";
        }
    }

    public void setSound(String sound) {
        this.sound = sound;
        this.pausing = false;
    }



}
