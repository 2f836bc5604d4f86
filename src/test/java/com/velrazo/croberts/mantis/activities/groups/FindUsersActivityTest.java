/*
 * Covers FindUsersActivity in two modes. Without extras a result row offers Follow, and with a
 * group_id extra the same row offers Add. setUp creates ann and bob, and each test selects ann,
 * searches "bo" through search and taps bob's row. The checks cover the local SocialManager lists
 * and what bob sees on the server. The private-account case turns the follow into a pending
 * request.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.social.SocialManager;
import app.social.SocialUser;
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

/** Find people, then follow them or add them to a group. */
@RunWith(RobolectricTestRunner.class)
public class FindUsersActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  /**
   * Account handles from user(), passed to call() to act as that user on the server.
   */
  private JSONObject ann;
  private JSONObject bob;

  @Before
  public void setUp() {
    TestSupport.reset();
    ann = backend.user("ann");
    bob = backend.user("bob");
  }

  /**
   * The intent's extras decide the mode of the activity, and the typed text is the query.
   */
  private RecyclerView search(Intent intent, String text) {
    FindUsersActivity find = Robolectric.buildActivity(FindUsersActivity.class, intent).setup().get();
    ((EditText) find.findViewById(R.id.text_users)).setText(text);
    Ui.idle();
    return find.findViewById(R.id.find_users_list);
  }

  @Test
  public void findsAndFollowsSomeone() {
    // select makes ann the acting account before the activity is built.
    backend.select(ann);
    RecyclerView list = search(new Intent(), "bo");
    assertEquals("bob", text(row(list, 0), R.id.name));
    assertEquals("Follow", text(row(list, 0), R.id.text_action));
    row(list, 0).performClick();
    Ui.idle();

    assertEquals("bob", ((SocialUser) SocialManager.getInstance().getFollowing().get(0)).getUsername());
    // Checked from bob's side: he now has exactly one follower.
    assertEquals(1, backend.call(bob, "get-followers", null).optJSONArray("followers").length());
  }

  @Test
  public void followingAPrivateUserWaitsForApproval() {
    // bob's account is made private before ann searches, so her follow needs his approval.
    backend.call(bob, "update-account/", "username", "bob", "privacy", "private");
    backend.select(ann);
    RecyclerView list = search(new Intent(), "bo");
    row(list, 0).performClick();
    Ui.idle();

    assertEquals(list.getContext().getString(R.string.pending_following), ShadowToast.getTextOfLatestToast());
    // Nothing is added to ann's following list while the request waits.
    assertEquals(0, SocialManager.getInstance().getFollowing().size());
    // Instead, bob has one incoming follow request.
    assertEquals(1, backend.call(bob, "get-follow-requests", null).optJSONArray("incoming_requests").length());
  }

  @Test
  public void addsSomeoneToTheGroup() {
    // ann creates the group, so at first she is its only member.
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "closed").optJSONObject("group").optInt("pk");
    backend.select(ann);
    RecyclerView list = search(new Intent().putExtra("group_id", pk), "bo");
    assertEquals("Add", text(row(list, 0), R.id.text_action));
    row(list, 0).performClick();
    Ui.idle();

    // The group now has two members locally: ann and the newly added bob.
    assertEquals(2, SocialManager.getInstance().findGroup(pk).getMembers().size());
    // bob's server-side group list now contains the group.
    assertEquals(1, backend.call(bob, "get-groups/", null).optJSONArray("groups").length());
  }
}
