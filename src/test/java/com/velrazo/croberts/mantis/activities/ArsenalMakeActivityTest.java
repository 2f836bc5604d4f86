/*
 * Tests the firearm picker chain: the make list, then models, then calibers, each started for a
 * result, or the form for a new firearm. setUp opens the make list from the settings tab's
 * select_firearm button, after TestSupport.reset(). Sessions and firearms are written straight
 * into the database to create sessions without a firearm and a built-in AK entry. Robolectric does
 * not hand results between activities, so the tests pass each result back with receiveResult to
 * see every screen of the chain close.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.training.AppSettings;
import app.training.DatabaseHelper;
import app.training.Firearm;
import app.training.Session;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The firearm picker (make, model, caliber, or a new one), from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ArsenalMakeActivityTest {
  /**
   * The make list, opened fresh for each test.
   */
  private ArsenalMakeActivity makes;

  @Before
  public void setUp() {
    TestSupport.reset();
    makes = MainScreen.start(ArsenalMakeActivity.class, MainScreen.tapSetting(MainScreen.open(), R.id.select_firearm));
  }

  /** Taps a view of row {@code position} of the firearm list. */
  private static void tapRow(Activity screen, int position, int viewId) {
    RecyclerView list = screen.findViewById(R.id.list_firearms);
    list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    MainScreen.idle();
  }

  private static Intent nextForResult(Activity screen) {
    // Every step of the chain is started for a result, so only these intents are read.
    return shadowOf(screen).getNextStartedActivityForResult().intent;
  }

  @Test
  public void aFirearmPickedByMakeModelAndCaliberIsSelectedAndTheChainCloses() {
    ((EditText) makes.findViewById(R.id.inputSearch)).setText("glock");
    // Idling lets the search filter refresh the list before a row is tapped.
    MainScreen.idle();
    tapRow(makes, 1, R.id.firearm_container); // row 0 is the "search" header
    Intent toModels = nextForResult(makes);
    ArsenalModelActivity models = MainScreen.start(ArsenalModelActivity.class, toModels);
    tapRow(models, 1, R.id.firearm_container); // Glock 17
    Intent toCalibers = nextForResult(models);
    ArsenalCaliberActivity calibers = MainScreen.start(ArsenalCaliberActivity.class, toCalibers);
    tapRow(calibers, 1, R.id.firearm_container); // 9mm

    Firearm selected = AppSettings.getInstance().getSelectedFirearm();
    assertEquals("Glock 17 9mm", selected.make + " " + selected.model + " " + selected.caliber);
    // Selecting the firearm adds exactly one entry to the arsenal.
    assertEquals(1, Firearm.loadArsenal().size());
    assertTrue(calibers.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(calibers).getResultCode());
    // Handing the caliber screen's result to the model screen finishes it, and the model screen's
    // result then finishes the make list.
    shadowOf(models).receiveResult(toCalibers, Activity.RESULT_OK, shadowOf(calibers).getResultIntent());
    assertTrue(models.isFinishing());
    shadowOf(makes).receiveResult(toModels, Activity.RESULT_OK, shadowOf(models).getResultIntent());
    assertTrue(makes.isFinishing());
  }

  @Test
  public void aNewFirearmNeedsAMakeAndCanTakeOverSessionsWithoutOne() {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    ContentValues session = new ContentValues();
    session.put("stamp", 1);
    session.put("gun_type", 0);
    // The row has a stamp and a gun type but no firearm_id, so it is a session without a firearm.
    db.insert("sessions", null, session);

    // a make that is not listed: the search finds nothing but offers to add one
    ((EditText) makes.findViewById(R.id.inputSearch)).setText("walther");
    MainScreen.idle();
    // With no match, row 1 holds the button that adds a new make.
    tapRow(makes, 1, R.id.button_add);
    ArsenalAddNewActivity form = MainScreen.start(ArsenalAddNewActivity.class, nextForResult(makes));
    // Saving with an empty make shows a toast and leaves the form open.
    MainScreen.tap(form, R.id.saveBtn);
    assertEquals(form.getString(R.string.enter_a_make), ShadowToast.getTextOfLatestToast());

    ((EditText) form.findViewById(R.id.makeField)).setText("Walther");
    ((EditText) form.findViewById(R.id.modelField)).setText("PDP");
    MainScreen.tap(form, R.id._9mm);
    MainScreen.tap(form, R.id.saveBtn);
    assertEquals("9mm", AppSettings.getInstance().getSelectedFirearm().caliber);
    MainScreen.confirmDialog(); // yes: the session without a firearm gets this one
    // The session row is read back to see that its firearm_id now points at the new firearm.
    Cursor cursor = db.rawQuery("SELECT firearm_id FROM sessions", null);
    cursor.moveToFirst();
    assertEquals(AppSettings.getInstance().getSelectedFirearm().id, cursor.getInt(0));
    cursor.close();
    assertTrue(form.isFinishing());
    // The form's result carries "dismiss" set to true.
    assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("dismiss", false));
  }

  /** A session recorded with no firearm selected is offered to a new firearm and taken over. */
  @Test
  public void aNewFirearmCanTakeOverARecordedSessionWithoutOne() {
    // The returned session id is used at the end to look up the session's firearm.
    int recorded = SessionData.record(0.1f);

    ((EditText) makes.findViewById(R.id.inputSearch)).setText("walther");
    MainScreen.idle();
    tapRow(makes, 1, R.id.button_add);
    ArsenalAddNewActivity form = MainScreen.start(ArsenalAddNewActivity.class, nextForResult(makes));
    ((EditText) form.findViewById(R.id.makeField)).setText("Walther");
    ((EditText) form.findViewById(R.id.modelField)).setText("PDP");
    MainScreen.tap(form, R.id._9mm);
    MainScreen.tap(form, R.id.saveBtn);
    // The dialog's text is checked before it is confirmed.
    assertEquals(form.getString(R.string.assign_this_firearm_to_existing_data), MainScreen.dialogText());
    MainScreen.confirmDialog();
    assertEquals(AppSettings.getInstance().getSelectedFirearm().id, Session.findById(recorded).firearmId);
  }

  @Test
  public void anAkGoesStraightToItsCalibersAndOnToTheFormFilledIn() {
    // Gun type 1 matches the AK row inserted below, so the search can list it.
    AppSettings.getInstance().setGunType(1);
    ContentValues ak = new ContentValues();
    ak.put("make", "AK");
    ak.put("model", "AK");
    ak.put("caliber", "7.62x39mm");
    ak.put("gun_type", 1);
    // A user_added of 0 makes the AK row look like a built-in entry.
    ak.put("user_added", 0);
    DatabaseHelper.getInstance().getWritableDatabase().insert("firearms", null, ak);

    ((EditText) makes.findViewById(R.id.inputSearch)).setText("ak");
    MainScreen.idle();
    tapRow(makes, 1, R.id.firearm_container);
    // Tapping the AK make skips the model list, so the next screen started is the caliber list.
    ArsenalCaliberActivity calibers = MainScreen.start(ArsenalCaliberActivity.class, nextForResult(makes));
    tapRow(calibers, 1, R.id.firearm_container);
    // Choosing an AK caliber opens the new-firearm form filled in, instead of selecting a firearm.
    ArsenalAddNewActivity form = MainScreen.start(ArsenalAddNewActivity.class, nextForResult(calibers));
    assertEquals("AK", ((EditText) form.findViewById(R.id.makeField)).getText().toString());
    assertEquals("AK", ((EditText) form.findViewById(R.id.modelField)).getText().toString());
    assertEquals("7.62x39mm", ((EditText) form.findViewById(R.id.caliberField)).getText().toString());
  }
}
