/*
 * Drives group creation against the test server held by the backend rule. One test reaches
 * CreateGroupActivity through the groups tab, its "+" row and a dialog. It then fills the form and
 * checks the group that the server returns, along with the group count held by SocialManager. The
 * other test launches the activity directly with a four-letter name and checks that only a toast
 * results.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.groups.GroupsFragment;
import app.social.SocialManager;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Create a group from the "+" tab. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
  /**
   * JUnit builds a new test instance per test, so each test gets its own rule. The rule's signIn,
   * call and server.received are used both to set up and to inspect server-side state.
   */
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void createsAClosedGroupFromTheAddTab() {
    JSONObject ann = backend.signIn("ann");
    MainActivity main = Ui.openGroupsTab();
    // The fragment is found by its "groups" tag, and the cast assumes a GroupsFragment holds that
    // tag.
    GroupsFragment groups = (GroupsFragment) main.getSupportFragmentManager().findFragmentByTag("groups");
    RecyclerView tabs = groups.getView().findViewById(R.id.tabs_list);
    // Row 1 of the tabs list is clicked, which opens the dialog whose create button is pressed
    // next.
    Ui.row(tabs, 1).performClick();
    Ui.clickInDialog(R.id.button_create);
    // Robolectric only records the started activity, so its intent is taken here and replayed to
    // build CreateGroupActivity with the same extras.
    Intent intent = shadowOf(main).getNextStartedActivity();

    // setup() takes the activity through create, start and resume, so its views can be looked up
    // at once.
    CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
    ((EditText) create.findViewById(R.id.text_group_name)).setText("Range Team");
    // Selects closed privacy, which the settings.privacy assertion below checks on the server
    // copy.
    create.findViewById(R.id.button_closed).performClick();
    create.findViewById(R.id.button_create).performClick();
    // Lets the pending work run, so isFinishing and the server state are settled before the
    // assertions read them.
    Ui.idle();

    assertTrue(create.isFinishing());
    // Read back as ann, taking the first entry of her groups array.
    JSONObject group = backend.call(ann, "get-groups/", null).optJSONArray("groups").optJSONObject(0);
    assertEquals("Range Team", group.optString("name"));
    assertEquals("closed", group.optJSONObject("settings").optString("privacy"));
    // The creator is expected to be marked admin of the new group.
    assertTrue(group.optBoolean("admin"));
    // The local cache must hold exactly one group, so creation updates SocialManager and not only
    // the server.
    assertEquals(1, SocialManager.getInstance().getGroups().size());
  }

  @Test
  public void aShortNameIsRefusedBeforeAnyRequest() {
    backend.signIn("ann");
    // Built without an intent, because the name check runs before anything that would need extras.
    CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
    ((EditText) create.findViewById(R.id.text_group_name)).setText("Team");
    create.findViewById(R.id.button_create).performClick();
    Ui.idle();

    assertEquals(create.getString(R.string.group_error_short_name), ShadowToast.getTextOfLatestToast());
    assertFalse(create.isFinishing());
    // No create-group/ request was recorded, so a four-character name is turned away on the
    // client.
    assertTrue(backend.server.received("create-group/").isEmpty());
  }
}
