/*
 * Drives a follow request through the groups tab from end to end. One user makes the account
 * private and a second follows it, so the follow waits as a request. The test then selects the
 * private user, accepts the request from the list, and checks three things: the list hides, the
 * local follower list holds one entry, and the server lists the follow.
 */
package com.velrazo.croberts.mantis.fragments.groups;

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
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Incoming follow requests on the Following page. */
@RunWith(RobolectricTestRunner.class)
public class FollowerRequestsFragmentTest {
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void acceptsAFollowRequest() {
    JSONObject ann = backend.user("ann");
    // Making the account private first turns the next follow into a pending request rather than an
    // immediate follow.
    backend.call(ann, "update-account/", "username", "ann", "privacy", "private");
    JSONObject bob = backend.user("bob");
    backend.call(bob, "follow", "followee_pk", ann.optInt("user_pk"));
    // Selecting the private user before the tab opens makes the request list load that user's
    // incoming requests.
    backend.select(ann);

    MainActivity main = Ui.openGroupsTab();
    FollowerRequestsFragment requests = Ui.find(main.getSupportFragmentManager(), FollowerRequestsFragment.class);
    assertEquals(View.VISIBLE, requests.getView().getVisibility());
    RecyclerView list = (RecyclerView) requests.getView();
    assertEquals("bob", text(row(list, 0), R.id.name));
    row(list, 0).findViewById(R.id.button_accept).performClick();
    // Idling the main looper lets the work posted by the accept click run before the checks below.
    Ui.idle();

    assertEquals(View.GONE, requests.getView().getVisibility());
    assertEquals(1, SocialManager.getInstance().getFollowers().size());
    // The server-side check confirms the accept reached the backend, not only the local state.
    assertEquals(1, backend.call(bob, "get-following", null).optJSONObject("following").optJSONArray("members").length());
  }
}
