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
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.SessionData;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 26: shipping a course's patch; CourseManager opens this with the course's id. */
@RunWith(RobolectricTestRunner.class)
public class PatchInfoActivityTest {
  private PatchInfoActivity patch;

  @Before
  public void setUp() {
    TestSupport.reset();
    SessionData.offline();
    patch = Robolectric.buildActivity(PatchInfoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatchInfoActivity.class).putExtra("course_id", BasicRiflemanCourse.getInstance().getCourseIdNum()))
        .setup().get();
  }

  private void fill(int id, String text) {
    ((EditText) patch.findViewById(id)).setText(text);
  }

  private void fillAddress() {
    fill(R.id.text_name, "Sam Shooter");
    fill(R.id.text_address, "1 Range Road");
    fill(R.id.text_city, "Springfield");
    fill(R.id.text_state, "IL");
    fill(R.id.text_zip, "62701");
  }

  @Test
  public void confirmedAddressIsSentAndOfflineTheFormStays() {
    fillAddress();
    fill(R.id.text_email, "sam@example.org"); // a guest gives an email
    patch.findViewById(R.id.submit_btn).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Ship To:\n\nSam Shooter\n1 Range Road\nSpringfield, IL 62701",
        ((TextView) confirm.findViewById(R.id.text)).getText().toString());
    confirm.findViewById(R.id.button_okay).performClick();
    assertEquals(patch.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, patch.findViewById(R.id.loading_view).getVisibility());
    assertFalse(patch.isFinishing());
  }

  @Test
  public void guestWithoutEmailIsAskedForIt() {
    fillAddress();
    patch.findViewById(R.id.submit_btn).performClick();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(patch.findViewById(R.id.text_email).hasFocus());
  }

  @Test
  public void unknownCourseCloses() {
    assertTrue(Robolectric.buildActivity(PatchInfoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), PatchInfoActivity.class)).setup().get().isFinishing());
  }
}
