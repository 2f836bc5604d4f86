/*
 * Base for animated target previews. Subclasses fill plates and the unscaled bounds, then layout
 * sets the scaled rectangles and calls advance to mark the first incomplete plate. start posts
 * tick on a Handler, and tick reschedules itself. Each tick moves current to the next plate once
 * the current one is complete, and pauses 4 s after the last plate. On the following tick it
 * clears all marks and starts again. tick reports each step through the listener and adds no marks
 * itself.
 */
package app.targets;

import android.graphics.RectF;
import android.os.Handler;

import java.util.ArrayList;

import app.scoring.Point2;
import app.shotgun2.BoundingBox;

public abstract class PreviewBase {
    public Listener listener = null;
    /**
     * The plate being shown. Null means the sequence has finished and the next tick restarts it.
     */
    public Plate current = null;
    public Handler handler = null;
    public BoundingBox bounds = new BoundingBox();
    public ArrayList<Plate> extraPlates = new ArrayList<>();
    public ArrayList<Plate> plates = new ArrayList<>();
    /**
     * Multiplier from the unscaled constructor units to pixels. layout and addPoint both read it.
     */
    public float scale = 1.0f;

    public void clearPlates() {
        for (Plate plate : plates) {
            plate.clearPoints();
        }
    }

    public ArrayList<Point2> collectPoints() {
        ArrayList<Point2> ret = new ArrayList<>();
        for (Plate plate : plates) {
            for (Point2 pt : plate.points) {
                ret.add(pt);
            }
        }
        return ret;
    }

    public RectF makeRect(float l, float t, float w, float h) {
        RectF rect = new RectF(l, t, l + w, t + h);
        return rect;
    }

    /**
     * Complete plates ahead of the first incomplete one are marked inactive. That plate becomes
     * current and gets one mark. If every plate is complete, current becomes null.
     */
    public void advance() {
        for (Plate plate : plates) {
            if (plate.isComplete()) {
                plate.active = false;
            } else {
                current = plate;
                plate.active = true;
                plate.addPoint(scale);
                return;
            }
        }
        current = null;
    }

    public void start() {
        // Returning early on a second call stops callbacks from stacking. new Handler() binds to
        // the calling thread's Looper, so this must run on a thread that has one.
        if (handler != null)
            return;
        current = plates.size() == 0 ? null : plates.get(0);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                tick();
            }
        }, 500);
    }

    /**
     * Relies on the handler that start creates.
     */
    public void tick() {
        long delay;
        if (current == null) {
            clearPlates();
            current = plates.size() == 0 ? null : plates.get(0);
            delay = 500;
            handler.postDelayed(new Runnable() {
                public void run() {
                    tick();
                }
            }, 500);
        } else {
            if (current != null && current.isComplete()) {
                // Assumes each plate's index equals its position in plates.
                if (current.index + 1 < plates.size()) {
                    current = plates.get(current.index + 1);
                    delay = 750;
                } else {
                    current = null;
                    delay = 4000;
                }
            } else {
                delay = 500;
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    tick();
                }
            }, delay);
            if (listener != null)
                listener.onTick();
        }
    }

    abstract public void layout();

    public interface Listener {
        void onTick();
    }
}
