/*
 * Runs a drill step that shows a randomized ZentaTix colour presentation for each expected shot,
 * and judges each hit, or each lack of one, against whether that presentation was "correct". Each
 * cycle begins in finish, which calls startSequence: it generates a presentation, posts a later
 * status change and schedules a check. A hit in the meantime goes through onHit, which tags the
 * shot with shotIndex, records it, and then advances or schedules the next step. When no hit
 * comes, the scheduled runnable records a null shot. Every result is appended to the session's
 * no-shoot JSON array. onEnter builds one numbered DrillStep per expected shot and places earlier
 * hits on those steps by their stored step_index.
 */
package app.training;

import app.core.DataController;
import app.util.DebugLog;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import zentatix.ZentaTix;
import zentatix.ZentaTixColor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShotSequenceDrill extends ExposureStep {

    /**
     * Counts recorded results; recordShot raises it once per call, and onHit stores its value on
     * the next hit as step_index.
     */
    public int shotIndex = 0;
    private ZentaTix shotDetector = new ZentaTixColor();

    /**
     * A hit is judged a success only when the presentation is correct, and no hit only when it is
     * not; the two failure cases play the error sound.
     */
    private void recordShot(Drill drill, Shot shot) {
        boolean correctShot = shotDetector.isCorrect();
        if (shot == null) {
            if (!correctShot) {
                shotDetector.success = true;
            }
            else {
                shotDetector.success = false;
                Sound.getInstance().playSimple(R.raw.error);
            }
        }
        else {
            if (correctShot) {
                shotDetector.success = true;
            }
            else {
                shotDetector.success = false;
                Sound.getInstance().playSimple(R.raw.error);
            }
        }

        // append the result to the session's no-shoot record
        Session session = DataController.getInstance().session;
        JSONArray noShoots = session.getNoShoots();
        noShoots.put(shotDetector.toJson());
        session.setNoShoots(noShoots);

        // a step without a hit is recorded as a null shot
        if (shot == null) {
            this.hitList.add(shot);
            // Only the missed-step path notifies the drill here.
            drill.notifyChanged();
        }
        shotIndex += 1;
    }

    /**
     * Clearing the step handler first leaves at most one pending advance. A missed presentation
     * also cancels anything pending on the advance handler.
     */
    private void scheduleNext(Drill drill, Shot shot, long delay) {
        drill.stepHandler.removeCallbacksAndMessages(null);
        if (shot == null) {
            drill.advanceHandler.removeCallbacksAndMessages(null);
        }
        drill.stepHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A hit was already recorded in onHit, so for a hit the runnable only advances.
                if (shot == null) {
                    recordShot(drill, shot);
                }

                advanceOrFinish(drill);
            }
        }, delay);
    }

    @Override
    public void onEnter(Drill drill) {
        ArrayList<DrillStep> flatSteps = new ArrayList<DrillStep>();
        // Example: a shotCountLimit of 5 gives five steps, while a negative limit with three
        // recorded hits gives three.
        int itemCount = this.shotCountLimit;
        if (itemCount < 0) {
            itemCount = this.hitList.size();
        }
        for (int i = 0; i < itemCount; i++) {
            DrillStep step = new DrillStep();
            step.index = i;
            step.active = true;
            step.shotCount = 1;

            flatSteps.add(step);
        }

        if (this.shotCountLimit < 0) {
            drill.firstGroupIndex = flatSteps.size();
        }

        for (int i = 0; i < hitList.size(); i++) {
            drill.firstGroupIndex = i;

            Shot s = (Shot) this.hitList.get(i);
            if (s != null) {
                // optInt returns 0 when step_index is missing, so such a hit lands on the first
                // step; out-of-range indexes are skipped.
                int index = s.extras.optInt("step_index");
                if (index >= 0 && index < flatSteps.size()) {
                    DrillStep step = flatSteps.get(index);
                    step.shot = (Shot) this.hitList.get(i);
                }
            }
        }

        for (DrillStep step : flatSteps) {
            // stepCounter lives on the drill, so numbering carries on from earlier steps: a
            // counter at 4 numbers five new steps 5 to 9.
            drill.stepCounter += 1;
            if (step.shot != null) {
                step.shot.defaultIndex = drill.stepCounter;
            }
            step.sequenceNumber = drill.stepCounter;
            step.label = String.format(Utilities.getStringSafe(R.string.shot_number), drill.stepCounter);
            drill.flatSteps.add(step);
        }
    }

    @Override
    public void onHit(Drill drill, Session session, Shot shot) {
        super.onHit(drill, session, shot);

        DataController.getInstance().setMarkOpen(true);

        try {
            // step_index is taken before recordShot raises shotIndex, so the first hit is stored
            // with index 0.
            shot.extras.put("step_index", this.shotIndex);
        }
        catch (JSONException jex) {
            DebugLog.logError("ZentaTix", "" + jex, jex);
        }

        recordShot(drill, shot);

        if (drill.displayDelegate != null) {
            drill.displayDelegate.setStatus(4);
        }
        // Once the hit list reaches a positive limit the step advances at once; otherwise the next
        // check runs after 2500 ms.
        if (shotCountLimit > 0) {
            if (hitList.size() >= shotCountLimit) {
                this.advanceOrFinish(drill);
            }
            else {
                scheduleNext(drill, shot, 2500);
            }
        }
        else {
            scheduleNext(drill, shot, 2500);
        }

    }

    @Override
    public void onStart(Drill drill) {
        if (drill.displayDelegate != null) {
            drill.displayDelegate.setStatus(4);
        }

        shotDetector.randomize();
    }

    @Override
    protected boolean canAdvance() {
        return true;
    }
    @Override
    public void begin(Drill drill) {
        // A new detector and cleared delay and step handlers keep timers from an earlier run from
        // firing during this one.
        resetDetector();

        drill.delayHandler.removeCallbacksAndMessages(null);
        drill.stepHandler.removeCallbacksAndMessages(null);

        super.begin(drill);
    }

    @Override
    public void finish(Drill drill) {
        // finish starts another presentation through startSequence.
        startSequence(drill);
    }

    public void resetDetector() {
        shotDetector = new ZentaTixColor();
        shotDetector.probability = 30;
        shotDetector.presentationTime = 100;
    }

    public ZentaTix getDetector() {
        return shotDetector;
    }

    public void startSequence(Drill drill) {
        shotDetector.generate();

        if (drill.displayDelegate != null) {
            drill.displayDelegate.setStatus(3);
        }

        // The sum is a fraction of a step. For example, with presentationTime 100 and a step score of
        // 2, a defaultProbability of 50 gives 1.5 × 2 s = 3 s.
        float totalTime = (ZentaTix.defaultProbability + shotDetector.presentationTime) / 100f;
        // score is multiplied by 1000 to turn seconds into milliseconds for postDelayed.
        long time = (long)(1000 * score * totalTime);
        drill.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drill.displayDelegate != null) {
                    drill.displayDelegate.setStatus(5);
                }
            };
        }, time);

        // With a score of 2 a correct presentation is checked after 2000 ms, while any other
        // presentation waits a fixed 2500 ms; the check passes a null shot so the runnable records
        // a miss.
        long delay = shotDetector.isCorrect() ? (long)(score * 1000) : 2500;
        scheduleNext(drill, null, delay);

    }
}
