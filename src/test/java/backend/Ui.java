package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowDialog;

/** Small view helpers for the social tests. */
public final class Ui {
  private Ui() {}

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The row view at an adapter position, laying the list out first. */
  public static View row(RecyclerView list, int position) {
    // Pending adapter updates are applied before layout.
    idle();
    // The width is exactly 1080 and the height is up to 4000. The layout is at least 4000 tall, so
    // rows far down get view holders; unlaid rows give null.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 4000));
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    if (holder == null) throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
    return holder.itemView;
  }

  /** Opens the main screen and selects its groups tab, as the user does. */
  public static com.velrazo.croberts.mantis.activities.MainActivity openGroupsTab() {
    com.velrazo.croberts.mantis.activities.MainActivity main =
        org.robolectric.Robolectric.buildActivity(com.velrazo.croberts.mantis.activities.MainActivity.class).setup().get();
    idle();
    main.onGroupsSelected();
    idle();
    return main;
  }

  /** The fragment of a class among the child fragments of the groups tab, at any depth. */
  public static <T extends androidx.fragment.app.Fragment> T find(androidx.fragment.app.FragmentManager fm, Class<T> cls) {
    for (androidx.fragment.app.Fragment f : fm.getFragments()) {
      // Only resumed fragments match. The search is depth-first, with a fragment checked before
      // its children.
      if (cls.isInstance(f) && f.isResumed()) return cls.cast(f);
      T inner = find(f.getChildFragmentManager(), cls);
      if (inner != null) return inner;
    }
    return null;
  }

  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /** Clicks a view of the dialog shown last. */
  public static void clickInDialog(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(id).performClick();
    idle();
  }
}
