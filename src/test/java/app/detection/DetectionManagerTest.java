/*
 * Robolectric tests of how detection algorithms are chosen and listed. The first test taps a row
 * in AlgorithmSelectionActivity, clears DetectionManager and reads the current algorithm back. The
 * second starts a local BackendServer, fetches custom algorithms without an account and then after
 * an account is selected, checking the server's request log each time. The third connects a BBX
 * sensor and checks that the "H" list shrinks to a single entry.
 */
package app.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.training.AccountLibrary;
import backend.BackendServer;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.AlgorithmSelectionActivity;
import com.velrazo.croberts.mantis.sensor.MantisSensor;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the detection algorithm, custom algorithms, and the device rules on the list. */
@RunWith(RobolectricTestRunner.class)
public class DetectionManagerTest {
  /**
   * Runs before every test, so each one begins from whatever state TestSupport.reset() sets up
   * rather than from the state an earlier test left behind.
   */
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  /**
   * listForType returns a raw ArrayList, so entries are cast here; an entry that is not a
   * DetectionAlgorithm throws ClassCastException.
   */
  private static String name(Object algorithm) {
    return ((DetectionAlgorithm) algorithm).name;
  }

  /** Tapping an algorithm in the list makes it current, and it stays current after a restart. */
  @Test
  public void theAlgorithmPickedInTheListIsKept() {
    AlgorithmSelectionActivity screen = Robolectric.buildActivity(AlgorithmSelectionActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.list_algorithms);
    // The row is looked up by name in the manager's "H" list, assuming the screen's adapter uses
    // the same order; the title assertion below checks that assumption.
    ArrayList all = DetectionManager.getInstance().listForType("H");
    int row = -1;
    // If no entry is named "ATF RED", row stays -1 and the view holder lookup below returns null.
    // With duplicate names the last match wins.
    for (int i = 0; i < all.size(); i++) if (name(all.get(i)).equals("ATF RED")) row = i;
    list.scrollToPosition(row);
    // Scrolling only requests a layout; idling the main looper runs it, and without that
    // findViewHolderForAdapterPosition can return null for the target row.
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
    assertEquals("ATF RED", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    holder.itemView.performClick();

    // Clearing the manager plays the part of the restart, so the assertion reads the choice back
    // after the manager has been cleared.
    DetectionManager.getInstance().clear();
    assertEquals("ATF RED", DetectionAlgorithm.getCurrent().name);
  }

  /** A signed-in user gets the custom algorithms the server holds for them; a guest never asks. */
  @Test
  public void customAlgorithmsComeFromTheServerForSignedInUsers() throws Exception {
    BackendServer server = BackendServer.start();
    System.setProperty("mantis.api.url", server.url());
    // Both properties are set before any fetch so that every call below sees them; the finally
    // block only stops the server and leaves the properties set.
    System.setProperty("mantis.api.sync", "true");
    try {
      // The values string holds six comma-separated numbers. Its first, 0.9, is the threshold
      // expected later, and the firearm "Glock 19" comes back upper-cased as the label "GLOCK 19".
      server.addAlgorithm(new JSONObject().put("firearm", "Glock 19").put("packet_type", "H")
          .put("gun_type", "pistol").put("fire_type", "dry").put("values", "0.9, 30, 0.2, 0.6, 64, 33"));
      // With a null argument and no account selected, the server must log no get-custom-algorithms
      // request.
      DetectionAlgorithm.fetchCustomAlgorithms(null);
      assertTrue(server.received("get-custom-algorithms/").isEmpty());

      AccountLibrary library = AccountLibrary.getInstance();
      library.selectAccount(library.addAccountFromJson(server.signUp("ann", "secret1")));
      // The account is selected and the looper is idled so that work posted by the selection runs
      // before the server's log is checked.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(!server.received("get-custom-algorithms/").isEmpty());
      // The server's algorithm is expected at index 0, ahead of any other entry in the "H" list.
      DetectionAlgorithm first = (DetectionAlgorithm) DetectionManager.getInstance().listForType("H").get(0);
      assertEquals("GLOCK 19", first.label);
      assertEquals(0.9f, first.threshold, 0);
    } finally {
      // Stops the server even when an assertion fails, so later tests do not inherit it.
      server.stop();
    }
  }

  /** A connected BBX may only use its own algorithm. */
  @Test
  public void aConnectedBbxOffersOnlyItsOwnAlgorithm() {
    // Once a BBX is connected the list holds exactly one entry, and its algorithmId is 36.
    MantisSensor.install("BBX").connectApp();
    ArrayList list = DetectionManager.getInstance().listForType("H");
    assertEquals(1, list.size());
    assertEquals(36, ((DetectionAlgorithm) list.get(0)).algorithmId);
  }
}
