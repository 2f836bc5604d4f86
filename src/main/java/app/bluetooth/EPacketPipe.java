package app.bluetooth;

import android.util.Log;

import com.velrazo.croberts.mantis.cyronor.CyronorController;

import app.training.AppSettings;
import app.training.Shot;
import app.util.Utilities;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Data Pipe handling E packets.
 *
 *
 * This class extends the parent class, and does operations to interpret incoming packets and store the data in buffers
 */
public class EPacketPipe extends ShotDataPipe {

    private ArrayList smoothedX = new ArrayList();
    private ArrayList smoothedY = new ArrayList();
    private ArrayList xValues = new ArrayList();
    private ArrayList yValues = new ArrayList();
    private ArrayList zValues = new ArrayList();
    private float prevX = 0;
    private float prevY = 0;
    private float prevZ = 0;
    private static EPacketPipe instance2;

    private int wrongPacketCount = 0;
    private int lastResetIndex;
    private String logTag = "DataPipeE";


    /**
     * The shot takes over the current lists themselves, and fresh lists are then created so later
     * samples cannot grow the shot's data. Both steps must stay together.
     */
    private void transferBuffers(Shot cs) {
        // This is the number of samples since the shot. For example, sampleCount 1000 and
        // shotCount 950 give 50, and with 300 smoothed entries shotIndex becomes 250.
        int index = sampleCount-cs.shotCount;
        int shotIndex = smoothedX.size() - index;
        cs.pitchSamples = smoothedX;
        cs.yawSamples = smoothedY;
        cs.absolutePitchSamples = shotOutput;
        cs.absoluteRollSamples = shotBuffer;
        shotOutput = new ArrayList();
        shotBuffer = new ArrayList();
        smoothedX = new ArrayList();
        smoothedY = new ArrayList();
        cs.shotIndex = shotIndex;
    }

    public static EPacketPipe getInstance2() {
        if (instance2 == null) {
            instance2 = new EPacketPipe();
        }

        // These values are reapplied on every getInstance2 call, overwriting any change made to
        // the instance in between.
        instance2.windowSize = 200;
        instance2.maxAccel = 2000;
        // This is used as the integration step per sample in onSample, so each velocity is
        // multiplied by 0.005.
        instance2.tolerance = 0.005f;//5ms sample rate

        return instance2;
    }

    public ArrayList<Float> getSmoothedX(){
        return smoothedX;
    }

    public int getLastResetIndex(){
        return lastResetIndex;
    }

    public boolean isRecentlyStable(){
        // This checks up to the 19 samples before the newest. With fewer than two samples the loop
        // never runs and the result is true.
        for (int x = Math.max(sampleIndex - 20, 0); x < sampleIndex - 1; x++) {
            if((float)yValues.get(x) < 0.5){
                return false;
            }
        }
        return true;
    }

    /**
     * This is the major function of the pipe, which turns parsed samples into buffered data
     * @param sample this is a parsed motion sample which came from data sent by the mantis
     */
    @Override
    public void onSample(MotionSample sample) {

        //cyronor drills receive the unmodified sample data
        if(calibrator.isCalibrated() && dataController.getDetectionController().isSpecialDrill()){
            CyronorController.getInstance().sendSensorData(sample, sampleCount);
        }

        // Every raw buffer gets exactly one entry per sample so all of them stay index-aligned.
        // onShot trims them together.
        packetCounts.add(sample.getPacketCount());
        xValues.add(sample.getX());
        yValues.add(sample.getY());
        zValues.add(sample.getZ());
        timeBuffer.add(System.currentTimeMillis());//todo: make this update according to the samples

        //keep a buffer of zeros to see if its a dud
        float xDiff = sample.getX() - prevX;
        float yDiff = sample.getY() - prevY;
        float zDiff = sample.getZ() - prevZ;
        // Only a sample identical to the previous one on all three axes counts toward the dud
        // check. Any change resets the streak.
        if (xDiff == 0 && yDiff == 0 && zDiff == 0) {
            checkZeros();
        } else {
            zeroFrames = 0;//not a dud
        }

        // This stores the total movement since the previous sample. For example, diffs of 1, -2
        // and 3 store 6.
        peakBuffer.add(Math.abs(xDiff) + Math.abs(yDiff) + Math.abs(zDiff));
        prevX = sample.getX();
        prevY = sample.getY();
        prevZ = sample.getZ();

        // The first sample seeds zeros so the integration below always has a previous value.
        // hardwareType and the smoothed fields are not set on this sample.
        if(xBuffer.size() == 0){
            xBuffer.add(0f);
            yBuffer.add(0f);

            shotOutput.add(0f);
            shotBuffer.add(0f);

            smoothedX.add(0f);
            smoothedY.add(0f);
        }else{
            //this integrates the velocities into angles
            float angleX = ((float)xBuffer.get(xBuffer.size()-1))+sample.getVelocityX()*tolerance;
            float temp = ((float)yBuffer.get(yBuffer.size()-1))+sample.getVelocityZ()*tolerance;
            xBuffer.add(angleX);
            yBuffer.add(temp);

            shotOutput.add(sample.getHeading());
            shotBuffer.add(sample.getPitch());

            smoothedX.add(angleX);
            smoothedY.add(temp);

            sample.hardwareType = "E";
            sample.smoothedY = temp;
            sample.smoothedX = angleX;
            sample.sampleRate = windowSize;
        }
        sampleIndex++;
    }

    @Override
    public void reset(){
        super.reset();
        smoothedX.clear();
        smoothedY.clear();
        xValues.clear();
        yValues.clear();
        zValues.clear();
        packetCounts.clear();
    }

    /**
     * Advances the detection counters and trims the oldest samples from the buffers once more than
     * six windows of data are stored, so they don't overflow.
     */
    @Override
    protected void onShot() {
        cooldown++;
        sampleCount++;

        // With windowSize 200, trimming starts after 1200 samples and removes one sample per call.
        int threshold = windowSize*6;
        //trim memory from old unsaved data
        if (sampleIndex > threshold) {
            // smoothedX/Y, shotOutput and shotBuffer are not trimmed here. They are only emptied
            // by transferBuffers, reset or isIndexHighEnough.
            xBuffer.remove(0);
            yBuffer.remove(0);
            
            timeBuffer.remove(0);
            xValues.remove(0);
            yValues.remove(0);
            zValues.remove(0);
            peakBuffer.remove(0);
            packetCounts.remove(0);

            sampleIndex--;
            // This shifts with the trim so the distance sampleIndex - lastResetIndex is kept, and
            // it never goes below 0.
            lastResetIndex = Math.max(lastResetIndex-1, 0);
        }
    }

    /**
     * Used to make sure the buffers always hold enough data
     * @return whether enough samples have been collected since the last reset
     */
    @Override
    public boolean isIndexHighEnough(){
        // Detection needs the mark closed, at least 100 samples and at least 20 onShot calls of
        // cooldown.
        if (!dataController.isMarkOpen() && sampleIndex >= 100 && cooldown >= 20) {
            if(detector.minSplit > 0) {
                if (sampleIndex - lastResetIndex < detector.minSplit) {
                    stopRecordingReason("Extended Time Window");
                    return false;
                }
            }else{

                // When the detector sets no positive minSplit, 36 samples must separate detections
                // from the last reset.
                if(sampleIndex - lastResetIndex < 36){
                    stopRecordingReason("Extended Time Window");
                    return false;
                }
            }
            return true;
        }else{
            // While detection is not allowed, the per-shot buffers are emptied and the reset point
            // follows the current index.
            smoothedX.clear();
            smoothedY.clear();

            shotBuffer.clear();
            shotOutput.clear();
            lastResetIndex = sampleIndex;

            stopRecordingReason("Index too Low");

            return false;
        }
    }

    /**
     * This is a hook called by the base class when a shot is detected. This is where the overridable data pipe
     * should handle a shot being detected, like copying samples just before the detection point over to a shot
     *
     * @param shot the detected shot
     */
    @Override
    protected void onShotDetected(Shot shot, int index) {
        if(dataController.getDetectionController().isSpecialDrill()){
            CyronorController.getInstance().onShotDetected(shot.shotCount);
        }

        // The shot must hold its samples before the base class handles it.
        transferBuffers(shot);

        super.onShotDetected(shot, index);
    }

    /**
     * This is an entry point for running a detection algorithm.
     * @param sampleIndex
     * @return whether a shot was detected
     */
    @Override
    protected boolean isGangsterShot(int sampleIndex){
        return detector.detectWithSpeed(xValues, yValues, zValues, sampleIndex);
    }

    /**
     * Parses a raw packet and feeds its samples into the pipe.
     * @param raw
     */
    @Override
    public void onBytes(byte[] raw){
        ByteBuffer bb = ByteBuffer.wrap(raw);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte packetType = bb.get();

        try {
            if(packetType == 0x48 || packetType == 0x49) {

                wrongPacketCount++;

                // Every 20th wrong packet restarts the E stream. At the 40th the count is also
                // over 20, so the device disconnects and counting starts again.
                if (wrongPacketCount % 20 == 0) {
                    AppSettings.getInstance().onSettingChanged("H packets in E Pipe");
                    BluetoothRegulator.getInstance().stopStreaming("Wrong packet recovery");
                    BluetoothRegulator.getInstance().startEPacketStream();

                    if (wrongPacketCount > 20) {
                        wrongPacketCount = 0;
                        BluetoothRegulator.getInstance().disconnect("wrong_pipe");
                    }
                }

                return;
            }else if(packetType == 0x45){

                wrongPacketCount = 0;

                //E sized packet; a shorter one is dropped as an underflow
                if (raw.length < 75) throw new BufferUnderflowException();
                int packetCount = bb.get(74) & 0xFF;
                int packetIndex = bb.get() & 0xFF;

                PacketLossMonitor.getInstance().recordByte(packetIndex);

                //each packet holds 6 samples
                for (int i = 0; i < 6; i++) {
                    MotionSample newSample = new MotionSample();
                    newSample.setName("E");
                    // The field order in the packet is velocity Y, X, Z, then Y, X, Z.
                    newSample.setVelocityY(bb.getShort());
                    newSample.setVelocityX(bb.getShort());
                    newSample.setVelocityZ(bb.getShort());
                    newSample.setY(bb.getShort());
                    newSample.setX(bb.getShort());
                    newSample.setZ(bb.getShort());

                    newSample.setPacketCount(packetCount);
                    newSample.setPacketIndex(packetIndex);
                    newSample.setHeading(Utilities.angleDegreesWithOffset(newSample.getY(), newSample.getZ()));
                    newSample.setPitch(Utilities.angleDegrees(newSample.getX(), newSample.getZ()));

                    update(newSample);
                }

                wrongPacketCount = 0;
            }else{
                Log.i("jordan", "Not getting E or H what's the deal?");
            }
        } catch (BufferUnderflowException e) {
            Log.i("jordan", "DataPipeV2: Buffer Underflow");
        }
    }

    @Override
    public void resetAll(){
        super.resetAll();
        // After a full reset the E stream is requested again.
        BluetoothRegulator.getInstance().startEPacketStream();
    }
}
