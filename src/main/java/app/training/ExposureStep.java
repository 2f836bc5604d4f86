/*
 * A shot-taking step in a drill. While the step is live, it tags each shot against par time,
 * cadence and a per-step shot limit, then hands control back to the drill to wait, repeat or
 * advance. onEnter lays out the recorded hits as numbered rows in the drill's flatSteps. The score
 * field serves as the step's length in seconds, which onExit and finish use to time the move on,
 * and beepMode and waitForShots decide whether the step starts itself through drill.begin.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.util.DebugLog;
import app.util.Utilities;

public class ExposureStep extends ShotRule
{
    private String logTag = "ExposureStep";
    public String command = "None";
    public boolean waitForShots = false;
    public boolean beepMode = false;
    public float timeLimit = 0;
    public int shotCountLimit = -1;
    public boolean silent = false;

    public ExposureStep()
    {

    }

    @Override
    public void onEnter(Drill drill)
    {
        // With a limit, exactly shotCountLimit rows are made, filled from hitList in order, and
        // rows past the recorded hits carry no shot. firstGroupIndex ends on the last hit's row:
        // with 4 existing rows, a limit of 2 and 2 hits, both passes set it to 5.
        if (this.shotCountLimit != -1)
        {
            for (int i = 0; i < this.shotCountLimit; i++)
            {
                DrillStep step = new DrillStep();
                step.ruleLabel = this.label;
                step.command = this.command;
                if (i < this.hitList.size())
                {
                    step.shot = (Shot) this.hitList.get(i);
                    drill.firstGroupIndex = drill.flatSteps.size() + 1;
                    if (i == this.hitList.size() - 1)
                        drill.firstGroupIndex = drill.flatSteps.size();
                }

                step.kind = 1;
                // stepCounter belongs to the drill, so shot numbering carries on from earlier
                // steps.
                drill.stepCounter++;
                step.label = String.format(Utilities.getStringSafe(R.string.shot_number), drill.stepCounter);
                drill.flatSteps.add(step);
            }

            // shots beyond the allowed count are listed as misfires
            for (int i = this.shotCountLimit; i < this.hitList.size(); i++)
            {
                // Misfire rows take kind 2 and do not advance stepCounter, and firstGroupIndex
                // moves onto each one, ending on the last.
                Shot shot = (Shot) this.hitList.get(i);

                DrillStep step = new DrillStep();
                step.ruleLabel = this.label;
                step.command = this.command;
                step.label = "MISFIRE";
                step.shot = shot;
                step.kind = 2;
                drill.flatSteps.add(step);
                drill.firstGroupIndex = drill.flatSteps.size() - 1;
            }

            return;
        }

        for (int i = 0; i < this.hitList.size(); i++)
        {
            DrillStep step = new DrillStep();
            step.ruleLabel = this.label;
            step.command = this.command;
            step.shot = (Shot) this.hitList.get(i);
            step.kind = 1;
            drill.stepCounter++;
            step.label = String.format(Utilities.getStringSafe(R.string.shot_number), drill.stepCounter);
            drill.flatSteps.add(step);
        }

        // The max keeps the index at 0 when flatSteps is still empty.
        drill.firstGroupIndex = Math.max(0, drill.flatSteps.size() - 1);
    }

    @Override
    public void onHit(final Drill drill, Session session, Shot shot)
    {
        // In beep mode, each shot's own split is compared with par, and a disabled step also
        // cancels pending step timers. Otherwise checkParTime runs, and a blown par ends the
        // countdown early.
        if (this.beepMode)
        {
            if (!this.enabled)
                drill.stepHandler.removeCallbacksAndMessages(null);

            float parTime = drill.getParTime();
            if (parTime > 0 && shot.split > parTime)
                shot.addInvalidReason("PAR_TIME");
        }
        else
        {
            if (!this.checkParTime(drill))
                drill.onCountdownEnd();
        }

        if (this.timeLimit > 0)
            shot.checkCadence(this.timeLimit);

        // check if we have more shots than allowed by this step
        if (shotCountLimit > 0 && active)
        {
            // With a limit of 2, the third and every later shot get SHOT_COUNT.
            if (this.hitList.size() > this.shotCountLimit)
                shot.addInvalidReason("SHOT_COUNT");
        }

        // canAdvance returns false in this class, so advanceOrFinish runs after every hit.
        if (!this.canAdvance())
            this.advanceOrFinish(drill);
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public void onExit(final Drill drill)
    {
        // Spotter drills cancel pending shot callbacks and restart the countdown, first waiting
        // 4000 ms if the step took any hits.
        if (drill.isSpotter())
        {
            drill.shotHandler.removeCallbacksAndMessages(null);

            if (this.hits > 0)
            {
                DataController.getInstance().setMarkOpen(true);

                drill.stepHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        drill.startCountdown(timeLimit);
                    }
                }, 4000L);
            }
            else
            {
                drill.startCountdown(this.timeLimit);
            }
        }
        else
        {
            // The timed advance is skipped while waiting on a cue with no hits yet, or in beep
            // mode; a score of -1 also turns it off.
            if ((!this.waitForShots || this.hitList.size() != 0) && !this.beepMode)
            {
                if (this.score != -1)
                    drill.scheduleStepAdvance(this.score);
            }

            this.begin(drill);
        }
    }

    public boolean hasVoiceCommand()
    {
        return !this.command.equals("None") && !this.command.equals("Beep");
    }

    public boolean isBeepCommand()
    {
        return this.beepMode && this.command.equals("Beep");
    }

    public boolean checkParTime(Drill drill)
    {
        // Each split is subtracted from par in turn, so once the running total passes par every
        // later shot fails too. For example, par 2.0 with splits 0.8, 0.9 and 0.6 leaves 1.2, 0.3
        // and -0.3, so only the third fails. Recoil-capable drills skip the flag but still return
        // false.
        float parTime = drill.getParTime();
        if (parTime <= 0) return true;

        boolean valid = true;

        for (Object item : this.hitList)
        {
            Shot shot = (Shot) item;

            if (shot != null)
            {
                parTime -= shot.split;

                if (parTime < 0)
                {
                    if (!drill.supportsRecoil())
                        shot.addInvalidReason("PAR_TIME");

                    valid = false;
                }
            }
        }

        return valid;
    }

    protected boolean canAdvance()
    {
        return false;
    }

    public void begin(Drill drill)
    {
        drill.currentStance = this.command;

        // Only a cue step with no hits yet, or a beep-mode step, is handed to drill.begin; any
        // other step just records its stance.
        if ((this.waitForShots && this.hitList.size() == 0) || this.beepMode)
            drill.begin(this);
    }

    public void finish(final Drill drill)
    {
        if (drill.ensureDisplay())
            drill.displayDelegate.setStatus(0);

        drill.stepHandler.removeCallbacksAndMessages(null);

        // A positive score delays the check by score seconds. When the timer fires, the condition
        // is tested again because hits may have arrived: the step restarts if it is still empty or
        // in beep mode, and advances otherwise.
        if ((this.waitForShots && this.hitList.size() == 0) || this.beepMode)
        {
            if (this.score > 0)
            {
                drill.stepHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (ExposureStep.this.beepMode || (ExposureStep.this.waitForShots && ExposureStep.this.hitList.size() == 0))
                        {
                            DebugLog.logInfo(ExposureStep.this.logTag, "Nothing.  Reset...");
                            drill.onStart();
                            ExposureStep.this.begin(drill);
                            return;
                        }

                        DebugLog.logInfo(ExposureStep.this.logTag, "Done with this step!");
                        drill.advanceStep(true);
                    }
                }, (long) (this.score * 1000));
            }
        }
        else
        {
            if (this.score != -1)
                drill.scheduleStepAdvance(this.score);
        }
    }

    protected void advanceOrFinish(final Drill drill)
    {
        // Without a positive limit, any hit completes the step. With a limit, an active step
        // already over it does nothing, and one that falls short begins again. Reaching the limit
        // exactly advances only when enabled is false: it is scheduled if the step is active and
        // immediate if not.
        if (this.shotCountLimit <= 0)
        {
            this.done = true;
            this.begin(drill);
            return;
        }

        if (this.active && this.hitList.size() > this.shotCountLimit) return;

        if (this.hitList.size() == this.shotCountLimit)
        {
            if (!this.enabled)
            {
                if (this.active)
                    drill.scheduleAutoAdvance();
                else
                    drill.advanceStep(true);
            }
        }
        else
        {
            this.begin(drill);
        }
    }

    public void setBeepCommand(String command)
    {
        // Any value except None turns beep mode on; setCueCommand does the same for waitForShots.
        this.beepMode = !command.equals("None");
        this.command = command;
    }

    public void setCueCommand(String command)
    {
        this.waitForShots = !command.equals("None");
        this.command = command;
    }
}
