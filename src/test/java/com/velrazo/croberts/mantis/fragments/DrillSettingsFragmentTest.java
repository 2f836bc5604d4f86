/*
 * Exercises the drill settings dialog of drill 1 through its list rows. setUp opens the dialog
 * from the train panel and lays out its RecyclerView so view holders exist, and every row lookup
 * lays it out again so rebound rows are found. Changes reach the drill held by DataController and
 * AppSettings, and the tests read them back there as well as from the row labels. tearDown
 * restores the drill's defaults because the drill and its settings live in static fields across
 * tests.
 */
package com.velrazo.croberts.mantis.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.core.DataController;
import app.training.AppSettings;
import app.training.Drill;
import app.training.DrillSetting;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.TrainScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drill settings dialog, opened from the train panel's settings button. */
@RunWith(RobolectricTestRunner.class)
public class DrillSettingsFragmentTest {
  private TrainScreen screen;
  private DrillSettingsFragment dialog;
  private RecyclerView rows;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    screen = new TrainScreen(1); // Ten Shot Drill: buzzer delay, ready position, par time
    screen.tap(R.id.button_drill_settings);
    // The panel adds the dialog as a child fragment under this tag; the cast fails if the button
    // opened something else.
    dialog = (DrillSettingsFragment) screen.panel().getChildFragmentManager().findFragmentByTag("drill_settings");
    rows = dialog.getView().findViewById(R.id.list_options);
    layout();
  }

  /** The drills and their settings are cached in static fields that TestSupport does not clear. */
  @After
  public void tearDown() {
    DrillSetting.resetSettings(drill());
    // After the reset, a freshly built settings list is set so the next test starts from it.
    drill().setSettings(drill().buildSettings());
  }

  private void layout() {
    // An unspecified measure followed by a fixed 1080 by 2000 layout lets RecyclerView create and
    // bind its visible rows; without a layout, findViewHolderForAdapterPosition returns null.
    rows.measure(0, 0);
    rows.layout(0, 0, 1080, 2000);
  }

  private Drill drill() {
    // The drill under test is the detection controller held by DataController.
    return DataController.getInstance().getDetectionController();
  }

  private View row(int position, int id) {
    // Lays out again first, since an earlier change may have rebound or replaced the row views.
    layout();
    return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
  }

  @Test
  public void parTimeFromItsDialogShowsOnThePanelAfterDone() {
    assertEquals(3, rows.getAdapter().getItemCount());
    row(2, R.id.button_more_buttons).performClick();
    TrainScreen.idle();
    DialogFragment parTime = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("par_time");
    ((SeekBar) parTime.getView().findViewById(R.id.slider_value)).setProgress(25);
    parTime.getView().findViewById(R.id.button_done).performClick();
    TrainScreen.idle();
    assertEquals(2.5f, drill().getParTime(), 0.001f);
    assertEquals("2.50s", ((TextView) row(2, R.id.label_value)).getText().toString());

    dialog.getView().findViewById(R.id.button_done).performClick();
    TrainScreen.idle();
    // Done removes the dialog from the panel's child fragment manager.
    assertNull(screen.panel().getChildFragmentManager().findFragmentByTag("drill_settings"));
    // the panel's onDone refresh shows the changed settings in place of the description
    assertEquals("(2.50s)", ((TextView) screen.panelView(R.id.description)).getText().toString());
  }

  @Test
  public void buzzerDelaySliderStepsFromTheStoredDelay() {
    int stored = AppSettings.getInstance().getBeepDelay();
    SeekBar slider = (SeekBar) row(0, R.id.slider_value);
    // The slider starts from the stored delay, so one step up must store exactly one unit more.
    slider.setProgress(slider.getProgress() + 1); // one step up
    assertEquals(stored + 1, AppSettings.getInstance().getBeepDelay());
  }

  @Test
  public void readyPositionIsPickedFromTheStepList() {
    String before = drill().getReadyPosition();
    row(1, R.id.button_more_buttons).performClick();
    TrainScreen.idle();
    DialogFragment steps = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("add_step");
    ViewGroup list = steps.getView().findViewById(R.id.list_steps);
    // Picks whichever of the first two entries is not selected, so the click is sure to change the
    // ready position.
    int other = list.getChildAt(0).isSelected() ? 1 : 0;
    list.getChildAt(other).performClick();
    TrainScreen.idle();
    assertNotEquals(before, drill().getReadyPosition());
    assertEquals(((TextView) list.getChildAt(other)).getText().toString(),
        ((TextView) row(1, R.id.label_value)).getText().toString());
  }

  @Test
  public void resetPutsTheDrillDefaultsBack() {
    // Any change away from the defaults marks the drill modified, and reset takes effect without
    // idling the looper.
    drill().setParTime(3f);
    assertTrue(drill().isModified());
    dialog.getView().findViewById(R.id.button_reset).performClick();
    assertFalse(drill().isModified());
  }
}
