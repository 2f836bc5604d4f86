/*
 * Shows recoil metrics for one shot of a training session: the shot's recoil trace, a scrollable
 * row of per-shot bars, a horizontal shot list, per-shot labels, and an average for whichever of
 * four metrics is selected. Nearly every event (a list or bar tap, a shot update, a metric button,
 * resume, the first layout) ends in updateShotViews, which rebuilds every view from the current
 * shot and the session's TYPE_TERTIARY aggregate. The session's stage field is the shared
 * selection cursor, and selection handlers write it before refreshing. All view fields are bound
 * in onCreateView, so any refresh needs that to have run first.
 */
package com.velrazo.croberts.mantis.recoil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.ObservableScrollView;

import app.camera.ShotFragment;
import app.core.DataController;
import app.scoring.BaseTrace;
import recoil.RecoilAggregate;
import recoil.RecoilTrace;
import app.training.Session;
import app.training.Shot;
import app.training.ShotRecord;
import app.ui.MessageDialog;
import app.ui.ShotAdapter;
import app.util.ThemeViews;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Gets selection callbacks from both the shot list adapter and the bar row, plus the shot and
 * session callbacks inherited from ShotFragment.
 */
public class RecoilMeterFragment
        extends     ShotFragment
        implements  ShotAdapter.ShotListener,
                    HeartbeatView.ShotListener {

    private String tag = "RecoilMeterFragment";

    private RecoilTraceView recoilTrace;
    private ObservableScrollView heartbeatScrollView;
    private HeartbeatView heartbeatView;

    private RecyclerView shotList;
    private ShotAdapter shotAdapter;

    private View infoModal;
    private TextView averageTitle;
    private TextView averageValue;

    private TextView recoveryTimeLabel;
    private TextView averageRecoveryTimeLabel;
    private TextView muzzleRiseLabel;
    private TextView recoilWidthLabel;
    private TextView recoilAngleLabel;

    private View selectedRecoveryTimeView;
    private View selectedMuzzleRiseView;
    private View selectedRecoilWidthView;
    private View selectedRecoilAngleView;
    private View deleteButton;
    private ProgressBar loadingView;

    // 1 = recovery time, 2 = muzzle rise, 3 = recoil width, 4 = recoil angle
    private int selectedMetric = 1;


    /**
     * Shows a two-button dialog; only the Runnable passed last does any work, and the callback
     * before it is null.
     */
    private void confirmDelete() {
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.report_not_shot),
                null, getString(R.string.NO), getString(R.string.YES), null, new Runnable() {
                    @Override
                    public void run() {

                        // The record comes from the trace the view is currently showing, which is
                        // whatever onCurrentShotChanged last passed to setTrace, not from the
                        // session stage.
                        ShotRecord shotToRemove = recoilTrace.currentTrace.record;
                        ArrayList<Shot> shots = getSession().getShots();
                        int selectedPosition = getSession().stage;
                        // Steps the stage back only when it points inside the list. With 5 shots,
                        // stage 3 becomes 2, stage 0 stays 0 after the clamp, and stage 5 is left
                        // as it is.
                        if (selectedPosition < shots.size()) {
                            selectedPosition--;
                            if (selectedPosition < 0) {
                                selectedPosition = 0;
                            }
                            getSession().stage = selectedPosition;
                        }
                        DataController.getInstance().addShot(shotToRemove, getSession());
                    }
                });
    }


    /**
     * Starts the 500 ms fade and sets GONE in the same call, so the panel stops taking touches at
     * once.
     */
    private void hideInfo() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        infoModal.startAnimation(fadeOut);
        infoModal.setVisibility(View.GONE);
    }

    /**
     * The panel is made VISIBLE before the fade-in starts, so the animation has a visible view to
     * run on.
     */
    private void showInfo() {
        infoModal.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        infoModal.startAnimation(fadeIn);
    }

    /**
     * Common refresh entry point, fed with the shot the parent class reports as current.
     */
    @Override
    public void updateShotViews() {
        onCurrentShotChanged(super.getCurrentShot());
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        // Fetched before the null check because both branches pass it to setTrace and the average
        // block at the end reads it in every case.
        RecoilAggregate aggregateData = getRecoilData();
        // Any spinner raised by onShotAdded is cleared as soon as a refresh happens.
        loadingView.setVisibility(View.GONE);

        // With no shot, the bars and list are emptied and every number shows "--".
        if (shot == null) {
            heartbeatView.reset();
            shotAdapter.setShots(new ArrayList<Shot>());
            shotAdapter.notifyDataSetChanged();

            muzzleRiseLabel.setText("--");
            recoilWidthLabel.setText("--");
            averageValue.setText("--");

            recoveryTimeLabel.setText("--");
            averageRecoveryTimeLabel.setText("--");
            recoilAngleLabel.setText("--");
            recoilTrace.setTrace(null, aggregateData);
        } else {
            // This local shadows the recoilTrace field, so the view is reached through
            // this.recoilTrace on the next line.
            RecoilTrace recoilTrace = getTraceData(shot);
            this.recoilTrace.setTrace(recoilTrace, aggregateData);

            ArrayList<Shot> shots = getSession().getShots();
            heartbeatView.setShots(shots);

            // Sequence numbers start at 1 and indexes at 0, so sequence 1 selects bar 0.
            // requestLayout makes the bar view measure again for the new shot list.
            heartbeatView.selectedIndex = recoilTrace.record.sequence - 1;
            heartbeatView.requestLayout();


            // Metric 2 lets the bar view recompute its own values. The other metrics get
            // normalized values from the aggregate for the selected metric number.
            if (selectedMetric == 2) {
                heartbeatView.refresh();
            } else {

                heartbeatView.setBarValues(aggregateData.getNormalizedValues(selectedMetric));
            }
            shotAdapter.setShots(shots);
            shotAdapter.setSelectedPosition(recoilTrace.record.sequence - 1);
            shotAdapter.notifyDataSetChanged();
            // Keeps the selected shot on screen. The list's scroll listener then moves the bar row
            // to the same offset.
            shotList.scrollToPosition(shotAdapter.getSelectedPosition());


            // A zero mean yaw shows "--" instead of "0.00". Values are formatted to two decimals
            // in the default locale, so 0.347 becomes "0.35", or "0,35" in a locale that uses a
            // decimal comma.
            if (recoilTrace.record.meanYaw == 0) {
                recoveryTimeLabel.setText("--");
            } else {
                recoveryTimeLabel.setText(getString(R.string.number_of_seconds,
                        String.format(Locale.getDefault(), "%.2f", recoilTrace.record.meanYaw)));
            }
            // The average label follows the same zero-means-"--" rule, using the aggregate's
            // getRecoil value.
            float recovery = aggregateData.getRecoil();
            if (recovery == 0) {
                averageRecoveryTimeLabel.setText("--");
            } else {
                averageRecoveryTimeLabel.setText(getString(R.string.number_of_seconds, String.format(Locale.getDefault(), "%.2f", recovery)));
            }
            // These three labels have no zero check, so a zero value appears as a formatted 0.00.
            muzzleRiseLabel.setText(getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", recoilTrace.record.meanPitch)));
            recoilAngleLabel.setText(getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", recoilTrace.record.minSpread)));
            recoilWidthLabel.setText(getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", recoilTrace.record.maxSpread)));
        }
        // The delete button is shown only when canEditShot returns false. This also runs when the
        // shot is null, so canEditShot receives null then.
        deleteButton.setVisibility(canEditShot(shot) ? View.GONE : View.VISIBLE);
        // For a metric from 1 to 4, exactly one indicator turns mantisRed. Any other value leaves
        // all four white20.
        selectedRecoveryTimeView.setBackgroundColor(getResources().getColor(selectedMetric == 1 ? R.color.mantisRed : R.color.white20));
        selectedMuzzleRiseView.setBackgroundColor(getResources().getColor(selectedMetric == 2 ? R.color.mantisRed : R.color.white20));
        selectedRecoilWidthView.setBackgroundColor(getResources().getColor(selectedMetric == 3 ? R.color.mantisRed : R.color.white20));
        selectedRecoilAngleView.setBackgroundColor(getResources().getColor(selectedMetric == 4 ? R.color.mantisRed : R.color.white20));
        // These flags choose which overlay the trace view draws. Metric 1 leaves all three false.
        recoilTrace.drawVertical = selectedMetric == 2;
        recoilTrace.drawHorizontal = selectedMetric == 3;
        recoilTrace.drawAngle = selectedMetric == 4;

        // Sets the average header and value by metric: 1 uses getRecoil in seconds, 2 uses
        // getHorizontal, 3 uses getVertical, and 4 uses getTime, all shown in degrees. A zero
        // average shows "--". Any other metric value leaves both views as they were.
        if (selectedMetric == 1) {
            averageTitle.setText(R.string.avg_recovery_time);
            float time = aggregateData.getRecoil();
            averageValue.setText(time != 0 ? getString(R.string.number_of_seconds, String.format(Locale.getDefault(), "%.2f", time)) : "--");
        } else if (selectedMetric == 2) {
            averageTitle.setText(R.string.avg_muzzle_rise);
            float rise = aggregateData.getHorizontal();
            averageValue.setText(rise != 0 ? getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", rise)) : "--");
        } else if (selectedMetric == 3) {
            averageTitle.setText(R.string.avg_recoil_width);
            float rise = aggregateData.getVertical();
            averageValue.setText(rise != 0 ? getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", rise)) : "--");
        } else if (selectedMetric == 4) {
            averageTitle.setText(R.string.avg_recoil_angle);
            float time = aggregateData.getTime();
            averageValue.setText(time != 0 ? getString(R.string.number_of_degrees, String.format(Locale.getDefault(), "%.2f", time)) : "--");
        }
    }

    /**
     * Only raises the loading spinner. The work is posted to the UI thread, and nothing happens
     * when the fragment has no activity. The next onCurrentShotChanged or onSessionChanged hides
     * the spinner again.
     */
    @Override
    public void onShotAdded(Shot shot) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class inflates the layout.
        View v = super.createShotView(R.layout.fragment_recoil_meter, inflater, container, savedInstanceState);
        // The returned aggregate is not kept here; each refresh asks for it again through
        // getRecoilData.
        getSession().pitchFor(BaseTrace.TYPE_TERTIARY);
        shotAdapter = new ShotAdapter(getContext());
        // The adapter is filled with the session's shots before it is attached to the list further
        // down.
        shotAdapter.setShots(getSession().getShots());

        loadingView = (ProgressBar) v.findViewById(R.id.view_loading);
        recoilTrace = (RecoilTraceView) v.findViewById(R.id.recoilTrace);

        infoModal = v.findViewById(R.id.infoModal);
        ThemeViews.applyPopupBackground(infoModal);

        shotList = (RecyclerView) v.findViewById(R.id.shot_list);

        heartbeatView = (HeartbeatView)v.findViewById(R.id.heartbeatView);
        // Taps on a bar come back through onShotSelected(int).
        heartbeatView.listener = this;

        heartbeatScrollView = (ObservableScrollView)v.findViewById(R.id.scrollview_heartbeat);
        averageTitle = (TextView) v.findViewById(R.id.label_average_title);
        averageValue = (TextView) v.findViewById(R.id.label_average_value);
        averageRecoveryTimeLabel = (TextView) v.findViewById(R.id.label_average_recovery_time);
        recoveryTimeLabel = (TextView) v.findViewById(R.id.label_recovery_time);
        muzzleRiseLabel = (TextView) v.findViewById(R.id.label_muzzle_rise);
        recoilWidthLabel = (TextView) v.findViewById(R.id.label_recoil_width);
        recoilAngleLabel = (TextView) v.findViewById(R.id.label_recoil_angle);

        selectedRecoveryTimeView = v.findViewById(R.id.selected_recovery_time);
        selectedMuzzleRiseView = v.findViewById(R.id.selected_muzzle_rise);
        selectedRecoilAngleView = v.findViewById(R.id.selected_recoil_angle);
        selectedRecoilWidthView = v.findViewById(R.id.selected_recoil_width);
        deleteButton = v.findViewById(R.id.button_delete);

        // The two scroll listeners keep the bar row and the list aligned. A bar-row scroll moves
        // the list by the gap between them: with the bar row at x=300 and the list at offset 250,
        // scrollBy moves it 50. Once both agree, that gap is zero.
        heartbeatScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                shotList.scrollBy(x - shotList.computeHorizontalScrollOffset(), 0);
            }
        });

        // A list scroll sets the bar row's position directly to the list's current offset.
        shotList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollX = recyclerView.computeHorizontalScrollOffset();
                heartbeatScrollView.scrollTo(scrollX, 0);
            }
        });


        // Every button goes to onClick below, which branches on the view id.
        v.findViewById(R.id.button_recovery_time).setOnClickListener(this);
        v.findViewById(R.id.button_muzzle_rise).setOnClickListener(this);
        v.findViewById(R.id.button_recoil_width).setOnClickListener(this);
        v.findViewById(R.id.button_recoil_angle).setOnClickListener(this);
        v.findViewById(R.id.button_dismiss_explain).setOnClickListener(this);
        v.findViewById(R.id.button_explain).setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        RecyclerView list = shotList;
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(llm);
        list.setAdapter(shotAdapter);

        // The first refresh waits until the trace view has been laid out. The listener removes
        // itself so it runs only once; without that, every layout pass would trigger another
        // refresh. isAlive is checked because Android throws when a listener is added to a dead
        // observer.
        ViewTreeObserver vto = recoilTrace.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recoilTrace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateShotViews();
                }
            });
        }
        return v;
    }

    /**
     * Casts the session's TYPE_TERTIARY entry, so a different type stored under that key fails
     * with a ClassCastException.
     */
    public RecoilAggregate getRecoilData() {
        return (RecoilAggregate) getSession().pitchFor(BaseTrace.TYPE_TERTIARY);
    }

    /**
     * A null shot yields a null trace without calling getTargetSet.
     */
    public RecoilTrace getTraceData(Shot shot) {
        return (RecoilTrace) (shot == null ? null : shot.getTargetSet(BaseTrace.TYPE_TERTIARY));
    }

    /**
     * No range check is made. A value outside 1 to 4 highlights no indicator and leaves the
     * average views untouched.
     */
    public void selectMetric(int metric) {

        selectedMetric = metric;
        updateShotViews();
    }

    /**
     * The adapter's listener is removed while paused, so list taps don't reach the fragment then.
     */
    @Override
    public void onPause() {
        super.onPause();
        shotAdapter.setListener(null);
    }

    @Override
    public void onResume() {
        // The listener is reattached, and a refresh picks up anything that changed while the
        // fragment was paused.
        super.onResume();
        shotAdapter.setListener(this);
        updateShotViews();
    }

    /**
     * Turns the list item's 1-based sequence into the 0-based stage; for example, sequence 4 gives
     * stage 3.
     */
    @Override
    public void onShotSelected(Shot shot) {
        getSession().stage = shot.sequence - 1;
        updateShotViews();
    }

    @Override
    public void clearCurrentShot() {
        onCurrentShotChanged(null);
    }

    @Override
    public void onShotUpdated(Shot shot) {
        updateShotViews();
    }

    /**
     * The parent class handles the click first. The recoil angle button maps to 4 and recoil width
     * to 3, matching the numbering on selectedMetric.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId()) {
            case R.id.button_explain: {
                showInfo();
                break;
            }
            case R.id.button_dismiss_explain: {
                hideInfo();
                break;
            }
            case R.id.button_recovery_time: {
                selectMetric(1);
                break;
            }
            case R.id.button_muzzle_rise: {
                selectMetric(2);
                break;
            }
            case R.id.button_recoil_angle: {
                selectMetric(4);
                break;
            }
            case R.id.button_recoil_width: {
                selectMetric(3);
                break;
            }
            case R.id.button_delete: {
                confirmDelete();
                break;
            }

        }
    }

    @Override
    public void onSessionReset() {
        // Asks the session for its TYPE_TERTIARY aggregate again after a reset and discards the
        // result.
        getSession().pitchFor(BaseTrace.TYPE_TERTIARY);
    }

    /**
     * The bar row already reports a 0-based index, so it is stored directly as the stage.
     */
    @Override
    public void onShotSelected(int index) {
        getSession().stage = index;
        updateShotViews();
    }

    /**
     * Only hides the spinner raised by onShotAdded; the other views are left as they are.
     */
    @Override
    public void onSessionChanged(Session session) {
        loadingView.setVisibility(View.GONE);
    }
}
