package app.training;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import app.bluetooth.SampleTimer;
import app.core.DataController;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Shared by the training tests: shots as the sensor pipes build them, and the train screen's part. */
public final class TrainingFixtures {
  private TrainingFixtures() {}

  /**
   * A shot built the way ShotDataPipe.buildShot builds one from its buffers: 80 samples, a steady
   * hold and, at the shot, a pitch jump of {@code jump} (0 scores 100, 0.125 scores 90).
   */
  public static Shot shot(float jump, long timeMillis) {
    AppSettings settings = AppSettings.getInstance();
    Shot shot = Shot.createShot(settings.getGunType());
    ArrayList<Float> pitch = new ArrayList<>();
    ArrayList<Float> yaw = new ArrayList<>();
    for (int i = 0; i < 80; i++) {
      pitch.add(0f);
      yaw.add(0f);
    }
    pitch.set(74, jump);
    shot.sampleRate = 100;
    shot.pitchSamples = pitch;
    shot.yawSamples = yaw;
    shot.shotIndex = 75;
    shot.computeAngleAndScore(settings.getGunType());
    shot.holdIndex = 0;
    shot.pullIndex = 60;
    shot.computeTriggerHold();
    shot.computeTriggerPull();
    shot.updateProblem(settings.getGunType(), settings.isRightHanded());
    shot.timeStamp = new Date(timeMillis);
    return shot;
  }

  /** No network: server calls answer at once with the no-connection result. */
  public static void offline() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  /**
   * What the train tab does when a drill is tapped and started (BaseTabFragment.startDrill,
   * TrainFragment.onCreateView, DataController.start); the display records the drill's calls.
   */
  public static Drill startDrill(Drill drill, Display display) {
    DataController dc = DataController.getInstance();
    dc.setDetectionController(drill);
    dc.resetSession();
    Drill running = dc.getDetectionController();
    running.displayDelegate = display;
    running.setSettings(running.buildSettings());
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    running.playSounds(Sound.init(RuntimeEnvironment.getApplication()));
    dc.start();
    return running;
  }

  /** Open training on the train tab: shots arrive from the sensor, stop saves the session. */
  public static Session recordOpenTraining(float... jumps) {
    DataController dc = DataController.getInstance();
    startDrill(Drill.getById(0), new Display());
    long time = 1_000_000L;
    for (float jump : jumps) {
      dc.onShotDetected(shot(jump, time += 500));
    }
    Session session = dc.getSession();
    dc.stopRecording();
    return session;
  }

  /** Runs the main looper in 100 ms steps until the drill has sounded its n-th go beep. */
  public static void idleUntilGo(Display display, int n) {
    for (int i = 0; i < 200 && display.goCount() < n; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  /** What TrainFragment does as the Drill.DisplayDelegate: it logs each call and marks the go time. */
  public static class Display implements Drill.DisplayDelegate {
    public final ArrayList<String> calls = new ArrayList<>();

    @Override
    public void setStatus(int status) {
      calls.add("status" + status);
      if (status == 0) {
        SampleTimer.getInstance().markTime();
      }
    }

    @Override
    public void showCountdown(String text) {
      calls.add("countdown" + text);
    }

    @Override
    public void showPhase(int phase) {
      calls.add("phase" + phase);
    }

    int goCount() {
      int count = 0;
      for (String call : calls) {
        if (call.equals("status0")) count++;
      }
      return count;
    }
  }
}
