package com.velrazo.croberts.mantis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.core.DataController;
import app.training.DatabaseHelper;
import app.training.Shot;
import app.training.Sound;
import java.util.ArrayList;
import java.util.Date;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test data: a session recorded and saved the way the train screen records one. */
public final class SessionData {
  private SessionData() {}

  /** No network: backend calls take the app's no-connection path (the server stand-in is not here yet). */
  public static void offline() {
    ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // With a null active network the app sees no connection.
    shadowOf(manager).setActiveNetworkInfo(null);
  }

  /** Robolectric's MediaPlayer.create answers null for media it knows nothing of: give every sound 1 s. */
  public static void soundsPlay() {
    // Each sound gets a duration of 1000 ms and starts at 0.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  /**
   * Records one pistol shot per given movement (pitch drop at the shot, in the sensor's units) as a
   * sensor pipe hands shots over, then stops, which saves the session; returns its row id.
   */
  public static int record(float... movements) {
    DataController controller = DataController.getInstance();
    Sound.init(controller.context);
    // Called only for its effect before startRecording; the result is unused.
    controller.getDetectionController();
    controller.startRecording(false);
    for (float movement : movements) {
      controller.onShotDetected(shot(movement));
    }
    controller.stopRecording();
    // recorded a moment ago: the history's time windows end at the current second, exclusive
    controller.session.timeStamp = new Date(controller.session.timeStamp.getTime() - 1000);
    DatabaseHelper.getInstance().getWritableDatabase().execSQL(
        "UPDATE sessions SET time_stamp = time_stamp - 1 WHERE id = ?", new Object[] {controller.session.sqlId});
    return controller.session.sqlId;
  }

  /** A 400-sample window at 100 Hz with the shot at 300, the window DataPipeV1Handler keeps. */
  public static Shot shot(float movement) {
    Shot shot = Shot.createShot(0);
    ArrayList<Float> pitch = new ArrayList<>();
    ArrayList<Float> yaw = new ArrayList<>();
    for (int i = 0; i < 400; i++) {
      // The step lands at 299, one sample before shotIndex 300; a movement of 4 gives pitch -4 and
      // yaw 2.
      pitch.add(i >= 299 ? -movement : 0f);
      yaw.add(i >= 299 ? movement / 2 : 0f);
    }
    shot.pitchSamples = pitch;
    shot.yawSamples = yaw;
    // At 100 Hz, hold at 225 is 0.75 s before the shot and pull at 285 is 0.15 s before it.
    shot.sampleRate = 100;
    shot.shotIndex = 300;
    shot.holdIndex = 225;
    shot.pullIndex = 285;
    shot.timeStamp = new Date();
    // what ShotDataPipe works out for a shot it hands over
    shot.computeAngleAndScore(0);
    shot.computeTriggerHold();
    shot.computeTriggerPull();
    shot.updateProblem(0, true);
    return shot;
  }
}
