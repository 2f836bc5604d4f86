/*
 * Exercises the patch shipping form, which is opened with a course id, against a ServerRule
 * backend. The ship helper fills every field, submits, checks the text of the confirmation dialog,
 * confirms it and drains the main looper, so the request and its callbacks finish before any
 * assertion. The tests then inspect the update-address body the server recorded, the latest toast,
 * whether the activity is finishing, and the received-patch preference. The remaining cases cover
 * a missing email and a missing course id.
 */
package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.training.BasicRiflemanCourse;
import app.util.PrefsStore;
import backend.ServerRule;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shipping a course's patch; CourseManager opens this with the course's id. */
@RunWith(RobolectricTestRunner.class)
public class PatchInfoActivityTest {
  /**
   * Gives each test its own backend, whose received requests can be read back by endpoint name.
   */
  @Rule public ServerRule backend = new ServerRule();
  /**
   * The key of the received flag is built from this id as received_ + id + _patch.
   */
  private final int course = BasicRiflemanCourse.getInstance().getCourseIdNum();
  private PatchInfoActivity patch;

  @Before
  public void setUp() {
    TestSupport.reset();
    // The course_id extra is what unknownCourseCloses leaves out to make the screen close.
    patch = Robolectric.buildActivity(PatchInfoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatchInfoActivity.class).putExtra("course_id", course))
        .setup().get();
  }

  private void fill(int id, String text) {
    ((EditText) patch.findViewById(id)).setText(text);
  }

  /** Fills the form (a guest gives an email too), submits and confirms the address. */
  private void ship() {
    fill(R.id.text_name, "Sam Shooter");
    fill(R.id.text_address, "1 Range Road");
    fill(R.id.text_city, "Springfield");
    fill(R.id.text_state, "IL");
    fill(R.id.text_zip, "62701");
    // The email is filled because the user is a guest; without it, submit opens no dialog, as
    // guestWithoutEmailIsAskedForIt checks.
    fill(R.id.text_email, "sam@example.org");
    patch.findViewById(R.id.submit_btn).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // The confirmation text has a Ship To header, then the name, the street, and city, state and
    // zip on one line.
    assertEquals("Ship To:\n\nSam Shooter\n1 Range Road\nSpringfield, IL 62701",
        ((TextView) confirm.findViewById(R.id.text)).getText().toString());
    confirm.findViewById(R.id.button_okay).performClick();
    // Idling the main looper lets the posted request and its result handling run before the
    // caller's assertions.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void confirmedAddressIsSentAndThePatchMarkedReceived() {
    ship();
    // The first recorded update-address body; its form values arrive under keys such as zip_code
    // and email.
    JSONObject sent = backend.server.received("update-address").get(0);
    assertEquals("62701", sent.optString("zip_code"));
    assertEquals("sam@example.org", sent.optString("email"));
    assertEquals("Your patch is on the way!", ShadowToast.getTextOfLatestToast());
    assertTrue(patch.isFinishing());
    // The default is false, so this passes only if a successful send wrote true.
    assertTrue(PrefsStore.getBoolean("received_" + course + "_patch", false));
  }

  @Test
  public void offlineTheFormStaysWithTheError() {
    // Offline, the send fails: the toast shows no_internet, the loading view is hidden again and
    // the form stays open.
    SessionData.offline();
    ship();
    assertEquals(patch.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, patch.findViewById(R.id.loading_view).getVisibility());
    assertFalse(patch.isFinishing());
  }

  @Test
  public void guestWithoutEmailIsAskedForIt() {
    fill(R.id.text_name, "Sam Shooter");
    patch.findViewById(R.id.submit_btn).performClick();
    // With only the name filled, submit shows no dialog at all, and focus is expected to move to
    // the email field.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(patch.findViewById(R.id.text_email).hasFocus());
  }

  @Test
  public void unknownCourseCloses() {
    // With no course_id extra, the activity is expected to finish during setup.
    assertTrue(Robolectric.buildActivity(PatchInfoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatchInfoActivity.class)).setup().get().isFinishing());
  }
}
