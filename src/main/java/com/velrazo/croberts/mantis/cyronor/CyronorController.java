package com.velrazo.croberts.mantis.cyronor;

import android.os.Handler;

import app.core.DataController;
import app.scoring.BaseTrace;
import app.scoring.TraceAggregator;
import app.bluetooth.MotionSample;
import app.training.AppSettings;
import app.training.Shot;
import app.training.ShotRecord;
import app.training.VoiceAnnouncer;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Passes sensor data and shot events to the native cyronor code and notifies listeners of cyronor shots.
 */
public class CyronorController {
    static {
        // The native methods below are bound only after this library loads, so any call before
        // class initialization would fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib"); // loads native-lib.so
    }

    private static CyronorController instance = null;
    public static float strokeWidth = 2.5f;
    public static float baseSize = 200;
    public static boolean enabled = false;

    private String tag = "CyronorController";

    private ArrayList listeners = new ArrayList();

    /**
     * Lazy singleton with no synchronization; two threads calling this at once can each create an
     * instance.
     */
    public static CyronorController getInstance() {
        if (instance == null) {
            instance = new CyronorController();
        }
        return instance;
    }

    public void addListener(ShotListener listener) {
        listeners.add(listener);
    }

    public native void resetHDAState();

    public native void beginCyronorDrawTimer(int delayMs);

    public native void HDdidDetectShot(int shotIndex);

    public native void mantisData(float aX, float aY, float aZ,
                                  float gX, float gY, float gZ, int tick);

    public void onShotDetected(int shotIndex) {
        DebugLog.logInfo(tag, "cyronor shot index: " + shotIndex);
        HDdidDetectShot(shotIndex);
    }

    public void onTick(int index) {

    }

    /**
     * Only acts when the current shot is a ShotRecord; a null or other Shot type is ignored.
     * Negative times are clamped to zero. The six times are the cyronor phases in the order
     * ShotRecord stores them (grip, pull, horizontal, on target, horizontal to shot, total).
     */
    public void applySettings(float gripTime, float pullTime, float horizontalTime, float targetTime, float shotTime, float total) {
        Shot shot = DataController.getInstance().lastShot;
        if (shot != null) {
            if (shot instanceof ShotRecord) {
                ShotRecord s = (ShotRecord) shot;
                // Marked saved so the cyronor drill accepts the detection below.
                s.saved = true;
                s.peakScore = Math.max(gripTime, 0);
                s.peakPull = Math.max(pullTime, 0);
                s.horizontalTime = Math.max(horizontalTime, 0);
                s.peakHold = Math.max(targetTime, 0);
                s.peakSplit = Math.max(shotTime, 0);
                s.peakTrigger = Math.max(total, 0);
                // The split for a cyronor shot is the whole draw-to-shot time.
                s.split = s.peakTrigger;

                // Detection and native state are reset before this shot is processed, so the
                // detection run below starts fresh.
                resetState();
                s.getTargetSet(BaseTrace.TYPE_SECONDARY);

                if (AppSettings.getInstance().isSpeechFeedback()) {
                    // Announced with one decimal in US locale, so 1.46 is spoken as "1.5" with a
                    // dot separator whatever the device locale.
                    String msg = String.format(Locale.US, "%.1f", s.peakTrigger);
                    VoiceAnnouncer.getInstance().speak(msg);
                }

                // Points the session at the last stored shot so detection processes it as current.
                DataController.getInstance().getSession().stage =
                        DataController.getInstance().getSession().getShots().size() - 1;
                DataController.getInstance().getDetectionController().onShotDetected(
                        DataController.getInstance().getSession(), s);

                TraceAggregator agg = DataController.getInstance().getSession().pitchFor(BaseTrace.TYPE_SECONDARY);
                if (agg != null) {
                    agg.processItem(s);
                }

                // Listeners run on the calling thread; CyronorFragment hands its update to the UI
                // thread itself.
                for (ShotListener listener : (ArrayList<ShotListener>)listeners) {
                    listener.onShot(s);
                }
            }
        }
    }

    public void removeListener(ShotListener listener) {
        listeners.remove(listener);
    }

    public void sendSensorData(MotionSample data, int index) {
        // Y acceleration is sign-flipped while X and Z are not, so the native code sees a mirrored
        // Y axis.
        mantisData(
                data.getX() * 1.023969f,
                data.getY() * -1.023969f,
                data.getZ() * 1.023969f,
                data.getVelocityX() * 1.63835f,
                data.getVelocityY() * 1.63835f,
                data.getVelocityZ() * 1.63835f,
                index
        );
    }

    public Handler handler = new Handler();

    public void resetState() {
        DebugLog.logInfo("HDA", "resetCPP");
        DataController.getInstance().getDetectionController().reset();
        resetHDAState();
    }

    public void updateTimerProgress(final int timerProgress) {
        // only every second tick updates the progress
        if (timerProgress % 2 != 0) {
            return;
        }

        // Progress runs from 1 down to 0 over 200 ticks: tick 0 gives 1.0, tick 100 gives 0.5,
        // tick 200 gives 0.0, and ticks beyond 200 go negative.
        final float targetProgress = 1.0f - timerProgress / 200.0f;
        DataController.getInstance().getDetectionController().setReadyProgress(targetProgress);
    }


    public interface ShotListener {
        void onShot(ShotRecord shot);
    }
}
