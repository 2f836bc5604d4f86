/*
 * Base for a swipe-to-delete history list; subclasses supply the adapter, loading and empty-state
 * logic. bindViews must run before the first onResume, because it creates sessionManager and the
 * views used there. A swipe through the ItemTouchHelper callback toggles a 5-second removal timer
 * via scheduleRemoval and cancelRemoval, while SwipeHelper's onSwiped(int) schedules its own
 * delayed destroy. Both paths end in removeSession.
 */
package training;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.activities.FilterActivity;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.SessionViewHolder;

import app.training.AppSettings;
import app.training.Session;
import app.training.SessionFilter;
import app.training.SessionStats;
import app.training.StatsFilter;

import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.SwipeAction;
import app.util.SwipeHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class BaseHistoryFragment extends Fragment implements SwipeHelper.SwipeCallback {
    protected String logTag = "BaseHistoryFragment";

    protected ValueAnimator filterAnimator;
    protected View filterButton;
    protected TextView filterText;
    protected TextView filterWarningText;
    /**
     * Items whose removal timer is running; onPause queues their sessions for deletion instead of
     * waiting for the timer.
     */
    protected ArrayList pendingItems;
    /**
     * Maps session.sqlId to the posted removal Runnable so a later swipe can cancel it; the
     * Runnable also checks that its entry is still here before removing anything.
     */
    protected Hashtable pendingRemovals;
    protected ArrayList sessions;
    protected StatsFilter sessionData;

    protected SwipeHelper sessionManager;
    /**
     * Rows in adapter order, so an adapter position indexes this list directly; elements are cast
     * to SessionItem.
     */
    protected ArrayList visibleItems;

    protected Handler handler = new Handler();
    protected View noDataView;

    /**
     * Every swipe handler in this class ignores an item whose session is null.
     */
    public class SessionItem extends SwipeAction {
        public ArrayList extraItems = null;

        public int index;
        public SessionStats info = null;
        public Session session;
        public boolean swiped = false;
    }

    public BaseHistoryFragment() {
        this.sessions = new ArrayList();
        this.pendingItems = new ArrayList();
        this.visibleItems = new ArrayList();
        this.pendingRemovals = new Hashtable();
    }

    @Override
    public void onSwiped(int location) {
        SessionItem item = (SessionItem) this.visibleItems.get(location);
        if (item.session == null) {
            return;
        }
        if (item.ready) {
            item.destroyAction = new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo(BaseHistoryFragment.this.logTag, "5000ms over... delete session");
                    BaseHistoryFragment.this.removeSession(item);
                    BaseHistoryFragment.this.sessionManager.removeSwipe(item);
                }
            };
            this.sessionManager.scheduleDestroy(item, 5000L);
        } else {
            this.sessionManager.cancelSwipe(item);
        }
        getAdapter().notifyItemChanged(location);
    }

    @Override
    public boolean canSwipe(RecyclerView.ViewHolder holder) {
        if ((holder instanceof SessionViewHolder)) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.sessionManager.completeSwipes();
        this.sessionManager.callback = null;
        for (int i = 0; i < this.pendingItems.size(); ++i) {
            Session session = ((SessionItem) this.pendingItems.get(i)).session;
            if (session != null) {
                Session.queueDeletion(session);
            }
        }
        this.pendingItems.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sessionManager.callback = this;
        // Alpha 136 of 255 gives the empty-state overlay a half-transparent white background in
        // the light theme.
        if (AppSettings.getInstance().isLightTheme()) {
            this.noDataView.setBackgroundColor(Color.argb(136, 255, 255, 255));
        }
        this.refreshEmptyState();
        this.loadSessions();
        SessionFilter filter = SessionFilter.create();

        // Visibility of the empty view depends on how many sessions match the query from
        // SessionFilter.create(), checked after loadSessions has run.
        if (SessionStats.countSessions(filter.query()) == 0) {
            this.noDataView.setVisibility(View.VISIBLE);
        } else {
            this.noDataView.setVisibility(View.GONE);
        }
    }

    protected abstract void loadSessions();
    protected abstract void refreshEmptyState();
    protected abstract RecyclerView.Adapter getAdapter();

    protected void scheduleRemoval(final SessionItem item) {
        // Marks the session disabled, which makes the next swipe on that row act as undo. Any
        // timer already posted for the same sqlId is removed first, so only the newest one fires,
        // 5000 ms later.
        final Session session = item.session;
        if (session == null) {
            return;
        }
        Runnable runnableRemoval = (Runnable)this.pendingRemovals.get(session.sqlId);
        session.enabled = false;
        if (runnableRemoval != null) {
            this.handler.removeCallbacks(runnableRemoval);
        }
        runnableRemoval = new Runnable() {
            // If cancelRemoval dropped the map entry before this ran, nothing is removed.
            @Override public void run() {
                if (BaseHistoryFragment.this.pendingRemovals.get(session.sqlId) == null)
                    return;
                BaseHistoryFragment.this.removeSession(item);
            }
        };
        this.pendingItems.add(item);
        this.pendingRemovals.put(session.sqlId, runnableRemoval);
        this.handler.postDelayed(runnableRemoval, 5000);
    }

    /**
     * Undo path: re-enables the session and removes its posted timer along with its
     * pendingRemovals and pendingItems entries. It is also the first step of removeSession.
     */
    protected void cancelRemoval(SessionItem item) {
        Session session = item.session;
        if (session == null) {
            return;
        }
        Runnable runnableRemoval = (Runnable)this.pendingRemovals.get(session.sqlId);
        session.enabled = true;
        if (runnableRemoval != null) {
            this.handler.removeCallbacks(runnableRemoval);
        }
        this.pendingRemovals.remove(session.sqlId);
        this.pendingItems.remove(item);
    }

    protected void removeSession(final SessionItem item) {
        // While the fragment has no Activity this does nothing, so the session stays in the lists
        // and is not deleted.
        final Session session = item.session;
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        DebugLog.logInfo(this.logTag, "Remove session: " + session.sqlId);
        // Cancelling first clears the timer and the pending entries, so a deleted session is not
        // queued again in onPause.
        this.cancelRemoval(item);
        DebugLog.logInfo(this.logTag, "Remove session: " + session.sqlId);
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                // The index is looked up when the Runnable runs rather than at swipe time, because
                // earlier removals may have shifted positions. An index of -1 means the row is
                // already gone, and only the data is removed.
                int index = BaseHistoryFragment.this.visibleItems.indexOf(item);
                DebugLog.logInfo(BaseHistoryFragment.this.logTag, "Remove at " + index);
                BaseHistoryFragment.this.sessions.remove(session);
                if (index >= 0) {
                    BaseHistoryFragment.this.visibleItems.remove(index);
                    BaseHistoryFragment.this.getAdapter().notifyItemRemoved(index);
                }
                session.deleteLocal(true);
            }
        });
    }

    /**
     * Opens the review screen for sessionId, passed as an int extra under EXTRA_SESSION; does
     * nothing while detached.
     */
    public void openReviewSession(int sessionId) {
        Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ReviewSessionActivity.class);
        intent.putExtra(ReviewSessionActivity.EXTRA_SESSION, sessionId);
        activity.startActivity(intent);
    }

    protected void openFilterActivity() {
        this.stopFilterAnimation();
        Intent intent = new Intent(this.getActivity(), FilterActivity.class);
        this.startActivity(intent);
    }

    public void startFilterAnimation() {
        // Runs only while the KNOWS_FILTER_ACTIVITY preference is false or unset. Repeat mode 2 is
        // ValueAnimator.REVERSE and count -1 is INFINITE, so the button fades from gray to red and
        // back every 2000 ms until stopFilterAnimation cancels it.
        if (!PrefsStore.getBoolean("KNOWS_FILTER_ACTIVITY", false)) {
            int startColor = this.getResources().getColor(com.velrazo.croberts.mantis.R.color.gray);
            int endColor = this.getResources().getColor(com.velrazo.croberts.mantis.R.color.mantisRed);
            this.filterAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            this.filterAnimator.setDuration(2000);
            this.filterAnimator.setRepeatMode(2);
            this.filterAnimator.setRepeatCount(-1);
            this.filterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer)animation.getAnimatedValue();
                    BaseHistoryFragment.this.filterButton.setBackgroundColor(animatedValue);
                }
            });
            this.filterAnimator.start();
        }
    }

    public void stopFilterAnimation() {
        // The context check avoids calling getResources on a detached fragment, which would throw;
        // after cancelling, the button is reset to gray.
        if (this.filterAnimator != null && this.getContext() != null) {
            this.filterAnimator.cancel();
            this.filterButton.setBackgroundColor(this.getResources().getColor(com.velrazo.croberts.mantis.R.color.gray));
        }
    }

    protected void bindViews(View view){
        // Calls getAdapter and sets up touch handling, so the subclass adapter must exist before
        // this runs, and sessionManager is only valid afterwards.
        this.noDataView = view.findViewById(com.velrazo.croberts.mantis.R.id.noData);
        this.filterWarningText = (TextView) view.findViewById(com.velrazo.croberts.mantis.R.id.label_filter_warning);
        this.filterText = (TextView) view.findViewById(com.velrazo.croberts.mantis.R.id.text_filter);
        this.filterButton = view.findViewById(com.velrazo.croberts.mantis.R.id.button_filter);
        this.filterText.setMovementMethod(new ScrollingMovementMethod());
        this.filterText.setHorizontallyScrolling(true);
        RecyclerView list = (RecyclerView) view.findViewById(com.velrazo.croberts.mantis.R.id.history_list);
        list.setLayoutManager(new GridLayoutManager(this.getContext(), 1));
        list.setAdapter(this.getAdapter());
        this.sessionManager = new SwipeHelper(list);
        // Drag directions 0 disable moving; swipe directions 12 are ItemTouchHelper.LEFT (4) plus
        // RIGHT (8).
        ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(0, 12){

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                DebugLog.logInfo(BaseHistoryFragment.this.logTag, "SWIPE");
                int position = viewHolder.getAdapterPosition();
                SessionItem item = (SessionItem) BaseHistoryFragment.this.visibleItems.get(position);
                Session session = item.session;
                if (session == null) {
                    return;
                }
                // An enabled session starts the 5-second removal; a disabled one is already
                // pending, so this swipe cancels it. notifyItemChanged then rebinds the row, which
                // stays in the list until the timer removes it.
                if (session.enabled) {
                    BaseHistoryFragment.this.scheduleRemoval(item);
                } else {
                    BaseHistoryFragment.this.cancelRemoval(item);
                }
                BaseHistoryFragment.this.getAdapter().notifyItemChanged(position);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Holders other than SessionViewHolder report 0, so they cannot be swiped.
                if (viewHolder instanceof SessionViewHolder) {
                    return super.getSwipeDirs(recyclerView, viewHolder);
                }
                return 0;
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(list);
        this.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BaseHistoryFragment.this.openFilterActivity();
            }
        });
    }

}
