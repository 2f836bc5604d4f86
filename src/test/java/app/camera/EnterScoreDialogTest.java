/*
 * Drives a live-fire Open Training session through the main screen and checks the manual score
 * dialog from end to end. Two sensor shots are recorded, and the drill page is shown again by
 * switching tabs away and back. The dialog is then cancelled, reopened, given a non-numeric score
 * and finally a decimal one, whose value is read back from the stored session.
 */
package app.camera;

import static app.camera.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import app.core.DataController;
import app.training.AppSettings;
import app.training.Session;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The manual score of a live-fire session, from the drill page. */
@RunWith(RobolectricTestRunner.class)
public class EnterScoreDialogTest {
  @Test
  public void aTypedScoreIsStoredAsTheSessionsManualScore() {
    TestSupport.reset();
    MainActivity main = Screens.main();
    Screens.drillRow(main, "Open Training").findViewById(R.id.drill_button).performClick();
    idle();
    // live fire, chosen on the train panel, takes a paper target to score
    main.findViewById(R.id.toggle_ammunition).performClick();
    idle();
    // Confirms that the toggle reached AppSettings before recording, so the session recorded below
    // is a live-fire one.
    assertTrue(AppSettings.getInstance().isLiveFire());
    DataController.getInstance().start();
    SensorShots.fire(2);
    DataController.getInstance().stopRecording();
    idle();
    // the drill page offers the score when it next shows (here: back from another tab)
    main.onGroupsSelected();
    idle();
    main.onTrainSelected();
    idle();

    View assign = main.findViewById(R.id.button_assign_score);
    assertEquals(View.VISIBLE, assign.getVisibility());
    assign.performClick();
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // closed without a score, it opens again
    dialog.cancel();
    idle();
    assign.performClick();
    idle();
    // Each click builds a new dialog instance rather than showing the cancelled one again.
    assertNotSame(dialog, ShadowDialog.getLatestDialog());
    dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    EditText input = dialog.findViewById(R.id.input_score);
    input.setText("nine");
    dialog.findViewById(R.id.button_done).performClick();
    // A non-numeric entry is rejected with a toast, and the dialog stays open for another try.
    assertEquals("Score is not numeric", ShadowToast.getTextOfLatestToast());
    assertTrue(dialog.isShowing());

    input.setText("87.5");
    dialog.findViewById(R.id.button_done).performClick();
    idle();
    assertFalse(dialog.isShowing());
    Session session = DataController.getInstance().getSession();
    // The session is reloaded by its SQLite id, so the check reads the stored manualScore and not
    // the in-memory object.
    assertEquals(87.5, Session.findById(session.sqlId).manualScore, 1e-9);
  }
}
