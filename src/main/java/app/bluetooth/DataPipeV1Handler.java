/*
 * Turns 20-byte V1 sensor packets into motion samples and feeds them to shot detection. onBytes
 * decodes little-endian packets of types A, B and C, keeps leftover values between packets in
 * packetValues, and passes each completed sample to the inherited update. onSample keeps parallel
 * history buffers, integrates velocity into x and y positions, and forwards every sample after the
 * first to the detection controller. onShot advances the shot counters, attaches buffered position
 * windows to matching shots through flushWindow, and trims the oldest history once more than 500
 * samples are buffered.
 */
package app.bluetooth;

import android.util.Log;

import app.core.DataController;
import app.detection.DetectionAlgorithm;
import app.training.Shot;
import app.training.AppSettings;
import app.util.BuildFlags;
import app.util.Utilities;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class DataPipeV1Handler extends ShotDataPipe {
  private static DataPipeV1Handler instance;

  private String tag = "DataPipeV1";
  /**
   * Values read from the end of one packet and kept until the next packet completes the sample;
   * its size (2 after A, 4 after B) tells the next packet whether its partial sample can be built.
   */
  private ArrayList packetValues = new ArrayList();
  private ArrayList pendingSamples = new ArrayList();
  /**
   * Raw x, y and z for each sample, kept in step with the inherited buffers so onShot can drop the
   * same oldest index from each.
   */
  private ArrayList rawXBuffer = new ArrayList();
  private ArrayList rawYBuffer = new ArrayList();
  private ArrayList rawZBuffer = new ArrayList();
  /**
   * The previous raw reading, used for the change per sample that feeds peakBuffer and the
   * zero-frame check.
   */
  private float lastX = 0;
  private float lastY = 0;
  private float lastZ = 0;

  /**
   * Lazily builds the single handler with a 100-sample window, a 2000 acceleration range, a 0.01
   * velocity step and the detector for the V1 packet type; later calls return the same object with
   * whatever field values it has by then.
   */
  public static DataPipeV1Handler getInstance4() {
    if (instance == null) {
      instance = new DataPipeV1Handler();
      instance.windowSize = 100;
      instance.maxAccel = 2000.0f;
      instance.tolerance = 0.01f;
      instance.detector = DetectionAlgorithm.getForPacketType("V1");
    }
    return instance;
  }

  /**
   * Only X7 or legacy devices get windows. A shot qualifies when its shotCount is exactly 100
   * below sampleCount and more than 400 samples are buffered. It then gets the last 400 x and y
   * positions, with the shot at index 300 of that window. With windowSize 100, holdIndex is 300 -
   * 75 = 225 and pullIndex is 300 - 15 = 285.
   */
  private void flushWindow() {
    if (!MantisDevice.getCurrent().isX7() && !MantisDevice.getCurrent().isLegacyDevice()) return;
    for (Shot s : (ArrayList<Shot>) dataController.session.getShots()) {
      if (s.shotCount == sampleCount - 100 && sampleIndex > 400) {
        int idx = sampleIndex - 400;
        int last = sampleIndex;
        // subList is only a view of the buffer, so it is copied into new lists before onShot
        // removes entries from the buffer.
        ArrayList xOutput = new ArrayList(xBuffer.subList(idx, last));
        ArrayList yOutput = new ArrayList(yBuffer.subList(idx, last));
        s.pitchSamples = xOutput;
        s.yawSamples = yOutput;
        s.shotIndex = 300;
        s.holdIndex = 300 - (int) (windowSize * .75);
        s.pullIndex = 300 - (int) (windowSize * .15);
        DataController.getInstance().getDetectionController().recordShot(s);
      }
    }
  }

  @Override
  public void onSample(MotionSample sample) {
    rawXBuffer.add(sample.getX());
    rawYBuffer.add(sample.getY());
    rawZBuffer.add(sample.getZ());
    timeBuffer.add(System.currentTimeMillis());
    // Change from the previous raw reading; a move from (10, 5, 0) to (12, 2, 1) adds a peak entry
    // of 2 + 3 + 1 = 6.
    float deltaX = sample.getX() - lastX;
    float deltaY = sample.getY() - lastY;
    float deltaZ = sample.getZ() - lastZ;
    // An unchanged reading counts toward the inherited zero check; any change restarts zeroFrames
    // at 0.
    if (deltaX == 0 && deltaY == 0 && deltaZ == 0) {
      checkZeros();
    } else {
      zeroFrames = 0;
    }

    peakBuffer.add(Math.abs(deltaX) + Math.abs(deltaY) + Math.abs(deltaZ));
    lastX = sample.getX();
    lastY = sample.getY();
    lastZ = sample.getZ();
    // The first sample only seeds the derived buffers with 0, so it produces no heading, pitch or
    // sensor update.
    if (xBuffer.size() == 0) {
      xBuffer.add(0.0f);
      yBuffer.add(0.0f);
      shotOutput.add(0.0f);
      shotBuffer.add(0.0f);
    } else {
      // Positions integrate velocity: a previous x of 3.0 and a velocityX of 50 with tolerance
      // 0.01 give 3.5. y integrates velocityZ, not velocityY.
      float x = (Float) xBuffer.get(xBuffer.size() - 1) + (sample.getVelocityX() * tolerance);
      float y = (Float) yBuffer.get(yBuffer.size() - 1) + (sample.getVelocityZ() * tolerance);

      xBuffer.add(x);
      yBuffer.add(y);
      sample.setHeading(Utilities.angleDegreesWithOffset(sample.getY(), sample.getZ()));
      sample.setPitch(Utilities.angleDegrees(sample.getX(), sample.getZ()));

      shotOutput.add(sample.getHeading());
      shotBuffer.add(sample.getPitch());
      sample.hardwareType = "V1";
      // X and Y are swapped on purpose: the sample carries y as x and x as y, matching the
      // onSensorUpdate argument order below.
      sample.x = y;
      sample.y = x;
      sample.sampleRate = windowSize;

      long time = System.currentTimeMillis();
      dataController.getDetectionController().onSensorUpdate(y, x, sample.getHeading(), sample.getPitch(), time);
    }
    // Counts every sample, the first included, so it tracks the length of the history buffers.
    sampleIndex++;
  }


  @Override
  protected void onShot() {
    // flushWindow runs before sampleCount is incremented, so it compares shots against the count
    // from before this call.
    flushWindow();
    cooldown += 1;
    sampleCount += 1;
    // One oldest entry is dropped from each of the nine buffers together so they stay
    // index-aligned, and sampleIndex is lowered with them.
    if (sampleIndex > 500) {
      xBuffer.remove(0);
      yBuffer.remove(0);
      shotOutput.remove(0);
      shotBuffer.remove(0);
      timeBuffer.remove(0);
      rawXBuffer.remove(0);
      rawYBuffer.remove(0);
      rawZBuffer.remove(0);
      peakBuffer.remove(0);
      sampleIndex--;

    }
  }

  @Override
  public void onBytes(byte[] bytes) {
    if (BuildFlags.simulated) return;
    int packetSize = 20;
    // Packets of any other length are ignored whole, without touching packetValues or the loss
    // monitor.
    if (bytes.length != packetSize) return;

    ByteBuffer buffer = ByteBuffer.wrap(bytes);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    // Byte 0 selects the packet type and byte 1 is a flag; 16-bit little-endian values follow.
    byte packetType = buffer.get();
    try {
      byte packetDetect = buffer.get();


      // Three packets carry four samples of six values each. A holds one whole sample and the
      // first 2 values of the next. B adds 4 values to finish that sample and carries 4 more. C
      // adds 2 values to finish the third sample, then holds a whole fourth.
      if (packetType == 0x41) {
        packetValues = new ArrayList();
        tolerance = 0.01f;
        MotionSample sample = new MotionSample();
        sample.setName("A");
        sample.setX(buffer.getShort());
        sample.setY(buffer.getShort());
        sample.setZ(buffer.getShort());
        sample.setVelocityX(buffer.getShort());
        sample.setVelocityY(buffer.getShort());
        sample.setVelocityZ(buffer.getShort());
        update(sample);

        packetValues.add((float) buffer.getShort());
        packetValues.add((float) buffer.getShort());
      } else if (packetType == 0x42) {
        // The flag byte selects the acceleration range: 0x01 gives 2000, any other value 500.
        if (packetDetect == 0x01) {
          maxAccel = 2000.0f;

        } else {
          maxAccel = 500.0f;
        }

        // If the carried values are not exactly 2, the A packet was missed; the four partial
        // values are read and dropped so the reads below stay aligned.
        if (packetValues.size() == 2) {
          MotionSample sample = new MotionSample();
          sample.setName("B");
          sample.setX((Float) packetValues.get(0));
          sample.setY((Float) packetValues.get(1));
          sample.setZ((float) buffer.getShort());
          sample.setVelocityX((float) buffer.getShort());
          sample.setVelocityY((float) buffer.getShort());
          sample.setVelocityZ((float) buffer.getShort());
          update(sample);
        } else {
          buffer.getShort();
          buffer.getShort();
          buffer.getShort();
          buffer.getShort();
        }
        packetValues = new ArrayList();

        packetValues.add((float) buffer.getShort());
        packetValues.add((float) buffer.getShort());
        packetValues.add((float) buffer.getShort());
        packetValues.add((float) buffer.getShort());

      } else if (packetType == 0x43) {
        // Same recovery as for B: without the 4 values from B, the two partial values are skipped.
        if (packetValues.size() == 4) {
          MotionSample sample = new MotionSample();
          sample.setName("C");
          sample.setX((Float) packetValues.get(0));
          sample.setY((Float) packetValues.get(1));
          sample.setZ((Float) packetValues.get(2));
          sample.setVelocityX((Float) packetValues.get(3));
          sample.setVelocityY((float) buffer.getShort());
          sample.setVelocityZ((float) buffer.getShort());
          update(sample);
        } else {
          buffer.getShort();
          buffer.getShort();
        }

        packetValues = new ArrayList();
        MotionSample sample = new MotionSample();
        sample.setName("C");
        sample.setX((float) buffer.getShort());
        sample.setY((float) buffer.getShort());
        sample.setZ((float) buffer.getShort());
        sample.setVelocityX((float) buffer.getShort());
        sample.setVelocityY((float) buffer.getShort());
        sample.setVelocityZ((float) buffer.getShort());
        update(sample);


      } else if (packetType == 0x44) //D
      {
        // Copies the 14 bytes at positions 2 to 15 as UTF-8 text for the serial number; this copy
        // reads the array directly and does not move the buffer position.
        int start = 2;
        int end = 16;
        byte[] arr = new byte[end - start];
        for (int i = start; i < end; i++) {
          arr[i - start] = bytes[i];
        }
        AppSettings.getInstance().setSerialNumber(new String(arr, Charset.forName("UTF-8")));

      }

      // Trailing sequence number used for packet-loss tracking.
      short backTest = buffer.getShort();
      PacketLossMonitor.getInstance().recordByte(backTest);


    } catch (BufferUnderflowException ex) {
      // A read past the end is logged and ends this packet; samples already passed to update are
      // kept.
      Log.i("morgan", "DataPipeV1: Buffer Underflow");

    }


  }


  @Override
  public void resetAll() {
    // After the inherited reset, only the pending list is renewed here; packetValues and the last
    // raw readings keep their values.
    super.resetAll();
    pendingSamples = new ArrayList();
  }


}
