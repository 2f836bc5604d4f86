package app.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of this area share: the main screen, its tabs, rows of lists and dialogs. */
public final class Screens {
  private Screens() {}

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static MainActivity main() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return main;
  }

  public static IntroCourseFragment trainTab(MainActivity main) {
    return (IntroCourseFragment) main.getSupportFragmentManager().findFragmentByTag("train");
  }

  public static DrillListFragment drillList(MainActivity main) {
    return (DrillListFragment) trainTab(main).getChildFragmentManager().findFragmentByTag("select-drill");
  }

  /** The row of a RecyclerView holding a TextView with this text (scrolled into view). */
  public static View row(RecyclerView list, String text) {
    int count = list.getAdapter().getItemCount();
    int pos = 0;
    while (true) {
      list.scrollToPosition(pos);
      idle();
      for (int i = 0; i < list.getChildCount(); i++) {
        View child = list.getChildAt(i);
        if (findText(child, text) != null) return child;
      }
      if (pos >= count - 1) break;
      pos = Math.min(count - 1, pos + Math.max(1, list.getChildCount() - 1));
    }
    throw new AssertionError("no row with " + text);
  }

  /** Whether any row of the list shows this text (scrolling through it). */
  public static boolean hasRow(RecyclerView list, String text) {
    try {
      row(list, text);
      return true;
    } catch (AssertionError none) {
      return false;
    }
  }

  public static View drillRow(MainActivity main, String title) {
    return row(drillList(main).getView().findViewById(R.id.drills_list), title);
  }

  /** The first visible TextView under {@code root} whose text is {@code text}. */
  public static TextView findText(View root, String text) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** All visible text of a view tree, one piece per line. */
  public static String text(View root) {
    StringBuilder out = new StringBuilder();
    collect(root, out);
    return out.toString();
  }

  private static void collect(View root, StringBuilder out) {
    if (root.getVisibility() != View.VISIBLE) return;
    if (root instanceof TextView) out.append(((TextView) root).getText()).append('\n');
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), out);
    }
  }

  /** The text of the dialog on top, or "" when none is showing. */
  public static String dialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) return "";
    return text(dialog.getWindow().getDecorView());
  }

  public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
    for (Fragment f : parent.getChildFragmentManager().getFragments()) {
      if (type.isInstance(f)) return type.cast(f);
    }
    return null;
  }

  /** Picks a drill on the train tab; returns the train screen it opens. */
  public static TrainFragment pickDrill(MainActivity main, String title) {
    drillRow(main, title).findViewById(R.id.drill_button).performClick();
    idle();
    return (TrainFragment) trainTab(main).getChildFragmentManager().findFragmentByTag("train");
  }

  /**
   * Runs the picked drill: what the Start button does once a sensor is connected, then shots as
   * the sensor pipe hands them to the data controller, then Stop.
   */
  public static void runDrill(int shots) {
    runDrill(shots, 0.002f);
  }

  public static void runDrill(int shots, float drift) {
    app.core.DataController.getInstance().start();
    idle();
    SensorShots.fire(shots, drift);
    idle();
    app.core.DataController.getInstance().stopRecording();
    idle();
  }

  public static void tap(View view) {
    int[] at = new int[2];
    view.getLocationOnScreen(at);
    long now = android.os.SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
  }
}
