/*
 * Tests FilterActivity and the date, drill and firearm screens it opens, all reached from the
 * history tab's filter button. Each choice is stored at once, so the tests read the filter back
 * with SessionFilter.create() without pressing a save button. Sessions and firearms are written
 * straight into the database so the drill and firearm lists have something to offer.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.training.DatabaseHelper;
import app.training.Drill;
import app.training.SessionFilter;
import app.training.StatsFilter;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history filters, from the history tab's filter button. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
  private FilterActivity filter;

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private void openFilter() {
    MainActivity main = MainScreen.open();
    // Tab 1 is the history tab in MainScreen.TABS.
    MainScreen.tapTab(main, 1).getView().findViewById(R.id.button_filter).performClick();
    MainScreen.idle();
    filter = MainScreen.start(FilterActivity.class, shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void choicesAreSavedAtOnceAndResetClearsThem() {
    openFilter();
    MainScreen.tap(filter, R.id.button_pistol);
    MainScreen.tap(filter, R.id.button_left_hand);
    MainScreen.tap(filter, R.id.button_co2_fire);
    ((EditText) filter.findViewById(R.id.input_notes)).setText("wind");
    // No save is needed: the filter is read back while the screen is still open.
    StatsFilter saved = SessionFilter.create();
    // Pistol gives gun type 0, left hand gives handedness 2, and CO2 gives fire type 3.
    assertEquals(0, saved.getGunType());
    assertEquals(2, saved.getHandedness());
    assertEquals(3, saved.getFireType());
    assertEquals("wind", saved.getNote());
    assertTrue(saved.hasData());

    MainScreen.tap(filter, R.id.button_reset);
    saved = SessionFilter.create();
    // After reset the filter holds gun type 2, handedness 3, fire type 99 and an empty note.
    assertEquals(2, saved.getGunType());
    assertEquals(3, saved.getHandedness());
    assertEquals(99, saved.getFireType());
    assertEquals("", saved.getNote());
    assertEquals("", ((EditText) filter.findViewById(R.id.input_notes)).getText().toString());
  }

  @Test
  public void aDatePresetOrACustomRangeIsKept() {
    openFilter();
    MainScreen.tap(filter, R.id.button_date);
    FilterDateActivity dates = MainScreen.start(FilterDateActivity.class, shadowOf(filter).getNextStartedActivity());
    MainScreen.tapRow(dates, R.id.list_dates, 1);
    // Row 1 sets date index 1, and reset brings it back to 3.
    assertEquals(1, SessionFilter.create().getDateIndex());
    MainScreen.tap(dates, R.id.button_reset);
    assertEquals(3, SessionFilter.create().getDateIndex());

    // the custom range (last row) opens the date picker; confirming its range keeps it
    RecyclerView list = dates.findViewById(R.id.list_dates);
    // Row 8 has no view holder until it is scrolled into view and laid out.
    list.scrollToPosition(8);
    MainScreen.idle();
    MainScreen.tapRow(dates, R.id.list_dates, 8);
    DialogFragment picker = (DialogFragment) dates.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
    assertNotNull(picker);
    // Confirming the picker's default range sets the custom range.
    picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
    MainScreen.idle();
    StatsFilter saved = SessionFilter.create();
    assertEquals(8, saved.getDateIndex());
    // The timestamps are in seconds, so dividing by 86400 gives a span of 14 days.
    assertEquals(14, (saved.getToTimestamp() - saved.getFromTimestamp()) / 86400);
  }

  @Test
  public void drillsAreToggledAndCleared() {
    // the list offers the drills that have sessions
    ContentValues session = new ContentValues();
    session.put("stamp", 1);
    // A session with drill 0 gives the drill list at least one drill.
    session.put("drill_id", 0);
    DatabaseHelper.getInstance().getWritableDatabase().insert("sessions", null, session);
    openFilter();
    MainScreen.tap(filter, R.id.button_drill);
    FilterDrillActivity drills = MainScreen.start(FilterDrillActivity.class, shadowOf(filter).getNextStartedActivity());
    Drill first = SessionFilter.create().getDrills().get(0);
    // Tapping row 0 adds the first listed drill's id, so exactly one id is selected.
    MainScreen.tapRow(drills, R.id.drills_list, 0);
    assertEquals(1, SessionFilter.create().getDrillIds().size());
    assertTrue(SessionFilter.create().getDrillIds().contains(first.drillId));
    MainScreen.tap(drills, R.id.clear_button_drill);
    assertTrue(SessionFilter.create().getDrillIds().isEmpty());
  }

  @Test
  public void aFirearmWithSessionsFiltersItsGunType() {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    ContentValues rifle = new ContentValues();
    rifle.put("make", "Tikka");
    rifle.put("model", "T3x");
    rifle.put("caliber", ".308 Win");
    rifle.put("gun_type", 1);
    // The rifle is in the arsenal and a session uses it, so the firearm filter lists it.
    rifle.put("arsenal", 1);
    rifle.put("user_added", 0);
    long rifleId = db.insert("firearms", null, rifle);
    ContentValues session = new ContentValues();
    session.put("stamp", 1);
    session.put("gun_type", 1);
    session.put("firearm_id", rifleId);
    db.insert("sessions", null, session);

    openFilter();
    MainScreen.tap(filter, R.id.button_firearm);
    GunFilterActivity guns = MainScreen.start(GunFilterActivity.class, shadowOf(filter).getNextStartedActivity());
    RecyclerView list = guns.findViewById(R.id.list_firearms);
    assertEquals(2, list.getAdapter().getItemCount()); // "all" and the rifle
    // Choosing the rifle sets gun type 1 from it and closes the screen.
    list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.firearm_container).performClick();
    StatsFilter saved = SessionFilter.create();
    assertEquals(1, saved.getGunType());
    assertEquals("Tikka", saved.getSelectedGun().make);
    assertTrue(guns.isFinishing());
  }
}
