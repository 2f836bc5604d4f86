/*
 * Draws a session's shots on a trigger chart with a matching axis inside a horizontal scroll view,
 * and shows an intro help overlay. updateShotViews clears both views, adds all shots but the last
 * directly, and feeds the last one through onCurrentShotChanged. That path also updates problem
 * labels or feedback and scrolls to the right end. Tapping a point on the chart forwards its shot
 * to the DataController for preview, and that listener is only attached between onResume and
 * onPause. The TRIGGER intro marker drives the help flow: help opens on entry, dismissing it shows
 * the swipe hint, and showing the hint removes the marker.
 */
package app.camera;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.core.DataController;
import app.training.IntroCourse;
import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;
import app.util.ThemeViews;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.ObservableScrollView;
import com.velrazo.croberts.mantis.customviews.TriggerAxisView;
import com.velrazo.croberts.mantis.customviews.TriggerView;

import java.util.ArrayList;

public class ShotTriggerFragment extends ProblemFragmentBase implements TriggerView.OnPositionSelectedListener {

    private TriggerView triggerView;
    private TriggerAxisView triggerAxisView;
    private View helpView;
    private TextView gotItButton;
    private ObservableScrollView scrollView;
    private String tag = "ShotTriggerFragment";

    /**
     * Rebuilds from scratch on every call. For example, with 4 shots, clearCurrentShot empties
     * both views, the loop adds shots 0 to 2, and shot 3 arrives through onCurrentShotChanged.
     * With no shots the loop does not run.
     */
    @Override
    public void updateShotViews() {
        super.updateShotViews();
        clearCurrentShot();
        Session session = getSession();
        ArrayList<Shot> shots = session.getShots();
        // The last shot is added through onCurrentShotChanged below.
        for (int i = 0; i < shots.size() - 1; i++) {
            Shot shot = shots.get(i);
            if (triggerView != null) {
                triggerView.points.add(shot);
            }
            if (triggerAxisView != null) {
                triggerAxisView.shots.add(shot);
            }
        }
        onCurrentShotChanged(session.getLastShot());
    }

    @Override
    public void onPositionSelected(int index) {
        Session session = getSession();
        ArrayList<Shot> shots = session.getShots();
        if (index < shots.size() && index != -1) {
            Shot shot = shots.get(index);
            DataController.getInstance().forwardPreview(shot);
        } else {
            DebugLog.logInfo(tag, "Bad index: " + index);
        }
    }

    @Override
    protected void showSwipeHint() {
        IntroCourse.getInstance().markers.remove("TRIGGER");
        super.showSwipeHint();
    }

    @Override
    public void onCurrentShotChanged(Shot currentShot) {
        super.onCurrentShotChanged(currentShot);
        if (hasProblemHints()) {
            updateProblemLabels(getSession());
        } else {
            updateFeedback(currentShot);
        }

        if (currentShot == null) {
            if (triggerView != null) {
                triggerView.clear();
            }
            if (triggerAxisView != null) {
                triggerAxisView.reset();
            }
        } else {
            if (triggerView != null) {
                triggerView.addPoint(currentShot);
            }
            if (triggerAxisView != null) {
                triggerAxisView.addShot(currentShot);
            }
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }

        if (triggerView != null) {
            // Posted so that both widths are measured after layout; scrolling is enabled only
            // while the chart is wider than its scroll view.
            triggerView.post(new Runnable() {
                @Override
                public void run() {
                    if (triggerView.getWidth() > scrollView.getWidth()) {
                        scrollView.setScrollingEnabled(true);
                    } else {
                        scrollView.setScrollingEnabled(false);
                    }
                }
            });
        }
    }

    @Override
    public void onSessionChanged(Session session) {
        super.onSessionChanged(session);
        updateShotViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createShotView(R.layout.fragment_shot_trigger, inflater, container, savedInstanceState);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        triggerView = (TriggerView) view.findViewById(R.id.triggerView);
        triggerAxisView = (TriggerAxisView) view.findViewById(R.id.triggerAxisView);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        helpView = view.findViewById(R.id.trigger_help);
        gotItButton = (TextView) view.findViewById(R.id.got_it);
        ThemeViews.applyPopupBackground(helpView);
        triggerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        gotItButton.setOnClickListener(this);
        view.findViewById(R.id.button_explain).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (triggerView != null) {
            triggerView.listener = null;
        }
        if (swipeView != null) {
            swipeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The views are rebuilt before the selection listener is attached, so taps are only
        // handled against the refreshed list.
        super.onResume();
        updateShotViews();
        if (triggerView != null) {
            triggerView.listener = this;
        }
    }

    @Override
    public void onViewEntered() {
        if (IntroCourse.getInstance().markers.contains("TRIGGER")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showHelp();
                }
            }, 1200);
        }
    }

    @Override
    public void clearCurrentShot() {
        super.clearCurrentShot();
        onCurrentShotChanged(null);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        switch (i) {
            case R.id.got_it:
                hideHelp();
                break;
            case R.id.button_explain:
                showHelp();
                break;
        }
    }

    private void showHelp() {
        helpView.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        helpView.startAnimation(fadeIn);
    }

    /**
     * Dismissing the help leads on to the swipe hint while the intro marker remains.
     */
    private void hideHelp() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        helpView.startAnimation(fadeOut);
        helpView.setVisibility(View.GONE);
        if (IntroCourse.getInstance().markers.contains("TRIGGER")) {
            showSwipeHint();
        }
    }

    @Override
    public void onShotChanged(Shot shot) {}
}
