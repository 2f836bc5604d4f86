/*
 * Shows up to two flaw buttons under a shot or session score, opens a description screen for a
 * tapped flaw, and makes those buttons shimmer to draw attention. updateFeedback handles a single
 * shot and updateProblemLabels a session average, and both can fall through to showProblems, which
 * fills problemShots in the order it adds flaws. initViews must run before any of these, since
 * they use the button, label and shimmer fields it looks up. Shimmer timing lives in stored
 * preferences: startShimmer records the time and openDescription sets a flag that lengthens the
 * wait.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.DescriptionActivity;

import app.core.DataController;
import app.training.CourseManager;
import app.training.IntroCourse;
import app.training.Session;
import app.training.Shot;
import app.training.ScoreLabel;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;

public abstract class ProblemFragmentBase extends ShotFragment {

    protected TextView problemButton1;
    protected TextView problemButton2;
    protected TextView causesLabel;
    protected Handler handler = new Handler();
    /**
     * Holds the ScoreLabels that showProblems put on the buttons, in the order added, and is
     * cleared on every showProblems call.
     */
    private ArrayList problemShots = new ArrayList();

    protected ShimmerFrameLayout shimmerButton1, shimmerButton2;

    /**
     * An index past the end of the list does nothing, so a tap on a button with no stored flaw is
     * ignored.
     */
    private void openProblemAt(int index) {
        if (index < problemShots.size()) {
            openDescription((ScoreLabel) problemShots.get(index));
        }
    }

    /**
     * Defers to the current session's drill, which decides whether a given flaw may be shown as a
     * button.
     */
    public boolean canShowShot(ScoreLabel shot) {
        return getSession().getDrill().canRecord(shot);
    }

    /**
     * The causes label hides at an average of 90 or above. From 90 up to but not including 95 a
     * single praise button shows; every other average, 95 and above included, goes to
     * showProblems. For example 92.5 shows the praise text, while 96.0 and 80.0 both go to
     * showProblems.
     */
    public void updateProblemLabels(Session session) {
        ArrayList shots = session.getShots();
        float score = session.averageScore;
        ScoreLabel problem = null;
        // With no shots the problem stays null, so showProblems leaves both buttons hidden.
        if (shots.size() != 0) {
            problem = session.getProblem();
        }
        causesLabel.setVisibility(score >= 90 ? View.INVISIBLE : View.VISIBLE);
        if (score >= 90 && score < 95) {
            problemButton1.setText(R.string.GREAT_SHOOTING);
            problemButton1.setVisibility(View.VISIBLE);
            problemButton2.setVisibility(View.INVISIBLE);
        } else {
            showProblems(problem);
        }
    }

    /**
     * Skips the dialog when the fragment is detached or its activity is finishing, as it can run
     * from onResume's delayed post after the screen has gone.
     */
    public void showTapHint() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        showErrorDialog(getString(R.string.tap_for_info), getString(R.string.explain_tap_views));
    }

    public boolean hasProblemHints() {
        // && binds tighter than ||, so this holds with a session, with a stored sqlId above zero,
        // or with shots while not recording.
        return hasSession() || getSession().sqlId > 0 || getSession().getShotCount() > 0 && !DataController.getInstance().recording;
    }

    /**
     * Both buttons are hidden first and shown again only for a flaw that passes canShowShot. The
     * second button uses getNextFlaw of the first flaw, so a null first flaw leaves both hidden.
     */
    public void showProblems(ScoreLabel shot) {
        problemShots.clear();
        problemButton1.setVisibility(View.INVISIBLE);
        if (shot != null && canShowShot(shot)) {
            problemShots.add(shot);
            problemButton1.setText(getString(shot.getTitleRes()));
            problemButton1.setVisibility(View.VISIBLE);
        }
        problemButton2.setVisibility(View.INVISIBLE);
        ScoreLabel previous = (shot == null) ? null : shot.getNextFlaw();
        if (previous != null && canShowShot(previous)) {
            problemShots.add(previous);
            problemButton2.setText(getString(previous.getTitleRes()));
            problemButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null shot hides every feedback view. Otherwise the flaw comes from the shot for the
     * session's gun type and handedness, and a score of 90 or more shows the good-shot text,
     * except when the flaw is named "GREAT SHOT", which goes to showProblems like any other flaw.
     */
    protected void updateFeedback(Shot shot) {
        ScoreLabel problem;
        if (shot == null) {
            problemButton1.setVisibility(View.INVISIBLE);
            problemButton2.setVisibility(View.INVISIBLE);
            causesLabel.setVisibility(View.INVISIBLE);
        } else {
            Session session = getSession();
            problem = shot.getProblem(session.gunType, session.rightHanded);
            causesLabel.setVisibility(shot.score >= 90 ? View.INVISIBLE : View.VISIBLE);

            if (shot.score >= 90 && !problem.getName().equals("GREAT SHOT")) {
                problemButton1.setText(R.string.GOOD_SHOT);
                problemButton1.setVisibility(View.VISIBLE);
                problemButton2.setVisibility(View.INVISIBLE);
            } else {
                showProblems(problem);
            }
        }
    }

    /**
     * The stored SPIDER_SHIMMER time is what shouldShimmer later compares against to space out
     * repeats.
     */
    protected void startShimmer() {
        Utilities.saveCurrentTime("SPIDER_SHIMMER");
        shimmerButton1.startShimmer();
        shimmerButton2.startShimmer();
    }

    public boolean shouldShimmer() {
        Session session = getSession();
        // Forced on at the tutorial step: drill 0 completed, challenge number 4, and the session
        // on drill 0 with exactly five shots.
        boolean showHint = session != null && CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 4 && session.drillId == 0 && session.getShotCount() == 5;

        if (showHint) return true;
        // Shimmer again after three hours, or after a week once a description was opened
        boolean openedBefore = PrefsStore.getBoolean("CLICKED_SPIDER", false);
        // 7 * 24 * 60 = 10080 minutes.
        int minutes = openedBefore ? 7 * 24 * 60 : 180;
        return Utilities.isOlderThan("SPIDER_SHIMMER", minutes);
    }

    /**
     * CLICKED_SPIDER is set, and the tutorial challenge advanced under the same five-shot
     * condition shouldShimmer uses, before the early returns, so even a tap on a praise label
     * counts.
     */
    public void openDescription(ScoreLabel shot) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        PrefsStore.putBoolean2("CLICKED_SPIDER", true);

        if (hasSession()) {
            boolean isTutorial = CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 4 && getSession().drillId == 0 && getSession().getShotCount() == 5;
            if (isTutorial) {
                CourseManager.advanceChallenge();
            }
        }
        // The three praise labels have no description screen, so they stop here.
        if (shot.getName().equals("GREAT SHOT")) {
            return;
        }
        if (shot.getName().equals("GOOD SHOT")) {
            return;
        }
        if (shot.getName().equals("GREAT SHOOTING")) {
            return;
        }
        Intent i = new Intent(activity, DescriptionActivity.class);
        // The flaw name travels to DescriptionActivity as the "problem" extra.
        i.putExtra("problem", shot.getName());
        activity.startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShotViews();

        // Shimmer needs a session and shouldShimmer; the tap hint appears only at the tutorial
        // step and only once, because needsReset is cleared before posting.
        if (hasSession() && shouldShimmer()) {
            startShimmer();

            boolean showHint = CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 4 && getSession().getShotCount() == 5 && getCurrentTarget().drillId == 0;

            if (showHint && IntroCourse.getInstance().needsReset) {
                IntroCourse.getInstance().needsReset = false;
                // Shown 4000 ms later; showTapHint checks the activity again since the fragment
                // may be gone by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTapHint();
                    }
                }, 4000);
            }
        }
    }

    @Override
    public void clearCurrentShot() {
        problemButton1.setVisibility(View.INVISIBLE);
        problemButton2.setVisibility(View.INVISIBLE);
        causesLabel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Button 1 opens problemShots index 0 and button 2 index 1.
        switch (v.getId()) {
            case R.id.button_problem_1:
                openProblemAt(0);
                break;
            case R.id.button_problem_2:
                openProblemAt(1);
                break;
        }
    }

    @Override
    public void onSessionChanged(Session session) {
        // Shimmer only once the session has at least one shot.
        if (session.getShotCount() > 0 && shouldShimmer()) {
            startShimmer();
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        problemButton1 = (TextView) root.findViewById(R.id.button_problem_1);
        problemButton2 = (TextView) root.findViewById(R.id.button_problem_2);
        causesLabel = (TextView) root.findViewById(R.id.label_possible_causes);
        shimmerButton1 = (ShimmerFrameLayout) root.findViewById(R.id.shimming_button_1);
        shimmerButton2 = (ShimmerFrameLayout) root.findViewById(R.id.shimming_button_2);

        // Registers this fragment so onClick receives both button taps.
        problemButton1.setOnClickListener(this);
        problemButton2.setOnClickListener(this);
    }
}
