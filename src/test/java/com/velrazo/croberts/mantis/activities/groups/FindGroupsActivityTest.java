/*
 * Exercises searching groups by name and joining them. setUp has bob create one open and one
 * closed group, both with names containing "range", and then signs ann in. Each test launches
 * FindGroupsActivity, types a query through search and taps the first result. It then checks the
 * toast and the SocialManager cache, and for the open group also the next activity started.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.social.SocialManager;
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

/** Find a group and join it. */
@RunWith(RobolectricTestRunner.class)
public class FindGroupsActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  /**
   * Server key of the open group, used to look it up locally and to check the groupId extra.
   */
  private int openPk;
  /**
   * Server key of the closed group, which must stay out of the local cache after a join request.
   */
  private int closedPk;

  @Before
  public void setUp() {
    TestSupport.reset();
    JSONObject bob = backend.user("bob");
    // The key is read from the group object in the create-group/ response.
    openPk = backend.call(bob, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    closedPk = backend.call(bob, "create-group/", "name", "Range Elite", "privacy", "closed").optJSONObject("group").optInt("pk");
    // Signing in last makes ann the account the activity acts for, while bob owns both groups.
    backend.signIn("ann");
  }

  /**
   * Setting the field text starts the search, and idling lets the results arrive before the list
   * is returned.
   */
  private RecyclerView search(FindGroupsActivity find, String text) {
    ((EditText) find.findViewById(R.id.text_users)).setText(text);
    Ui.idle();
    return find.findViewById(R.id.find_users_list);
  }

  @Test
  public void searchesAndJoinsAnOpenGroup() {
    FindGroupsActivity find = Robolectric.buildActivity(FindGroupsActivity.class).setup().get();
    RecyclerView list = search(find, "range");
    // Both group names contain "range", and the open group is row 0.
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("Range Team", Ui.text(Ui.row(list, 0), R.id.name));
    Ui.row(list, 0).performClick();
    Ui.idle();

    assertEquals(find.getString(R.string.joined_group), ShadowToast.getTextOfLatestToast());
    assertNotNull(SocialManager.getInstance().findGroup(openPk));
    Intent next = shadowOf(find).getNextStartedActivity();
    // Joining an open group goes straight to the member screen, with the group key as the groupId
    // extra.
    assertEquals(GroupMemberActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(openPk, next.getIntExtra("groupId", 0));
  }

  @Test
  public void joiningAClosedGroupLeavesARequest() {
    FindGroupsActivity find = Robolectric.buildActivity(FindGroupsActivity.class).setup().get();
    RecyclerView list = search(find, "elite");
    Ui.row(list, 0).performClick();
    Ui.idle();

    assertEquals(find.getString(R.string.pending_join), ShadowToast.getTextOfLatestToast());
    assertEquals(null, SocialManager.getInstance().findGroup(closedPk));
    // After the join request the closed group drops out of the results, leaving no rows.
    assertEquals(0, list.getAdapter().getItemCount());
  }
}
