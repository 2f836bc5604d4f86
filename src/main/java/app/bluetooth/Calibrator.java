/*
 * Removes a steady offset from motion samples by averaging them in two sliding windows and
 * subtracting the averages from each sample's velocity. process runs once per sample. It writes to
 * the session log until calibration, feeds a fine window of 250 or 600 samples and a rough window
 * of 850, and reports progress to a listener on quarter ticks. Whichever window fills first sets
 * the offsets. The first fill marks the calibrator calibrated and, for non-V1 devices, stops
 * streaming. reset clears both windows and the calibrated flag so the process starts over.
 */
package app.bluetooth;

import app.belmenix.SessionLogWriter;
import app.util.BuildFlags;
import app.util.DebugLog;

public class Calibrator
{
    /**
     * Threshold for the fine window; the rough window uses double this, 0.8.
     */
    private final float threshold = 0.4f;
    private final int minSamples = 850;

    private String TAG = "Calibrator";
    private SmoothingWindow fineCalibration;
    private SmoothingWindow roughCalibration;
    private SessionLogWriter logger;
    /**
     * Offsets subtracted in process; they stay zero until the first window fills, so earlier
     * samples pass through unchanged.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    private boolean calibrated = false;
    private CalibratorListener listener;
    private static Calibrator instance;

    //Singleton class
    public static Calibrator getInstance()
    {
        if (instance == null)
            instance = new Calibrator();

        return instance;
    }

    //Constructor
    public Calibrator()
    {
        logger = new SessionLogWriter(true);
        fineCalibration = new SmoothingWindow("FineCalibration", threshold);

        //Second, larger sliding window
        roughCalibration = new SmoothingWindow("RoughCalibration", threshold * 2);
        roughCalibration.windowSize = minSamples;
    }

    private void feedLogger(MotionSample sample)
    {
        try
        {
            //If we are calibrated, stop writing info to the session log
            if(calibrated)
                return;

            logger.writeSample(sample);
        }
        catch (OutOfMemoryError e)
        {
            // When memory runs out, the session log is cleared and restarted with a mark instead
            // of failing the sample.
            DebugLog.logDebug(TAG, "Starting Over Due to Out of Memory Error.");
            logger.reset();
            logger.appendMark("Starting Over Due to Out of Memory Error.");
        }
    }

    private void notifyProgress(int progress)
    {
        if(calibrated || BuildFlags.hideProgress)
            return;

        if(listener != null)
            listener.onProgress(progress);
    }

    //Public methods
    public void applyCalibration(SmoothingWindow smoothingWindow, MotionSample sample)
    {
        //Save Calibration
        lastX = smoothingWindow.averageX();
        lastY = smoothingWindow.averageY();
        lastZ = smoothingWindow.averageZ();

        if(BuildFlags.debugLogging)
            DebugRecorder.getInstance().buffer.appendMark(smoothingWindow.label + " x: "+lastX+" y: "+lastY+" z: "+lastZ);

        //Reset the calibration buffer
        smoothingWindow.reset(sample);

        //Check if we've calibrated yet
        if (!calibrated)
        {
            // Written before onCalibrated, because log ignores messages once calibrated is true.
            log("Calibrated");
            onCalibrated();
        }

        calibrated = true;

    }

    public void finishIfNeeded()
    {
        if (!calibrated)
            onCalibrated();
    }

    public void process(MotionSample sample)
    {
        //If progress is hidden, skip processing once calibrated
        if (BuildFlags.hideProgress)
        {
            // With hideProgress set, a calibrated calibrator returns before the offset
            // subtraction, so samples pass through unchanged.
            if(calibrated)
                return;
        }
        else if(BuildFlags.skipCalibration)
        {
            // skipCalibration marks calibration done once and returns without changing the sample.
            finishIfNeeded();
            return;
        }

        //Debug mode. feedLogger will no longer do anything if we are calibrated.
        if(!calibrated)
            feedLogger(sample);

        // Until the hardware reports calibrated, a device that needs an update gets no window
        // processing and no offset.
        if (!BluetoothRegulator.getInstance().isHardwareCalibrated() && MantisDevice.getCurrent().needsUpdate())
            return;

        // Recomputed for each sample until calibrated: 600 when the device needs an update,
        // otherwise 250.
        if(!calibrated)
            fineCalibration.windowSize = MantisDevice.getCurrent().needsUpdate() ? 600: 250;

        //Fine Calibration
        if(!fineCalibration.accept(sample) && fineCalibration.isQuarterTick())
        {
            float ratio = fineCalibration.getRatio();

            // Progress follows whichever window is further along; a fine ratio of 0.37 above the
            // rough ratio reports 37.
            if (ratio > roughCalibration.getRatio())
            {
                int progress = (int) (ratio * 100);
                notifyProgress(progress);
            }
        }

        //Rough Calibration
        if(!calibrated)
        {
            // A true return is treated as the rough window restarting, so progress drops back to
            // 0.
            if (roughCalibration.accept(sample))
            {
                log("Resetting");
                notifyProgress(0);
            }
            else if(roughCalibration.isQuarterTick())
            {
                float ratio1 = fineCalibration.getRatio();
                float ratio2 = roughCalibration.getRatio();

                if (ratio2 > ratio1)
                {
                    int progress = (int) (ratio2 * 100);
                    notifyProgress(progress);
                }
            }
        }

        //Apply either the Fine Calibration, or Rough Calibration
        if (fineCalibration.isFull())
            applyCalibration(fineCalibration, sample);
        else if (roughCalibration.isFull())
            applyCalibration(roughCalibration, sample);

        //Apply the calibration (Even if we have not calibrated yet)
        sample.setVelocityX(sample.getVelocityX() - lastX);
        // Applied before and after calibration alike, using the offsets from the most recently
        // filled window.
        sample.setVelocityY(sample.getVelocityY() - lastY);
        sample.setVelocityZ(sample.getVelocityZ() - lastZ);
    }

    public void onCalibrated()
    {
        DebugLog.logInfo(TAG, "didCalibrate");
        calibrated = true;

        if(listener != null)
            listener.onCalibrated();

        if(BuildFlags.skipCalibration)
            return;

        // V1 devices keep streaming after calibration.
        if(MantisDevice.getCurrent().isV1())
            return;

        //Stop streaming
        BluetoothRegulator.getInstance().stopStreaming("didCalibrate");
    }

    public String getLogText()
    {
        return logger.getLog();
    }

    public boolean isCalibrated()
    {
        // With skipCalibration set, this reports calibrated even before onCalibrated has run.
        return BuildFlags.skipCalibration || calibrated;
    }

    //Just forwards the log message
    public void log(String message)
    {
        // Marks are dropped once calibrated, as feedLogger does; reset clears the flag first, so
        // its own mark is kept.
        if (calibrated)
            return;

        logger.appendMark(message);
    }

    public void onHardwareCalibrated()
    {
        if(listener != null)
            listener.onHardwareCalibrated();

        logger.appendMark("Hardware Calibrated");
    }

    public void onMountLocationChanged()
    {
        reset("onMountLocationChanged");
        // Sensor data is reopened only after reset has cleared the calibration.
        BluetoothRegulator.getInstance().openSensorData("onMountLocationChanged");
    }

    public void reset(String LOG_REASON)
    {
        DebugLog.logInfo(TAG, "reset");
        BluetoothRegulator.getInstance().resetCalibration();
        calibrated = false;
        // Windows are cleared with no seed sample, unlike in applyCalibration, which seeds them
        // with the current sample.
        fineCalibration.reset(null);
        roughCalibration.reset(null);

        if(listener != null)
            listener.onReset();

        log("Reset Calibrator "+LOG_REASON);
    }

    public void setListener(CalibratorListener listener)
    {
        this.listener = listener;
    }

    //event Interfaces
    public interface CalibratorListener
    {
        void onReset();
        void onHardwareCalibrated();
        void onCalibrated();
        void onProgress(int progress);
    }
}
