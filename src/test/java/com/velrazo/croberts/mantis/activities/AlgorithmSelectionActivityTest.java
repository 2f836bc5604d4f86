/*
 * Robolectric tests that reach the algorithm list through the settings tab's ammo_settings list
 * and check choosing and tuning a detection algorithm. Choosing is checked through
 * DetectionAlgorithm.getCurrent(), before and after the DetectionManager is cleared. The options
 * test follows the options button to AlgorithmOptionsActivity, drives its seek bars and reset
 * button, and reads back the PrefsStore keys built from the algorithm's storageKey.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detection algorithm list and its options, from the settings tab's "more" tab. */
@RunWith(RobolectricTestRunner.class)
public class AlgorithmSelectionActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static AlgorithmSelectionActivity openList() {
    MainActivity main = MainScreen.open();
    // Tab 3 is the settings tab in MainScreen.TABS, and row 2 of its ammo_settings list opens the
    // algorithm list.
    RecyclerView ammo = MainScreen.tapTab(main, 3).getView().findViewById(R.id.ammo_settings);
    ammo.findViewHolderForAdapterPosition(2).itemView.performClick();
    MainScreen.idle();
    // start first asserts that the intent names AlgorithmSelectionActivity, so a wrong row fails
    // here instead of later.
    return MainScreen.start(AlgorithmSelectionActivity.class, shadowOf(main).getNextStartedActivity());
  }

  /**
   * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this works
   * only for rows on screen.
   */
  private static View row(AlgorithmSelectionActivity list, int position) {
    return ((RecyclerView) list.findViewById(R.id.list_algorithms)).findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void pickingAnAlgorithmMakesItCurrentAndCloses() {
    AlgorithmSelectionActivity list = openList();
    DetectionAlgorithm before = DetectionAlgorithm.getCurrent();
    RecyclerView algorithms = list.findViewById(R.id.list_algorithms);
    assertTrue(algorithms.getAdapter().getItemCount() > 1);
    // Row 0 shows the current algorithm, so row 1 is certain to be a different one.
    assertEquals(before.name, ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
    String picked = ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString();

    row(list, 1).performClick();
    DetectionAlgorithm now = DetectionAlgorithm.getCurrent();
    // assertNotSame compares identity, so a new algorithm object must now be current.
    assertNotSame(before, now);
    assertEquals(picked, now.name);
    // saved under its packet type, so a new manager finds it again
    DetectionManager.getInstance().clear();
    assertEquals(now.storageKey, DetectionAlgorithm.getCurrent().storageKey);
    // Picking a row also finishes the list screen.
    assertTrue(list.isFinishing());
  }

  @Test
  public void optionsSnapToTheirStepsAreSavedAndReset() {
    AlgorithmSelectionActivity list = openList();
    DetectionAlgorithm current = DetectionAlgorithm.getCurrent();
    row(list, 0).findViewById(R.id.options_btn).performClick();
    Intent intent = shadowOf(list).getNextStartedActivity();
    // The options screen receives the algorithm id as the "alg_code" extra.
    assertEquals(current.algorithmId, intent.getIntExtra("alg_code", -1));
    AlgorithmOptionsActivity options = MainScreen.start(AlgorithmOptionsActivity.class, intent);
    // The manager's instance is kept because the options screen changes its fields directly, and
    // the defaults are read before any change so the reset can be compared with them.
    DetectionAlgorithm algorithm = DetectionManager.getInstance().findById(current.algorithmId);
    int defaultMinScore = algorithm.minScore;
    float defaultDelay = algorithm.detectionDelay;

    SeekBar delay = options.findViewById(R.id.delay_SeekBar);
    delay.setProgress(6);
    // setProgress alone saves nothing, so the test calls onStopTrackingTouch as if the finger were
    // lifted.
    options.onStopTrackingTouch(delay);
    assertEquals("2.0", ((TextView) options.findViewById(R.id.delay_label)).getText().toString());
    SeekBar minScore = options.findViewById(R.id.minScoreSeekBar);
    minScore.setProgress(23);
    options.onStopTrackingTouch(minScore);
    // The stored minimum score is not the raw progress: 23 is saved as 20.
    assertEquals(20, algorithm.minScore);
    // Both keys are the storageKey plus a suffix, and a default of 0 makes a missing key fail the
    // assertion.
    assertEquals(2.0f, PrefsStore.getFloat(algorithm.storageKey + "_detection_delay", 0), 0);
    assertEquals(20, PrefsStore.getInt(algorithm.storageKey + "_min_score", 0));

    MainScreen.tap(options, R.id.resetBtn);
    // After reset the key is gone, so the -1 default comes back.
    assertEquals(-1, PrefsStore.getInt(algorithm.storageKey + "_min_score", -1));
    assertEquals(defaultMinScore, algorithm.minScore);
    assertEquals(defaultDelay, algorithm.detectionDelay, 0);
    assertEquals(Float.toString(defaultDelay), ((TextView) options.findViewById(R.id.delay_label)).getText().toString());
  }
}
