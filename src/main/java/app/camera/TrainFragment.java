/*
 * Runs the live training screen: ready and go cues, stance prompts and voice announcements,
 * ZentaTix targets, confetti and a drill summary, above a settings panel and page set chosen by
 * gun type and held in child fragments. The drill held by DataController drives the screen through
 * setStatus, showPhase, showCountdown and onReadyProgress; this fragment registers as its display
 * delegate and as the static progress listener while resumed and drops both on pause. Status codes
 * are posted to the UI thread and mapped to screen states, and phase codes to sounds. When a
 * session ends, clearIndicators hides the cues and may open a summary, which closeSummary or
 * onDestroyView removes again. lastSpokenText is shared by the states so the same prompt is not
 * spoken twice in a row.
 */
package app.camera;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.bluetooth.SampleTimer;
import app.bluetooth.ShotDataPipe;
import app.core.DataController;
import app.cyronor.CyronorHelpFragment;
import app.training.AppSettings;
import app.training.CourseManager;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import app.training.ShotSequenceDrill;
import app.training.Sound;
import app.training.VoiceAnnouncer;
import app.shotgun.ShotgunScreensFragment;
import archery2.ArcheryController;
import archery2.ArcherySession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.plattysoft.leonids.ParticleSystem;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.cyronor.CyronorController;
import com.velrazo.croberts.mantis.fragments.TrainSettingsFragment;
import com.velrazo.croberts.mantis.fragments.archery.ArcheryScreensFragment;
import com.velrazo.croberts.mantis.fragments.archery.ArcheryTrainSettingsFragment;
import com.velrazo.croberts.mantis.fragments.shotgun.ShotgunTrainSettingsFragment;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;
import zentatix.ZentaTix;
import app.stance.StepNames;
import training.BaseFragment;
import training.BaseTrainFragment;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.Utilities;

public class TrainFragment extends BaseTrainFragment implements Drill.DisplayDelegate, View.OnClickListener, Drill.ProgressListener {
    /**
     * Holds the countdown and stance message shown before a string of shots.
     */
    protected View shooterReadyContainer;
    protected TextView goLabel;
    protected ProgressBar readyProgress;

    private String tag = "ContainerFragment";
    private View cyronorButton;
    private View zentaTixContainer;
    private TextView presentZentaTixLabel;
    private ZentaTixView zentaTixView;
    private ZentaTixView correctAnswerView;
    protected TextView shooterReadyLabel;
    protected BaseFragment screensFragment;
    private Fragment panel;
    /**
     * One handler for every delayed sensor check, so showTrialState can cancel all pending ones in
     * a single call.
     */
    private Handler cyronorHandler = new Handler();
    protected View confettiWindow;
    protected ParticleSystem confettiEmitter;
    protected ParticleSystem correctConfettiEmitter;
    /**
     * True when the screen stopped while a numbered drill was recording, or when popping the back
     * stack threw; onResume then tries the pop again.
     */
    public boolean popFailed = false;
    private Fragment summaryFragment;
    /**
     * Last message handed to the voice announcer; it is reset to empty whenever a new shooting
     * phase begins or the cues are cleared, so the next prompt is spoken again.
     */
    private String lastSpokenText = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_train, container, false);

        readyProgress = view.findViewById(R.id.progress_ready);
        cyronorButton = view.findViewById(R.id.button_cyronor_upside_down);
        zentaTixContainer = view.findViewById(R.id.container_no_shoot);
        presentZentaTixLabel = view.findViewById(R.id.label_present_no_shoot);
        correctAnswerView = view.findViewById(R.id.view_correct_answer);
        // The correct-answer view draws its target mirrored.
        correctAnswerView.mirrored = true;
        shooterReadyLabel = view.findViewById(R.id.label_shooter_ready);
        zentaTixView = view.findViewById(R.id.view_no_shoot);
        confettiWindow = view.findViewById(R.id.confetti_window);

        // A maximum of 100 matches onReadyProgress, which scales a fraction into whole percent.
        readyProgress.setMax(100);

        cyronorButton.setOnClickListener(this);

        bindViews(view);

        final Drill drill = getSession();
        // Registered as soon as the view exists; onResume registers again and onPause clears it.
        drill.displayDelegate = this;
        FirebaseCrashlytics.getInstance().log("Train session: drill " + drill.drillId);

        shooterReadyContainer = view.findViewById(R.id.container_shooter_ready);
        goLabel = view.findViewById(R.id.go);

        // The drill builds its own settings and then applies them, before its sounds are set up.
        drill.setSettings(drill.buildSettings());
        drill.playSounds(Sound.init(getContext()));

        // The panel and the pages of the current gun type, as ReviewSessionActivity picks the
        // pages of a stored session.
        int gunType = AppSettings.getInstance().getGunType();
        // Special archery modes also forward the live session to the archery pages; gun type 3
        // gets the shotgun panel and pages; any other type gets the trace pager.
        if (ArcheryController.isSpecialMode(gunType)) {
            followLiveSession();
            panel = new ArcheryTrainSettingsFragment();
            screensFragment = new ArcheryScreensFragment();
        } else if (gunType == 3) {
            panel = new ShotgunTrainSettingsFragment();
            screensFragment = new ShotgunScreensFragment();
        } else {
            panel = new TrainSettingsFragment();
            screensFragment = new TracePagerFragment();
        }
        // The drill config is applied before the commit, so the pages start from the current
        // drill.
        screensFragment.applyConfig(drill);
        // replace rather than add, so a rebuilt view does not stack a second copy of either
        // fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.container_screens, screensFragment)
                .replace(R.id.fragment_train_settings, panel).commit();
        if (AppSettings.getInstance().isSpeechFeedback())
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC); // hardware volume keys adjust the media stream

        return view;
    }

    /**
     * The archery pages follow the live session, as ReviewSessionActivity hands them a stored one
     * (else they keep the last session reviewed): as the view is made, as each recording starts and
     * as Reset makes a new one.
     */
    private void followLiveSession() {
        // Only archery sessions are forwarded; otherwise the archery controller keeps the session
        // it already had.
        if (DataController.getInstance().session instanceof ArcherySession)
            ArcheryController.getInstance().setSession(DataController.getInstance().session);
    }

    @Override
    public void onRecordingStarted() {
        super.onRecordingStarted();
        followLiveSession();
    }

    @Override
    public void onSessionEnded() {
        super.onSessionEnded();
        followLiveSession();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child fragments are removed explicitly, allowing state loss because the view can be torn
        // down after state has been saved.
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        if (screensFragment != null)
            fragmentTransaction.remove(screensFragment);
        if (panel != null)
            fragmentTransaction.remove(panel);
        // Only an embedded summary is removed here; a summary shown as a dialog is left alone.
        if (summaryFragment != null && summaryFragment instanceof DrillSummaryFragment)
            fragmentTransaction.remove(summaryFragment);

        fragmentTransaction.commitAllowingStateLoss();
        // Clearing the references keeps closeSummary from later removing a fragment that no
        // longer belongs to this view.
        screensFragment = null;
        panel = null;
        summaryFragment = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag ends up true only when the drill id is not zero and DataController is still
        // recording; a drill id of zero or no recording leaves it false.
        popFailed = true;
        if (getSession().drillId == 0)
            popFailed = false;
        if (!DataController.getInstance().recording)
            popFailed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (popFailed)
            popSummaryFragment();
        // A static field, so only the most recently resumed screen gets progress updates.
        Drill.progressListener = this;
        getSession().displayDelegate = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the drill stops calling into a screen that is not in front.
        Drill.progressListener = null;
        getSession().displayDelegate = null;
    }

    protected void playStartBeep() {
        // Special drills start the cyronor draw timer only after the beep finishes, passing the
        // current hit count; other drills use the precise go cue.
        if (getSession().isSpecialDrill()) {
            final MediaPlayer player = Sound.getInstance().getMediaPlayer(R.raw.beep_02);
            // The timer starts in the completion callback, so it begins only after the beep has
            // finished playing.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The build flag can switch the draw timer off while keeping the beep.
                    if (!BuildFlags.cyronorTimerDisabled)
                        CyronorController.getInstance().beginCyronorDrawTimer(ShotDataPipe.getInstance().getHitCount());
                }
            });
            player.start();
        } else {
            Sound.getInstance().playPreciseGo();
        }
    }

    public void playLowBeep() { Sound.getInstance().playSimple(R.raw.low_beep); }
    public void playTripleBeep() { Sound.getInstance().playSimple(R.raw.triple_beep); }
    public void playMetronome() { Sound.getInstance().playSimple(R.raw.metronome); }
    /**
     * Only one pair of emitters exists at a time, so a second call while confetti is running does
     * nothing.
     */
    private void startConfetti() {
        if (confettiEmitter != null)
            return;
        final FragmentActivity activity = getActivity();
        confettiWindow.setVisibility(View.VISIBLE);
        final AnimationDrawable confettiAnimationWhite1 = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.white_confetti_anim);
        final AnimationDrawable confettiAnimationWhite2 = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.white_confetti_anim);
        // Up to 100 particles, each living 10 seconds, emitted from the top right corner heading
        // left (angle 180) and pulled down by acceleration at angle 90.
        confettiEmitter = new ParticleSystem(activity, 100, confettiAnimationWhite1, 10000, R.id.confetti_window)
                .setSpeedModuleAndAngleRange(0f, 0.15f, 180, 180).setRotationSpeed(174f).setAcceleration(8e-5f, 90);
        // Uses the laid-out width of the fragment view, so the view must already be measured.
        confettiEmitter.emit(getView().getWidth(), 0, 8);
        // The mirror emitter starts at the top left corner and heads right (angle 0); both emit 8
        // particles a second.
        correctConfettiEmitter = new ParticleSystem(activity, 100, confettiAnimationWhite2, 10000, R.id.confetti_window)
                .setSpeedModuleAndAngleRange(0f, 0.15f, 0, 0).setRotationSpeed(154f).setAcceleration(8e-5f, 90);
        correctConfettiEmitter.emit(0, 0, 8);
    }

    /**
     * Stops new particles, and clearing both emitters lets startConfetti build a fresh pair next
     * time; the second emitter is assumed present whenever the first is, since they are created
     * together.
     */
    private void hideConfetti() {
        confettiWindow.setVisibility(View.GONE);
        if (confettiEmitter != null) {
            confettiEmitter.stopEmitting();
            correctConfettiEmitter.stopEmitting();
            confettiEmitter = null;
            correctConfettiEmitter = null;
        }
    }

    @Override
    public void hideIndicators() {
        super.hideIndicators();
        // Keeps the screen on while a drill runs; clearIndicators turns this off again at the end.
        final View parentView = getView();
        if (parentView != null)
            parentView.setKeepScreenOn(true);
    }

    @Override
    public void setStatus(final int status) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
               switch (status) {
                   case 0:
                       showGoState();
                       break;
                   case 1:
                       showTrialState();
                       break;
                   case 2:
                       playTripleBeepNow();
                       break;
                   case 3:
                       startShooting();
                       break;
                   case 4:
                       hideZentaTixView();
                       break;
                   case 5:
                       hideCorrectAnswer();
                       break;
                   case 6:
                       showStandByState();
                       break;
                   default:
                       DebugLog.log(tag, "Unknown updateUI state");
                       break;
               }
            }
        });
    }

    public void showGoState() {
        // Beeps, shows GO in place of the ready message, marks the start time for the sample
        // timer, then lets showGo fade the label after one second.
        lastSpokenText = "";
        playStartBeep();
        goLabel.setText(R.string.GO);
        goLabel.setVisibility(View.VISIBLE);
        shooterReadyContainer.setVisibility(View.GONE);
        SampleTimer.getInstance().markTime();
        showGo(false);
    }

    public void playTripleBeepNow() {
        playTripleBeep();
    }

    private void startShooting() {
        lastSpokenText = "";
        playStartBeep();
        // With no current timed step, the target view keeps whatever ZentaTix it showed last.
        final ShotSequenceDrill drill = getSession().getCurrentTimedStep();
        if (drill != null) {
            final ZentaTix zentaTix = drill.getDetector();
            zentaTixView.setZentaTix(zentaTix);
        }
        zentaTixView.setDrawAnswer(true);
        zentaTixView.setVisibility(View.VISIBLE);
        SampleTimer.getInstance().markTime();
        // One tick redraws the target, now with the answer drawn.
        zentaTixView.onTick();
    }

    public void hideCorrectAnswer() {
        zentaTixView.setDrawAnswer(false);
        // Redraw so the answer disappears immediately.
        zentaTixView.onTick();
    }

    public void hideZentaTixView() {
        zentaTixView.setVisibility(View.GONE);
    }

    @Override
    public void hideIndicatorsIfPresent() {
        // Also stops any confetti and removes any summary through closeSummary.
        super.hideIndicatorsIfPresent();
        lastSpokenText = "";
        if (shooterReadyContainer != null)
            shooterReadyContainer.setVisibility(View.GONE);
        hideZentaTixView();
        closeSummary();
    }

    // shows the GO label, then fades it out a second later
    private void showGo(boolean hide) {
        // The first call, with false, schedules a second call with true 1000 ms later, and that
        // second call fades the label; the Handler is created on the calling thread, which is the
        // UI thread when reached through setStatus.
        if (hide) {
            Utilities.fadeOut(goLabel);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGo(true);
                }
            }, 1000);
        }
    }

    @Override
    public void showCountdown(String text) {
        shooterReadyLabel.setText(text);
        shooterReadyContainer.setVisibility(View.VISIBLE);
   }

    /**
     * Hides the live target, shows the upcoming ZentaTix with its description when there is a
     * timed step, then shows and possibly announces the stance message.
     */
    public void showTrialState() {
        hideZentaTixView();

        final Drill drill = getSession();
        final ShotSequenceDrill timedStep = drill.getCurrentTimedStep();
        if (timedStep != null) {
            final ZentaTix nsp = timedStep.getDetector();

            zentaTixContainer.setVisibility(View.VISIBLE);
            presentZentaTixLabel.setText(nsp.getDescription());
            correctAnswerView.setZentaTix(nsp);
            correctAnswerView.onTick();
        } else {
            zentaTixContainer.setVisibility(View.GONE);
        }
        String stance = drill.currentStance;
        String message = StepNames.getMessage(getContext(), stance);
        // The ready progress bar is shown only for stances that report progress.
        readyProgress.setVisibility(StepNames.showsProgress(stance) ? View.VISIBLE : View.GONE);

        // Speaks only when the announce setting is on and the message differs from the last one
        // spoken, so a repeated trial state with the same stance stays silent.
        if (!message.equals(lastSpokenText) && AppSettings.getInstance().isAnnounceReady()) {
            VoiceAnnouncer.getInstance().speak(message);
            lastSpokenText = message;
        }

        shooterReadyContainer.setVisibility(View.VISIBLE);
        shooterReadyLabel.setText(message);

        if (getSession().isSpecialDrill()) {
            // Earlier pending cyronor checks are cancelled so only the latest one fires, 5 seconds
            // later, showing the button only if the sensor is ready.
            cyronorHandler.removeCallbacksAndMessages(null);
            cyronorHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the delayed task runs, 5 seconds later; the button shows only
                    // if the sensor is ready at that moment.
                    if (cyronorButton != null)
                        cyronorButton.setVisibility(DataController.getInstance().isSensorReady() ? View.VISIBLE : View.GONE);
                }
            }, 5000);
        }
    }
    public void showStandByState() {
        // Stand-by hides the sensor button and shows and may announce its own message, using the
        // same no-repeat rule as showTrialState.
        final String message = getString(R.string.cyronor_stand_by);
        if (cyronorButton != null)
            cyronorButton.setVisibility(View.GONE);

        if (!message.equals(lastSpokenText) && AppSettings.getInstance().isAnnounceReady()) {
            VoiceAnnouncer.getInstance().speak(message);
            lastSpokenText = message;
        }

        shooterReadyContainer.setVisibility(View.VISIBLE);
        shooterReadyLabel.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_restart:
                // Ends the current session and then starts a new one through DataController.
                restartDrill();
                break;
            case R.id.button_cyronor_upside_down:
                showCyronorDebugDialog();
                break;
        }
    }

    @Override
    public void clearIndicators() {
        lastSpokenText = "";
        final View parentView = getView();
        if (parentView != null)
            parentView.setKeepScreenOn(false);
        if (shooterReadyContainer != null)
            shooterReadyContainer.setVisibility(View.GONE);
        hideZentaTixView();
        if (getSession().hasRecoil() || CourseManager.hasChallengeChanged())
            startConfetti();
        if (getCurrentDrill().getShots().size() > 0) {
            // New challenge progress opens the summary with course details; otherwise a summary
            // opens only for drills that allow an early stop.
            if (CourseManager.hasNewChallengeProgress(this.getCurrentDrill(), getSession()))
                showSummary(true);
            else if (getSession().allowEarlyStop)
                showSummary(false);
        }
    }

    /**
     * Returns the recorded session from DataController, not the Drill that getSession returns.
     */
    public Session getCurrentDrill() {
        return DataController.getInstance().getSession();
    }

    /**
     * The drill picks the summary fragment type. An embedded DrillSummaryFragment goes into its
     * container and closes itself through pendingCallback, which calls closeSummary; a
     * DialogFragment is shown as a dialog; any other type is only logged. checkProgress adds the
     * current course drill and challenge.
     */
    protected void showSummary(boolean checkProgress) {
        shooterReadyContainer.setVisibility(View.GONE);
        final Session drillStats = getCurrentDrill();
        final Drill drillSession = getSession();

        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        summaryFragment = drillSession.createFragment(drillStats);
        if (summaryFragment instanceof DrillSummaryFragment) {
            DebugLog.log(tag, "EMBEDDED DRILL SUMMARY...");
            ((DrillSummaryFragment) summaryFragment).drillStats = drillStats;
            ((DrillSummaryFragment) summaryFragment).drillSession = drillSession;
            ((DrillSummaryFragment) summaryFragment).pendingCallback = new Runnable() {
                @Override
                public void run() {
                    closeSummary();
                }
            };
            if (checkProgress) {
                ((DrillSummaryFragment) summaryFragment).drillInfo = CourseManager.getCurrentDrill();
                ((DrillSummaryFragment) summaryFragment).challenge = CourseManager.getCurrentChallenge();
            }
            fragmentTransaction.replace(R.id.container_drill_summary, summaryFragment).commit();
        } else if (summaryFragment instanceof DialogFragment) {
            DebugLog.log(tag, "DIALOG DRILL SUMMARY...");
            final DialogFragment dialogFragment = (DialogFragment) summaryFragment;
            // show commits the transaction itself, under the tag "drill_summary".
            dialogFragment.show(fragmentTransaction, "drill_summary");
        } else {
            DebugLog.log(tag, "UNKNOWN DRILL SUMMARY...");
        }
    }

    public void popSummaryFragment() {
        try {
            // Pops and stops recording only if the back stack has entries; any success clears
            // popFailed, and an exception sets it so the next resume tries again.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                DataController.getInstance().stopRecording();
            }
            popFailed = false;
        } catch (Exception e) {
            DebugLog.logException(tag, "" + e, e);
            popFailed = true;
        }
    }

    public void closeSummary() {
        // Confetti is hidden even when no summary is open.
        hideConfetti();
        if (summaryFragment != null) {
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(summaryFragment);
            fragmentTransaction.commitAllowingStateLoss();
            summaryFragment = null;
        }
    }

    private void restartDrill() {
        final DataController dataController = DataController.getInstance();
        // The old session is ended before the new one starts.
        dataController.endSession();
        dataController.start();
    }

    public Drill getSession() {
        // The Drill comes from DataController's detection controller, so every call reflects
        // whatever drill that controller currently holds.
        return DataController.getInstance().getDetectionController();
    }

    private void showCyronorDebugDialog() {
        // Opens the sensor help dialog with its prompt text, under the tag "drill_settings".
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        final CyronorHelpFragment helpFragment = new CyronorHelpFragment();
        helpFragment.helpText = getString(R.string.not_holstering_debug_prompt);
        helpFragment.show(fragmentTransaction, "drill_settings");
    }

    @Override
    public void onShotChanged(final Shot shot) { }

    @Override
    public void onShotAdded(final Shot shot) { }

    @Override
    public void onReadyProgress(float progress) {
        // The fraction is scaled to whole percent by truncation, so 0.376 becomes 37.
        readyProgress.setProgress((int) (progress *100));
    }

    @Override
    public void showPhase(final int phase) {
        // Phase codes map to sounds: 0 metronome, 1 low beep, 2 triple beep, 3 start beep; other
        // values are only logged.
        switch (phase) {
            case 0: playMetronome(); break;
            case 1: playLowBeep(); break;
            case 2: playTripleBeep(); break;
            case 3: playStartBeep(); break;
            default:
                DebugLog.log(tag, "Unknown playBeep state");
                break;
        }
    }
}
