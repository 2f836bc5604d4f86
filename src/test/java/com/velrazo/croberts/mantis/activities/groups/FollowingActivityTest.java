/*
 * Checks the following screen as ann after she follows bob. Tapping the name records an intent for
 * ViewUserActivity carrying bob's key as user_id. The remove button unfollows him, so the local
 * following list, the adapter and bob's server-side followers all reach zero. Only the recorded
 * intent is checked; the profile activity is not built.
 */
package com.velrazo.croberts.mantis.activities.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The following list (open a profile, unfollow). */
@RunWith(RobolectricTestRunner.class)
public class FollowingActivityTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void opensAProfileAndUnfollows() {
    JSONObject ann = backend.user("ann");
    JSONObject bob = backend.user("bob");
    // ann follows bob on the server before the activity loads its list.
    backend.call(ann, "follow", "followee_pk", bob.optInt("user_pk"));
    backend.select(ann);
    FollowingActivity following = Robolectric.buildActivity(FollowingActivity.class).setup().get();
    RecyclerView list = following.findViewById(R.id.following_list);
    assertEquals("bob", text(row(list, 0), R.id.user_name));

    // The name view, not the whole row, is what opens the profile.
    row(list, 0).findViewById(R.id.user_name).performClick();
    Intent profile = shadowOf(following).getNextStartedActivity();
    assertEquals(ViewUserActivity.class.getName(), profile.getComponent().getClassName());
    // The key of the followed user travels as the user_id extra.
    assertEquals(bob.optInt("user_pk"), profile.getIntExtra("user_id", 0));

    row(list, 0).findViewById(R.id.button_remove).performClick();
    Ui.idle();
    assertEquals(0, SocialManager.getInstance().getFollowing().size());
    // The row leaves the list as well as the cache.
    assertEquals(0, list.getAdapter().getItemCount());
    assertEquals(0, backend.call(bob, "get-followers", null).optJSONArray("followers").length());
  }
}
