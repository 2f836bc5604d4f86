/*
 * Exercises the admin's member list for an open group that ann creates and bob joins in setUp.
 * Rows follow the server's members order, with ann at row 0 and bob at row 1. One test grants bob
 * admin and then removes him, checking the server copy after each step. Another removes two
 * members in quick succession and checks which rows remain. A third checks that the only admin
 * cannot drop her own rights.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

/** An admin manages the members (admin rights, removal). */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminMembersActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  private JSONObject ann;
  /**
   * Key of the group under test, passed to the activity as the groupId extra.
   */
  private int pk;

  @Before
  public void setUp() {
    TestSupport.reset();
    ann = backend.user("ann");
    pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.call(backend.user("bob"), "join-group/", "group_pk", pk);
    // ann is selected after bob's join, so the screen runs as the group's creator.
    backend.select(ann);
  }

  private RecyclerView openMembers() {
    GroupAdminMembersActivity members = Robolectric.buildActivity(GroupAdminMembersActivity.class,
        new Intent().putExtra("groupId", pk)).setup().get();
    // Idled after setup so the member rows are bound before the list is returned.
    Ui.idle();
    return members.findViewById(R.id.members_list);
  }

  @Test
  public void grantsAdminThenRemovesTheMember() {
    RecyclerView list = openMembers();
    // Row 1 is bob because ann, the creator, holds row 0.
    View bobRow = row(list, 1);
    assertEquals("bob", text(bobRow, R.id.user_name));
    bobRow.findViewById(R.id.button_admin).performClick();
    Ui.idle();
    JSONArray members = backend.call(ann, "get-groups/", null).optJSONArray("groups").optJSONObject(0).optJSONArray("members");
    // Index 1 of the server members array is bob, the same order the screen uses.
    assertTrue(members.optJSONObject(1).optBoolean("admin"));

    // The row is looked up afresh after the admin change, and bob is then removed.
    row(list, 1).findViewById(R.id.button_remove).performClick();
    Ui.idle();
    // Only ann is left, both locally and on the server.
    assertEquals(1, SocialManager.getInstance().findGroup(pk).getMembers().size());
    assertEquals(1, backend.call(ann, "get-groups/", null).optJSONArray("groups").optJSONObject(0).optJSONArray("members").length());
  }

  /** Two members removed in turn, the second before the first is confirmed, leave the right rows. */
  @Test
  public void removesTwoMembersInTurnAndShowsTheRest() {
    // cat and dan join on the server, giving four members: ann, bob, cat, dan.
    backend.call(backend.user("cat"), "join-group/", "group_pk", pk);
    backend.call(backend.user("dan"), "join-group/", "group_pk", pk);
    // Pulls the four-member group into the local cache before the screen opens.
    SocialManager.getInstance().refreshGroups();
    Ui.idle();
    RecyclerView list = openMembers();
    // cat's row view is captured while the rows are ann 0, bob 1, cat 2, dan 3, so the second
    // click still reaches cat after bob's row goes.
    View catRow = row(list, 2);
    row(list, 1).findViewById(R.id.button_remove).performClick();
    catRow.findViewById(R.id.button_remove).performClick(); // before bob's removal is confirmed
    Ui.idle();

    // Of the four rows, bob's and cat's are gone: ann stays at row 0 and dan moves up to row 1.
    assertEquals(2, list.getAdapter().getItemCount());
    assertEquals("dan", text(row(list, 1), R.id.user_name));
  }

  @Test
  public void theLastAdminCannotStepDown() {
    RecyclerView list = openMembers();
    // ann is the only admin, so clearing her own admin rights is refused with a toast.
    row(list, 0).findViewById(R.id.button_admin).performClick();
    Ui.idle();

    assertEquals(list.getContext().getString(R.string.make_another_admin), ShadowToast.getTextOfLatestToast());
    // No add-to-group/ request was recorded, so the refusal happens on the client.
    assertTrue(backend.server.received("add-to-group/").isEmpty());
  }
}
