/*
 * Checks the followers screen as ann after bob follows her. bob's row has a follow-back button:
 * tapping it makes ann follow bob and hides the button. The row also has a remove button that
 * drops bob from the local followers list and from ann's followers on the server. Both steps act
 * on row 0, so follow-back is checked before removal empties the list.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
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

/** The followers list (follow back, remove). */
@RunWith(RobolectricTestRunner.class)
public class FollowersActivityTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void followsBackThenRemovesAFollower() {
    JSONObject ann = backend.user("ann");
    JSONObject bob = backend.user("bob");
    // bob follows ann on the server before the screen is built, so the list loads him as row 0.
    backend.call(bob, "follow", "followee_pk", ann.optInt("user_pk"));
    backend.select(ann);
    FollowersActivity followers = Robolectric.buildActivity(FollowersActivity.class).setup().get();
    RecyclerView list = followers.findViewById(R.id.followers_list);
    assertEquals("bob", text(row(list, 0), R.id.user_name));

    row(list, 0).findViewById(R.id.button_follow).performClick();
    Ui.idle();
    // get-following nests its list under following.members, whereas get-followers returns a
    // top-level followers array.
    assertEquals(1, backend.call(ann, "get-following", null).optJSONObject("following").optJSONArray("members").length());
    // Once ann follows bob back, his follow button is hidden.
    assertEquals(View.GONE, row(list, 0).findViewById(R.id.button_follow).getVisibility());

    row(list, 0).findViewById(R.id.button_remove).performClick();
    Ui.idle();
    // Removal clears the local followers list and ann's follower list on the server.
    assertEquals(0, SocialManager.getInstance().getFollowers().size());
    assertEquals(0, backend.call(ann, "get-followers", null).optJSONArray("followers").length());
  }
}
