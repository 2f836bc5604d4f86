/*
 * Tests another user's profile screen. setUp creates ann and bob and records training for bob with
 * trained(bob, 20, 85). One test follows bob, opens his profile and checks his name, the stats row
 * and a session row, then unfollows him. The other opens bob's profile with a group_id extra as
 * the group's creator. There the remove button is labelled remove and takes bob out of the group.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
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

/** Another user's profile (stats, sessions, unfollow; an admin removes a member). */
@RunWith(RobolectricTestRunner.class)
public class ViewUserActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  private JSONObject ann;
  private JSONObject bob;

  @Before
  public void setUp() {
    TestSupport.reset();
    ann = backend.user("ann");
    bob = backend.user("bob");
    // The 20 and 85 reappear below as a total of 20 shots and a session score of 85.0.
    backend.trained(bob, 20, 85);
  }

  @Test
  public void showsAFollowedUsersStatsAndSessions() {
    backend.call(ann, "follow", "followee_pk", bob.optInt("user_pk"));
    backend.select(ann);
    ViewUserActivity view = Robolectric.buildActivity(ViewUserActivity.class,
        new Intent().putExtra("user_id", bob.optInt("user_pk"))).setup().get();
    Ui.idle();

    assertEquals("bob", text(view.getWindow().getDecorView(), R.id.user_name));
    RecyclerView list = view.findViewById(R.id.list_sessions);
    // Row 0 of list_sessions is the stats summary with total and weekly counts, and sessions start
    // at row 1.
    assertEquals("20", text(row(list, 0), R.id.label_total_shots));
    assertEquals("1", text(row(list, 0), R.id.label_weekly_sessions));
    // "Open Training" is the drill name shown for the recorded session.
    assertEquals("Open Training", text(row(list, 1), R.id.label_drill_name));
    // The score is shown as a decimal, so 85 appears as "85.0".
    assertEquals("85.0", text(row(list, 1), R.id.session_score));

    // Without group_id the remove button unfollows bob and closes the screen.
    view.findViewById(R.id.button_remove).performClick();
    Ui.idle();
    assertTrue(view.isFinishing());
    assertEquals(0, backend.call(bob, "get-followers", null).optJSONArray("followers").length());
  }

  @Test
  public void anAdminRemovesAMemberFromTheProfile() {
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.call(bob, "join-group/", "group_pk", pk);
    backend.select(ann);
    // Adding the group_id extra makes the remove button take bob out of the group instead.
    ViewUserActivity view = Robolectric.buildActivity(ViewUserActivity.class,
        new Intent().putExtra("user_id", bob.optInt("user_pk")).putExtra("group_id", pk)).setup().get();
    Ui.idle();
    assertEquals(view.getString(R.string.remove), text(view.getWindow().getDecorView(), R.id.button_remove));

    view.findViewById(R.id.button_remove).performClick();
    Ui.idle();
    assertTrue(view.isFinishing());
    // bob's server-side group list is empty after the removal.
    assertEquals(0, backend.call(bob, "get-groups/", null).optJSONArray("groups").length());
  }
}
