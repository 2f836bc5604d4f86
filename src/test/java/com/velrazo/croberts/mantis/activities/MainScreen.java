package com.velrazo.croberts.mantis.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.velrazo.croberts.mantis.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The way the user gets around in the tests: the main screen's bottom bar, taps, the screen they start. */
public final class MainScreen {
  /**
   * The order must match the bar's positions, because tapTab looks up the fragment tag by index.
   */
  public static final String[] TABS = {"train", "history", "groups", "settings"};

  private MainScreen() {}

  public static void idle() {
    // Runs the tasks posted to the main looper, such as fragment commits and posted clicks, so
    // assertions see their results.
    shadowOf(Looper.getMainLooper()).idle();
  }

  public static MainActivity open() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return main;
  }

  /** Taps tab {@code index} of the bottom bar and returns that tab's fragment (null if none shows). */
  public static Fragment tapTab(MainActivity main, int index) {
    // MenuFragment's list takes the id of its <fragment> tag
    RecyclerView bar = main.findViewById(R.id.fragment_menu);
    // This is null if the bar is not laid out, which makes the tap fail with an exception.
    bar.findViewHolderForAdapterPosition(index).itemView.performClick();
    idle();
    return main.getSupportFragmentManager().findFragmentByTag(TABS[index]);
  }

  /** Taps a view of the settings tab and returns the intent of the screen it started. */
  public static Intent tapSetting(MainActivity main, int viewId) {
    tapTab(main, 3).getView().findViewById(viewId).performClick();
    idle();
    // Null if the tap started nothing. Reading it also removes it from the queue.
    return shadowOf(main).getNextStartedActivity();
  }

  /** Starts the screen of {@code intent} as Android would. */
  public static <T extends Activity> T start(Class<T> cls, Intent intent) {
    // Fails at once when a tap opened a different screen than the caller expects.
    org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    return activity;
  }

  public static void tap(Activity activity, int viewId) {
    activity.findViewById(viewId).performClick();
    idle();
  }

  /** Taps row {@code position} of a list. */
  public static void tapRow(Activity activity, int listId, int position) {
    RecyclerView list = activity.findViewById(listId);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  /** The message of the dialog on screen (MessageDialog's view_alert). */
  public static String dialogText() {
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // Null when no dialog was shown or the last one was dismissed, so callers can assert that no
    // dialog is up.
    return dialog == null || !dialog.isShowing()
        ? null
        : ((android.widget.TextView) dialog.findViewById(R.id.text)).getText().toString();
  }

  /** Taps the okay button of the dialog on screen. */
  public static void confirmDialog() {
    // Throws if no dialog has been shown.
    View okay = ShadowAlertDialog.getLatestDialog().findViewById(R.id.button_okay);
    okay.performClick();
    idle();
  }
}
