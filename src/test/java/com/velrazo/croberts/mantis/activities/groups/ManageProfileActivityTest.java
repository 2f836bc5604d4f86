/*
 * Tests profile editing as ann. The full test changes name and description, picks row 1 of the
 * privacy list and replaces the picture through SelectPhotoActivity. After saving, it reads the
 * account back from the server and from Account.getCurrent. A second test sets privacy on the
 * server first and checks that saving only a name change keeps it. A third checks that a space in
 * the name stops the save with a toast and no update-account/ request.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.training.Account;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit one's own profile (name, description, privacy, picture). */
@RunWith(RobolectricTestRunner.class)
public class ManageProfileActivityTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void savesNameDescriptionPrivacyAndPicture() {
    // The returned handle is used later to read ann's account back from the server.
    JSONObject ann = backend.signIn("ann");
    ManageProfileActivity profile = Robolectric.buildActivity(ManageProfileActivity.class).setup().get();
    // Idled after setup before the test overwrites the fields.
    Ui.idle();
    ((EditText) profile.findViewById(R.id.input_username)).setText("annie");
    ((EditText) profile.findViewById(R.id.input_description)).setText("Pistol, 10 m");
    // Row 1 of privacy_list is expected to give private, as the assertion on the saved privacy
    // shows.
    row((RecyclerView) profile.findViewById(R.id.privacy_list), 1).performClick();
    profile.findViewById(R.id.change_picture).performClick();
    // The picture button starts SelectPhotoActivity for a result, and the recorded request is
    // answered below.
    Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
    assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
    // The picture is handed over through the static selectedBitmap field rather than the result
    // intent, so it is set before the result is delivered; an 8 by 8 bitmap is enough.
    SelectPhotoActivity.selectedBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    // Delivers RESULT_OK with an empty intent to the profile screen.
    shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent());
    profile.findViewById(R.id.button_save).performClick();
    Ui.idle();

    assertTrue(profile.isFinishing());
    JSONObject saved = backend.call(ann, "get-account", null);
    assertEquals("annie", saved.optString("username"));
    assertEquals("Pistol, 10 m", saved.optString("description"));
    assertEquals("private", saved.optString("privacy"));
    // The stored picture URL lies under the test server's media/ path, so the upload reached the
    // server.
    assertTrue(saved.optString("profile_picture").startsWith(backend.server.url() + "media/"));
    // The locally held account carries the same URL as the server.
    assertEquals(saved.optString("profile_picture"), Account.getCurrent().getProfilePicUrl());
  }

  /** A private account whose owner edits only the name stays private. */
  @Test
  public void aPrivateAccountStaysPrivateWhenOnlyTheNameChanges() {
    JSONObject ann = backend.signIn("ann");
    // Set on the server before the screen opens, so the screen must load private as the current
    // value.
    backend.call(ann, "update-account", "privacy", "private"); // set on another phone
    ManageProfileActivity profile = Robolectric.buildActivity(ManageProfileActivity.class).setup().get();
    Ui.idle();
    ((EditText) profile.findViewById(R.id.input_username)).setText("annie");
    profile.findViewById(R.id.button_save).performClick();
    Ui.idle();

    JSONObject saved = backend.call(ann, "get-account", null);
    assertEquals("annie", saved.optString("username"));
    // A save that changes only the name still leaves the account private.
    assertEquals("private", saved.optString("privacy"));
  }

  @Test
  public void aNameWithASpaceIsRefused() {
    backend.signIn("ann");
    ManageProfileActivity profile = Robolectric.buildActivity(ManageProfileActivity.class).setup().get();
    Ui.idle();
    ((EditText) profile.findViewById(R.id.input_username)).setText("ann b");
    profile.findViewById(R.id.button_save).performClick();
    Ui.idle();

    assertEquals(profile.getString(R.string.no_spaces_in_username), ShadowToast.getTextOfLatestToast());
    // Nothing was sent to update-account/, so the space check runs before any request.
    assertTrue(backend.server.received("update-account/").isEmpty());
  }
}
