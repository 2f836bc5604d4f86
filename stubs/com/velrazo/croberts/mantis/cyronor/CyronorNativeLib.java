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
 * It does the plain part of the draw analysis from what it is given: the draw timer starts at the
 * sample count of the beep, the timer progress is reported per sample for 200 samples, the draw
 * starts at the first sample whose gyro magnitude passes a threshold, and a detected shot is
 * reported back through applySettings (draw time, lift time, peak draw speed, total time) on the
 * controller's handler, as the library's callbacks arrive after the shot is stored.
 */
@Implements(className = "com.velrazo.croberts.mantis.cyronor.CyronorController", isInAndroidSdk = false)
public class CyronorNativeLib {
    // E packets stream 200 samples a second
    private static final float SAMPLE_RATE = 200f;
    // gyro magnitude (in the units mantisData receives) that counts as the start of the draw
    private static final float MOVE_THRESHOLD = 30f;
    private static final int TIMER_TICKS = 200;

    @RealObject
    private Object controller;

    private Integer beepTick = null;
    private Integer moveTick = null;
    private float peakSpeed = 0;

    @Implementation
    protected void resetHDAState() {
        beepTick = null;
        moveTick = null;
        peakSpeed = 0;
    }

    @Implementation
    protected void beginCyronorDrawTimer(int startTick) {
        beepTick = startTick;
        moveTick = null;
        peakSpeed = 0;
    }

    @Implementation
    protected void HDdidDetectShot(int shotIndex) {
        if (beepTick == null || shotIndex < beepTick) {
            return;
        }
        int drawStart = moveTick == null ? shotIndex : moveTick;
        float drawTime = (drawStart - beepTick) / SAMPLE_RATE;
        float liftTime = (shotIndex - drawStart) / SAMPLE_RATE;
        float total = (shotIndex - beepTick) / SAMPLE_RATE;
        beepTick = null;
        post("applySettings", new Class<?>[]{float.class, float.class, float.class, float.class, float.class, float.class},
                drawTime, liftTime, peakSpeed, 0f, 0f, total);
    }

    @Implementation
    protected void mantisData(float aX, float aY, float aZ, float gX, float gY, float gZ, int tick) {
        if (beepTick == null || tick < beepTick) {
            return;
        }
        float speed = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (moveTick == null && speed > MOVE_THRESHOLD) {
            moveTick = tick;
        }
        if (moveTick != null) {
            peakSpeed = Math.max(peakSpeed, speed);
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
