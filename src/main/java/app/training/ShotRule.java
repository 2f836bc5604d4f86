/*
 * Models one step of a drill through its state flags, its collected shots and its score, and
 * subclasses supply the enter and exit behavior. Unless a subclass overrides the base methods,
 * isValid is false and onHit flags each incoming shot invalid. ScoredDrill's threshold count skips
 * any step that is not valid.
 */
package app.training;

import java.util.ArrayList;

public abstract class ShotRule {
    public boolean active = false;
    public boolean done = false;
    public boolean enabled = false;
    public boolean failed = false;
    public float score = -1.0f;
    public ArrayList<Shot> hitList = new ArrayList<Shot>();
    public String label = "";
    public int hits = 0;
    public int stepIndex = 0;

    public abstract void onEnter(Drill drill);

    public abstract void onExit(Drill drill);

    public boolean isValid() {
        return false;
    }

    public void onHit(Drill drill, Session attempt, Shot baseShot) {
        baseShot.invalid = true;
    }

    public void onStart(Drill drill) {
    }

    public void markComplete() {
        // Completing a step also clears failed, so a step that failed earlier ends up marked done
        // and not failed.
        this.done = true;
        this.failed = false;
    }

    public void removeHit(Shot baseShot) {
        // Removes the first matching shot by equals, and does nothing if the shot is absent.
        this.hitList.remove(baseShot);
    }
}
