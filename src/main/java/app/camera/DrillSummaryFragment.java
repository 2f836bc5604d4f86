/*
 * Shows the end-of-drill summary. onCreateView wires the overlay, done and restart clicks. When
 * both a challenge and a course are set, it grades the session against the challenge and shows
 * either a success border with an animated progress bar or a failure border with a table of the
 * requirements that were missed. onResume fills the score, time, title and subtitle from the
 * public drillStats and drillSession fields, so callers assign those before the fragment is shown.
 * Dismissing or restarting clears the course manager's progress and runs pendingCallback at most
 * once.
 */
package app.camera;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.Challenge;
import app.training.Course;
import app.training.CourseManager;
import app.training.Drill;
import app.training.Session;
import app.util.DebugLog;
import app.util.Utilities;

import app.util.ResourceUtils;
import androidx.core.view.animation.PathInterpolatorCompat;

import org.json.JSONObject;

public class DrillSummaryFragment extends Fragment implements View.OnClickListener
{
    private String logTag = "DrillSummaryFragment";
    public Session drillStats;
    public Drill drillSession;
    private TextView drillNameLabel;
    private TextView averageScoreText;
    private TextView averageTimeText;
    private TextView timeLabel;
    private TextView subtitleLabel;
    private TextView doneButton;
    private TextView restartButton;

    private View timeContainer;
    private View scoreContainer;
    private View statsContainer;
    /**
     * Milliseconds. The same value sets each progress animation's length and the delay before the
     * stage-change drain, so the drain starts as the fill ends.
     */
    private final long animationDuration = 1600;

    private View challengeProgressContainer;
    private View challengeProgressBar;
    private TextView challengeLabel;
    /**
     * Built up front, but getItemCount reads challenge.failures. onCreateView attaches it to the
     * list only when challenge is non-null.
     */
    private ChallengeFailAdapter adapter = new ChallengeFailAdapter();
    /**
     * Together with drillInfo, this must be set before onCreateView for the challenge panel to
     * appear; if either is null the panel is hidden.
     */
    public Challenge challenge = null;
    public Course drillInfo = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. The
     * delayed stage transition is posted here.
     */
    private Handler handler = new Handler();
    /**
     * Set by the caller. runAndClearCallback runs it and then nulls it.
     */
    public Runnable pendingCallback;

    /**
     * Fades the label out, hides it, then swaps its text to the next challenge's title and fades
     * it back in, so the text never changes while it is visible.
     */
    private void fadeOutAndShowNext(final int stage)
    {
        Animation fadeOut = new AlphaAnimation(1, 0);  // AlphaAnimation (float fromAlpha, float toAlpha)
        // The text is swapped only in onAnimationEnd, once the label is fully faded out.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                challengeLabel.setVisibility(View.GONE);
                // The next title comes from the course manager's current drill and the given
                // stage, not from drillInfo.
                challengeLabel.setText(getString(R.string.up_next) + "\n\n" + CourseManager.getCurrentDrill().getStageText(stage));
                fadeIn(challengeLabel);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        challengeLabel.startAnimation(fadeOut);
    }

    /**
     * Animates from the bar's current width, so callers set a starting width first. For example, a
     * 400 px container with percent 0.6 gives an endWidth of 240.
     */
    private void animateProgressTo(float percent)
    {
        int endWidth = (int)(challengeProgressContainer.getWidth() * percent);
        ValueAnimator widthAnimator = ValueAnimator.ofInt(challengeProgressBar.getWidth(), endWidth);
        // Cubic Bezier with control points (0.42, 0.25) and (0.21, 0.93).
        widthAnimator.setInterpolator(
                PathInterpolatorCompat.create(0.42f, 1f - 0.75f,0.21f, 1f - 0.07f));
        widthAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        // The width is applied through layout params on every frame, which makes
                        // the bar re-layout on each update.
                        ViewGroup.LayoutParams layoutParams = challengeProgressBar.getLayoutParams();
                        layoutParams.width = value;
                        challengeProgressBar.setLayoutParams(layoutParams);
                    }
                });
        widthAnimator.setDuration(animationDuration);
        widthAnimator.start();
    }

    /**
     * Clears the course manager's saved progress before the callback runs. The callback is cleared afterwards so a
     * second tap or a later resume cannot run it twice.
     */
    private void runAndClearCallback()
    {
        // Progress is cleared before the callback runs, so the callback already sees the cleared
        // state.
        CourseManager.clearProgress();
        if (pendingCallback != null)
            pendingCallback.run();
        pendingCallback = null;
    }

    private void dismiss()
    {
        runAndClearCallback();
    }

    private void restartDrill()
    {
        // The callback runs first; only then does DataController end the current session and start
        // a new one.
        runAndClearCallback();
        DataController.getInstance().endSession();
        DataController.getInstance().start();
    }

    /**
     * Needs challengeProgressContainer to have a measured width, which is why onCreateView calls
     * it from a global-layout listener. It covers two cases. If progress rose, for example from
     * 0.2 to 0.5, the bar is set to 20% and grows to 50%. Otherwise, if the challenge id changed,
     * the bar fills to 100%, then drains to 0 while the label fades to the next stage. If neither
     * holds, only the label text is set.
     */
    private void updateChallengeProgress()
    {
        JSONObject obj = CourseManager.getProgressJson();
        // Missing progress keys give -1 from optDouble, which turns off the progress branch.
        final float lastProgress = (float)obj.optDouble("last_progress", -1D);
        final float currentProgress = (float)obj.optDouble("current_progress", -1D);
        // optInt gives 0 for a missing key, so if both ids are missing they compare equal and no
        // stage transition runs.
        final int lastStage = obj.optInt("last_challenge_id");
        final int currentStage = obj.optInt("current_challenge_id");
        challengeLabel.setText(drillInfo.getName() + " #" + CourseManager.getChallengeNumber());
        // Progress that stayed the same or fell drops through to the challenge-id check.
        if (lastProgress != -1D && currentProgress != -1D && currentProgress > lastProgress)
        {
            DebugLog.logInfo(logTag, lastProgress + " progress => " + currentProgress);
            setProgressWidth(lastProgress);
            animateProgressTo(currentProgress);
        }
        else if (lastStage != currentStage)
        {
            DebugLog.logInfo(logTag, lastStage + " challenge => " + currentStage);
            // While the bar fills, the label shows the challenge that was just finished, not the
            // current one.
            challengeLabel.setText(drillInfo.getName() + " #" + lastStage);
            setProgressWidth(lastProgress);
            animateProgressTo(1f);
            // The delay equals animationDuration, so the drain and the label fade start once the
            // fill to 100% has had its full run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateProgressTo(0);
                    fadeOutAndShowNext(currentStage);
                }
            }, animationDuration);
        }
    }

    /**
     * Sets the width at once, with no animation, as a fraction of the container's current width.
     */
    private void setProgressWidth(float percent)
    {
        int width = challengeProgressContainer.getWidth();
        ViewGroup.LayoutParams layoutParams = challengeProgressBar.getLayoutParams();
        layoutParams.width = (int)(width * percent);
        challengeProgressBar.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View summaryView = inflater.inflate(R.layout.fragment_drill_summary, container, false);
        drillNameLabel = summaryView.findViewById(R.id.label_drill_name);
        doneButton = summaryView.findViewById(R.id.button_done);
        restartButton = summaryView.findViewById(R.id.button_restart);
        averageScoreText = summaryView.findViewById(R.id.text_avg_score);
        averageTimeText = summaryView.findViewById(R.id.text_avg_time);
        timeLabel = summaryView.findViewById(R.id.label_time);
        subtitleLabel = summaryView.findViewById(R.id.label_subtitle);
        timeContainer = summaryView.findViewById(R.id.container_time);
        scoreContainer = summaryView.findViewById(R.id.container_score);
        statsContainer = summaryView.findViewById(R.id.drill_stats);
        // Hidden by default and made visible only in the failed-challenge branch below.
        restartButton.setVisibility(View.GONE);

        // All three views route to onClick, which tells them apart by id.
        summaryView.findViewById(R.id.overlay).setOnClickListener(this);
        doneButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        View challengeView = summaryView.findViewById(R.id.view_challenge);
        if (challenge != null && drillInfo != null)
        {
            challengeLabel = summaryView.findViewById(R.id.label_challenge);
            RecyclerView recyclerView = summaryView.findViewById(R.id.fail_list);
            // A span count of 1 lays the rows out in a single column.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
            recyclerView.setAdapter(adapter);
            challengeProgressContainer = summaryView.findViewById(R.id.challenge_progress_container);
            challengeProgressBar = summaryView.findViewById(R.id.challenge_progress_bar);
            // Called for its effect on challenge.failures, which the next check and the adapter
            // both read.
            challenge.passes(drillStats);
            // An empty failure list is the pass case. It shows the progress container and the
            // success border.
            if (challenge.failures.size() == 0)
            {
                challengeProgressContainer.setVisibility(View.VISIBLE);
                Drawable border = ResourceUtils.getDrawable(
                        summaryView.getContext(),
                        R.drawable.border_success);
                challengeView.setBackground(border);
                // Until the first layout the container's width is zero, and every width in
                // updateChallengeProgress would also be zero, so the update waits for layout.
                ViewTreeObserver vto = challengeProgressContainer.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DebugLog.logInfo(logTag, "onGlobalLayout");
                        ViewTreeObserver obs = challengeProgressContainer.getViewTreeObserver();
                        // The listener removes itself first so that later layout passes do not
                        // start the progress animation again.
                        obs.removeOnGlobalLayoutListener(this);
                        updateChallengeProgress();
                    }
                });
            }
            else
            {
                // On failure the label shows the current challenge number, restart is offered, and
                // the failure table fills from the adapter.
                challengeLabel.setText(drillInfo.getName() + " #" + CourseManager.getChallengeNumber());
                restartButton.setVisibility(View.VISIBLE);
                Drawable border = ResourceUtils.getDrawable(
                        summaryView.getContext(),
                        R.drawable.border_failure);
                challengeView.setBackground(border);
            }
        }
        else
        {
            challengeView.setVisibility(View.GONE);
        }

        return summaryView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stats or drill there is nothing to show. The pending callback runs at once and
        // none of the views are filled.
        if (drillStats == null || drillSession == null)
        {
            runAndClearCallback();
            return;
        }
        // Hidden first and shown again only by one of the two branches below, so a drill with
        // neither flag keeps it hidden.
        timeContainer.setVisibility(View.GONE);
        if (drillSession.scored)
        {
            averageScoreText.setText(Utilities.oneDecimalFormat.format(drillStats.averageScore));
            scoreContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            scoreContainer.setVisibility(View.GONE);
        }

        // averageScore takes priority over autoAdvance. Both branches show the same getTimeSeconds
        // value with "s" appended; only the label text differs.
        if (drillSession.averageScore)            // shows average time
        {
            timeContainer.setVisibility(View.VISIBLE);
            timeLabel.setText(getString(R.string.average_time));
            averageTimeText.setText(Utilities.twoDecimalFormat.format(drillStats.getTimeSeconds()) + "s");
        }
        else if (drillSession.autoAdvance)      // shows total time
        {
            timeContainer.setVisibility(View.VISIBLE);
            timeLabel.setText(getString(R.string.total_time));
            averageTimeText.setText(Utilities.twoDecimalFormat.format(drillStats.getTimeSeconds()) + "s");
        }
        // The whole stats block is hidden only when none of the three flags is set.
        if (!drillSession.scored && !drillSession.averageScore && !drillSession.autoAdvance)
        {
            statsContainer.setVisibility(View.GONE);
        }
        else
        {
            statsContainer.setVisibility(View.VISIBLE);
        }

        drillNameLabel.setText(drillSession.getTitle());

        String subtitle = drillSession.getScoreSummary();
        // A null summary hides the subtitle. Nothing in this method makes it visible again.
        if (subtitle != null)
        {
            subtitleLabel.setText(subtitle);
        }
        else
        {
            subtitleLabel.setVisibility(View.GONE);
        }
    }

    public void fadeIn(View image){
        // Made visible before the animation starts because fadeOutAndShowNext sets the label to
        // GONE. The fade-in takes 1000 ms.
        image.setVisibility(View.VISIBLE);
        Animation  fadeIn = new AlphaAnimation(0.0f, 1.0f) ;
        fadeIn.setDuration(1000);
        image.startAnimation(fadeIn);
    }

    @Override
    public void onClick(View v) {
        // The overlay and the done button both dismiss; only restart also restarts the session.
        switch (v.getId())
        {
            case R.id.overlay:
                dismiss();
                break;
            case R.id.button_done:
                dismiss();
                break;
            case R.id.button_restart:
                restartDrill();
                break;
        }
    }

    /**
     * Row 0 is a header and rows 1 to n map to failures[i-1]. For example, 2 failures give 3 rows.
     */
    public class ChallengeFailAdapter extends RecyclerView.Adapter<ChallengeFailAdapter.ChallengeFailViewHolder>
    {
        @Override
        public ChallengeFailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View challengeRow = inflater.inflate(R.layout.item_challenge_fail, viewGroup, false);
            return new ChallengeFailViewHolder(challengeRow);
        }

        @Override
        public void onBindViewHolder(ChallengeFailViewHolder holder, int i)
        {
            bindChallengeRow(holder, i);
        }

        @Override
        public int getItemCount() {
            // With no failures there are no rows at all, so a header is never shown alone.
            return challenge.failures.size() == 0 ? 0 : challenge.failures.size() + 1;
        }

        public class ChallengeFailViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameLabel;
            private TextView passingLabel;
            private TextView mineLabel;

            public ChallengeFailViewHolder(View view) {
                super(view);
                nameLabel = view.findViewById(R.id.label_name);
                passingLabel = view.findViewById(R.id.label_passing);
                mineLabel = view.findViewById(R.id.label_mine);
            }

            /**
             * A null reason marks the header row, which puts the column captions in the same
             * labels that data rows use.
             */
            public void bind(Challenge.FailureReason reason)
            {
                if (reason == null) // first row, indicate requirements and what they were
                {
                    nameLabel.setText("");
                    mineLabel.setText(R.string.you);
                    passingLabel.setText(R.string.required);
                }
                else
                {
                    nameLabel.setText(reason.getMessage(DrillSummaryFragment.this.getContext()));
                    // The second detail goes under the "you" column and the first under
                    // "required", matching the header captions.
                    mineLabel.setText(reason.getSecondDetail());
                    passingLabel.setText(reason.getFirstDetail());
                }
            }
        }

        public void bindChallengeRow(ChallengeFailViewHolder holder, int i) {
            // Shifts the index down by one to skip the header; index 0 maps to null.
            Challenge.FailureReason reason = i == 0 ? null : (Challenge.FailureReason) challenge.failures.get(i - 1);
            holder.bind(reason);
        }
    }
}
