package app.bluetooth;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.training.Shot;
import app.training.AppSettings;
import app.belmenix.BelmeNix;
import app.util.BuildFlags;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Base class for the per-packet pipelines. Subclasses fill the buffers in onSample; this class
 * decides on shots and builds Shot windows from the buffers.
 */
public abstract class ShotDataPipe
{
    public int windowSize = 100;
    protected float maxAccel = 500;
    protected float maxGyro = 16;
    protected float tolerance = 0.01f;
    protected int sampleIndex = 0;
    protected int cooldown = 0;
    protected int sampleCount = 0; //Final Sample Count
    protected int pendingOffset = 0;
    protected Calibrator calibrator = Calibrator.getInstance();
    protected float noiseFloor = 0;

    protected float peakFloor = 0;
    protected float accelFloor = 0;
    private int lastIndex = 0;

    //Arrays of data
    protected ArrayList xBuffer = new ArrayList();
    protected ArrayList yBuffer = new ArrayList();
    protected ArrayList shotOutput = new ArrayList();
    protected ArrayList shotBuffer = new ArrayList();
    protected ArrayList netBuffer = new ArrayList();
    protected ArrayList packetCounts = new ArrayList();
    protected ArrayList pitchBuffer = new ArrayList();
    protected ArrayList yawBuffer = new ArrayList();
    protected ArrayList absolutePitchBuffer = new ArrayList();
    protected ArrayList peakBuffer = new ArrayList();
    protected ArrayList noiseBuffer = new ArrayList();
    protected ArrayList gyroBuffer = new ArrayList();
    protected ArrayList timeBuffer = new ArrayList();

    //Instances of other important classes
    protected DataController dataController = DataController.getInstance();
    protected SampleTimer sampleTimer = SampleTimer.getInstance();
    protected AppSettings settings = AppSettings.getInstance();
    protected PacketLossMonitor packetLossMonitor = PacketLossMonitor.getInstance();
    protected DebugRecorder debugRecorder = DebugRecorder.getInstance();

    //Detection algorithm and its settings
    protected DetectionAlgorithm detector;
    protected int zeroFrames = 0;
    protected int scoreLimit = 45;
    protected int scoreWindow = 45;
    protected int minIndex = 30;
    public boolean forceDetect = false;

    //Public properties
    public boolean recording = true;

    private String stopReason = "";
    private StringBuilder reasonLog = new StringBuilder();

    private static ShotDataPipe instance;

    //Static methods
    public static ShotDataPipe getInstance()
    {
        // Build flags override device detection, in this order: v1, then H packets, then E
        // packets.
        if (BuildFlags.v1Mode)
            return DataPipeV1Handler.getInstance4();

        if(BuildFlags.hPacketMode || BuildFlags.hPacketFallback)
            return HPacketPipe.getInstance3();

        if (BuildFlags.ePacketMode)
            return EPacketPipe.getInstance2();

        //Sets up the E Packet pipe as the primary pipeline
        if (MantisDevice.getCurrent().isV1())
            return DataPipeV1Handler.getInstance4();
        else
            return instance == null ? EPacketPipe.getInstance2() : instance;
    }

    public static void setInstance(ShotDataPipe _instance)
    {
        instance = _instance;
    }

    //Protected methods
    protected boolean isTimeWindowOpen()
    {
        if(dataController.isMarkOpen())
        {
            stopRecordingReason("Time Window");
            return false;
        }

        return true;
    }

    //Reset indices and clear all buffers
    public void reset()
    {
        pendingOffset = 0;
        sampleIndex = 0;
        // After a reset, detection waits out three windows of samples, for example 300 at the
        // default size of 100.
        cooldown = windowSize * 3;

        pitchBuffer.clear();
        yawBuffer.clear();
        absolutePitchBuffer.clear();
        peakBuffer.clear();
        noiseBuffer.clear();
        gyroBuffer.clear();
        xBuffer.clear();
        yBuffer.clear();

        shotOutput.clear();
        shotBuffer.clear();
        timeBuffer.clear();
        netBuffer.clear();
    }

    //Shot Detection goes here
    public void update(MotionSample sample)
    {
        processSample(sample);
        onShot();
    }

    public void processSample(MotionSample sample)
    {
        //Scale Gyro and Accel by resolution
        sample.scaleByCalibration(maxGyro, maxAccel);

        //Process Sample for Calibration
        calibrator.process(sample);

        //In case of V1, fix orientation here
        if(MantisDevice.getCurrent().isV1())
            sample.applyOrientation();

        //Handle recording state
        if (!dataController.recording)
        {
            stopRecordingReason("Not Recording");
            return;
        }

        //Add this sample to the buffers or whatever
        onSample(sample);

        //Correct for NonStandard Orientation
        dataController.applyOrientation(sample);

        //Send to BelmeNix Activity
        BelmeNix.getInstance().onSensorUpdate(sample);

        //Send to DebugRecorder Class
        DebugRecorder.getInstance().logSample(sample);

        //Until we calibrate to the target, don't worry about detection
        if (!calibrator.isCalibrated())
            return;

        //We need to find the earliest used index in any of the buffers
        int index = this.sampleIndex - detector.windowLength;

        // A forced shot skips every threshold and validity gate and clears the flag after one
        // shot.
        if (forceDetect)
        {
            //Build and report weak shot
            if (index < 0)
                return;

            DebugLog.logInfo("DataPipeH", "Force shot detection");
            Shot shot = buildShot(index);

            if (shot == null)
            {
                stopRecordingReason("Failed Score");
                forceDetect = false;
                return;
            }

            //Let's add a flag here that will tell the Shot Logger to log this weak shot
            try
            {
                shot.extras.put("force_detect", true);
            }
            catch (JSONException e)
            {
                DebugLog.logError("DataPipe", e+"",e);
            }
            onShotDetected(shot, index);

            //Reset
            forceDetect = false;
            return;
        }

        //Move forward until we have at least quarter window
        if (!isIndexHighEnough())
            return;

        //Wait until the cooldown has passed
        if(!detector.isAboveThreshold(cooldown))
        {
            stopRecordingReason("Delay Okay");
            return;
        }

        //If we are in time Window, return early
        if(isTimeWindowOpen() == false)
            return;

        //Find gangster style shots here
        boolean isGangster = isGangsterShot(index);

        if(!dataController.getDetectionController().gangsterStyleAllowed && isGangster)
        {
            stopRecordingReason("Gangster Style");
            return;
        }

        //Autocorrelation detection when the detector has values, otherwise threshold detection
        if(detector.values != null && !detector.values.isEmpty())
        {
            int indexPeakCorrelation = detector.findShot(peakBuffer);

            //Back out if we fail
            if (indexPeakCorrelation < 0)
                return;

            // Windows above 150 samples are treated as weak signal when adjusting the index.
            boolean weakSignal = windowSize > 150;

            //Use adjust index method from threshold detector so that we get correct shot index on screen
            indexPeakCorrelation = detector.adjustIndex(xBuffer, yBuffer, indexPeakCorrelation, weakSignal);

            //Build shot with Angles, Problems and all that
            Shot shot = buildShot(indexPeakCorrelation);

            //Return if we don't have the right number of samples, or the shot is invalid
            if (shot == null)
            {
                stopRecordingReason("Failed Score");
                return;
            }

            //Report that we've found a shot :)
            onShotDetected(shot, indexPeakCorrelation);
        }
        else
        {
           if(!detector.checkSample(peakBuffer, index))
           {
               stopRecordingReason("No Shot Spike");
               return;
           }

           //Attempt to find an index somewhere with more movement
           int peakIndex = detector.findPeak(peakBuffer, index);

           //Back out if the gyro is too noisy
           if (!detector.isAccepted(noiseBuffer, gyroBuffer, peakIndex))
           {
               stopRecordingReason("Gyro too Noisy");
               return;
           }

           //Check that the packet counts support a shot
           if(!detector.verifyShot(peakBuffer, packetCounts, peakIndex))
           {
               stopRecordingReason("Failed Net");
               return;
           }

           //Back Up to Start of Shot
           boolean weakSignal = windowSize > 150;
           peakIndex = detector.adjustIndex(xBuffer, yBuffer, peakIndex, weakSignal);

           //Build shot with Angles, Problems and all that
           Shot shot = buildShot(peakIndex);

           //Return if we don't have the right number of samples, or the shot is invalid
           if (shot == null)
           {
               stopRecordingReason("Failed Score");
               return;
           }

           // Marked pending here, though allowsShot below can still reject the shot.
           shot.pending = isGangster;

           //Check that the detector allows a shot at this index
           if (!detector.allowsShot(peakBuffer, peakIndex))
           {
               stopRecordingReason("Failed Donna");
               return;
           }

           //Report that we've found a shot :)
           onShotDetected(shot, peakIndex);
        }
    }

    protected boolean isIndexHighEnough()
    {
        // Needs a quarter window of samples first, for example 25 at size 100.
        if (this.sampleIndex < this.windowSize * .25)
        {
            stopRecordingReason("Index too Low");
            return false;
        }

        return true;
    }

    protected void onShotDetected(Shot shot, int index)
    {
        // Detection restarts the cooldown count from 0.
        cooldown = 0;

        stopRecordingReason("DETECTED SHOT");
        dataController.onShotDetected(shot);
    }

    protected boolean isGangsterShot(int index)
    {
        return false;
    }

    //Getters and Setters
    public ArrayList getPeaks()
    {
        return shotOutput;
    }

    public ArrayList getNoise()
    {
        return shotBuffer;
    }

    public ArrayList getShotBuffer()
    {
        return peakBuffer;
    }

    public int getHitCount()
    {
        return sampleCount;
    }

    public ArrayList getXBuffer() { return xBuffer; }

    public String getLog()
    {
        return reasonLog.toString();
    }

    public ArrayList getYBuffer() { return yBuffer; }

    protected void checkZeros(){
        // After 200 calls the device is disconnected and "all0s" is broadcast; the counter then
        // goes back to 0.
        if(++zeroFrames == 200){
            BluetoothRegulator.getInstance().disconnect("zeros");
            zeroFrames = 0;
            Intent i = new Intent("all0s");
            LocalBroadcastManager.getInstance(DataController.getInstance().context).sendBroadcast(i);
        }
    }

    //Version-specific methods
    protected Shot buildShot(int index)
    {
        //Calculate and initialize shot information
        Shot shot = Shot.createShot(AppSettings.getInstance().getGunType());
        // The window reaches back three quarters of the sample rate by default, 75 samples at 100.
        // A marked index or a series mode widens it.
        int windowOffset = (int)(windowSize * 0.75);
        shot.sampleRate = windowSize;

        if (pendingOffset > 0 && !BuildFlags.skipCalibration)
        {
            // The window then covers every sample since markIndex, and the mark is used only once.
            int delta = sampleCount - pendingOffset;
            windowOffset = delta;
            pendingOffset = 0;
        }
        else if(forceDetect || settings.isIssfEnabled() || settings.isBullseyeMode())
        {
            windowOffset = windowSize * AppSettings.getInstance().shotsPerSeries;
        }

        //Determine Array Bounds and how many 0s to use
        //We need to account for the fact that the index might exceed the bounds of the array
        int start = index - windowOffset;
        // Takes five samples past the shot index, so the shot sits 5 from the end; subList throws
        // if end passes the buffer size.
        int end = index + 5;

        //Big Boy Arrays
        ArrayList xBuffer = new ArrayList();
        ArrayList yBuffer = new ArrayList();
        ArrayList rBuffer = new ArrayList();

        //Add Zeros until start > 0
        while (start < 0)
        {
            start++;
            xBuffer.add(0.0f);
            yBuffer.add(0.0f);
            rBuffer.add(0.0f);
        }

        //Add values up to the index
        xBuffer.addAll(this.xBuffer.subList(start, end));
        yBuffer.addAll(this.yBuffer.subList(start, end));

        //Calculate the containsShot Index
        int shotIndex = xBuffer.size() - 5;

        // Five or fewer samples before the shot is too little history, so the shot is rejected.
        if(shotIndex <= 5)
        {
            DebugLog.logInfo("DataPipe", "INVALID shot as "+shotIndex+" in "+yBuffer.size());
            return null;
        }

        DebugLog.logInfo("DatePipe", "VALID shot at "+shotIndex+" in "+yBuffer.size());

        //Store X and Y values
        shot.pitchSamples = xBuffer;
        shot.yawSamples = yBuffer;
        shot.shotIndex = shotIndex;

        //Extend Subclasses
        fillShot(shot, rBuffer, start, end);

        //Calculate Angle
        shot.computeAngleAndScore(settings.getGunType());

        //Set Basic Hold and Pull Values
        shot.holdIndex = shotIndex - (int)(shot.sampleRate * 0.75);
        shot.pullIndex = shotIndex - (int)(shot.sampleRate * 0.15);

        //Set Hold and Pull Values
        // A forced shot has no hold or pull phase (computeTriggerHold needs hold <= pull)
        if (forceDetect)
            shot.holdIndex = shot.pullIndex = 0;
        else if (!shot.isValid() && !BuildFlags.ePacketMode)
        {
            DebugLog.logInfo("Shot", "WE ARE THROWING OUT THIS SHOT!");
            return null;
        }

        //Make sure that we're not referencing previous samples
        if(shot.holdIndex < 0) shot.holdIndex = 0;
        if(shot.pullIndex < 0) shot.pullIndex = 0;

        shot.computeTriggerHold();
        shot.computeTriggerPull();

        //Update on Issues
        shot.updateProblem(settings.getGunType(), settings.isRightHanded());
        // Uses the caller's index into timeBuffer, not the padded shotIndex.
        shot.timeStamp = new Date((long)timeBuffer.get(index));
        //Mark as Bullseye
        shot.bullseye = settings.isBullseyeMode() || settings.isIssfEnabled();
        shot.shotCount = sampleCount - (sampleIndex - index);
        shot.seriesIndex = index;

        return shot;
    }

    protected void fillShot(Shot shot, ArrayList rBuffer, int start, int end) {}

    public void onIndex(int index) {}

    //Remember the current sample count as the start of samples not yet processed
    public void markIndex()
    {
        pendingOffset = sampleCount;
    }

    //Record why detection stopped
    public void stopRecordingReason(String reason)
    {
        //Log Reason
        if(stopReason.equals(reason))
            return;

        if(!reason.equals(""))
        {
            stopReason = reason;
            reasonLog.append("# " + reason + " " + sampleCount + "\n");
            Log.i("DataPipe", "stop_reason: " + reason + " " + sampleCount);
        }

        if (BelmeNix.getInstance().activityVisible)
            BelmeNix.getInstance().setFailureFromMessage(stopReason);
    }

    //Methods that get reset from Subclass
    public void resetAll()
    {
        sampleCount = 0;
        stopReason = "";
        reasonLog = new StringBuilder();

        packetLossMonitor.resetCounters();
        debugRecorder.clear();
        reset();

        sampleTimer.clearTime();

        //Select the detection algorithm for the current device
        detector = DetectionAlgorithm.getForPacketType(MantisDevice.getCurrent().getDisplayMode());
        detector.cancelPlayback();
    }

    public void stopRecording()
    {
        SampleTimer.getInstance().clearTime();

        if (MantisDevice.getCurrent().needsUpdate() && !BuildFlags.skipCalibration)
        {
            BluetoothRegulator ble = BluetoothRegulator.getInstance();

            if (Calibrator.getInstance().isCalibrated() || !ble.isHardwareCalibrated())
                ble.stopStreaming("DPV2 stopRecording");
        }
    }

    //Abstract methods
    public abstract void onBytes(byte[] data);

    protected abstract void onSample(MotionSample sample);

    protected abstract void onShot();
}
