package app.shotgun2;

import app.bluetooth.Calibrator;
import app.core.DataController;
import app.training.DatabaseHelper;
import app.training.Session;
import app.training.Shot;
import app.training.ShotgunTrainingMode;
import app.training.Sound;
import java.util.ArrayList;
import java.util.Date;

/**
 * Feeds a shotgun mode the way the sensor pipe does: one continuous stream of pitch/yaw samples,
 * each detected shot added to the session, then its window cut from the stream start,
 * downsampled and handed to the drill's recordShot.
 */
public final class ShotgunMotionFeed {
  /**
   * Both streams are cumulative: each sample is the previous one plus a step, starting from 0.
   */
  final ArrayList<Float> pitch = new ArrayList<>();
  final ArrayList<Float> yaw = new ArrayList<>();

  /** Holds (drifting slightly, so that no two samples are equal), then swings by dx/dy. */
  public ShotgunMotionFeed move(int holdSamples, int swingSamples, float dx, float dy) {
    // A drift of 0.001 per sample keeps holds from producing repeated values.
    for (int i = 0; i < holdSamples; i++) add(0.001f, 0.001f);
    // The swing is spread evenly. For example, move(0, 16, 0.24f, -0.24f) adds 0.015 per sample.
    for (int i = 0; i < swingSamples; i++) add(dx / swingSamples, dy / swingSamples);
    return this;
  }

  private void add(float dx, float dy) {
    yaw.add((yaw.isEmpty() ? 0f : yaw.get(yaw.size() - 1)) + dx);
    pitch.add((pitch.isEmpty() ? 0f : pitch.get(pitch.size() - 1)) + dy);
  }

  /** A shot detected at a raw sample index (a multiple of 4), cut with 400 samples after it. */
  public ShotgunShot shot(int index) {
    ShotgunShot shot = (ShotgunShot) Shot.createShot(3);
    // A window reaching past the end of the stream is cut at the stream's length.
    int end = Math.min(index + 400, pitch.size());
    // The window always starts at sample 0, not at the hold, matching a cut from the stream start.
    shot.pitchSamples = new ArrayList<>(pitch.subList(0, end));
    shot.yawSamples = new ArrayList<>(yaw.subList(0, end));
    shot.absolutePitchSamples = new ArrayList<>();
    shot.absoluteRollSamples = new ArrayList<>();
    for (int i = 0; i < end; i++) {
      shot.absolutePitchSamples.add(5f);
      shot.absoluteRollSamples.add(2f);
    }
    shot.shotIndex = index;
    // The hold sits 300 samples before the shot and the pull 60 samples before it.
    shot.holdIndex = index - 300;
    shot.pullIndex = index - 60;
    // 10 ms per sample. Index 600 is 6 s after the base time, and shots 300 samples apart are 3 s
    // apart.
    shot.timeStamp = new Date(1700000000000L + index * 10L);
    shot.highlighted = true;
    shot.onCleared();
    return shot;
  }

  /** Detects and records each shot through the current drill, as the pipe does. */
  public static void record(ShotgunShot... shots) {
    DataController dc = DataController.getInstance();
    for (ShotgunShot shot : shots) {
      dc.onShotDetected(shot);
      dc.getDetectionController().recordShot(shot);
    }
  }

  /**
   * A shotgun session recording on the given mode: the train screen's sound, the mode as the
   * current drill, a calibrated sensor, recording started (gun type 3, as a shotgun build sets).
   */
  public static ShotgunSession startLive(int modeId) {
    DataController dc = DataController.getInstance();
    Sound.init(dc.context);
    dc.setDetectionController(ShotgunTrainingMode.findModeById(modeId));
    dc.setSession(Session.forGunType(3));
    dc.start();
    // The gun type is set on the session again after start, as a shotgun build does.
    dc.session.gunType = 3;
    Calibrator.getInstance().onCalibrated();
    return (ShotgunSession) dc.session;
  }

  /**
   * Doubles (two shots 3 s apart, each pair 6 s after the last), recorded through the drill; the
   * first shot hooks just before it fires.
   */
  public static ShotgunShot[] recordPairs(int pairs) {
    // One pair needs 400+184+16+200+300 = 1100 samples. The first swing hooks (0.24, -0.24) just
    // before sample 600.
    ShotgunMotionFeed feed = new ShotgunMotionFeed()
        .move(400, 184, 10f, 5f).move(0, 16, 0.24f, -0.24f).move(100, 100, 8f, 2f).move(100, 200, -6f, -3f);
    // Each further pair adds 600 samples, for example 1700 in all for two pairs.
    for (int i = 1; i < pairs; i++) feed.move(100, 200, -8f, 4f).move(100, 200, 9f, -2f);
    ShotgunShot[] shots = new ShotgunShot[pairs * 2];
    // Shots fall at 600, 900, 1200 ... The later ones reach past the end of the stream and are cut
    // short.
    for (int i = 0; i < shots.length; i++) shots[i] = feed.shot(600 + 300 * i);
    record(shots);
    return shots;
  }

  /** Recorded pairs saved the way DataController saves a session, for review. */
  public static ShotgunSession savedPairs(int pairs) {
    ShotgunSession session = startLive(145);
    recordPairs(pairs);
    session.saveLocally(DatabaseHelper.getInstance().getWritableDatabase());
    return session;
  }
}
