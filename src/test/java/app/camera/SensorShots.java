package app.camera;

import app.core.DataController;
import app.training.AppSettings;
import app.training.Shot;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shots as the sensor pipe builds them (ShotDataPipe.buildShot) and hands them to
 * DataController.onShotDetected: a window of pitch/yaw samples with the shot 5 from the end.
 */
public final class SensorShots {
  private SensorShots() {}

  /** A shot whose muzzle drifts by {@code drift} degrees per sample before the break. */
  public static Shot build(float drift, long time) {
    AppSettings settings = AppSettings.getInstance();
    Shot shot = Shot.createShot(settings.getGunType());
    ArrayList<Float> x = new ArrayList<>();
    ArrayList<Float> y = new ArrayList<>();
    // Eighty samples, so the shot lands at index 75; holdIndex becomes 75 - 75 = 0 and pullIndex
    // 75 - 15 = 60.
    for (int i = 0; i < 80; i++) {
      x.add(i * drift);
      y.add(i * drift * 0.5f);
    }
    shot.sampleRate = 100;
    shot.pitchSamples = x;
    shot.yawSamples = y;
    shot.shotIndex = x.size() - 5;
    shot.computeAngleAndScore(settings.getGunType());
    shot.holdIndex = shot.shotIndex - 75;
    shot.pullIndex = shot.shotIndex - 15;
    shot.computeTriggerHold();
    shot.computeTriggerPull();
    shot.updateProblem(settings.getGunType(), settings.isRightHanded());
    shot.timeStamp = new Date(time);
    // the sensor pipe keeps the roll over the hold (HPacketPipe.fillShot): canted by drift x 100 degrees
    ArrayList<Float> roll = new ArrayList<>();
    // Ten roll samples, all -drift x 100; drift 0.002 gives -0.2, drift 0.004 gives -0.4.
    for (int i = 0; i < 10; i++) roll.add(-drift * 100f);
    shot.absoluteRollSamples = roll;
    return shot;
  }

  /** Hands {@code count} shots (scores near 97 down to 87) to the data controller, as the pipe does on each detection. */
  public static void fire(int count) {
    fire(count, 0.002f);
  }

  /** Shots whose drift grows from {@code drift} by a tenth of it each shot (0.02: scores near 74, heeling). */
  public static void fire(int count, float drift) {
    for (int i = 0; i < count; i++) {
      // The exact float match is true only for fire(count)'s own literal, which grows by whole
      // steps (0.002, 0.004, 0.006). Any other drift grows by a tenth (0.02, 0.022, 0.024).
      float d = drift == 0.002f ? drift * (i + 1) : drift * (1 + i * 0.1f);
      // Time stamps start at 1,000,000 ms and are one second apart, so each shot gets its own
      // time.
      DataController.getInstance().onShotDetected(build(d, 1_000_000L + i * 1000L));
    }
  }
}
