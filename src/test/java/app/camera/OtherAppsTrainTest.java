package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.bluetooth.ShotDataPipe;
import app.shotgun.ShotgunScreensFragment;
import app.util.BuildFlags;
import app.util.Utilities;
import archery2.ArcheryController;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.MainScreen;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.fragments.archery.ArcheryScreensFragment;
import com.velrazo.croberts.mantis.fragments.archery.ArcheryTrainSettingsFragment;
import com.velrazo.croberts.mantis.fragments.shotgun.ShotgunTrainSettingsFragment;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import com.velrazo.croberts.mantis.sensor.Motion;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The archery app and the shotgun app, each started with its mantis.app setting and its sensor: a
 * session recorded live from the train tab's panel, shown on the live pages, stored, and opened
 * again from the history tab; for archery, the next session's ends then show live again.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTrainTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
  }

  @After
  public void backToThePistolApp() {
    System.clearProperty("mantis.app");
    BuildFlags.refresh();
  }

  /** Starts the app that the setting names, with the app's state anew. */
  private static MainActivity start(String app) {
    System.setProperty("mantis.app", app);
    BuildFlags.refresh();
    TestSupport.reset();
    return Screens.main();
  }

  /**
   * Robolectric's TabHost shows no page until a tab is picked (a device's shows the first at once):
   * picks the first one, as a tap on it does.
   */
  private static void firstPage(Fragment pages) {
    ((RecyclerView) pages.getView().findViewById(R.id.tabs)).getChildAt(0).performClick();
    idle();
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** The history tab's newest session, tapped: the review screen that it opens. */
  private static ReviewSessionActivity openFromHistory(MainActivity main) {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    RecyclerView list = MainScreen.tapTab(main, 1).getView().findViewById(R.id.history_list);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    // the stats card's time window "All", as HistoryListTest picks it
    RecyclerView window = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time_window_toggle);
    window.measure(0, 0);
    window.layout(0, 0, 1080, 100);
    window.getChildAt(7).performClick();
    list.measure(0, 0);
    list.layout(0, 0, 1080, 4000);
    list.findViewHolderForAdapterPosition(2).itemView.performClick(); // below the stats and charts cards
    return MainScreen.start(ReviewSessionActivity.class, shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void archeryAppRecordsEndsFromTheBowsMotion() {
    MainActivity main = start("archery");
    MantisSensor sensor = MantisSensor.install("X8");
    sensor.connectApp();
    TrainFragment train = Screens.pickDrill(main, main.getString(R.string.DRILL_NAME_0)); // its first drill
    Fragment panel = Screens.child(train, ArcheryTrainSettingsFragment.class);
    ArcheryScreensFragment pages = Screens.child(train, ArcheryScreensFragment.class);
    panel.getView().findViewById(R.id.startBtn).performClick();
    idle();
    // two arrows: the bow held on target, jolted at each release
    sensor.perform(Motion.hold(3).then(Motion.shot(8)).then(Motion.hold(3)).then(Motion.shot(8)).then(Motion.hold(2)));
    ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);

    assertEquals(2, ((RecyclerView) pages.getView().findViewById(R.id.shots)).getAdapter().getItemCount());
    firstPage(pages);
    String score = Utilities.oneDecimalFormat.format(ArcheryController.getInstance().getCurrentEnd().score);
    assertEquals(score, text(pages.getView(), R.id.label_score));

    panel.getView().findViewById(R.id.stopBtn).performClick();
    idle();
    ReviewSessionActivity review = openFromHistory(main);
    assertEquals(2, ((RecyclerView) review.findViewById(R.id.shots)).getAdapter().getItemCount());
    assertEquals(score, text(review.getWindow().getDecorView(), R.id.label_score));

    // back to the train tab after the review: Reset empties the live pages, then Start, and the
    // three arrows of the next session show on them
    review.finish();
    MainScreen.tapTab(main, 0);
    panel = Screens.child(train, ArcheryTrainSettingsFragment.class);
    pages = Screens.child(train, ArcheryScreensFragment.class);
    panel.getView().findViewById(R.id.resetBtn).performClick();
    idle();
    assertEquals(0, ((RecyclerView) pages.getView().findViewById(R.id.shots)).getAdapter().getItemCount());
    panel.getView().findViewById(R.id.startBtn).performClick();
    idle();
    for (int i = 0; i < 3; i++) sensor.perform(Motion.hold(3).then(Motion.shot(8)));
    sensor.perform(Motion.hold(2));
    ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
    assertEquals(3, ((RecyclerView) pages.getView().findViewById(R.id.shots)).getAdapter().getItemCount());
    // the app's own gun type only: its Settings tab offers no pistol/rifle picker
    assertEquals(View.GONE, MainScreen.tapTab(main, 3).getView().findViewById(R.id.firearm_settings).getVisibility());
  }

  @Test
  public void shotgunAppRecordsAPairOfShotsOnItsMode() {
    MainActivity main = start("shotgun");
    MantisSensor sensor = MantisSensor.install("X7");
    sensor.connectApp();
    // the train tab opens on the train page of the app's mode
    TrainFragment train = (TrainFragment) Screens.trainTab(main).getChildFragmentManager().findFragmentByTag("train");
    Fragment panel = Screens.child(train, ShotgunTrainSettingsFragment.class);
    ShotgunScreensFragment pages = Screens.child(train, ShotgunScreensFragment.class);
    panel.getView().findViewById(R.id.startBtn).performClick();
    idle();
    for (int i = 0; i < 2; i++) {
      sensor.perform(Motion.hold(2).then(Motion.recoil(4.5)).then(Motion.hold(2)));
      // the shotgun detectors confirm a recoil with a neural net whose model is not here (it fails
      // them): the pipe hands the shot on as it does at a drill's par time
      ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
      ShotDataPipe.getInstance().forceDetect = true;
      ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
    }

    RecyclerView shells = pages.getView().findViewById(R.id.shells);
    assertEquals(1, shells.getAdapter().getItemCount());
    assertEquals("2", text(shells.getChildAt(0), R.id.label_shot_2));
    firstPage(pages);
    assertEquals(1, pages.getChildFragmentManager().getFragments().size()); // the pair's trace

    panel.getView().findViewById(R.id.stopBtn).performClick();
    idle();
    ReviewSessionActivity review = openFromHistory(main);
    View pair = ((RecyclerView) review.findViewById(R.id.shells)).getChildAt(0);
    assertEquals("1", text(pair, R.id.label_shot_1));
    assertEquals("2", text(pair, R.id.label_shot_2));
  }
}
