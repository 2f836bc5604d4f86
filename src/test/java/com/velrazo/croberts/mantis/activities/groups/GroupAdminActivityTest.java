/*
 * Tests a group's admin screen against the backend provided by ServerRule. openAdmin creates an
 * open group for a new user, makes that user current and starts GroupAdminActivity with the
 * group's key in the "groupId" extra, filling the user and pk fields that the tests read later.
 * One test changes the visibility and sets a shot goal, then checks the server's copy of the
 * group. The other saves a fractional average goal and checks it after a refresh from the server.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static org.junit.Assert.assertEquals;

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

/** A group's admin settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminActivityTest {
  @Rule public ServerRule backend = new ServerRule();
  /**
   * Set by openAdmin, so these fields are valid only after it has run.
   */
  private JSONObject ann;
  private int pk;

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /** Ann's new group, open on its admin screen. */
  private GroupAdminActivity openAdmin() {
    ann = backend.user("ann");
    pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.select(ann);
    GroupAdminActivity admin = Robolectric.buildActivity(GroupAdminActivity.class,
        new Intent().putExtra("groupId", pk)).setup().get();
    Ui.idle();
    return admin;
  }

  @Test
  public void hidesTheGroupAndSetsAShotGoal() {
    GroupAdminActivity admin = openAdmin();

    // Row 1 of the visibility list, which the server later reports as hidden.
    row((RecyclerView) admin.findViewById(R.id.visibility_list), 1).performClick();
    Ui.idle();
    // Row 1 of the goals list selects the TOTAL_SHOTS goal, whose target is typed into goal_shots.
    row((RecyclerView) admin.findViewById(R.id.goals_list), 1).performClick();
    ((EditText) admin.findViewById(R.id.goal_shots)).setText("500");
    admin.findViewById(R.id.goal_save).performClick();
    Ui.idle();

    assertEquals(admin.getString(R.string.group_updated), ShadowToast.getTextOfLatestToast());
    JSONObject group = backend.call(ann, "get-groups/", null).optJSONArray("groups").optJSONObject(0);
    assertEquals("hidden", group.optJSONObject("settings").optString("visibility"));
    assertEquals("TOTAL_SHOTS", group.optString("goal_name"));
    assertEquals(500, group.optInt("goal_shots"));
  }

  @Test
  public void aFractionalAverageGoalComesBackFromTheServerAsSaved() {
    GroupAdminActivity admin = openAdmin();

    row((RecyclerView) admin.findViewById(R.id.goals_list), 3).performClick();
    ((EditText) admin.findViewById(R.id.goal_average)).setText("87.5");
    admin.findViewById(R.id.goal_save).performClick();
    Ui.idle();
    // refreshGroups reloads from the server, so the goal checked next is the one that came back
    // rather than the local edit.
    SocialManager.getInstance().refreshGroups();
    Ui.idle();

    // 87.5 must survive as a fraction rather than be rounded to a whole number.
    assertEquals(87.5, SocialManager.getInstance().findGroup(pk).getGoal().getTarget(), 1e-9);
  }
}
