/*
 * Checks the Following page of the groups tab against a ServerRule backend. Ann follows bob and
 * cara and dave follows ann; the tab is then opened as ann, and the page's two counters and the
 * order of its nested UsersFragment list are read.
 */
package app.groups;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.ServerRule;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import com.velrazo.croberts.mantis.fragments.groups.UsersFragment;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Following page of the groups tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowingFragmentTest {
  /**
   * The rule supplies the backend helpers used below (user, trained, call, select) to each test.
   */
  @Rule public ServerRule backend = new ServerRule();

  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void listsFollowedUsersByWeeklyShotsWithCounts() {
    JSONObject ann = backend.user("ann");
    JSONObject bob = backend.user("bob");
    JSONObject cara = backend.user("cara");
    JSONObject dave = backend.user("dave");
    // Bob trains 10 shots and cara 30, so cara must rank above bob on the list.
    backend.trained(bob, 10, 80);
    backend.trained(cara, 30, 90);
    backend.call(ann, "follow", "followee_pk", bob.optInt("user_pk"));
    backend.call(ann, "follow", "followee_pk", cara.optInt("user_pk"));
    // Dave's follow gives ann her only follower, hence the singular "1 follower". Ann's two
    // follows give "2 following".
    backend.call(dave, "follow", "followee_pk", ann.optInt("user_pk"));
    // Every network step is done before the page opens, so the page is viewed as ann with all
    // follows already in place.
    backend.select(ann);

    MainActivity main = Ui.openGroupsTab();
    FollowingFragment page = Ui.find(main.getSupportFragmentManager(), FollowingFragment.class);
    assertEquals("2 following", text(page.getView(), R.id.text_following));
    assertEquals("1 follower", text(page.getView(), R.id.text_followers));

    UsersFragment users = Ui.find(page.getChildFragmentManager(), UsersFragment.class);
    RecyclerView list = users.getView().findViewById(R.id.users_list);
    // Cara is in row 0 with place "1" because 30 weekly shots beat bob's 10.
    assertEquals("cara", text(row(list, 0), R.id.user_name));
    assertEquals("1", text(row(list, 0), R.id.place));
    assertEquals("bob", text(row(list, 1), R.id.user_name));
    // The shots label carries the count and the word "Shots", for example "10 Shots".
    assertEquals("10 Shots", text(row(list, 1), R.id.user_shots));
  }
}
