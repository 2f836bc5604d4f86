/*
 * Runs the member settings screen as bob, who joined ann's open group. Tapping row 1 of the
 * session list should register a notification topic with reason SESSION. Tapping row 0 of the
 * buttons list leaves the group, which closes the screen and removes the group from the local
 * cache and from bob's server list. Both steps share one activity, so the topic is checked while
 * bob is still a member.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import app.social.SocialManager;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's group settings (notification topics, leave). */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberActivityTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void turnsOnSessionNotificationsThenLeaves() {
    JSONObject ann = backend.user("ann");
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    JSONObject bob = backend.user("bob");
    backend.call(bob, "join-group/", "group_pk", pk);
    // The screen runs as bob, a plain member, not as ann who created the group.
    backend.select(bob);
    GroupMemberActivity member = Robolectric.buildActivity(GroupMemberActivity.class,
        new Intent().putExtra("groupId", pk)).setup().get();
    Ui.idle();

    // The assertion below relies on row 1 of session_list being the one that adds a SESSION topic.
    row((RecyclerView) member.findViewById(R.id.session_list), 1).performClick();
    Ui.idle();
    JSONArray topics = backend.call(bob, "get-topics", null).optJSONArray("topics");
    // The topics array is searched as text, and that text doubles as the failure message.
    assertTrue(topics.toString(), topics.toString().contains("\"reason\":\"SESSION\""));

    // Row 0 of the buttons list leaves the group.
    row((RecyclerView) member.findViewById(R.id.buttons), 0).performClick();
    Ui.idle();
    assertTrue(member.isFinishing());
    assertNull(SocialManager.getInstance().findGroup(pk));
    assertEquals(0, backend.call(bob, "get-groups/", null).optJSONArray("groups").length());
  }
}
