package com.velrazo.croberts.mantis.cyronor;

import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;

/**
 * Stand-in for the native library "native-lib" that CyronorController loads and calls (its four
 * native methods), which these machines do not have. Robolectric runs CyronorController with this
 * class behind its native methods (robolectric.properties: shadows, instrumentedPackages), so the
 * Java file stays as it is and its System.loadLibrary becomes a no-op. The controller is named by
 * class name and called back by reflection, so this file compiles whether or not the controller
 * is in the build yet.
 *
 * It does the plain part of the draw analysis from what it is given. Before the draw timer runs it
 * watches the holster: the gun held still with the muzzle down counts the ready countdown
 * (updateTimerProgress) from 200 down to 0 over 200 samples, which lets the drill start. The draw
 * timer starts at the sample count of the beep and its progress is reported per sample for 200
 * samples. The draw is cut into its phases by what the samples show: the grip ends when the turn
 * rate passes a threshold, the pull when the muzzle leaves pointing down, the move to horizontal
 * when it is near level, the move on target when the gun is still again, and the rest is the
 * time to the shot. A detected shot is reported back through applySettings (grip, pull,
 * horizontal, on target, shot and total time, in seconds) on the controller's handler, as the
 * library's callbacks arrive after the shot is stored.
 */
@Implements(className = "com.velrazo.croberts.mantis.cyronor.CyronorController", isInAndroidSdk = false)
public class CyronorNativeLib {
    // E packets stream 200 samples a second
    private static final float SAMPLE_RATE = 200f;
    // gyro magnitude (in the units mantisData receives) that counts as the start of the draw
    private static final float MOVE_THRESHOLD = 30f;
    private static final int TIMER_TICKS = 200;
    // acceleration along the bore (y, in g; the controller hands it over mirrored, so a muzzle
    // pointing down reads positive) above which the muzzle points down
    private static final float HOLSTER_ACCEL = 0.7f;
    // acceleration along the bore below which the muzzle is within about 10 degrees of level
    private static final float LEVEL_ACCEL = 0.17f;

    @RealObject
    private Object controller;

    private Integer beepTick = null;
    // the draw's milestones, in ticks: movement starts, the muzzle clears the holster, reaches
    // level, and the gun is still on target
    private Integer moveTick = null;
    private Integer clearTick = null;
    private Integer levelTick = null;
    private Integer targetTick = null;
    private int holsteredTicks = 0;

    @Implementation
    protected void resetHDAState() {
        holsteredTicks = 0;
        beepTick = null;
    }

    @Implementation
    protected void beginCyronorDrawTimer(int startTick) {
        beepTick = startTick;
        moveTick = clearTick = levelTick = targetTick = null;
    }

    @Implementation
    protected void HDdidDetectShot(int shotIndex) {
        if (beepTick == null || shotIndex < beepTick) {
            return;
        }
        // a milestone not reached before the shot counts as reached at the shot
        int move = at(moveTick, shotIndex);
        int clear = Math.max(move, at(clearTick, shotIndex));
        int level = Math.max(clear, at(levelTick, shotIndex));
        int target = Math.max(level, at(targetTick, shotIndex));
        float total = (shotIndex - beepTick) / SAMPLE_RATE;
        float grip = (move - beepTick) / SAMPLE_RATE;
        float pull = (clear - move) / SAMPLE_RATE;
        float horizontal = (level - clear) / SAMPLE_RATE;
        float onTarget = (target - level) / SAMPLE_RATE;
        float shot = (shotIndex - target) / SAMPLE_RATE;
        beepTick = null;
        post("applySettings", new Class<?>[]{float.class, float.class, float.class, float.class, float.class, float.class},
                grip, pull, horizontal, onTarget, shot, total);
    }

    private static int at(Integer tick, int shotIndex) {
        return tick == null || tick > shotIndex ? shotIndex : tick;
    }

    @Implementation
    protected void mantisData(float aX, float aY, float aZ, float gX, float gY, float gZ, int tick) {
        float speed = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (beepTick == null) {
            boolean holstered = speed < MOVE_THRESHOLD && aY > HOLSTER_ACCEL;
            holsteredTicks = holstered ? Math.min(holsteredTicks + 1, TIMER_TICKS) : 0;
            post("updateTimerProgress", new Class<?>[]{int.class}, TIMER_TICKS - holsteredTicks);
            return;
        }
        if (tick < beepTick) {
            return;
        }
        if (moveTick == null && speed > MOVE_THRESHOLD) {
            moveTick = tick;
        } else if (moveTick != null && clearTick == null && aY <= HOLSTER_ACCEL) {
            clearTick = tick;
        } else if (clearTick != null && levelTick == null && aY <= LEVEL_ACCEL) {
            levelTick = tick;
        } else if (levelTick != null && targetTick == null && speed < MOVE_THRESHOLD) {
            targetTick = tick;
        }
        int sinceBeep = tick - beepTick;
        if (sinceBeep <= TIMER_TICKS) {
            post("updateTimerProgress", new Class<?>[]{int.class}, sinceBeep);
        }
    }

    // Calls back into the controller on its handler, as the library's callbacks do.
    private void post(String name, Class<?>[] types, Object... args) {
        try {
            final Method callback = controller.getClass().getMethod(name, types);
            Handler handler = (Handler) controller.getClass().getField("handler").get(controller);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.invoke(controller, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
