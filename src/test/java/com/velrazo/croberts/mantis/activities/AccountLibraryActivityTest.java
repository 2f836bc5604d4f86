/*
 * Robolectric tests of the account list screen, opened from the settings tab through the
 * MainScreen helpers. Each test starts from a fresh app state. One test plants a session and a
 * shot straight into the database, then checks that the clear-data button on row 1 confirms and
 * then empties both tables. The other adds an account and checks that it can be signed out, and
 * what selecting rows 0 and 1 does.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Account;
import app.training.AccountLibrary;
import app.training.DatabaseHelper;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account list, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountLibraryActivityTest {
  @Before
  public void setUp() {
    // Clears the app's singletons and static caches, so the database and the account library start
    // empty for each test.
    TestSupport.reset();
  }

  private static AccountLibraryActivity openLibrary() {
    return MainScreen.start(AccountLibraryActivity.class,
        MainScreen.tapSetting(MainScreen.open(), R.id.button_change_accounts));
  }

  private static View row(AccountLibraryActivity library, int position, int viewId) {
    RecyclerView list = library.findViewById(R.id.list_accounts);
    // findViewHolderForAdapterPosition answers null for a row that is not laid out, so a missing
    // row fails here with a NullPointerException, not an assertion message.
    return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
  }

  @Test
  public void guestClearsTheDataThatHasNoOwner() {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    ContentValues session = new ContentValues();
    session.put("stamp", 1);
    session.put("gun_type", 0);
    session.put("shot_count", 2);
    // The rows are written to the tables directly, not recorded through the train screen, so only
    // these counts exist when the dialog reports them.
    long sessionId = db.insert("sessions", null, session);
    ContentValues shot = new ContentValues();
    shot.put("session_id", sessionId);
    shot.put("score", 9.5);
    db.insert("shots", null, shot);

    AccountLibraryActivity library = openLibrary();
    TextView clear = (TextView) row(library, 1, R.id.button_signout);
    assertEquals(library.getString(R.string.cleardata), clear.getText().toString());
    clear.performClick();
    MainScreen.idle();
    assertEquals(library.getString(R.string.delete_shots_and_sessions, 1, 2), MainScreen.dialogText());
    MainScreen.confirmDialog();
    assertEquals(0, DatabaseUtils.queryNumEntries(db, "sessions"));
    assertEquals(0, DatabaseUtils.queryNumEntries(db, "shots"));
  }

  @Test
  public void accountsAreSignedOutSelectedAndAdded() throws Exception {
    AccountLibrary.getInstance().addAccount(
        Account.fromJson(new JSONObject().put("user_pk", 7).put("username", "ann")));
    AccountLibraryActivity library = openLibrary();
    RecyclerView list = library.findViewById(R.id.list_accounts);
    // With one added account there are three rows, and the added one is at position 2.
    assertEquals(3, list.getAdapter().getItemCount());
    assertEquals("ann", ((TextView) row(library, 2, R.id.label_name)).getText().toString());

    row(library, 2, R.id.button_signout).performClick();
    MainScreen.idle();
    MainScreen.confirmDialog();
    // Signing ann out removes her row and leaves one account in the library.
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals(1, AccountLibrary.getInstance().getAccounts().size());

    // Row 0's select button starts SignupActivity instead of selecting an account.
    row(library, 0, R.id.button_select).performClick();
    assertEquals(SignupActivity.class.getName(),
        shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    // Selecting row 1 makes the guest the current account and finishes the list screen.
    row(library, 1, R.id.button_select).performClick();
    assertTrue(Account.getCurrent().isGuest());
    assertTrue(library.isFinishing());
  }
}
