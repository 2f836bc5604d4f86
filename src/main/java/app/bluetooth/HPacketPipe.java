package app.bluetooth;

import android.util.Log;

import app.core.DataController;
import app.detection.BlackbeardXModel;
import app.training.AppSettings;
import app.training.Drill;
import app.training.Shot;
import app.training.ShotRecord;
import app.training.Simulator;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;
import archery2.ArcheryShot;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Data Pipe handling H packets (76 or 148 bytes).
 *
 *
 * This class extends the parent class, and does operations to interpret incoming packets and store the data in buffers
 */
public class HPacketPipe extends ShotDataPipe {

    private static HPacketPipe instance3;

    private int wrongPacketCount = 0;//when this increments, the wrong packet type keeps coming
    private String logTag = "DataPipeH";

    private short shotId;//packet index byte of the last H packet
    private int lastShotByte;//shot byte of the last H packet

    /**
     * Marked as static, so only one instance exists
     * @return the instances to the pipe, shared between all places with a reference to this class
     */
    public static HPacketPipe getInstance3() {
        if (instance3 == null) {
            instance3 = new HPacketPipe();
        }

        // These values are reapplied on every getInstance3 call. 0.0025 is the integration step
        // per sample.
        instance3.windowSize = 400;
        instance3.maxAccel = 2000;//sensor quality dependant
        instance3.maxGyro = 16;//sensor quality dependant
        instance3.tolerance = 0.0025f;//2.5ms sample rate

        return instance3;
    }

    /**
     * Recoil is only computed for locked drills on devices with extended features, and only for
     * shots without cyronor times.
     */
    private void saveRecentWindow(Shot lastShot) {

        if(lastShot == null){ return; }

        if(!MantisDevice.getCurrent().hasExtendedFeatures()){ return; }
        if(!dataController.getDetectionController().isLocked()){ return; }

        if(lastShot instanceof ShotRecord) {

            if (((ShotRecord)lastShot).scoreHistory != null) {
                return;
            }

            // This reaches back to 0.75 window (300 samples) before the shot. For example, 1200
            // samples since the shot gives 1500 samples back from sampleIndex.
            int offset = sampleCount - lastShot.shotCount + (int) (windowSize * .75);
            int index = sampleIndex - offset;
            ArrayList pitches = new ArrayList(xBuffer.subList(index, sampleIndex));
            ArrayList yaws = new ArrayList(yBuffer.subList(index, sampleIndex));
            ArrayList absPitches = new ArrayList(shotOutput.subList(index, sampleIndex));

            ((ShotRecord) lastShot).computeRecoil(pitches, yaws, absPitches, (int) (windowSize * .75));
            // the recoil drill updates its page for a shot marked highlighted
            lastShot.highlighted = true;
            DataController.getInstance().getDetectionController().recordShot(lastShot);
            Simulator.getInstance().onShotRecorded(lastShot);
        }
    }

    private void saveRollWindows() {

        if(settings.isBullseyeMode() || settings.isIssfEnabled()){

            int totalShots = settings.getShotsPerSeries();
            int strings = settings.getStringCount();
            // For example, 10 shots give 4000 samples. The buffer is 60 samples for pistol,
            // otherwise one window per string.
            int allShotSize = totalShots*windowSize;
            int bufferSize = settings.isPistol()?60:strings*windowSize;
            int length = allShotSize + bufferSize;
            for(int x = 0; x < dataController.session.getShots().size(); x++){
                Shot sc = (Shot) dataController.session.getShots().get(x);
                Shot cp = x>0?(Shot)dataController.session.getShots().get(x-1):null;
                // A shot is cut exactly when bufferSize samples have passed since its detection,
                // and only once because sampleCount only increases.
                if(sc.shotCount == sampleCount - bufferSize){

                    if(sampleIndex > bufferSize){

                        int start = sampleIndex - length;
                        int end = sampleIndex;
                        int index = sc.shotIndex;
                        // When the shot lies less than allShotSize into the data, the cut is
                        // shortened to start at the shot's own index.
                        if(index < allShotSize){
                            length = index + bufferSize;
                            start = sampleIndex - length;
                            end = sampleIndex;
                        }else{
                            index = allShotSize;
                        }

                        // start is negative here, so length shrinks by the missing samples and the
                        // shot index is recomputed against sample 0.
                        if(start<0){
                            //not enough data near the beginning of the string, so start at the first sample
                            length +=start;
                            index = sampleIndex - bufferSize;
                            start = 0;
                        }
                        ArrayList<Float> pitchSamples = new ArrayList<Float>(xBuffer.subList(start, end));
                        ArrayList<Float> yawSamples = new ArrayList<Float>(yBuffer.subList(start, end));
                        ArrayList<Float> absoluteChoppedPitchSamples = new ArrayList<Float>(shotOutput.subList(start,end));
                        ArrayList<Float> absoluteChoppedRollSamples = new ArrayList<Float>(shotBuffer.subList(start,end));

                        sc.highlighted = true;
                        sc.pitchSamples = pitchSamples;
                        sc.yawSamples = yawSamples;
                        sc.shotIndex = index;
                        // The hold begins 0.75 window (300 samples) and the pull 0.15 window (60
                        // samples) before the shot.
                        sc.holdIndex = sc.shotIndex - (int)(windowSize * .75);
                        sc.pullIndex = sc.shotIndex - (int)(windowSize * .15);

                        Drill cd = dataController.getDetectionController();

                        if(BuildFlags.isArchery()) {

                            sc.absolutePitchSamples = absoluteChoppedPitchSamples;
                            sc.absoluteRollSamples = absoluteChoppedRollSamples;
                            sc.onCleared();

                        }else if(BuildFlags.isTargetShooting()) {
                            if(!cd.isLocked()) {

                                sc.absolutePitchSamples = absoluteChoppedPitchSamples;
                                sc.absoluteRollSamples = absoluteChoppedRollSamples;

                                Utilities.truncateShots(cp, sc);

                                sc.onCleared();
                            }else {
                                // Locked target drills and other builds keep only the averaged
                                // roll, computed by fillShot, instead of the full roll trace.
                                fillShot(sc, absoluteChoppedRollSamples, -1, -1);
                            }
                        }else{
                            fillShot(sc, absoluteChoppedRollSamples, -1, -1);
                        }

                        DataController.getInstance().getDetectionController().recordShot(sc);
                    }

                }
            }
        }else {
            for (Shot sc : (ArrayList<Shot>) dataController.session.getShots()) {
                // Outside bullseye and ISSF, a shot is cut 20 samples after detection, with the
                // cut starting 300 + 20 samples back.
                if (sc.shotCount == sampleCount - 20) {

                    int offset = (int) (windowSize * .75);
                    int index = sampleIndex - offset - 20;
                    ArrayList pitches = new ArrayList(xBuffer.subList(index, sampleIndex));
                    ArrayList yaws = new ArrayList(yBuffer.subList(index, sampleIndex));

                    sc.pitchSamples = pitches;
                    sc.yawSamples = yaws;

                    DataController.getInstance().getDetectionController().recordShot(sc);
                }
            }
        }

        Shot lastShot = dataController.lastShot;
        if(lastShot != null){

            // The recent window is saved once three windows (1200 samples) have passed since the
            // last shot.
            if(lastShot.shotCount == sampleCount - windowSize*3){
                saveRecentWindow(lastShot);
            }
        }
    }

    //decodes a packed 9 bit mantissa with the exponent stored in the upper bits
    float decodeAngle(short zA0) {

        // Bits 9 and up hold the exponent, bit 8 the sign, and bits 0-8 the mantissa.
        int signExponent = (byte) (zA0 >>> 9);
        short sign = (short) (zA0 & 256);
        int exponent = signExponent;
        short mantissa;
        //if its negative, the 9 bit value is sign extended
        if (sign > 0) {
            // The 9-bit value is sign-extended. For example, a mantissa of 511 with the sign bit
            // set becomes -1.
            mantissa = (short) ((zA0 & 511) - 512);
        } else {
            mantissa = (short) (zA0 & 511);
        }

        //if exponent > 0 then flip the implicit bit and decrement the exponent
        if (exponent > 0) {
            mantissa = (short) (mantissa ^ 256);//xor with 256
            exponent--;
        }

        // Worked example: 0x0205 gives exponent 1 and mantissa 5. The flip makes 261 with exponent
        // 0, so the denominator is 0 and the result is 261.0.
        float angle = mantissa << exponent;

        // This is nonzero only for exponents of 2 or more after decrement. For example, exponent 2
        // gives 2 and adds 1.5.
        int denominator = 256 >>> (9 - exponent);
        if (denominator > 0) {
            angle += (float) (denominator - (float) 0.5);
        }

        return angle;
    }

    /**
     * This function takes a last_shot_index and searches the surrounding window for a peak of the buffer (which is the original sensitivity data)
     *
     * @param cs
     * @param sampleIndex
     */
    public void computeOffset(ArcheryShot cs, int sampleIndex) {
        //search left of the window for a local maxima
        float max = 0f;
        int index = 0;
        float pad = 0f;
        int newWindowSize = windowSize;
        // This searches up to two windows back, skipping the last 6 samples. index lands one
        // before the largest peak value.
        for (int i = Math.max(sampleIndex - newWindowSize*2, 0); i < sampleIndex - 6; i++) {
            if ((float) peakBuffer.get(i) - pad > max) {
                max = (float) peakBuffer.get(i);
                index = i - 1;
            }
        }

        int newPad = 20;
        // Within 20 samples before the peak, the first value above 0.2 moves the onset earlier.
        for (int i = index - newPad; i < index; i++) {
            if ((float) peakBuffer.get(i) > .2) {

                index = i - 1;
                break;
            }
        }
        // This is the number of samples between the onset and the detection index.
        cs.clickerOffset = sampleIndex - index;
    }

    /**
     * This is the major function of the pipe, which turns parsed samples into buffered data
     * @param sample this is a parsed motion sample which came from data sent by the mantis
     */
    @Override
    protected void onSample(MotionSample sample) {

        float velocityY = 0f;
        float velocityX = 0f;
        // The first sample integrates from zero. Later ones add velocity times the 0.0025 step to
        // the previous angle.
        if(xBuffer.size() > 0) {
            velocityY = (float) yBuffer.get(yBuffer.size() - 1) + sample.getVelocityZ() * tolerance;
            velocityX = (float) xBuffer.get(xBuffer.size() - 1) + sample.getVelocityX() * tolerance;
        }
        yBuffer.add(velocityY);
        xBuffer.add(velocityX);

        shotOutput.add(sample.getHeading());
        shotBuffer.add(sample.getPitch());

        sample.hardwareType = "H";
        sample.smoothedY = velocityY;
        sample.smoothedX = velocityX;
        sample.sampleRate = windowSize;

        long time = System.currentTimeMillis();
        // The drill controller sees each sample before the raw buffers below are appended.
        dataController.getDetectionController().onSensorUpdate(velocityY, velocityX, sample.getHeading(), sample.getPitch(), time);

        packetCounts.add(sample.getPacketCount());
        peakBuffer.add(sample.getRotation());
        noiseBuffer.add(sample.getVelocityX());
        gyroBuffer.add(sample.getVelocityZ());
        timeBuffer.add(time);

        sampleIndex++;
    }

    @Override
    public void reset(){
        super.reset();

        packetCounts.clear();
    }

    /**
     * Saves the roll windows of finished shots, advances the detection counters and trims the oldest
     * samples from the buffers once they exceed the series length plus two windows.
     *
     * HPacketPipe also clears out:
     * shot output buffer, shotbuffer
     * noisebuffer, gyrobuffer
     */
    @Override
    public void onShot() {

        saveRollWindows();//must be called before the shot buffers are trimmed

        int shots = settings.getShotsPerSeries() + settings.getStringCount();
        cooldown++;
        sampleCount++;
        // For example, 10 shots and 1 string keep (11 + 2) * 400 = 5200 samples before trimming
        // one per call.
        int length = (shots + 2) * windowSize;
        if (sampleIndex > length) {

            timeBuffer.remove(0);
            peakBuffer.remove(0);
            noiseBuffer.remove(0);
            gyroBuffer.remove(0);
            packetCounts.remove(0);
            shotOutput.remove(0);
            shotBuffer.remove(0);
            xBuffer.remove(0);
            yBuffer.remove(0);

            sampleIndex--;
        }
    }

    /**
     * This is a hook called by the base class when a shot is detected. This is where the overridable data pipe
     * should handle a shot being detected, like copying samples just before the detection point over to a shot
     *
     * This override also saves the recent window of the last shot.
     *
     * @param shot the detected shot
     */
    @Override
    protected void onShotDetected(Shot shot, int index) {

        if(BuildFlags.isArchery()){
            computeOffset((ArcheryShot)shot, index);
        }

        saveRecentWindow(dataController.lastShot);

        super.onShotDetected(shot, index);
    }

    /**
     * This is an entry point for running a detection algorithm.
     * @param sampleIndex
     * @return whether a shot was detected
     */
    @Override
    protected boolean isGangsterShot(int sampleIndex){
        return detector.detect(shotOutput, shotBuffer, sampleIndex);
    }

    /**
     * Parses a raw packet and feeds its samples into the pipe.
     * Packets that are not 76 or 148 bytes long are ignored, and E packets trigger a restart of the H stream
     * once too many of them arrive.
     * @param raw
     */
    @Override
    public void onBytes(byte[] raw){

        if(BuildFlags.ignoreHPackets){
            return;
        }

        // Any other length is dropped before parsing, including E packets of other sizes.
        if(raw.length != 76 && raw.length != 148){
            return;
        }

        ByteBuffer bb = ByteBuffer.wrap(raw);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte packetType = bb.get();
        try{
            if(packetType == 0x48 || packetType == 0x49){//its an H

                // Absolute reads do not move the position. BBX devices place the shot byte at 75
                // instead of 74.
                int shotByte = bb.get(74) & 0xFF;
                if(MantisDevice.getCurrent().isBbx()) {
                    shotByte = bb.get(75) & 0xFF;
                }
                lastShotByte = shotByte;
                short packetIndex = (short) bb.get();
                shotId = packetIndex;

                PacketLossMonitor.getInstance().recordByte(shotId);

                int l;
                if(MantisDevice.getCurrent().isX11()){
                    l = 12;
                }else{
                    l = 6;
                }

                // Each row is 12 bytes: three 3-byte groups plus 3 bytes of heading/pitch. 6 rows
                // fill a 76-byte packet and 12 rows fill a 148-byte one.
                for (int i = 0; i < l ; i++) {
                    ByteBuffer compressed = ByteBuffer.allocate(50);
                    for(int x = 0; x < 3; x++) {
                        byte f = bb.get();
                        byte g = bb.get();
                        byte l2 = bb.get();

                        // Each 3-byte group holds two 12-bit values, spread into two big-endian
                        // shorts. The masks stop sign extension of negative bytes.
                        compressed.put((byte) (f >>> 4 & 15));
                        compressed.put((byte) (f << 4 | g >>> 4 & 15));
                        compressed.put((byte) (g & 15));
                        compressed.put((byte) l2);


                    }
                    //yaw and pitch
                    ByteBuffer North = ByteBuffer.allocate(20);
                    byte e = bb.get();
                    byte f = bb.get();
                    byte g = bb.get();

                    North.put((byte) (e >>> 4 & 15));
                    North.put((byte) (e << 4 | f >>> 4 & 15));
                    North.put((byte) (f & 15));
                    North.put(g);

                    North.flip();
                    int iMax;
                    if(MantisDevice.getCurrent().getStatA() < 4){
                        iMax = 360;
                    }else{
                        iMax = 180;
                    }
                    short s1 = North.getShort();
                    short s2 = North.getShort();
                    // A 12-bit value of 0-4095 is scaled to 0-iMax degrees. For example, 2048 with
                    // 360 gives about 180.04, which wraps to -179.96 and is then negated to
                    // 179.96.
                    float heading =  ((float) s1 / 4095) * iMax ;
                    float pitch = ((float) s2 / 4095) * 360;

                    if (heading > iMax / 2) {
                        heading = heading - iMax;
                    }
                    heading = heading*-1;
                    if (pitch > 180) {
                        pitch = pitch - 360;
                    }
                    pitch = pitch*-1;

                    //these are mounting adjustments
                    boolean isTopMount = settings.isTopMount();
                    boolean isBackwards = settings.isBackwards();
                    boolean isLeft = settings.isBottomMount();
                    if(MantisDevice.getCurrent().isDualStat()) {
                        if (isTopMount && !isBackwards) {
                            // Dual-stat mounts shift the heading by 15 degrees. The direction
                            // depends on top or bottom mount and on whether the device faces
                            // backwards.
                            heading = heading + 15;
                        } else if (isLeft && !isBackwards) {
                            heading = heading - 15;
                        } else if (isLeft) {
                            heading = heading + 15;
                        } else if (isTopMount) {
                            heading = heading - 15;
                        }
                        if(BuildFlags.isArchery()) {
                            if (Math.abs(heading) <= 50) {
                                // This corrects pitch by 0.3 degree per degree of heading within
                                // ±50 degrees. For example, a heading of 20 gives 6.
                                float pitchCorrection = 3.0f * heading / 10.0f;
                                if(AppSettings.getInstance().isLeftMount()){
                                    if(isBackwards){
                                        pitch = pitch - pitchCorrection;
                                    }else {
                                        pitch = pitch + pitchCorrection;
                                    }
                                }
                                if(AppSettings.getInstance().isRightMount()){
                                    if(isBackwards){
                                        pitch = pitch + pitchCorrection;
                                    }else {
                                        pitch = pitch - pitchCorrection;
                                    }
                                }
                            }
                        }
                    }
                    float angle0;
                    float angle1;
                    float angle2;

                    compressed.flip();
                    // Each row yields two samples that share the row's heading and pitch.
                    for (int j = 0; j < 2; j++) {
                        angle0 = decodeAngle(compressed.getShort());
                        angle1 = decodeAngle(compressed.getShort());
                        angle2 = decodeAngle(compressed.getShort());

                        //each row represents one sensor reading
                        MotionSample s = new MotionSample();
                        s.setName("H");
                        s.setRotation(Math.abs(angle0));
                        s.setVelocityX(angle1);
                        s.setVelocityZ(angle2);

                        s.setHeading(heading);
                        s.setPitch(pitch);
                        s.setPacketIndex(shotId);
                        s.setPacketCount(shotByte);


                        update(s);
                    }
                }

                wrongPacketCount = 0;

                // A shot byte of 255 carries no hold frames. Other values reach the detector only
                // while the mark is closed.
                if(shotByte != 255 && detector != null && detector.requiresBbx()) {

                    if (dataController.isMarkOpen()) {
                        DebugLog.logInfo(logTag, "shot_byte sent but ignoring shots");
                    } else {
                        onIndex(shotByte);
                    }
                }

            }else if(packetType == 0x45){

                wrongPacketCount++;

                int WrongPipeStreak = 20;

                // The H stream restarts exactly at the 20th consecutive E packet, and the count
                // restarts after that.
                if(wrongPacketCount == WrongPipeStreak){

                    AppSettings.getInstance().onSettingChanged("E packets in H Pipe");

                    //restart the H stream
                    BluetoothRegulator.getInstance().stopStreaming("Wrong packet recovery");
                    BluetoothRegulator.getInstance().startHPacketStream("DataPipeH wrong_pipe");

                    wrongPacketCount = 0;
                }
            }else{
                DebugLog.logInfo(logTag, "Unknown packet");
            }
        } catch (BufferUnderflowException e) {
            stopRecordingReason("H Buffer Underflow");
            Log.i("jordan","DataPipeV2: Buffer Underflow");
        }
    }

    /**
     * saveRollWindows Calls this to store the average roll of the first stable sequence before the shot
     * @param cs
     * @param absoluteRollSamples
     * @param start
     * @param end
     */
    @Override
    protected void fillShot(Shot cs, ArrayList absoluteRollSamples, int start, int end) {

        DebugLog.logInfo(logTag, "Save Roll: " + start + " to " + end);
        if(start != -1 && end != -1) {
            ArrayList sub = new ArrayList(shotBuffer.subList(start, end));
            absoluteRollSamples.addAll(sub);
        }

        Float lastY = null;//first value in range, the following values are compared against it
        int count = 0;//added to get the average
        float yChange = 0;
        // This visits every second sample in the 32 before the shot. The first sample in range is
        // only the reference. Later samples within 3 degrees of it are averaged, and the scan
        // stops at the first miss after a match.
        for(int i = cs.shotIndex-16*2; i < cs.shotIndex; i+=2){
            if(i >= 0 && i < absoluteRollSamples.size() ) {
                float y = (float) absoluteRollSamples.get(i);

                if (lastY != null) {

                    float err = 3.0f;
                    if (Math.abs(lastY - y) < err) {
                        yChange += (float) absoluteRollSamples.get(i);
                        count += 1;
                    } else if (count > 0) {
                        break; //get the first sequence
                    }
                } else {
                    lastY = y;
                }
            }
        }
        // With no matching sample, the shot's roll samples are left unchanged.
        if(count == 0){
            return;
        }
        float roll = yChange/count;

        ArrayList r = new ArrayList();
        cs.absoluteRollSamples = r;

        r.add(roll);
    }

    /**
     * Passes the shot byte to the detector as hold frames
     * @param index
     */
    @Override
    public void onIndex(int index) {

        if(!dataController.isMarkOpen()){
            ((BlackbeardXModel)detector).setHoldFrames(index);
        }
    }

    @Override
    public void resetAll(){
        super.resetAll();
        BluetoothRegulator.getInstance().startHPacketStream("DataPipeH startRecording");
    }

    /**
     * Saves the recent window of the last shot if it is still in the buffers, otherwise adds the shot to the session
     */
    @Override
    public void stopRecording(){
        DataController dc = (DataController) dataController;
        if(dc.lastShot != null) {

            if(dc.getDetectionController().isLocked()) {
                if (((ShotRecord) dc.lastShot).scoreHistory == null) {

                    // The shot's window is saved only while its index is within half a window (200
                    // samples) of the newest sample. Otherwise the shot is added to the session as
                    // it is.
                    if (dc.lastShot.shotIndex > sampleIndex - windowSize * .5) {
                        saveRecentWindow(dc.lastShot);
                    } else {
                        dc.session.addShot(dc.lastShot);
                    }
                }
            }
        }
        super.stopRecording();
    }
}
