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
final class SensorShots {
  private SensorShots() {}

  /** A shot whose muzzle drifts by {@code drift} degrees per sample before the break. */
  static Shot build(float drift, long time) {
    AppSettings settings = AppSettings.getInstance();
    Shot shot = Shot.createShot(settings.getGunType());
    ArrayList<Float> x = new ArrayList<>();
    ArrayList<Float> y = new ArrayList<>();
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
    return shot;
  }

  /** Hands {@code count} shots to the data controller, as the pipe does on each detection. */
  static void fire(int count) {
    for (int i = 0; i < count; i++) {
      DataController.getInstance().onShotDetected(build(0.002f * (i + 1), 1_000_000L + i * 1000L));
    }
  }
}
