/*
 * Drives the troubleshooter wizard from the settings tab to its diagnosis, with a simulated X10
 * sensor connected to the app and the speech engine shadowed by Robolectric. listen acts as the
 * shooter: it completes each utterance at once and fires a shot whenever the wizard says "Click",
 * recording everything said in spoken. The first test runs ten attempts, then checks the diagnosis
 * and that the auto-fix algorithm detects a new shot. The second test pauses and resumes the
 * wizard about a second after Start and checks that the attempt still ends with Next shown.
 */
package com.velrazo.croberts.mantis.belmenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.belmenix.BelmeNix;
import app.core.DataController;
import app.detection.DetectionAlgorithm;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The troubleshooter wizard, from the settings tab to its diagnosis and auto-fix. */
@RunWith(RobolectricTestRunner.class)
public class BelmeNixActivityTest {
  /**
   * The simulated sensor, into which perform plays motions.
   */
  private MantisSensor sensor;
  /**
   * Set by each test once the wizard is built, and used by the helpers.
   */
  private BelmeNixActivity wizard;
  /**
   * Every utterance the wizard made, in order; its size also gives each utterance's done id.
   */
  private final List<String> spoken = new ArrayList<>();

  @Before
  public void setUp() {
    TestSupport.reset();
    // Gives every media source default info, so the shadow media player accepts whatever the
    // wizard plays.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    // Installs the X10 sensor and connects it to the app before any activity starts.
    sensor = MantisSensor.install("X10");
    sensor.connectApp();
  }

  private void click(int id) {
    wizard.findViewById(id).performClick();
    // Idles the main looper so the click's effects are in place before the next step.
    shadowOf(Looper.getMainLooper()).idle();

  }

  private void option(int listId, int index) {
    RecyclerView list = wizard.findViewById(listId);
    // The view holder is null unless the row at that adapter position is already laid out.
    list.findViewHolderForAdapterPosition(index).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Runs the clock while the phone's speech engine says each utterance (done at once); the
   * shooter breaks the trigger as "Click" is said.
   */
  private void listen(long ms) {
    // Steps time in 100 ms slices, so listen(6000) runs 60 slices.
    for (long t = 0; t < ms; t += 100) {
      TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
      if (tts != null) {
        ShadowTextToSpeech engine = shadowOf(tts);
        // With no progress listener set yet, the init listener is first told SUCCESS; the code
        // below calls that listener once text has been spoken.
        if (engine.getUtteranceProgressListener() == null) engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String said = engine.getLastSpokenText();
        if (said != null) {
          // Cleared so the same utterance is not taken again in the next slice.
          engine.clearLastSpokenText();
          spoken.add(said);
          // The shot is fired while "Click" is being said, before its done callback.
          if (said.equals(wizard.getString(R.string.click))) sensor.perform(Motion.shot());
          // Reports the utterance as done under the running count, e.g. "3" for the third one.
          engine.getUtteranceProgressListener().onDone("" + spoken.size());
        }
      }
      // Advances the main looper by one slice.
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
  }

  @Test
  public void tenAttemptsGiveADiagnosisAndAnAutoFix() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onFinish();
    shadowOf(Looper.getMainLooper()).idle();
    Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings");
    settings.getView().findViewById(R.id.button_troubleshooting).performClick();
    // The wizard's intent is taken from what the main activity started, then replayed to build it.
    Intent intent = shadowOf(main).getNextStartedActivity();
    wizard = Robolectric.buildActivity(BelmeNixActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // Picks standard, then option 0 for gun, direction and position and option 1 for ammo, then No
    // and failed detections.
    click(R.id.button_standard);
    option(R.id.gun_settings, 0);
    option(R.id.ammo_settings, 1);
    option(R.id.direction_settings, 0);
    option(R.id.position_settings, 0);
    click(R.id.button_no);
    click(R.id.button_failed_detections);
    AudioManager audio = (AudioManager) wizard.getSystemService(Context.AUDIO_SERVICE);
    // Music stream volume is set to 10 before Start.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
    click(R.id.button_start);
    for (int attempt = 0; attempt < 10; attempt++) {
      // Each attempt gets six seconds, 60 slices, after which the next button must be visible.
      listen(6000);
      assertEquals(View.VISIBLE, wizard.findViewById(R.id.button_next).getVisibility());
      click(R.id.button_next);
    }

    // One "Cease Fire" per attempt, ten in all.
    assertEquals(10, spoken.stream().filter(s -> s.equals("Cease Fire")).count());
    // the default dry-fire detection (its net needs the model engine) took none of the shots
    BelmeNix result = BelmeNix.getInstance();
    // All ten shots count as noShotSpikeCount.
    assertEquals(10, result.noShotSpikeCount);
    TextView diagnosis = wizard.findViewById(R.id.label_result);
    // The diagnosis text begins with the thresholds troubleshooting string.
    assertTrue(diagnosis.getText().toString().startsWith(wizard.getString(R.string.dry_fire_troubleshooting_thresholds_v2)));

    // the auto-fix builds a custom algorithm from the recorded shots, and it takes the next one
    click(R.id.button_auto_fix);
    // After the fix, the current algorithm's name ends with "(custom)".
    assertTrue(DetectionAlgorithm.getCurrent().name.endsWith("(custom)"));
    DataController.getInstance().start();
    // Played after the data controller starts, and two seconds of looper time follow before the
    // check.
    sensor.perform(Motion.hold(1).then(Motion.shot()));
    ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
    // The custom algorithm records exactly one shot.
    assertEquals(1, DataController.getInstance().session.getShots().size());
  }

  /** Leaving the wizard a second after Start and coming back: the attempt on the short recording still ends. */
  @Test
  public void anAttemptOnASecondOfRecordingStillEnds() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onFinish();
    shadowOf(Looper.getMainLooper()).idle();
    Fragment settings = main.getSupportFragmentManager().findFragmentByTag("settings");
    settings.getView().findViewById(R.id.button_troubleshooting).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    // The controller is kept so the wizard can be paused and resumed later.
    ActivityController<BelmeNixActivity> screen = Robolectric.buildActivity(BelmeNixActivity.class, intent).setup();
    wizard = screen.get();
    shadowOf(Looper.getMainLooper()).idle();

    click(R.id.button_standard);
    option(R.id.gun_settings, 0);
    option(R.id.ammo_settings, 1);
    option(R.id.direction_settings, 0);
    option(R.id.position_settings, 0);
    click(R.id.button_no);
    click(R.id.button_failed_detections);
    AudioManager audio = (AudioManager) wizard.getSystemService(Context.AUDIO_SERVICE);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
    click(R.id.button_start);
    // 1200 ms, or 12 slices, leaves the attempt about a second into its recording.
    listen(1200);
    // The same activity is paused and resumed in place, as when the user leaves and comes back.
    screen.pause().resume();
    listen(6000);
    // Even after the short recording, the attempt ends with the next button shown.
    assertEquals(View.VISIBLE, wizard.findViewById(R.id.button_next).getVisibility());
  }
}
