package app.util;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Swipe-to-remove for a RecyclerView. A left or right swipe on a row that the callback allows is
 * reported to callback.onSwiped(position). The screen then either schedules the row's
 * destroyAction (the row waits, not ready, so the swipe can be undone) or cancels the swipe.
 * completeSwipes() runs every pending removal at once, e.g. when the screen pauses.
 */
public class SwipeHelper {

    public interface SwipeCallback {
        void onSwiped(int position);

        boolean canSwipe(RecyclerView.ViewHolder holder);
    }

    public SwipeCallback callback;

    /**
     * Posts to the main looper, so every destroyAction runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<SwipeAction, Runnable> pending = new HashMap<>();

    public SwipeHelper(RecyclerView recyclerView) {
        ItemTouchHelper touchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Rows are never dragged; the callback above is built with no drag directions.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Zero turns swiping off for this row; otherwise the LEFT and RIGHT given above
                // apply.
                if (callback == null || !callback.canSwipe(viewHolder)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (callback != null) {
                    callback.onSwiped(viewHolder.getAdapterPosition());
                }
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Marks the row as pending and runs its destroyAction after delayMillis on the main thread,
     * unless the swipe is cancelled first.
     */
    public void scheduleDestroy(final SwipeAction action, long delayMillis) {
        // Clearing an earlier timer first keeps a row scheduled twice from running its
        // destroyAction twice.
        removeSwipe(action);
        action.ready = false;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(action);
                if (action.destroyAction != null) {
                    action.destroyAction.run();
                }
            }
        };
        pending.put(action, run);
        handler.postDelayed(run, delayMillis);
    }

    /**
     * Undoes a pending swipe: the removal does not run and the row is ready again.
     */
    public void cancelSwipe(SwipeAction action) {
        removeSwipe(action);
        action.ready = true;
    }

    /**
     * Forgets the row's pending removal without running it.
     */
    public void removeSwipe(SwipeAction action) {
        Runnable run = pending.remove(action);
        if (run != null) {
            handler.removeCallbacks(run);
        }
    }

    /**
     * Runs every pending removal now.
     */
    public void completeSwipes() {
        // Iterate over a copy because each runnable removes itself from pending as it runs.
        // Removing the posted callback first keeps it from running a second time later.
        for (Runnable run : new ArrayList<>(pending.values())) {
            handler.removeCallbacks(run);
            run.run();
        }
        pending.clear();
    }
}
