/*
 * Abstract base fragment for shot screens that works either on a session given through setSession2
 * or, when none is given, on the live session held by the DataController. Between onResume and
 * onPause it is registered as a DataController listener. Controller callbacks are moved to the UI
 * thread and turned into empty hooks (updateShotViews, onCurrentShotChanged, onSessionChanged,
 * onSessionReset, clearCurrentShot, onViewEntered) that subclasses override. onShotAdded,
 * onShotChanged and the two recording callbacks return early when a session was set explicitly.
 * The session's stage field is the index of the current shot: getCurrentShot reads it, onShotAdded
 * moves it to the newest shot and deletion moves it back.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.DataController;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.ThemeViews;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public abstract class ShotFragment extends Fragment implements DataController.DataListener, View.OnClickListener {

    /**
     * Hint view with id swipe, looked up in createShotView; it stays null when the layout has
     * none, so every use checks it first.
     */
    protected View swipeView;
    /**
     * Explicitly set session; null selects global mode, in which getSession and getCurrentTarget
     * read from the DataController instead.
     */
    private Session session;
    /**
     * Set by markEntered and cleared by onSwipe; while it is true, onRecordingStopped calls
     * onViewEntered again.
     */
    protected boolean hasEntered = false;

    /**
     * Deletes the shot at stage and moves stage one step back, clamped at 0, then refreshes
     * through onShotsCleared. For example, with 5 shots and stage 3, the fourth shot is removed
     * and stage becomes 2; with stage 0 the first shot is removed and stage stays 0.
     */
    private void deleteCurrentShot() {
        Session session = getSession();
        ArrayList<Shot> shots = session.getShots();
        int shotCount = getSession().stage;
        // An index below 0 or past the end of the list deletes nothing.
        if (shotCount >= 0 && shotCount < shots.size()) {
            Shot shot = shots.get(shotCount);
            shotCount--;
            if (shotCount < 0) {
                shotCount = 0;
            }
            session.deleteShot(shot);
            session.stage = shotCount;
            onShotsCleared();
        }
    }

    /**
     * Hook with no body here; it is called from onResume, onShotsCleared and onShotUpdated to
     * redraw everything.
     */
    public void updateShotViews() {
    }

    /**
     * Maps a type string to its icon, and several types share one icon. Any unrecognised string
     * falls through to the watch icon, while a null string throws NullPointerException from the
     * string switch.
     */
    public static Drawable getTypeIcon(Context context, String str) {
        Drawable drawable;
        switch (str) {
            case "SPIDER":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_pie_chart);
                break;
            case "CYRONOR_DRAW":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_watch);
                break;
            case "CYRONOR_TRACE":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_squidgle_chart);
                break;
            case "MULTIPLE_LIVETRACE":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_play_chart);
                break;
            case "LIVETRACE":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_play_chart);
                break;
            case "MULTIPLE_TARGETS_TRACE":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_squidgle_chart);
                break;
            case "MULTIPLE_TARGETS_TIMER":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_watch);
                break;
            case "MULTIPLE_TARGETS_DRILL":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_table);
                break;
            case "TRIGGER":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_line_chart);
                break;
            case "TRACE":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_squidgle_chart);
                break;
            case "DRILL":
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_table);
                break;
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_watch);
                break;
        }
        return drawable;
    }

    @Override
    public void onSessionEnded() {
        // Once the fragment is detached, getActivity is null and the clear is skipped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                clearCurrentShot();
            }
        });
    }

    /**
     * A non-null value switches the fragment to explicit mode. createShotView reads hasSession for
     * the filler views, so setting it after the view exists does not change them.
     */
    public void setSession2(Session session2) {
        session = session2;
    }

    public void showErrorDialog(final String msg, final String detail) {
        // Returns without a dialog when no activity is attached. Otherwise the dialog is built on
        // the UI thread with only an OK button.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MessageDialog.show2(getLayoutInflater(), activity, msg, detail, null, getString(R.string.okay), null, null);
            }
        });
    }

    protected void showSwipeHint() {
        if (swipeView == null) {
            return;
        }
        // Waits 1200 ms, then re-reads the field and posts the 500 ms fade-in to the view's own
        // queue.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                View v = swipeView;
                if (v == null) {
                    return;
                }
                v.post(new Runnable() {
                    public void run() {
                        swipeView.setVisibility(View.VISIBLE);
                        swipeView.setAlpha(1);
                        Animation anim = new AlphaAnimation(0, 1);
                        anim.setDuration(500);
                        swipeView.startAnimation(anim);
                    }
                });
            }
        }, 1200);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    public void onCurrentShotChanged(final Shot shot) {
    }

    /**
     * Only acts in global mode. It makes the newest shot current, so with 3 shots stage becomes 2,
     * and passes that shot to onCurrentShotChanged.
     */
    @Override
    public void onShotAdded(final Shot shot) {
        if (hasSession()) {
            return;
        }
        Activity activity = getActivity();
        // A finishing activity is skipped as well as a missing one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                getSession().stage = getSession().getShots().size() - 1;
                onCurrentShotChanged(shot);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is paired with onResume, so only resumed fragments receive controller events.
        DataController.getInstance().listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after registering so the views match the session as it stands on return.
        DataController.getInstance().listeners.add(this);
        updateShotViews();
    }

    @Override
    public void onShotsCleared() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                updateShotViews();
            }
        });
    }

    @Override
    public void onRecordingStopped() {
        if (hasSession()) {
            return;
        }
        if (getSession().getShotCount() > 0) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (hasEntered) {
                        onViewEntered();
                    }
                    onSessionChanged(getSession());
                }
            });
            return;
        }
        onSessionEnded();
    }

    public void showCannotDeleteError() {
        showErrorDialog(getString(R.string.cannot_delete), getString(R.string.session_cannot_delete_shot));
    }

    public void onViewEntered() {
    }

    public void clearCurrentShot() {
    }

    public void confirmDeleteShot() {
        // Deleting is refused for sessions the current user does not own. Otherwise the shot at
        // stage is removed only after the user picks YES in the dialog.
        if (!getSession().isOwnedByCurrentUser()) {
            showCannotDeleteError();
            return;
        }
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.report_not_shot), null, getString(R.string.NO), getString(R.string.YES), null, new Runnable() {
            public void run() {
                deleteCurrentShot();
            }
        });
    }

    // Without an explicitly set session, the live session of the data controller is used.
    protected Session getSession() {
        if (usesGlobalSession()) {
            return DataController.getInstance().session;
        }
        return session;
    }

    /**
     * Records that the user has reached this page and runs the entry hook; onSwipe undoes the
     * flag.
     */
    public void markEntered() {
        DebugLog.logInfo("ShotXFragment", "didEnterView");
        hasEntered = true;
        onViewEntered();
    }

    /**
     * Any single-shot change redraws the whole view through updateShotViews.
     */
    public void onShotUpdated(Shot shot) {
        updateShotViews();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.swipeBtn) {
            onSwipe();
        }
    }

    public void onSessionReset() {
    }

    @Override
    public void onShotChanged(final Shot shot) {
        if (hasSession()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                onShotUpdated(shot);
            }
        });
    }

    public void onSessionChanged(Session session) {
    }

    /**
     * In global mode the target comes from the controller's detection controller; otherwise it is
     * the explicit session's drill.
     */
    protected Drill getCurrentTarget() {
        if (usesGlobalSession()) {
            return DataController.getInstance().getDetectionController();
        }
        return getSession().getDrill();
    }

    @Override
    public void onRecordingStarted() {
        if (hasSession()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                onSessionReset();
            }
        });
    }

    /**
     * Returns null when stage is outside the list, for example stage -1 or an empty shot list.
     */
    protected Shot getCurrentShot() {
        int shotCount = getSession().stage;
        if (shotCount < 0 || shotCount >= getSession().getShots().size()) {
            return null;
        }
        return (Shot) getSession().getShots().get(shotCount);
    }

    /**
     * A null shot counts as editable. With an explicit session the answer is its ownership check,
     * and in global mode it is always false.
     */
    public boolean canEditShot(final Shot shot) {
        if (shot == null) {
            return true;
        }
        if (hasSession()) {
            return getSession().isOwnedByCurrentUser();
        }
        return false;
    }

    /**
     * The exact complement of usesGlobalSession; both only test whether session is null.
     */
    public boolean hasSession() {
        return session != null;
    }

    public boolean usesGlobalSession() {
        return session == null;
    }

    /**
     * Inflates without attaching and runs initViews before the swipe lookup. The swipe button is
     * wired only when the swipe view exists. With an explicit session, button_filler is hidden and
     * space_filler is shown.
     */
    public View createShotView(int i, LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(i, container, false);
        initViews(view);
        swipeView = view.findViewById(R.id.swipe);
        View view2 = swipeView;
        if (view2 != null) {
            ThemeViews.applyPopupBackground(view2);
            TextView textView = (TextView) view.findViewById(R.id.swipeBtn);
            if (textView != null) {
                textView.setOnClickListener(this);
            }
        }
        if (hasSession()) {
            View v = view.findViewById(R.id.button_filler);
            View v2 = view.findViewById(R.id.space_filler);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            if (v2 != null) {
                v2.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public void initViews(View view) {
    }

    /**
     * Hides the swipe hint and clears hasEntered, so onRecordingStopped no longer re-runs
     * onViewEntered until markEntered is called again.
     */
    public void onSwipe() {
        hasEntered = false;
        if (swipeView != null) {
            swipeView.setVisibility(View.GONE);
        }
    }
}
