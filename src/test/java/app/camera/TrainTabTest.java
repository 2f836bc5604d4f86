/*
 * Robolectric tests of the train tab, whose inner FragmentTabHost switches between the drill
 * picker (tag select-drill) and the train screen (tag train). Each test resets state, takes the
 * offline backend path and builds MainActivity. Tests then pick drills or courses through the
 * Screens helpers, drive an installed sensor with scripted Motion sequences, and advance the main
 * looper by fixed times. They check the inner tab tag, the DataController session, dialogs and the
 * course state in CourseManager.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import androidx.fragment.app.FragmentTabHost;
import app.core.DataController;
import app.detection.DetectionManager;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import app.training.CourseManager;
import app.training.DailyLibrary;
import app.training.Drill;
import app.training.SessionFilter;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The train tab: the drill picker, a drill run on the train screen, its summary, courses, dailies. */
@RunWith(RobolectricTestRunner.class)
public class TrainTabTest {
  private MainActivity main;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline(); // backend calls take the no-connection path
    main = Screens.main();
  }

  /**
   * The inner tab host sits in the train tab's fragment, and its current tag tells the picker from
   * the train screen.
   */
  private FragmentTabHost innerTabs() {
    return Screens.trainTab(main).getView().findViewById(R.id.tab_host);
  }

  @Test
  public void pickedDrillRunsOnTheSensorToItsSummaryAndBackReturnsToThePicker() {
    MantisSensor sensor = MantisSensor.install("X10");
    sensor.connectApp();
    // Detection algorithm 40 is made current before the drill is picked, so the sensor's motions
    // are judged by it.
    DetectionManager.getInstance().setCurrent(DetectionManager.getInstance().findById(40));
    TrainFragment train = Screens.pickDrill(main, "Ten Shot Drill");
    assertEquals("train", innerTabs().getCurrentTabTag());
    assertEquals("Ten Shot Drill", DataController.getInstance().getDetectionController().getTitle());

    train.getView().findViewById(R.id.startBtn).performClick();
    idle();
    // Start turns recording on, and the motions below are performed only after that.
    assertTrue(DataController.getInstance().recording);
    // Holds of 2, 2 and 1 seconds around two shots make about 5 s of motion; the looper then
    // advances 7.5 s so every sample is handled and both shots are counted.
    sensor.perform(Motion.hold(2).then(Motion.shot()).then(Motion.hold(2)).then(Motion.shot()).then(Motion.hold(1)));
    ShadowLooper.idleMainLooper(7500, TimeUnit.MILLISECONDS);
    assertEquals(2, DataController.getInstance().getSession().getShots().size());
    // Stopping the drill puts the summary fragment on the train screen.
    train.getView().findViewById(R.id.stopBtn).performClick();
    idle();

    DrillSummaryFragment summary = Screens.child(train, DrillSummaryFragment.class);
    assertNotNull(summary);
    float average = DataController.getInstance().getSession().averageScore;
    // The summary shows the session average with one decimal.
    assertEquals(Utilities.oneDecimalFormat.format(average),
        ((TextView) summary.getView().findViewById(R.id.text_avg_score)).getText().toString());
    // Done removes the summary, and back then leaves the train screen for the picker.
    summary.getView().findViewById(R.id.button_done).performClick();
    idle();
    assertNull(Screens.child(train, DrillSummaryFragment.class));

    main.onBackPressed();
    idle();
    assertEquals("select-drill", innerTabs().getCurrentTabTag());
  }

  @Test
  public void hardwareCalibrationLabelGoesWhenTheSensorReportsItCalibrated() {
    TrainFragment train = Screens.pickDrill(main, "Ten Shot Drill");
    // The label shows until a connected sensor reports calibration; the check runs right after
    // connectApp, with no idle.
    View label = train.getView().findViewById(R.id.label_hardware_calibration);
    assertEquals(View.VISIBLE, label.getVisibility());
    MantisSensor.install("X10").connectApp();
    assertEquals(View.GONE, label.getVisibility());
  }

  @Test
  public void eliteSensorAddsItsDrillsButALiveFireOnlyOneIsRefusedInDryFire() {
    MantisSensor.install("X10").connectApp();
    // onRetake followed by onTrainSelected reloads the picker, so the drills the connected X10
    // adds are listed.
    main.onRetake();
    main.onTrainSelected();
    idle();
    // Looks up the upper-cased X10 elite header row, which the connected sensor is expected to
    // add.
    Screens.drillRow(main, main.getString(R.string.x10_elite).toUpperCase());
    Screens.drillRow(main, main.getString(R.string.recoilmeter)).findViewById(R.id.drill_button).performClick();
    idle();
    // In dry fire the live-fire-only drill is refused: the picker stays and a dialog says why.
    assertEquals("select-drill", innerTabs().getCurrentTabTag());
    assertTrue(Screens.dialogText().contains(main.getString(R.string.live_fire_only)));
  }

  @Test
  public void finishingTheIntroCourseShowsTheCongratulationsOnce() {
    // the intro course on its last round, as a passed session advances it (CourseManager.updateProgress)
    Screens.drillRow(main, "Intro Course").performClick();
    idle();
    // Setting challengeNumber to 4 and then calling advanceChallenge moves the active course past
    // its last round, so the next visit to the train tab congratulates.
    app.training.Account.getCurrent().getActiveCourse().challengeNumber = 4;
    CourseManager.advanceChallenge();
    main.onRetake();
    idle();
    main.onTrainSelected();
    idle();
    assertTrue(Screens.dialogText().contains(main.getString(R.string.congratulations_you_completed_the_mantisx_intro_course)));
    org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
    // After the dialog is dismissed, a second visit shows no dialog, so the message is given once.
    main.onRetake();
    idle();
    main.onTrainSelected();
    idle();
    assertEquals("", Screens.dialogText());
  }

  @Test
  public void courseRowStartsTheCourseAndItsChallengeCardLeadsTheList() {
    Screens.drillRow(main, "Intro Course").performClick();
    idle();
    // challenge 0: the welcome card heads the list; its button starts round 1
    View welcome = Screens.drillRow(main, main.getString(R.string.welcome_to_mantisx));
    // The welcome card's start button moves the course from challenge 0 to 1.
    welcome.findViewById(R.id.start_course_btn).performClick();
    idle();
    assertEquals(1, CourseManager.getChallengeNumber());
    View card = Screens.drillRow(main, "Intro Course");
    assertNotNull(card.findViewById(R.id.challenge_description));
    // The challenge card's description is stage 1 text of the course's current drill.
    assertEquals(CourseManager.getCurrentDrill().getStageText(1).toString(),
        ((TextView) card.findViewById(R.id.challenge_description)).getText().toString());
  }

  @Test
  public void historyButtonOfADrillOpensTheHistoryTabFilteredToIt() {
    // The drill row's history button switches to the history tab with SessionFilter limited to
    // drill 1, the drill this row is expected to hold.
    Screens.drillRow(main, "Ten Shot Drill").findViewById(R.id.button_history).performClick();
    idle();
    FragmentTabHost tabs = main.findViewById(R.id.tab_host);
    assertEquals("history", tabs.getCurrentTabTag());
    assertEquals(Drill.getById(1).drillId, SessionFilter.singleDrillId);
    main.onTrainSelected(); // back on the train tab the history shows every drill again
    assertEquals(-1, SessionFilter.singleDrillId);
  }

  @Test
  public void introChallengeOneLetsOnlyOpenTrainingStart() {
    Screens.drillRow(main, "Intro Course").performClick();
    idle();
    // On challenge 1, a catalogue drill is refused and the picker stays, while Open Training opens
    // the train screen.
    Screens.drillRow(main, main.getString(R.string.welcome_to_mantisx)).findViewById(R.id.start_course_btn).performClick();
    idle();
    Screens.drillRow(main, "Ten Shot Drill").findViewById(R.id.drill_button).performClick();
    idle();
    assertEquals("select-drill", innerTabs().getCurrentTabTag());
    Screens.drillRow(main, "Open Training").findViewById(R.id.drill_button).performClick();
    idle();
    assertEquals("train", innerTabs().getCurrentTabTag());
  }

  @Test
  public void beepDrillShowsTheReadyMessageThenGoAtTheBeep() {
    MantisSensor.install("X10").connectApp();
    TrainFragment train = Screens.pickDrill(main, "Beep Drill");
    train.getView().findViewById(R.id.startBtn).performClick();
    idle();
    View ready = train.getView().findViewById(R.id.container_shooter_ready);
    TextView go = train.getView().findViewById(R.id.go);
    assertEquals(View.VISIBLE, ready.getVisibility());
    assertEquals(app.stance.StepNames.getMessage(main, "Beep"),
        ((TextView) train.getView().findViewById(R.id.label_shooter_ready)).getText().toString());
    assertEquals(View.GONE, go.getVisibility());
    // the buzzer comes 0.5 s plus the 2 s beep delay plus a random 0 to 3 s after the start
    ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
    assertEquals(View.GONE, go.getVisibility());
    // Steps 50 ms at a time until GO shows, for at most 3100 ms more; 2400 + 3100 = 5500 ms covers
    // the 2.5 to 5.5 s window.
    for (int ms = 0; ms < 3100 && go.getVisibility() != View.VISIBLE; ms += 50) {
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
    assertEquals(View.GONE, ready.getVisibility());
    assertEquals(View.VISIBLE, go.getVisibility());
    assertEquals(main.getString(R.string.GO), go.getText().toString());
    // GO fades about a second after it shows, and 1.5 s leaves room for that.
    ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
    assertEquals(View.GONE, go.getVisibility()); // faded out a second later
  }

  @Test
  public void drillsBehindAFeatureUnlockStayOffTheList() {
    // With nothing unlocked, neither the data collection drill nor any row with BETA text is
    // listed.
    RecyclerView list = Screens.drillList(main).getView().findViewById(R.id.drills_list);
    assertFalse(Screens.hasRow(list, main.getString(R.string.data_collection)));
    assertFalse(Screens.hasRow(list, "BETA"));
  }
}
