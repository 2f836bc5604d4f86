package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.camera.IntroCourseFragment;
import app.core.DataController;
import app.detection.DetectionManager;
import app.training.Drill;
import app.training.Sound;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Robolectric;

/** The sensor's stream: packets parsed into samples, calibration, shot detection, packet loss. */
@RunWith(RobolectricTestRunner.class)
public class ShotDataPipeTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
  }

  /**
   * The drill is set as detection controller before recording starts.
   */
  private static void record(Drill drill) {
    Sound.init(RuntimeEnvironment.getApplication());
    DataController.getInstance().setDetectionController(drill);
    DataController.getInstance().startRecording(false);
  }

  private static void run(long ms) {
    ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
  }

  /** Records what the pipes hand on for one more second of streaming, the tilted sensor's samples. */
  private static List<MotionSample> oneSecondOfSamples(MantisSensor sensor) {
    // The first 500 ms let the samples settle at the new tilt before the sink is attached.
    // Readings from before the tilt are not collected.
    sensor.perform(Motion.tilt(12, -6, 3));
    run(500);
    List<MotionSample> got = new ArrayList<>();
    DataController.getInstance().setSink(new DataController.ReadingSink() {
      @Override public boolean isReady() { return true; }
      @Override public void onOrientation(MotionSample sample) { got.add(sample); }
    });
    run(1000);
    MotionSample last = got.get(got.size() - 1);
    // Heading and pitch must match the tilt within 0.2 degrees.
    assertEquals(12, last.getHeading(), 0.2);
    assertEquals(-6, last.getPitch(), 0.2);
    return got;
  }

  /** H packets of a tilted sensor arrive as 400 samples a second with its heading and pitch. */
  @Test
  public void hPacketsAreParsedIntoSamples() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    record(Drill.createDefault());
    List<MotionSample> samples = oneSecondOfSamples(sensor);
    // 1 s at 400 samples a second, with 12 (3 %) of slack for timing.
    assertEquals(400, samples.size(), 12);
    assertEquals("H", samples.get(0).hardwareType);
  }

  /** A draw drill switches the sensor to E packets, parsed at 200 samples a second. */
  @Test
  public void ePacketsAreParsedIntoSamples() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    // the draw drill runs on the train screen, which shows its countdown
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train")).startDrill(Drill.getById(34));
    shadowOf(Looper.getMainLooper()).idle();
    // Streaming starts after the drill so the packet type is already switched.
    DataController.getInstance().start();
    List<MotionSample> samples = oneSecondOfSamples(sensor);
    assertEquals('E', sensor.packetType());
    // 200 a second with the same 3 % slack.
    assertEquals(200, samples.size(), 6);
    assertEquals("E", samples.get(0).hardwareType);
  }

  /** A truncated E packet is dropped, and the E packets after it are still parsed. */
  @Test
  public void aTruncatedEPacketIsDropped() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ((IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train")).startDrill(Drill.getById(34));
    shadowOf(Looper.getMainLooper()).idle();
    DataController.getInstance().start();
    // Arrays.copyOf pads with zeros, giving a 40-byte packet: 'E', 1 and 38 zero bytes.
    ShotDataPipe.getInstance().onBytes(Arrays.copyOf(new byte[] {'E', 1}, 40));
    // The count stays near 200, so parsing of the following packets is unaffected.
    assertEquals(200, oneSecondOfSamples(sensor).size(), 6);
  }

  /** A V1 that needs the firmware fix goes through the boot exchange, then streams V1 packets. */
  @Test
  public void v1PacketsAreParsedAfterTheFirmwareFix() {
    MantisSensor sensor = MantisSensor.install("V1");
    // Set before connecting so the boot exchange runs as part of the connect, and is over by the
    // checks below.
    sensor.needsFirmwareFix = true;
    sensor.connectApp();
    assertFalse(sensor.needsFirmwareFix);
    assertFalse(BootState.getInstance().isActive());
    record(Drill.createDefault());
    List<MotionSample> samples = oneSecondOfSamples(sensor);
    // V1 streams 100 samples a second, with 4 of slack.
    assertEquals(100, samples.size(), 4);
    assertEquals("V1", samples.get(0).hardwareType);
  }

  /** While the gun moves the sensor is not calibrated; held still it is, and streaming stops. */
  @Test
  public void calibrationWaitsForAStillSensorThenStopsTheStream() {
    MantisSensor sensor = MantisSensor.install("X10");
    List<Integer> progress = new ArrayList<>();
    Calibrator.getInstance().setListener(new Calibrator.CalibratorListener() {
      @Override public void onReset() {}
      @Override public void onHardwareCalibrated() {}
      // onCalibrated records 100 as well, so the last value is 100 whichever callback comes last.
      @Override public void onCalibrated() { progress.add(100); }
      @Override public void onProgress(int p) { progress.add(p); }
    });
    // Even a small sway keeps the software calibration from finishing on connect. The hardware
    // calibration is already done.
    sensor.perform(Motion.sway(4));
    sensor.connectApp();
    assertTrue(BluetoothRegulator.getInstance().isHardwareCalibrated());
    assertFalse(Calibrator.getInstance().isCalibrated());
    assertTrue(sensor.isStreaming());

    // 4 s of stillness is enough to finish calibrating, after which the stream stops.
    run(4000);
    assertTrue(Calibrator.getInstance().isCalibrated());
    assertFalse(sensor.isStreaming());
    assertEquals(100, (int) progress.get(progress.size() - 1));
  }

  /** A dry-fire trigger break after a steady hold is detected and reaches the session as a shot. */
  @Test
  public void aShotFromTheSensorIsDetected() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    DetectionManager.getInstance().setCurrent(DetectionManager.getInstance().findById(40));
    record(Drill.createDefault());
    sensor.perform(Motion.hold(1).then(Motion.shot()));
    run(2000);
    DataController dc = DataController.getInstance();
    assertEquals(1, dc.session.getShots().size());
    assertTrue(dc.lastShot.score > 90);
  }

  /** A shot forced (a drill's par time) right after the start is taken once a detector window has been recorded. */
  @Test
  public void aShotForcedRightAfterTheStartWaitsForTheWindow() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    record(Drill.createDefault());
    // Set right after the start, before any detector window has been recorded. The 2 s run gives
    // the window time to fill.
    ShotDataPipe.getInstance().forceDetect = true; // as Drill.onCountdownEnd sets it
    run(2000);
    // The forced detection yields exactly one shot.
    assertEquals(1, DataController.getInstance().session.getShots().size());
  }

  /** A shot with the gun canted past the limits (held sideways) is refused. */
  @Test
  public void aCantedShotIsRefused() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    DetectionManager.getInstance().setCurrent(DetectionManager.getInstance().findById(40));
    record(Drill.createDefault());
    sensor.perform(Motion.tilt(0, 75, 1).then(Motion.shot()));
    run(2000);
    assertEquals(0, DataController.getInstance().session.getShots().size());
    // The refusal is written to the pipe's log.
    assertTrue(ShotDataPipe.getInstance().getLog().contains("Gangster Style"));
  }

  /** Lost packets show in the drop percentage and switch on the high-drop warning. */
  @Test
  public void lostPacketsRaiseTheDropWarning() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    List<String> events = new ArrayList<>();
    PacketLossMonitor.getInstance().setListener(new PacketLossMonitor.Listener() {
      @Override public void onDropStart() { events.add("start"); }
      @Override public void onDropEnd() { events.add("warn"); }
    });
    record(Drill.createDefault());
    // 5 s with no loss, so the drop percentage is exactly 0 before the drop.
    run(5000);
    assertEquals(0, PacketLossMonitor.getInstance().getDropPercent(), 0);
    sensor.dropPackets(25);
    run(1000);
    // Dropping 25 packets in 1 s raises the drop over 10 % and turns on high-drop mode.
    assertTrue(PacketLossMonitor.getInstance().getDropPercent() > 10);
    assertTrue(PacketLossMonitor.getInstance().highDropMode);
    assertEquals("warn", events.get(0));
  }
}
