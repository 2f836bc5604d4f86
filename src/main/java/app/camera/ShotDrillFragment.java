/*
 * Shows one drill as a scrolling list of its steps, one header row followed by one row per
 * flattened step, each with score, split time, trigger or deviation bars and best/worst markers,
 * above session totals for time and average score. Drill step callbacks and shot updates lead to
 * updateShotViews, then onCurrentShotChanged, which fills the totals and calls refresh on the step
 * adapter. That refresh rebuilds the step list, marks the extremes, attaches no-shoot results and
 * rebinds every row. The fragment registers as the drill's step listener in onResume and drops it
 * in onPause. Two dialogs branch off the buttons: a no-shoot list for the current drill, and
 * manual score entry, which writes to the global session and saves it.
 */
package app.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DataController;
import app.scoring2.EnterScoreDialog;
import app.training.AppSettings;
import app.training.CourseManager;
import app.training.Drill;
import app.training.DrillStep;
import app.training.Session;
import app.training.Shot;
import app.training.ShotRecord;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;
import androidx.core.content.ContextCompat;
import com.velrazo.croberts.mantis.R;
import zentatix.ZentaTix;
import zentatix.ZentaTixListFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The score dialog and the drill's step changes both call back into this fragment through the two
 * interfaces it implements.
 */
public class ShotDrillFragment extends ShotFragment implements EnterScoreDialog.ScoreListener, Drill.StepListener {
    /**
     * Used only as the debug log tag.
     */
    private String tag = "ShotDrillFragment";



    /**
     * Created in onCreateView and used by onCurrentShotChanged to scroll, so it is null before the
     * view exists.
     */
    private RecyclerView stepsList;
    private TextView noShootsButton;
    private TextView assignScoreButton;

    private TextView subtitleLabel;
    private TextView totalTimeLabel;
    private TextView avgTimeLabel;
    private TextView avgScoreLabel;
    private TextView drillNameLabel;
    private TextView manualScoreLabel;

    private View manualScoreView;
    private View totalTimeView;
    private View avgTimeView;
    private View avgScoreView;

    /**
     * Created in onCreateView; refreshSteps and onCurrentShotChanged assume it is already set.
     */
    private StepAdapter stepAdapter;

    /**
     * Holds the open manual-score dialog so that a second tap does not stack another one;
     * onScoreEntered clears it.
     */
    private EnterScoreDialog scoreAssigner;


    /**
     * Opens the no-shoot list as a child dialog fragment keyed by "shoot_list".
     */
    private void showShootList(){
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Make sure we only have one instance at a time
            Fragment prev = getChildFragmentManager().findFragmentByTag("shoot_list");

            // Any earlier instance is removed in the same transaction that shows the new one, so
            // at most one such dialog is on the child back stack.
            if (prev != null) {
                fragmentTransaction.remove(prev);
            }
            // Putting the transaction on the back stack lets Back dismiss the dialog and restore
            // the previous child state.
            fragmentTransaction.addToBackStack(null);
            ZentaTixListFragment dialogFragment = new ZentaTixListFragment();
            // The dialog reads its data from the current drill, assigned here before it is shown.
            dialogFragment.game = getCurrentTarget();

        // show commits the transaction built above, so the removal and the add happen together.
        dialogFragment.show(fragmentTransaction, "shoot_list");
    }


    private void showAssignScore(){
        if(getActivity() == null) {
            return;
        }
        // A dialog that is still showing is not opened twice; one closed without entering a score
        // lets the next one open.
        if(scoreAssigner != null && scoreAssigner.isShowing()){
            return;
        }
        // A fresh dialog each time, with this fragment as its ScoreListener, so onScoreEntered
        // receives the value.
        scoreAssigner = new EnterScoreDialog(this);
        scoreAssigner.show(getActivity());

    }

    private void onRefresh(){

    }

    /**
     * Rebuilds and rebinds every row, not just the changed ones; see StepAdapter.refresh.
     */
    private void refreshSteps(){
        stepAdapter.refresh();
    }

    @Override
    public void updateShotViews() {
        // Redraws from whatever shot the session currently holds, which may be null.
        Shot currentShot = getSession().getCurrentShot();
        onCurrentShotChanged(currentShot);
    }

    @Override
    public void onStepsChanged() {
        // Any change in the drill's steps redraws the whole view, totals included.
        updateShotViews();
    }

    @Override
    public void onCurrentShotChanged(Shot currentShot) {
        // Every label below is derived from this drill's flags: autoAdvance, averageScore,
        // captureEnabled and scored.
        Drill currentDrill = getCurrentTarget();
        drillNameLabel.setText(currentDrill.getTitle());
        // The drill name is hidden (alpha 0) only when there is no current shot and nothing is
        // recording. clearCurrentShot hits this case, and onSessionReset shows the name again.
        drillNameLabel.setAlpha(currentShot == null && !DataController.getInstance().recording ? .0f : 1.0f);

        // A session that reports shots but has an empty shot list leaves all views as they were.
        // The return comes before refreshSteps, so the rows are not rebuilt either.
        if(getSession().getShots().size() == 0 && getSession().getShotCount() != 0) {
            DebugLog.logDebug(tag, "SDF_SHOT_COUNT_DOESNT_MATCH");
            return; // This is an invalid state to be in.
        }

        // Rows are rebuilt first, then the three summary blocks are shown or hidden by the drill
        // flags. Each flag is checked on its own, so several blocks can be visible at once.
        refreshSteps();
        // Visibility
        totalTimeView.setVisibility(currentDrill.autoAdvance ? View.VISIBLE : View.GONE);
        avgTimeView.setVisibility(currentDrill.averageScore ? View.VISIBLE : View.GONE);
        manualScoreView.setVisibility(currentDrill.captureEnabled ? View.VISIBLE : View.GONE);

        // A resource id, not a color value; ContextCompat.getColor turns it into a color below.
        int defaultColor = AppSettings.getInstance().isLightTheme() ? R.color.mantisGray : R.color.whiteSlight;
        String label = "--";

        // Text
        if(getSession().hasTimeDisplay()) {
            // With time display on, only one label gets the time. autoAdvance wins, and the
            // average-time label is filled only when autoAdvance is off and averageScore is on.
            // Either label turns red when the session carries a PAR_TIME invalid reason.
            if(currentDrill.autoAdvance){
                totalTimeLabel.setText(Utilities.twoDecimalFormat.format(getSession().getTimeSeconds()));
                totalTimeLabel.setTextColor(ContextCompat.getColor(getContext(), getSession().hasInvalidReason("PAR_TIME") ? R.color.mantisRed : defaultColor));
            }
            else if(currentDrill.averageScore){
                avgTimeLabel.setText(Utilities.twoDecimalFormat.format(getSession().getTimeSeconds()));
                avgTimeLabel.setTextColor(ContextCompat.getColor(getContext(), getSession().hasInvalidReason("PAR_TIME") ? R.color.mantisRed : defaultColor));
            }
        }
        else {
            // Without time display, both time labels show "--" whether or not their blocks are
            // visible.
            totalTimeLabel.setText(label);
            avgTimeLabel.setText(label);
        }

        // Score
        if(currentDrill.scored){
            avgScoreView.setVisibility(View.VISIBLE);
            // An empty shot list shows "--" instead of formatting averageScore, so a session with
            // no shots never shows a number.
            String scoreLabelFormatted = getSession().getShots().size() == 0 ? label : Utilities.scoreFormat.format(getSession().averageScore);
            avgScoreLabel.setText(scoreLabelFormatted);
            // Red marks a session flagged with the SCORE invalid reason; otherwise the theme's
            // default text color is used.
            avgScoreLabel.setTextColor(ContextCompat.getColor(getContext(), getSession().hasInvalidReason("SCORE") ? R.color.mantisRed : defaultColor));
        }
        else {
            avgScoreView.setVisibility(View.GONE);
        }

        // Subtitle
        subtitleLabel.setVisibility(View.GONE);
        // The subtitle stays hidden unless a session exists and the drill returns non-empty
        // summary text.
        if(hasSession()){
            String subtitle = getCurrentTarget().getSummaryText(getContext());
            if(!subtitle.isEmpty()){
                subtitleLabel.setVisibility(View.VISIBLE);
                subtitleLabel.setText(subtitle);
            }
        }


        // This case applies only when the global session is in use, the drill id is 1, drill 0 is
        // completed, the challenge number is 2 and exactly ten shots are counted. The list then
        // scrolls to the lowest-scoring shot instead of the current step.
        if (usesGlobalSession() && getCurrentTarget().drillId == 1 && CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 2 && getSession().getShotCount() == 10) {
            // The search starts at 100 with a strict less-than, so the first minimum wins, and
            // index 0 is kept if every score is 100 or more. For scores 9, 7, 7 the index becomes
            // 1.
            float smallestShot = 100f;
            int smallestShotIndex = 0;

            for (int i = 0; i < getSession().getShots().size(); i++) {
                if (((Shot) getSession().getShots().get(i)).score < smallestShot) {
                    smallestShot = ((Shot) getSession().getShots().get(i)).score;
                    smallestShotIndex = i;
                }
            }
            // The index is a position in the session's shot list, passed to the list as it is.
            stepsList.scrollToPosition(smallestShotIndex);
        }
        else {
            // Scroll to the current step
            stepsList.scrollToPosition(getCurrentTarget().currentStepIndex);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets up the shared shot views; the lookups below
        // need that returned root.
        View root = super.createShotView(R.layout.fragment_shot_drill, inflater, container, savedInstanceState);

        subtitleLabel = root.findViewById(R.id.label_subtitle);



        noShootsButton = root.findViewById(R.id.button_no_shoots);
        stepsList = root.findViewById(R.id.steps_list);

        avgScoreLabel = root.findViewById(R.id.label_avg_score);
        totalTimeLabel = root.findViewById(R.id.label_total_time);
        avgTimeLabel = root.findViewById(R.id.label_avg_time);
        drillNameLabel = root.findViewById(R.id.label_drill_name);
        manualScoreLabel = root.findViewById(R.id.label_manual_score);


        manualScoreView = root.findViewById(R.id.view_manual_score);
        totalTimeView = root.findViewById(R.id.view_total_time);
        avgTimeView = root.findViewById(R.id.view_avg_time);
        avgScoreView = root.findViewById(R.id.view_avg_score);
        assignScoreButton = root.findViewById(R.id.button_assign_score);



        // Click listeners
        noShootsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShootList();
            }
        });
        assignScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignScore();
            }
        });

        // Adapters
        stepAdapter = new StepAdapter(getContext());
        GridLayoutManager horizontalLayoutManager = new GridLayoutManager(getContext(), 1);
        stepsList.setLayoutManager(horizontalLayoutManager);
        stepsList.setAdapter(stepAdapter);

        // The list width is not known until the first layout pass, so the bar scale is set from a
        // one-shot global layout listener.
        ViewTreeObserver vto = stepsList.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the scale is computed once per created
                    // view and later layouts do not reset it.
                    stepsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The width in pixels becomes dp and sets maxDeviation, which caps every bar.
                    // Until this runs, maxDeviation is 0 and all bars are zero width.
                    stepAdapter.setMaxDeviation(Utilities.pxToDp(stepsList.getWidth()));
                }
            });
        }

        return root;
    }


    /*
    Assign score
     */
    @Override
    public void onScoreEntered(double score){
        // The score goes to the DataController's global session, not to getSession(), and is saved
        // straight away.
        DataController.getInstance().session.manualScore = score;
        DataController.getInstance().session.updateLocal(true);
        DataController.getInstance().saveSession();
        // Clearing the reference lets the next button tap build a new dialog.
        scoreAssigner = null;
    }





    /**
     * The drill listener is released here, so this fragment stops receiving step and shot
     * callbacks. onResume attaches it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        getCurrentTarget().stepListener = null;
    }


    /*
    Session & Shot Lifecycle
     */
    public void selectShot(Shot shot){
        // Row clicks go through here, so selection is handled by DataController and not by this
        // fragment.
        DataController.getInstance().selectShot(shot);
    }




    /**
     * This marks the drill visible and registers the fragment as its listener before refreshing.
     * The assign-score button is only revealed when the global session is idle, the drill takes a
     * manual score, live fire is on (a paper target to score), and at least one shot exists. Nothing here hides
     * the button again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Drill currentDrill = getCurrentTarget();
        currentDrill.visible = true;
        currentDrill.stepListener = this;
        updateShotViews();
        if (usesGlobalSession() && !DataController.getInstance().recording && currentDrill.captureEnabled && AppSettings.getInstance().isLiveFire() && getSession().getShots().size() > 0) {
            assignScoreButton.setVisibility(View.VISIBLE);
        }
        onRefresh();
    }

    @Override
    public void clearCurrentShot() {
        // Passing null hides the drill name unless recording, and redraws the totals and rows.
        onCurrentShotChanged(null);
    }

    @Override
    public void onSessionReset() {
        // Undoes the alpha 0 that onCurrentShotChanged sets when there is no shot.
        drillNameLabel.setAlpha(1.0f);
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public void onSessionChanged(Session session) {
        onRefresh();
    }

    /**
     * Row 0 is a synthetic header row; row p for p of 1 or more shows steps.get(p - 1).
     */
    public class StepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private int primaryColor;
        private int secondaryColor;
        /**
         * Width in dp of a full bar, set from the list width; the trigger bars use half of it.
         */
        private int maxDeviation = 0;
        /**
         * The number of rows ahead of the real steps: one, the header. getStep, getItemCount and
         * the active-row check all shift by it.
         */
        private int extraItems = 1;
        private int redColor;
        private int redFadedColor;
        /**
         * Built lazily by getStep and reused for every bind of row 0.
         */
        private DrillStep actionStep = null;
        /**
         * Null until the first refresh, so getItemCount reports just the header row before then.
         */
        public ArrayList steps = null;

        /**
         * Colors swap with the theme. primaryColor is the normal text color, and secondaryColor is
         * the starting color of the highlight animation.
         */
        public StepAdapter(Context c) {
            if(AppSettings.getInstance().isLightTheme()){
                primaryColor = c.getResources().getColor(R.color.mantisGray);
                secondaryColor = Color.WHITE;
            }
            else{
                primaryColor = Color.WHITE;
                secondaryColor = c.getResources().getColor(R.color.mantisGray);
            }
            redColor = c.getResources().getColor(R.color.mantisRed);
            redFadedColor = c.getResources().getColor(R.color.mantisRed40);
        }

        /**
         * Changing the scale rebinds all rows so existing bars are resized.
         */
        public void setMaxDeviation(int maxWidth){
            this.maxDeviation = maxWidth;
            refresh();
        }

        /**
         * The step list is fetched again on each call, then annotated, then every row is rebound.
         * markBestAndWorst and assignResults both write into the DrillStep objects just fetched.
         */
        public void refresh(){
            steps = getCurrentTarget().getFlatSteps();
            markBestAndWorst(steps);
            assignResults();
            notifyDataSetChanged();
        }

        /**
         * Gives each no-shoot result to the next empty step, in order.
         */
        private void assignResults(){
            JSONArray noShootsJSON = getSession().getNoShoots();
            int startIndex = 0;
            // Entries that parse to null are skipped without using up a step.
            for (int i = 0; i < noShootsJSON.length(); i++) {
                ZentaTix zentaTix = ZentaTix.fromJson(noShootsJSON.optJSONObject(i));
                if(zentaTix != null){
                    // The search resumes after the last step it filled, so one step never gets two
                    // results. With empty steps at 1 and 4 and two results, they land on steps 1
                    // and 4, and a third result finds no step and is dropped.
                    for (int a = startIndex; a < steps.size(); a++) {
                        DrillStep step = (DrillStep) steps.get(a);
                        if(step.empty){
                            step.zentaTix = zentaTix;
                            startIndex = a + 1;
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Only kind 1 steps that have a shot take part. The four flags are set only when two or
         * more such shots exist, so a single shot is never flagged.
         */
        private void markBestAndWorst(ArrayList<DrillStep> steps){
            DrillStep bestShotStep = null;
            DrillStep badShotStep = null;
            DrillStep fastTimeStep = null;
            DrillStep slowTimeStep = null;
            int numberOfShots = 0;

            for (int i = 0; i < steps.size(); i++)
            {
                DrillStep step = steps.get(i);
                if(step.kind == 1 && step.shot != null){
                    Shot shot = step.shot;
                    numberOfShots ++;

                    // Comparisons are strict, so ties keep the earliest step. For scores 8, 9, 7
                    // the best is the 9 and the worst is the 7. If all scores are equal, the first
                    // step is both best and worst.
                    if(bestShotStep == null || bestShotStep.shot == null || shot.score > bestShotStep.shot.score)
                    {
                        bestShotStep = step;
                    }

                    if(badShotStep == null || badShotStep.shot == null || shot.score < badShotStep.shot.score)
                    {
                        badShotStep = step;
                    }

                    // A split of zero or less is left out of the fast and slow comparison, but the
                    // shot still counts toward numberOfShots.
                    if(shot.split > 0f){
                        if(fastTimeStep == null || fastTimeStep.shot == null || shot.split < fastTimeStep.shot.split) {
                            fastTimeStep = step;
                        }

                        if(slowTimeStep == null || slowTimeStep.shot == null || shot.split > slowTimeStep.shot.split) {
                            slowTimeStep = step;
                        }
                    }
                }
            }

            // With several shots but no positive splits, only the score flags are set.
            if(numberOfShots > 1){
                if(bestShotStep != null) {
                    bestShotStep.bestShot = true;
                }
                if(badShotStep != null) {
                    badShotStep.badShot = true;
                }
                if(fastTimeStep != null) {
                    fastTimeStep.fastTime = true;
                }
                if(slowTimeStep != null) {
                    slowTimeStep.slowTime = true;
                }
            }
        }

        // VIEW HOLDER
        public class StepViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameLabel;
            private TextView scoreLabel;
            private TextView timeLabel;

            private FrameLayout holdBar;
            private FrameLayout triggerBar;
            private FrameLayout horizontalBar;
            private View triggerMovementContainer;

            private ImageView bestShotIcon;
            private ImageView badShotIcon;
            private ImageView fastTimeIcon;
            private ImageView slowTimeIcon;
            private ImageView zentaTixIcon;

            /**
             * Kept on the holder so a later rebind of this row can stop the highlight it started.
             */
            private ValueAnimator barAnimator;

            public StepViewHolder(View itemView) {
                super(itemView);

                nameLabel = itemView.findViewById(R.id.step_name);
                scoreLabel = itemView.findViewById(R.id.step_score);
                timeLabel = itemView.findViewById(R.id.step_time);

                triggerBar = itemView.findViewById(R.id.trigger_bar);
                holdBar = itemView.findViewById(R.id.hold_bar);
                horizontalBar = itemView.findViewById(R.id.horizontal_deviation_bar);
                triggerMovementContainer = itemView.findViewById(R.id.trigger_movement_container);

                bestShotIcon = itemView.findViewById(R.id.best_shot);
                badShotIcon = itemView.findViewById(R.id.bad_shot);
                fastTimeIcon = itemView.findViewById(R.id.fast_time);
                slowTimeIcon = itemView.findViewById(R.id.slow_time);
                zentaTixIcon = itemView.findViewById(R.id.image_no_shoot);
            }

            /**
             * The value is in dp and is converted to px. The cast assumes the bar sits in a
             * RelativeLayout.
             */
            private void setBarWidth(FrameLayout layout, int value){
                int barWidth = Utilities.dpToPxInt(value);

                // Negative inputs, such as a log scale below zero, give a zero-width bar.
                if(barWidth < 0) {
                    barWidth = 0;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params.width = barWidth;
                layout.setLayoutParams(params);
            }

            /**
             * pos is the adapter position, with the header included. The step may be the header,
             * whose shot is null.
             */
            public void bind (final DrillStep step, int pos){
                Shot shot = step.shot;
                nameLabel.setText(step.label);
                // Clicking selects the row's shot; rows without a shot, the header among them, do
                // nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(step.shot != null){
                            selectShot(step.shot);
                        }
                    }
                });

                // Both icons are reset first because holders are recycled. When one step is both
                // best and worst, only the best icon shows.
                badShotIcon.setVisibility(View.GONE);
                bestShotIcon.setVisibility(View.GONE);
                if(step.bestShot){
                    bestShotIcon.setVisibility(View.VISIBLE);
                }
                else if(step.badShot) {
                    badShotIcon.setVisibility(View.VISIBLE);
                }

                // Fast takes precedence over slow on the same step, as with best and worst above.
                slowTimeIcon.setVisibility(View.GONE);
                fastTimeIcon.setVisibility(View.GONE);
                if(step.fastTime){
                    fastTimeIcon.setVisibility(View.VISIBLE);
                }
                else if(step.slowTime){
                    slowTimeIcon.setVisibility(View.VISIBLE);
                }

                // Backgrounds
                int activePosition = getCurrentTarget().currentStepIndex + extraItems;
                // The row gets the cell highlight only while recording on the global session. The
                // current step index is shifted past the header row.
                if(pos == activePosition && usesGlobalSession() && DataController.getInstance().recording){
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray));
                }
                else {
                    itemView.setBackgroundColor(0);
                }

                // Text colors
                if(step.kind == 2){
                    // A kind 2 step is drawn fully red at half opacity, and its invalid reasons
                    // are not checked.
                    itemView.setAlpha(.5f);

                    nameLabel.setTextColor(redColor);
                    scoreLabel.setTextColor(redColor);
                    timeLabel.setTextColor(redColor);
                }
                else {
                    // Other rows start at full opacity in the primary color. Each invalid reason
                    // on the shot then reddens its own label and dims the row.
                    itemView.setAlpha(1.0f);
                    nameLabel.setTextColor(primaryColor);
                    scoreLabel.setTextColor(primaryColor);
                    timeLabel.setTextColor(primaryColor);
                    if(shot != null) {
                        // Mapping: PAR_TIME or CADENCE reddens the time, SCORE reddens the score
                        // and SHOT_COUNT reddens the name. One row can show several.
                        JSONArray cc = shot.getInvalidReasons();
                        for (int i = 0; i < cc.length(); i++) {
                            String currentError = cc.optString(i);
                            if (currentError.equals("PAR_TIME") || currentError.equals("CADENCE")) {
                                timeLabel.setTextColor(redColor);
                                itemView.setAlpha(.5f);
                            }
                            if (currentError.equals("SCORE")) {
                                scoreLabel.setTextColor(redColor);
                                itemView.setAlpha(.5f);
                            }
                            if (currentError.equals("SHOT_COUNT")) {
                                nameLabel.setTextColor(redColor);
                                itemView.setAlpha(.5f);
                            }
                        }
                    }
                }

                // No Shoot Icons
                if(step.zentaTix != null){
                    zentaTixIcon.setVisibility(View.VISIBLE);
                    // Only an explicit TRUE counts as success; false and null both show the red X.
                    if(Boolean.TRUE.equals(step.zentaTix.success)){
                        zentaTixIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_white_24dp));
                    }
                    else {
                        // A failed no-shoot overrides the name color set above.
                        nameLabel.setTextColor(redColor);
                        zentaTixIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.real_red_x));
                    }
                }
                else {
                    zentaTixIcon.setVisibility(View.GONE);
                }

                // Rows without a shot hide the bars. INVISIBLE keeps their space, so row heights
                // stay equal.
                if(shot == null){
                    horizontalBar.setVisibility(View.INVISIBLE);
                    triggerMovementContainer.setVisibility(View.INVISIBLE);
                    // The header row shows column titles in the score and time slots.
                    if(step.isAction){
                        scoreLabel.setText(R.string.score_lc);
                        timeLabel.setText(R.string.time);
                        scoreLabel.setVisibility(View.VISIBLE);
                        timeLabel.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Empty step rows leave the score and time slots blank while keeping their
                        // space.
                        timeLabel.setVisibility(View.INVISIBLE);
                        scoreLabel.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // Score & Time
                    scoreLabel.setVisibility(View.VISIBLE);
                    timeLabel.setVisibility(View.VISIBLE);
                    timeLabel.setText(Utilities.twoDecimalFormat.format(shot.split));

                    // The rapid-fire drill shows its rapid-fire score (the yaw spread before the
                    // shot, computed when the split is under 1 s) as the horizontal deviation.
                    if(getCurrentTarget().isSpecial() && ((ShotRecord)shot).hasValidProgress()){
                        horizontalBar.setVisibility(View.VISIBLE);
                        triggerMovementContainer.setVisibility(View.GONE);

                        // Bounds of the logarithmic scale: maxTime and minTime set the curve, and
                        // maxPix and minPix give the output range.
                        int maxTime = 20;
                        int minTime = 5;
                        int maxPix = maxDeviation;
                        int minPix = 0;
                        // scale = (ln(peak + 5) - ln 5) / (ln 20 - ln 5). A peak of 0 gives 0, a
                        // peak of 5 gives ln 2 / ln 4 = 0.5, and a peak of 15 gives 1.
                        double scale = (Math.log(((ShotRecord) shot).peakSample + minTime) - Math.log(minTime)) / (Math.log(maxTime) - Math.log(minTime));
                        float val = (float) (maxPix - minPix) * (float) scale;
                        // Peaks above 15 would exceed the full width and are capped. With
                        // maxDeviation 300, a peak of 5 gives 150 dp.
                        val = Math.min(maxDeviation, val);

                        // The float is truncated to whole dp before sizing.
                        setBarWidth(horizontalBar, (int)val);
                        // The score slot shows the peak with two decimals in the device locale,
                        // not the shot's score.
                        scoreLabel.setText(String.format(Locale.getDefault(), "%.2f", ((ShotRecord) shot).peakSample));
                    }
                    else {
                        // Normal shots show the hold and trigger bars instead of the deviation
                        // bar.
                        horizontalBar.setVisibility(View.GONE);
                        triggerMovementContainer.setVisibility(View.VISIBLE);
                        // Score
                        double maxShootTimeWidth = maxDeviation / 2;
                        // A movement of 1.5 fills the half width, and anything larger is clamped
                        // on the next line. With maxDeviation 300, a triggerHold of 0.75 gives
                        // 75.
                        double holdWidth = (shot.triggerHold / 1.5) * maxShootTimeWidth;
                        // maxShootTimeWidth is maxDeviation / 2, done as integer division, so an
                        // odd width such as 301 gives 150.
                        holdWidth = holdWidth > maxShootTimeWidth ? maxShootTimeWidth : holdWidth;

                        double triggerWidth = (shot.triggerPull / 1.5) * maxShootTimeWidth;
                        triggerWidth = triggerWidth > maxShootTimeWidth ? maxShootTimeWidth : triggerWidth;

                        // Both widths are truncated to whole dp; a negative triggerHold or
                        // triggerPull ends at zero width in setBarWidth.
                        setBarWidth(holdBar, (int) holdWidth);
                        setBarWidth(triggerBar, (int) triggerWidth);

                        // Konami shots show their own score; other shots show the score rounded to
                        // one decimal.
                        if(((Shot) shot).isKonami()){
                            scoreLabel.setText(((Shot)shot).getKonamiScore() + "");
                        }
                        else {
                            // Multiplying by ten, rounding and dividing by ten gives one decimal:
                            // 7.46 becomes 74.6, rounds to 75, and shows 7.5.
                            scoreLabel.setText("" + ((double)Math.round(((Shot) shot).score * 10f))/10.0);
                        }

                        horizontalBar.setVisibility(View.GONE);
                    }
                    // This uses the same drill 0, challenge 2 and ten-shot condition as the scroll
                    // in onCurrentShotChanged, but reads the DataController session.
                    if(usesGlobalSession()){
                        DataController dataController = DataController.getInstance();
                        if(CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 2 && dataController.session.getShotCount() == 10) {
                            // isTheHighest stays true only when no session shot scores below this
                            // one. The lowest-scoring shots, ties included, get the fade, which
                            // matches the row scrolled to above.
                            boolean isTheHighest = true;
                            for (Shot s : (ArrayList<Shot>) dataController.session.getShots()) {
                                if(shot.score > s.score){
                                    isTheHighest = false;
                                    break;
                                }
                            }
                            // The animation runs from secondaryColor to the faded red on this
                            // row's background.
                            if(isTheHighest){
                                barAnimator = Utilities.animateBackground(itemView, secondaryColor, redFadedColor);
                            }
                            else {
                                // When a recycled holder still has an animation, it is ended and
                                // cancelled before the theme background is restored, so the old
                                // fade cannot repaint this row.
                                if(barAnimator != null) {
                                    barAnimator.end();
                                    barAnimator.cancel();
                                    itemView.setBackgroundColor(ThemeViews.getBackgroundColor());
                                }
                                else {
                                    itemView.setBackgroundColor(ThemeViews.getBackgroundColor());
                                }
                            }

                        }
                    }
                }
            }
        }

        /**
         * Position 0 is the header; every other position reads the flattened step list and assumes
         * it has been loaded.
         */
        private DrillStep getStep(int position){

            if(actionStep == null){
                actionStep = new DrillStep();
                actionStep.label = getString(R.string.action);
                actionStep.isAction = true;
            }
            // The header is fixed at position 0, which assumes extraItems is 1.
            if(position == 0){
                return actionStep;
            }
            else {
                // With steps [A, B], position 1 gives A and position 2 gives B.
                return (DrillStep) steps.get(position - extraItems);
            }
        }

        @Override
        public int getItemCount() {
            // For three steps the list has four rows.
            return (steps == null ? 0 : steps.size()) + extraItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and the step rows share one layout, so there is a single view type and
            // any holder can bind either.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drill_action, parent, false);
            return new StepViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is cast to StepViewHolder, which holds because onCreateViewHolder builds
            // only that type.
            DrillStep step = getStep(position);
            ((StepViewHolder) holder).bind(step, position);
        }


    }
}
