/*
 * Checks the guest's CSV export. exportData writes a session file and a shot file into the app's
 * files dir, and shareExports hands both to a chooser as one ACTION_SEND_MULTIPLE intent. lines()
 * finds an exported file by its name prefix. FileProvider caches resolved roots statically while
 * each test has its own files dir, so the cache is cleared in tearDown as well as in setUp.
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.velrazo.croberts.mantis.TestSupport;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guest's CSV export from AdvancedSettingsActivity's export button. */
@RunWith(RobolectricTestRunner.class)
public class CsvExporterTest {
  @Before
  public void setUp() {
    TestSupport.reset();
    TrainingFixtures.setUp();
  }

  @After
  public void tearDown() {
    TrainingFixtures.clearFileRoots();
  }

  private static List<String> lines(String prefix) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    for (File file : context.getFilesDir().listFiles()) {
      if (file.getName().startsWith(prefix)) return Files.readAllLines(file.toPath());
    }
    // A missing file fails the test with the prefix in the message.
    throw new AssertionError("no " + prefix + " file");
  }

  @Test
  public void guestSessionsAndShotsAreWrittenAndShared() throws Exception {
    // Three shots with pitch jumps of 0, 0.125 and 0.25 make one open-training session of three
    // shots.
    TrainingFixtures.recordOpenTraining(0f, 0.125f, 0.25f);
    Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    CsvExporter exporter = new CsvExporter();
    // The export runs on the calling thread here, so finished and the progress can be checked
    // straight after it.
    exporter.exportData(context); // the button's background thread
    assertTrue(exporter.finished); // what ExportTask polls
    assertEquals(100, exporter.getProgressPercent());

    List<String> sessions = lines("SessionData_");
    assertEquals("Total Sessions,1", sessions.get(1));
    // Row 5 is the session row. It includes the drill name, the shot count 3 and the handedness
    // RIGHT.
    assertTrue(sessions.get(5).contains(",90,Dry Fire,Pistol,,,,Open Training,3,,RIGHT"));
    List<String> shots = lines("ShotData_");
    assertEquals("TotalShots,3", shots.get(1));
    assertEquals(8, shots.size());

    exporter.shareExports(context); // ExportTask.onPostExecute
    Intent chooser = shadowOf(context).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    // Two stream URIs are shared, one for the session file and one for the shot file.
    assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
  }

  /** A session note with a comma and quotes stays in its own Notes cell of the session row. */
  @Test
  public void aNoteWithACommaStaysInItsCell() throws Exception {
    Session session = Session.findById(TrainingFixtures.recordOpenTraining(0f).sqlId);
    session.notes = "windy, \"gusty\"";
    session.updateLocal(true); // NotesActivity.saveNote
    new CsvExporter().exportData(Robolectric.buildActivity(Activity.class).setup().get());
    // The note is wrapped in quotes and its inner quotes are doubled, the usual CSV escaping, so
    // its comma does not start a new cell.
    assertTrue(lines("SessionData_").get(5).contains(",Open Training,1,\"windy, \"\"gusty\"\"\",RIGHT"));
  }
}
