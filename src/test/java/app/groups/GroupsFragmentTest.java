/*
 * Tests the groups tab and invite links against the backend provided by ServerRule. Users and
 * groups are created through backend calls. A MainActivity is then built either plainly or from an
 * invite intent, and the tests check the tab strip and pager, the join prompt and its result in
 * both SocialManager and the server. They also cover a malformed link and a fragment removed while
 * a join reply is pending. The private idle() drains the main looper, where the fragments' updates
 * are processed.
 */
package app.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.social.SocialManager;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.activities.groups.GroupMemberActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The groups tab (Following, one tab per group, "+"); joining by an invite link. */
@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The invite link that opens the app on a group's join prompt. */
  private static Intent inviteLink(Object groupPk) {
    // The group's key and its URL-encoded name travel as query parameters, and passing a
    // non-numeric key builds the malformed link used in the last test.
    return new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://train.example/join-group?group_pk=" + groupPk + "&group_name=Range%20Team"));
  }

  @Test
  public void showsFollowingTabOneTabPerGroupAndAddTab() throws InterruptedException {
    JSONObject ann = backend.user("ann");
    int pk = backend.call(ann, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.select(ann);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    main.onGroupsSelected();
    idle();

    GroupsFragment groups = (GroupsFragment) main.getSupportFragmentManager().findFragmentByTag("groups");
    RecyclerView tabs = groups.getView().findViewById(R.id.tabs_list);
    ViewPager pager = groups.getView().findViewById(R.id.viewPager);
    // The strip holds three entries (Following, the group and "+"), while the pager holds two
    // pages.
    assertEquals(3, tabs.getAdapter().getItemCount());
    assertEquals(2, pager.getAdapter().getCount());
    // The RecyclerView is measured and laid out by hand so that view holders exist for
    // findViewHolderForAdapterPosition.
    tabs.measure(0, 0);
    tabs.layout(0, 0, 1000, 200);
    TextView name = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name);
    assertEquals("Range Team", name.getText().toString());

    // leaving the group, answered on the network thread while the tabs are drawn
    Thread network = new Thread(() -> SocialManager.getInstance().removeGroupEntry(SocialManager.getInstance().findGroup(pk)));
    network.start();
    network.join();
    pager.measure(0, 0);
    idle();
    assertEquals(2, tabs.getAdapter().getItemCount());
    // After leaving the group, there is one tab and one page fewer.
    assertEquals(1, pager.getAdapter().getCount());
  }

  @Test
  public void anInviteLinkAsksThenJoinsTheGroup() {
    JSONObject bob = backend.user("bob");
    int pk = backend.call(bob, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    JSONObject ann = backend.signIn("ann");
    MainActivity main = Robolectric.buildActivity(MainActivity.class, inviteLink(pk)).setup().get();
    idle();

    assertEquals("Are you sure you want to join Range Team?",
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
    // Confirming the prompt joins the group.
    Ui.clickInDialog(R.id.button_okay);

    assertNotNull(SocialManager.getInstance().findGroup(pk));
    // The join is checked both in SocialManager and on the server, where the new member now lists
    // one group.
    assertEquals(1, backend.call(ann, "get-groups/", null).optJSONArray("groups").length());
    assertEquals(GroupMemberActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    // The link's data is cleared from the activity's intent once the link has been handled.
    assertNull(main.getIntent().getData());
  }

  @Test
  public void aLinkWithABadIdIsIgnoredAndAJoinAnsweredAfterLeavingTheScreenIsKept() {
    JSONObject bob = backend.user("bob");
    int pk = backend.call(bob, "create-group/", "name", "Range Team", "privacy", "open").optJSONObject("group").optInt("pk");
    backend.signIn("ann");
    MainActivity bad = Robolectric.buildActivity(MainActivity.class, inviteLink("team")).setup().get();
    idle();
    // A non-numeric group_pk raises no prompt at all, yet the link is still cleared.
    assertNull(ShadowDialog.getLatestDialog());
    assertNull(bad.getIntent().getData());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, inviteLink(pk)).setup().get();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.button_okay).performClick();
    // the user leaves the screen before the reply is handled
    GroupsFragment groups = (GroupsFragment) main.getSupportFragmentManager().findFragmentByTag("groups");
    // The groups fragment is removed synchronously after the join is confirmed but before idle()
    // delivers the reply, and the group must still be recorded.
    main.getSupportFragmentManager().beginTransaction().remove(groups).commitNow();
    idle();
    assertNotNull(SocialManager.getInstance().findGroup(pk));
  }
}
