/*
 * Checks the drill catalogue and each drill's saved settings through Drill, DrillLibrary and
 * FilteredDrillList, on top of the TrainingFixtures setup. One test walks the whole catalogue for
 * unique ids and identical lookups, then takes single drills and a group out of the library and
 * watches the filtered list. The other test saves a par time, restarts the app and rebuilds the
 * drill's settings to see the value come back, then changes the gun type to see it no longer
 * apply.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drill catalogue, the drill library's choices and each drill's saved settings. */
@RunWith(RobolectricTestRunner.class)
public class DrillCatalogTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  /**
   * Maps the raw list to drill ids, so membership can be checked with contains.
   */
  private static List<Integer> ids(ArrayList<?> drills) {
    ArrayList<Integer> ids = new ArrayList<>();
    for (Object drill : drills) ids.add(((Drill) drill).drillId);
    return ids;
  }

  @Test
  public void catalogueHoldsEachDrillOnceAndTheListsHonourLibraryAndUnlocks() {
    ArrayList<?> all = Drill.getAllDrills();
    assertEquals(84, all.size());
    HashSet<Integer> seen = new HashSet<>();
    for (Object drill : all) {
      // add returns false on a repeated id, so any duplicate fails here, and getById must return
      // the very same instance.
      assertTrue(seen.add(((Drill) drill).drillId));
      assertSame(drill, Drill.getById(((Drill) drill).drillId));
    }

    // DrillListFragment's rows for a pistol; DrillLibrariesActivity's checkbox takes one out
    assertTrue(ids(FilteredDrillList.getFilteredDrills()).contains(2));
    // Toggling an enabled drill removes it from the filtered list.
    DrillLibrary.getInstance().toggleDrill(Drill.getById(2));
    assertFalse(ids(FilteredDrillList.getFilteredDrills()).contains(2));
    // a group taken out and put back at once
    ArrayList<Drill> group = new ArrayList<>();
    group.add(Drill.getById(3));
    DrillLibrary.getInstance().setDrillsDisabled(group, true);
    assertFalse(ids(FilteredDrillList.getFilteredDrills()).contains(3));
    DrillLibrary.getInstance().setDrillsDisabled(group, false);
    assertTrue(ids(FilteredDrillList.getFilteredDrills()).contains(3));

    // the BETA rows (speed targets, data collection, hold analysis) stay locked behind FeatureUnlocks
    assertTrue(Drill.getExtraDrills().isEmpty());
  }

  @Test
  public void drillSettingsAreKeptPerDrillAndGunType() {
    Drill.getById(2).setParTime(2.5f); // DrillSettingsFragment

    TestSupport.reset(); // the app starts again
    TrainingFixtures.setUp();
    Drill drill = Drill.getById(2);
    drill.setSettings(drill.buildSettings()); // TrainFragment.onCreateView
    assertEquals(2.5f, drill.getParTime(), 0.001f);
    assertTrue(drill.getSummaryLines(RuntimeEnvironment.getApplication()).contains("Par time: 2.50s"));

    AppSettings.getInstance().setGunType(1);
    drill.setSettings(drill.buildSettings());
    // After the gun type changes, the rebuilt settings carry no par time, which shows that
    // settings are kept separately for each gun type.
    assertEquals(0f, drill.getParTime(), 0.001f);
  }
}
