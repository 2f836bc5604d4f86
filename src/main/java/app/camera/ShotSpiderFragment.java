/*
 * Shows shot scores on a spider chart with an overlay, together with the score, the shot count,
 * flaw buttons from ProblemFragmentBase, a fading help panel and a hidden leaderboard button.
 * onCurrentShotChanged is the central refresh: when hasProblemHints holds it shows the session
 * average and session flaws, otherwise the single shot's score and feedback, and then hands the
 * session to both spider views. Intro-course markers and CourseManager challenge numbers decide
 * when tutorial text, the help panel and the swipe hint appear. Both spider views report taps
 * through selectionListener, which is set on resume and cleared on pause.
 */
package app.camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.AutoResizeTextView;
import com.velrazo.croberts.mantis.customviews.LeaderboardDialog;
import com.velrazo.croberts.mantis.customviews.SpiderView;
import com.velrazo.croberts.mantis.customviews.SpiderViewOverlay;

import app.core.DataController;
import app.training.Account;
import app.training.AppSettings;
import app.training.CourseManager;
import app.training.IntroCourse;
import app.training.ScoreLabel;
import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;
import app.util.ThemeViews;

import java.util.Locale;

public class ShotSpiderFragment extends ProblemFragmentBase implements SpiderView.OnShotSelectedListener {

    protected TextView scoreText;
    private String logTag = "ShotSpiderFragment";
    private ImageView leaderboardButton;
    private SpiderView spiderView;
    private SpiderViewOverlay spiderOverlay;
    private ScrollView helpScroll;
    private ShimmerFrameLayout shimmerSpider;
    private TextView tutorialText, shotsText;
    /**
     * Counts taps on the shot count and is reset to zero each time it reaches ten.
     */
    private int tapCount = 0;
    private AutoResizeTextView scoreTitle;

    @Override
    public void onPause() {
        super.onPause();
        spiderView.selectionListener = null;
        spiderOverlay.selectionListener = null;
    }

    @Override
    public void updateShotViews() {
        // Every caller of updateShotViews gets the full refresh with the session's last shot.
        super.updateShotViews();
        onCurrentShotChanged(getSession().getLastShot());
    }

    private void hideHelp() {
        // The panel turns GONE at once while the 500 ms fade plays on the view. While the SPIDER
        // marker remains, closing help leads on to the swipe hint, which removes that marker.
        AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
        anim2.setDuration(500);
        helpScroll.startAnimation(anim2);
        helpScroll.setVisibility(View.GONE);

        if (IntroCourse.getInstance().markers.contains("SPIDER")) {
            showSwipeHint();
        }
    }

    /**
     * Goes through runOnUiThread so the view work runs on the UI thread. The panel jumps to the
     * bottom, fades in over 500 ms, then 600 ms later scrolls back to the top over 800 ms.
     */
    private void showHelp() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helpScroll.setVisibility(View.VISIBLE);
                helpScroll.setAlpha(1);
                helpScroll.fullScroll(ScrollView.FOCUS_DOWN);
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                helpScroll.startAnimation(anim);
                ObjectAnimator anim2 = ObjectAnimator.ofInt(helpScroll, "scrollY", 0);
                anim2.setDuration(800);
                helpScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anim2.start();
                    }
                }, 600);
            }
        });
    }

    @Override
    protected void showSwipeHint() {
        // Removing the marker first stops hideHelp, onSessionChanged and onViewEntered from
        // repeating the spider intro.
        IntroCourse.getInstance().markers.remove("SPIDER");
        super.showSwipeHint();
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        super.onCurrentShotChanged(shot);
        shotsText.setText("" + getSession().getShotCount());

        // Session mode shows the average score and session flaws and does not highlight the last
        // shot; single-shot mode highlights it.
        if (hasProblemHints()) {
            spiderView.highlightLast = false;
            updateProblemLabels(getSession());
        } else {
            spiderView.highlightLast = true;
            scoreTitle.setText(R.string.score);
            if (shot == null) {
                scoreText.setText("");
            } else {
                // Konami shots show an integer score and all others one decimal, so 87.26 reads
                // "87.3" in an English locale.
                if (shot.isKonami()) {
                    scoreText.setText(String.format(Locale.getDefault(), "%d", shot.getKonamiScore()));
                } else {
                    scoreText.setText(String.format(Locale.getDefault(), "%.1f", shot.score));
                }
            }
            updateFeedback(shot);
        }
        spiderView.applySession(shot == null ? null : getSession(), usesGlobalSession());
        spiderOverlay.applySession(shot != null ? getSession() : null, usesGlobalSession());
        spiderView.invalidate();
        spiderOverlay.invalidate();

        // Same condition under which onSessionReset shows the take-five-shots text, so that text
        // is hidden again on the next shot change.
        if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1) {
            tutorialText.setVisibility(View.GONE);
        }
    }

    /**
     * The title and score switch to the session average with one decimal, replacing any last-shot
     * score.
     */
    @Override
    public void updateProblemLabels(Session session) {
        super.updateProblemLabels(session);
        spiderView.highlightLast = false;
        scoreTitle.setText(R.string.average_score);
        scoreText.setText(String.format(Locale.getDefault(), "%.1f", getSession().averageScore));
    }

    /**
     * Adds the spider itself to the two flaw buttons the base class shimmers.
     */
    @Override
    public void startShimmer() {
        super.startShimmer();
        shimmerSpider.startShimmer();
    }

    // Ten taps on the shot count reveal the leaderboard button
    private void countTap() {
        DebugLog.logInfo(logTag, "OnTap");
        tapCount++;
        if (tapCount >= 10) {
            tapCount = 0;
            showLeaderboardHint(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.createShotView(R.layout.fragment_shot_spider, inflater, container, savedInstanceState);

        spiderView = root.findViewById(R.id.spiderView);
        spiderOverlay = root.findViewById(R.id.spider_view_overlay);
        shimmerSpider = root.findViewById(R.id.shimming_spider);
        shimmerButton1 = (ShimmerFrameLayout) root.findViewById(R.id.shimming_button_1);
        shimmerButton2 = (ShimmerFrameLayout) root.findViewById(R.id.shimming_button_2);

        scoreTitle = root.findViewById(R.id.scoreTitle);
        scoreText = root.findViewById(R.id.scoreField);
        shotsText = root.findViewById(R.id.shotsField);
        helpScroll = root.findViewById(R.id.spider_help);

        leaderboardButton = root.findViewById(R.id.button_leaderboard);

        // The overlay always highlights the last shot, while spiderView switches highlightLast
        // with the mode in onCurrentShotChanged.
        spiderOverlay.highlightLast = true;

        // Posted so the view has been measured. The score title gets a third of the spider's
        // smaller side, so 900 by 600 px gives 200 px, and the score text shares that same params
        // object.
        spiderView.post(new Runnable() {
            @Override
            public void run() {
                int dimension = Math.min(spiderView.getMeasuredHeight(), spiderView.getMeasuredWidth());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scoreTitle.getLayoutParams();
                params.width = dimension / 3;
                scoreTitle.setLayoutParams(params);
                scoreText.setLayoutParams(params);
            }
        });


        tutorialText = root.findViewById(R.id.tut6);

        ThemeViews.applyPopupBackground(tutorialText);
        helpScroll = root.findViewById(R.id.spider_help);
        ThemeViews.applyPopupBackground(helpScroll);
        root.findViewById(R.id.button_explain).setOnClickListener(this);
        root.findViewById(R.id.got_it).setOnClickListener(this);
        shotsText.setOnClickListener(this);
        leaderboardButton.setOnClickListener(this);
        return root;
    }

    /**
     * Without a leaderboard account nothing opens.
     */
    private void openLeaderboard() {
        if (Account.getLeaderboardAccount() == null) {
            return;
        }
        LeaderboardDialog dialog = new LeaderboardDialog();
        dialog.session = getSession();
        dialog.show(getActivity());
    }

    /**
     * force skips all checks; otherwise the button needs a leaderboard account, the global
     * session, at least ten shots and no recording in progress. The button is only ever made
     * visible here, never hidden.
     */
    private void showLeaderboardHint(boolean force) {
        boolean show = force;

        if (!force) {
            show = Account.getLeaderboardAccount() != null &&
                    usesGlobalSession() &&
                    getSession().getShots().size() >= 10 &&
                    !DataController.getInstance().recording;
        }

        if (show) {
            leaderboardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public void onSessionChanged(Session session) {
        super.onSessionChanged(session);

        // While the SPIDER marker is present a session change also schedules the delayed help, as
        // entering the view would.
        if (IntroCourse.getInstance().markers.contains("SPIDER")) {
            onViewEntered();
        }
        updateShotViews();
        showLeaderboardHint(false);
    }

    @Override
    public void onSessionReset() {
        super.onSessionReset();
        // Tutorial prompt for drill 0: live fire is checked before CO2, and dry practice is the
        // fallback message.
        boolean isTutorial = CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1;
        if (isTutorial && DataController.getInstance().getDetectionController().drillId == 0) {
            String message;
            if (AppSettings.getInstance().isLiveFire()) {
                message = getString(R.string.take_5_live_fire_shots);
            } else if (AppSettings.getInstance().isCo2Fire()) {
                message = getString(R.string.take_5_co2_shots);
            } else {
                message = getString(R.string.take_5_dry_practice_shots);
            }
            tutorialText.setText(message);
            tutorialText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShotViews();
        showLeaderboardHint(false);
        spiderView.selectionListener = this;
        spiderOverlay.selectionListener = this;
    }

    // A tapped sector of the spider opens the description of that flaw
    @Override
    public void onShotSelected(ScoreLabel shot) {
        openDescription(shot);
    }

    @Override
    public void clearCurrentShot() {
        super.clearCurrentShot();
        // After the base hides the flaw views, the full refresh runs with no current shot.
        onCurrentShotChanged(null);
    }

    @Override
    public void onViewEntered() {
        // With the SPIDER marker present the tutorial text hides and help appears 1200 ms later.
        if (IntroCourse.getInstance().markers.contains("SPIDER")) {
            tutorialText.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHelp();
                }
            }, 1200);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // button_explain and got_it show and hide the help panel; taps on shotsField feed the
        // hidden leaderboard counter.
        switch (v.getId()) {
            case R.id.button_explain:
                showHelp();
                break;
            case R.id.got_it:
                hideHelp();
                break;
            case R.id.button_leaderboard:
                openLeaderboard();
                break;
            case R.id.shotsField:
                countTap();
                break;
        }
    }


}
