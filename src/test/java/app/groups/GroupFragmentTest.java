/*
 * Tests a closed group's page on the groups tab. setUp has ann create the group "Range Team" and
 * keeps its pk, and openGroupPage selects the second ViewPager page and idles before searching for
 * GroupFragment. The tests cover three things: the stats card and member ranking, an admin
 * accepting bob's pending join request (checked both in SocialManager and on the server), and the
 * email share intent built for the invite link.
 */
package app.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.social.Group;
import app.social.SocialManager;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.fragments.groups.MemberRequestsFragment;
import com.velrazo.croberts.mantis.fragments.groups.UsersFragment;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A group's page (leaderboard, stats card, join requests); sharing its invite link. */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {
  @Rule public ServerRule backend = new ServerRule();
  private JSONObject ann;
  /**
   * pk of the group created in setUp; every server call and link assertion below uses it.
   */
  private int groupPk;

  @Before
  public void setUp() {
    TestSupport.reset();
    ann = backend.user("ann");
    // optInt yields 0 if the response lacks group.pk, and the tests would then address group 0.
    groupPk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "closed")
        .optJSONObject("group").optInt("pk");
  }

  /**
   * The pager is moved to item 1 and the looper is idled so that GroupFragment is attached before
   * the child fragment manager is searched.
   */
  private GroupFragment openGroupPage() {
    MainActivity main = Ui.openGroupsTab();
    GroupsFragment groups = (GroupsFragment) main.getSupportFragmentManager().findFragmentByTag("groups");
    ((ViewPager) groups.getView().findViewById(R.id.viewPager)).setCurrentItem(1);
    Ui.idle();
    return Ui.find(groups.getChildFragmentManager(), GroupFragment.class);
  }

  @Test
  public void ranksMembersByWeeklyShotsUnderTheStatsCard() {
    JSONObject bob = backend.user("bob");
    // Bob first asks to join, and ann then adds him as a non-admin, making him a member before any
    // training is recorded.
    backend.call(bob, "join-group/", "group_pk", groupPk);
    backend.call(ann, "add-to-group/", "group_pk", groupPk, "user_to_add_pk", bob.optInt("user_pk"), "admin", false);
    backend.trained(bob, 25, 90);
    backend.trained(ann, 5, 70);
    backend.select(ann);

    GroupFragment page = openGroupPage();
    UsersFragment members = Ui.find(page.getChildFragmentManager(), UsersFragment.class);
    RecyclerView list = members.getView().findViewById(R.id.users_list);
    // Row 0 is the stats card. Total shots are 25 + 5 = 30, and 80.0 matches the plain mean of 90
    // and 70 rather than a shot-weighted mean, which would be 86.7.
    assertEquals("30", text(row(list, 0), R.id.total_shots));
    assertEquals("80.0", text(row(list, 0), R.id.average_score));
    // Members follow the card in rows 1 and 2, with bob (25 shots) above ann (5).
    assertEquals("bob", text(row(list, 1), R.id.user_name));
    assertEquals("ann", text(row(list, 2), R.id.user_name));
  }

  @Test
  public void adminAcceptsAJoinRequest() {
    JSONObject bob = backend.user("bob");
    // Because the group is closed, joining returns success "pending" instead of making bob a
    // member.
    assertEquals("pending", backend.call(bob, "join-group/", "group_pk", groupPk).optString("success"));
    backend.select(ann);

    GroupFragment page = openGroupPage();
    MemberRequestsFragment requests = Ui.find(page.getChildFragmentManager(), MemberRequestsFragment.class);
    RecyclerView list = (RecyclerView) requests.getView();
    View request = row(list, 0);
    assertEquals("bob", text(request, R.id.name));
    // Accepting the only request leaves the request list empty, and the list's view is then
    // expected to be GONE.
    request.findViewById(R.id.button_accept).performClick();
    Ui.idle();

    assertEquals(View.GONE, requests.getView().getVisibility());
    Group group = SocialManager.getInstance().findGroup(groupPk);
    // After acceptance both ann and bob count as members, both in the app's SocialManager and on
    // the server's own get-groups answer for bob.
    assertEquals(2, group.getMembers().size());
    assertEquals(2, backend.call(bob, "get-groups/", null).optJSONArray("groups")
        .optJSONObject(0).optJSONArray("members").length());
  }

  @Test
  public void sharesTheInviteLinkByEmail() {
    backend.select(ann);
    GroupFragment page = openGroupPage();
    page.getView().findViewById(R.id.group_link_share_button).performClick();

    // The click starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
    Intent chooser = shadowOf(page.getActivity()).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The MIME type message/rfc822 is the one email apps register for.
    assertEquals("message/rfc822", share.getType());
    // The group name is form-encoded, so its space becomes "+". The full text is passed as the
    // failure message so that a mismatch shows what was sent.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
        share.getStringExtra(Intent.EXTRA_TEXT).contains("join-group?group_pk=" + groupPk + "&group_name=Range+Team"));
  }
}
