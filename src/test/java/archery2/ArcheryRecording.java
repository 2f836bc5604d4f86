package archery2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.core.DataController;
import app.training.AppSettings;
import app.training.Session;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import java.util.ArrayList;
import org.robolectric.Robolectric;

/**
 * Test fixture: an archery session recorded the way the app records one. Each end is filled the
 * way the sensor pipe's archery branch fills a shot (raw samples, shot and hold index, then
 * onCleared), DataController takes it as a detected shot, and the session is saved to the store
 * as DataController.saveSession saves it.
 */
public final class ArcheryRecording {
  /** Raw samples per end and the release sample within them. */
  public static final int SAMPLES = 700, RELEASE = 600;

  private ArcheryRecording() {}

  /** Records a recurve session of the given ends and returns its id in the store. */
  public static int record(int ends) {
    // Gun type 4 goes to the settings, the factory and the session field alike; the cast to
    // ArcherySession below needs the factory to give that class for 4.
    AppSettings.getInstance().setGunType(4);
    DataController dc = DataController.getInstance();
    Session session = Session.forGunType(4);
    dc.setSession(session);
    // what startRecording does for the session (its packet pipes need the sensor)
    session.gunType = 4;
    session.setDrill(dc.getDetectionController());
    // A fixed time stamp keeps recorded sessions the same from run to run.
    session.setTimeStamp(new java.util.Date(1_600_000_000_000L));
    app.training.Sound.init(dc.context); // the train screen sets up the sounds before recording
    for (int e = 0; e < ends; e++) {
      dc.onShotDetected(end(e));
      // the archery drill's recordShot: phases and score of the new end
      ArcheryController.getInstance().applySession((ArcherySession) session);
    }
    // saveSession's store part (its applyDevice needs a detection algorithm of a connected sensor)
    session.saveToDrill();
    session.userPk = app.training.Account.getCurrent().getUserPk();
    session.saveLocally(app.training.DatabaseHelper.getInstance().getWritableDatabase());
    // This id is what review() passes as EXTRA_SESSION.
    return session.sqlId;
  }

  /** Records a session of the given ends and opens it for review as the history list does. */
  public static ReviewSessionActivity review(int ends) {
    Intent intent = new Intent().putExtra(ReviewSessionActivity.EXTRA_SESSION, record(ends));
    ReviewSessionActivity activity =
        Robolectric.buildActivity(ReviewSessionActivity.class, intent).setup().visible().get();
    // Posted work from setup, such as fragment loading, must finish before tests look up views.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Taps a view of the review screen and lets the main looper run. */
  public static void tap(ReviewSessionActivity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * One end: the bow rises from low to above the target, settles down onto it, holds with a small
   * wobble (wider for a higher variant) and jumps at the release.
   */
  public static ArcheryShot end(int variant) {
    ArcheryShot shot = (ArcheryShot) app.training.Shot.createShot(4);
    ArrayList<Float> pitch = new ArrayList<>(), yaw = new ArrayList<>();
    ArrayList<Float> absPitch = new ArrayList<>(), roll = new ArrayList<>();
    // The wobble widens with the variant: 0.05 for variant 0, 0.15 for variant 2.
    float wobble = 0.05f * (variant + 1);
    for (int i = 0; i < SAMPLES; i++) {
      float p, y;
      if (i < 100) {
        p = -40;
        y = 0;
      } else if (i < 250) {
        // This runs from -40 at i = 100 to 10 at i = 250.
        p = -40 + 50 * (i - 100) / 150f; // raise to 10 above the target
        y = 0;
      } else if (i < 400) {
        // Pitch falls from 10 to 1 and yaw from 1 to 0 by i = 400.
        p = 10 - 9 * (i - 250) / 150f; // settle down onto the target
        y = 1 - (i - 250) / 150f;
      } else if (i <= RELEASE) {
        // Pitch drifts from 1 down to 0 at the release sample 600, with the wobble on top.
        p = (1 - (i - 400) / 200f) + wobble * (float) Math.sin(i / 3.0);
        y = wobble * (float) Math.cos(i / 5.0);
      } else {
        // Five samples make one time unit; at i = 605 pitch is about 8 * (1 - e^-1) = 5.06,
        // heading toward 8, and yaw toward 3.
        float t = (i - RELEASE) / 5f;
        p = 8 * (1 - (float) Math.exp(-t));
        y = 3 * (1 - (float) Math.exp(-t));
      }
      pitch.add(p);
      yaw.add(y);
      // This is -2 at rest (p = -40) and about 2 on the target.
      absPitch.add(2 + p / 10);
      // Roll is constant at 1.5 + variant, so an end of variant 0 has a cant of 1.5.
      roll.add(1.5f + variant);
    }
    shot.pitchSamples = pitch;
    shot.yawSamples = yaw;
    shot.absolutePitchSamples = absPitch;
    shot.absoluteRollSamples = roll;
    // The indices are ordered hold 300 < pull 540 < shot 600, all within the 700 samples.
    shot.shotIndex = RELEASE;
    shot.holdIndex = RELEASE - 300;
    shot.pullIndex = RELEASE - 60;
    // Each variant is one minute later, so the ends sort by time in the order they were made.
    shot.timeStamp = new java.util.Date(1_600_000_000_000L + 60_000L * variant);
    // onCleared comes last, after every sample list and index is set.
    shot.onCleared();
    return shot;
  }
}
