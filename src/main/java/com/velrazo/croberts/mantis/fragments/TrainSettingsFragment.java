/*
 * Drives the drill control screen. Clicks arrive in onClick and go to private actions that change
 * AppSettings, DetectionManager or DataController, and most then redraw the toggles through
 * refreshControls. The drill is read from DataController.getDetectionController() at each use
 * instead of being cached, so each redraw reflects its current settings. DataListener callbacks
 * move the buttons between three states: start (idle, no shots), recording (stop button), and
 * reset (shots kept). onCreateView and refreshControls make that same three-way choice from
 * DataController's recording flag and shot count.
 */
package com.velrazo.croberts.mantis.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.NotesActivity;
import com.velrazo.croberts.mantis.modules.multitarget.views.MultipleTargetPreview;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.DebugRecorder;
import app.bluetooth.MantisDevice;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.training.ConnectionController;
import app.training.Course;
import app.training.CourseManager;
import app.training.Drill;
import app.training.Firearm;
import app.training.AppSettings;
import app.training.Session;
import app.training.Shot;
import app.training.Simulator;
import app.belmenix.SendDataFragment;
import app.belmenix.TroubleshootReport;
import app.ui.MessageDialog;
import app.util.AnalyticsLogger;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.ThemeViews;
import app.util.Utilities;
import app.core.DataController;

/**
 * Settings screen shown before and during a drill: it holds the start, stop and reset controls,
 * the drill video, and toggles for hand, direction and ammunition. It registers with
 * DataController and ConnectionController only between onResume and onPause, and DataController callbacks
 * post their UI work to the activity's UI thread.
 */
public class TrainSettingsFragment extends Fragment implements DataController.DataListener,
        DrillSettingsFragment.OnDoneListener, View.OnClickListener, ConnectionController.Listener {

    private View startView;
    /**
     * Dimming overlay drawn in the theme background colour at 85% alpha. onResume shows it only
     * while idle with no shots.
     */
    private View fader;
    private TextView ammunitionText;
    private TextView firearmText;
    private TextView directionText;
    private TextView handText;
    private ImageView handIcon;
    private ImageView directionIcon;
    private ImageView ammunitionIcon;
    private ViewGroup handToggle;
    private View ammunitionToggle;
    private View directionToggle;
    private View drillSettingsButton;

    /**
     * Shown only when the current drill has a sensor configuration; see updateTargetPreview.
     */
    private MultipleTargetPreview targetPreview;

    private TextView titleView;
    private TextView descriptionView;
    private TextView playButton;
    private WebView videoView;
    private View startButton;
    private View stopButton;
    private View resetButton;
    private TextView sendDataButton;
    private ImageView notesButton;

    /**
     * Tutorial overlay for the first challenge of the course with id 0; dismissed by its okay
     * button through hideTutorial.
     */
    private RelativeLayout tutorialLayout;
    /**
     * Intro overlay that onShotAdded shows after the fifth shot of the first challenge; while it
     * is visible, stopDrill sets the recording flag back to true before stopping.
     */
    private RelativeLayout introLayout;


    /**
     * Static, so it is shared by every instance of this fragment for as long as the class stays
     * loaded. refreshControls sets it after the dry-fire warning is first shown, which keeps that
     * dialog from reappearing on later toggles or resumes.
     */
    public static boolean dryFireWarningShown;
    private String logTag = "TrainSettingsFragment";

    /**
     * Syncs the drill's settings with the course and redraws the title, description and video. A
     * drill whose stage is already passed in an enabled challenge takes the course's settings and
     * gets a dimmed settings button. Any other drill rebuilds its own settings and gets a
     * full-opacity button that may flash.
     */
    private void refreshDrillInfo() {
        Drill drill = DataController.getInstance().getDetectionController();
        Course course = CourseManager.getCurrentDrill();

        if (CourseManager.isChallengeEnabled() && course.isStagePassed(drill.drillId)) {
            drill.loadSettingsFrom(course);
            drillSettingsButton.setAlpha(0.5f);
        } else {
            drill.setSettings(drill.buildSettings());
            drillSettingsButton.setAlpha(1f);
            // flashDrillSettingsButton checks the button's visibility before the lines below
            // update it, so it sees the visibility left by the previous call or by the layout.
            flashDrillSettingsButton();
        }

        // The settings button is offered only for drills that have sub-drills.
        if (drill.getSubDrills() != null) {
            drillSettingsButton.setVisibility(View.VISIBLE);
        } else {
            drillSettingsButton.setVisibility(View.GONE);
        }

        loadVideo();
        titleView.setText(drill.getTitle());

        // A drill whose settings differ from its defaults shows a summary built from those
        // settings instead of its fixed description.
        if (drill.isModified()) {
            descriptionView.setText(drill.getSummaryText(getContext()));
        } else {
            descriptionView.setText(drill.getDescription());
        }
    }

    /**
     * Returns quietly if there is no current drill. A drill whose stage is passed in the current
     * course cannot be edited and shows a toast instead.
     */
    private void openDrillSettings() {
        Drill drill = DataController.getInstance().getDetectionController();
        if (drill == null) return;

        if (CourseManager.getCurrentDrill().isStagePassed(drill.drillId)) {
            Utilities.showToast(getString(R.string.disabled_during_course));
        } else {
            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
            DrillSettingsFragment drillSettings = new DrillSettingsFragment();
            drillSettings.setSettings(drill);
            drillSettings.listener = this;
            // show() displays the dialog fragment under the tag "drill_settings". onDone is called
            // back through the listener and redraws the drill info.
            drillSettings.show(fragmentManager, "drill_settings");
        }
    }

    /**
     * A left-handed user gets the drill's variant video id and a right-handed user gets its
     * category id. A null or empty id, or no network, hides both the video and the play button.
     * This method only hides them; playVideo is what makes the video visible again.
     */
    private void loadVideo() {
        Drill drill = DataController.getInstance().getDetectionController();

        if (videoView != null) {
            String videoId;
            if (!AppSettings.getInstance().isRightHanded()) {
                videoId = drill.variant;
            } else {
                videoId = drill.category;
            }

            if (videoId != null && !videoId.equals("") && ApiCallback.hasConnection()) {
                try {
                    // The id is placed straight into the embed URL inside an iframe sized 300 by
                    // 165.
                    String html = "<html><body style=\"margin:0px;padding:0px;\">" +
                            "<iframe width=\"300\" height=\"165\" src=\"https://www.youtube.com/embed/" + videoId + "?rel=0\"" +
                            " frameborder=\"0\" allowfullscreen>" +
                            "</body></iframe><html>";
                    videoView.loadData(html, "text/html", "utf-8");
                } catch (Exception ex) {
                    videoView.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    DebugLog.error(logTag, "" + ex, ex);
                }
            } else {
                videoView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The hand toggle throbs as a prompt when the drill inverts the trigger, so its animation is
     * cleared once the user acts on it.
     */
    private void toggleHand() {
        handToggle.clearAnimation();
        AppSettings.getInstance().setRightHanded(!AppSettings.getInstance().isRightHanded());
        refreshControls();
    }

    private void toggleDirection() {
        AppSettings.getInstance().setBackwards(!AppSettings.getInstance().isBackwards());
        refreshControls();
    }

    /**
     * For a switchable algorithm, live fire selects fire type 2, and any other mode selects fire
     * type 1 unless the mode is locked. A non-switchable algorithm always selects fire type 1.
     * refreshControls then redraws the ammunition icon and label from whatever algorithm is now
     * current.
     */
    private void toggleAmmunition() {
        DetectionAlgorithm detectionAlgorithm = DetectionAlgorithm.getCurrent();

        if (detectionAlgorithm.modeSwitchable) {
            if (detectionAlgorithm.isLive()) {
                DetectionManager.getInstance().selectByFireType(2);
            } else if (!DetectionManager.getInstance().isModeLocked()) {
                DetectionManager.getInstance().selectByFireType(1);
            }
        } else {
            DetectionManager.getInstance().selectByFireType(1);
        }

        refreshControls();
    }

    /**
     * Firearm selection is handed to the navigation callback; nothing happens if none is set.
     */
    private void toggleFirearm() {
        if (DataController.getInstance().navigationCallback != null) {
            DataController.getInstance().navigationCallback.showFirearmPicker();
        }
    }

    /**
     * Starts the throb animation on the hand toggle for drills that invert the trigger and cancels
     * it otherwise. The build flag skips both.
     */
    private void updateHandAnimation() {
        if (BuildFlags.disableAnimations) return;

        try {
            // This assumes getDetectionController() is not null. A RuntimeException from this block, including a
            // NullPointerException, is logged and swallowed so that resuming the screen never
            // crashes over an animation.
            if (DataController.getInstance().getDetectionController().invertTrigger) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.large_throb);
                if (handToggle != null) {
                    handToggle.startAnimation(anim);
                }
            } else {

                if (handToggle != null) {
                    if (handToggle.getAnimation() != null) handToggle.getAnimation().cancel();
                    handToggle.setAnimation(null);
                }
            }
        } catch (RuntimeException e) {
            DebugLog.error(logTag, "" + e, e);
        }
    }

    /**
     * Redraws every toggle label and icon from the shared settings, then picks the start, stop or
     * reset button. When the user is neither pistol nor rifle, the firearm text keeps whatever it
     * showed before.
     */
    private void refreshControls() {
        Firearm firearm = AppSettings.getInstance().getSelectedFirearm();
        if (AppSettings.getInstance().isPistol()) {
            if (firearm == null) {
                firearmText.setText(R.string.Pistol);
            } else {
                firearmText.setText(firearm.getDisplayName());
            }
        } else if (AppSettings.getInstance().isRifle()) {
            if (firearm == null) {
                firearmText.setText(R.string.Rifle);
            } else {
                firearmText.setText(firearm.getDisplayName());
            }
        }

        DetectionAlgorithm detectionAlgorithm = DetectionAlgorithm.getCurrent();

        if (detectionAlgorithm.isLive()) {
            ammunitionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.bullet_live));
        } else if (detectionAlgorithm.isDry()) {
            ammunitionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.bullet_dry));

            // Selecting dry fire for the first time in the process pops a one-button warning
            // dialog.
            if (!dryFireWarningShown) {
                MessageDialog.show(
                        getLayoutInflater(),
                        getContext(),
                        Utilities.getString(R.string.warning),
                        Utilities.getString(R.string.popup_warning_dryfire),
                        Utilities.getString(R.string.confirmed),
                        null,
                        null,
                        null
                );
                dryFireWarningShown = true;
            }

        } else if (detectionAlgorithm.isCo2()) {
            ammunitionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.bullet_co2));
        } else {
            ammunitionIcon.setImageDrawable(null);
        }

        ammunitionText.setText(detectionAlgorithm.label);

        // The hand label follows the drill's sensor inversion: Settings.isRightHanded, which
        // toggleHand flips, turned over for drills that invert the trigger.
        if (DataController.getInstance().getDetectionController().isSensorInverted()) {
            handText.setText(R.string.right);
            handIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.hand_right_1));
        } else {
            handText.setText(R.string.left);
            handIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.hand_left_1));
        }

        if (AppSettings.getInstance().isBackwards()) {
            directionText.setText(R.string.backward);
            // The standard model and every other model use different artwork for the same
            // direction.
            if (MantisDevice.getCurrent().isStandardModel()) {
                directionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.m_backwards));
            } else {
                directionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.m_backwards_x3));
            }

        } else {
            directionText.setText(R.string.forward);

            if (MantisDevice.getCurrent().isStandardModel()) {
                directionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.m_forward));
            } else {
                directionIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.m_forwards_x3));
            }
        }

        // Passing false keeps the send-data button hidden here; only showStartState and
        // showResetState can reveal it.
        updateSendDataVisibility(false);

        // Recording shows the stop button; not recording but with shots shows reset; otherwise
        // start is shown.
        if (DataController.getInstance().recording) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
        } else if (DataController.getInstance().session.getShotCount() > 0) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            startView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * The tutorial appears only for the course with id 0 on challenge 1. In every other case both
     * the tutorial and the intro overlays are hidden, while that one case leaves the intro overlay
     * untouched.
     */
    private void updateTutorialVisibility() {
        if (CourseManager.getCurrentDrill().getCourseIdNum() == 0 && CourseManager.getChallengeNumber() == 1) {
            if (tutorialLayout != null) {
                tutorialLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (tutorialLayout != null) {
                tutorialLayout.setVisibility(View.GONE);
            }

            if (introLayout != null) {
                introLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the ammunition toggle and the firearm label together for a basic model, or when the
     * drill fixes either its ammunition or its firearm.
     */
    private void updateToggleVisibility() {
        Drill drill = DataController.getInstance().getDetectionController();

        if (MantisDevice.getCurrent().isBasicModel() || drill.isAmmunitionFixed() || drill.isFirearmFixed()) {
            ammunitionToggle.setVisibility(View.GONE);
            firearmText.setVisibility(View.GONE);
        } else {
            ammunitionToggle.setVisibility(View.VISIBLE);
            firearmText.setVisibility(View.VISIBLE);
        }

        // The direction toggle is hidden in both cases
        if (MantisDevice.getCurrent().supportsDirection()) {
            directionToggle.setVisibility(View.GONE);
        } else {
            directionToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Reloading the page replaces the embedded player before the view is hidden, so a video that
     * was playing does not keep running out of sight.
     */
    private void hideVideo() {
        loadVideo();
        videoView.setVisibility(View.GONE);
        // getView() is taken to return the fragment's root view. The text container is hidden while the
        // video plays and must be shown again here.
        View textContainer = getView().findViewById(R.id.text_container);
        textContainer.setVisibility(View.VISIBLE);
    }

    private void hideTutorial() {
        if (tutorialLayout != null) {
            tutorialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs an analytics event typed "drill_" plus the drill id, so drill 12 logs "drill_12". It
     * then shows the video and hides the text container while keeping its space in the layout.
     */
    private void playVideo() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "drill_" + DataController.getInstance().getDetectionController().drillId);

        AnalyticsLogger.logEvent(getContext(), "drill_video", bundle);
        videoView.setVisibility(View.VISIBLE);
        View textContainer = getView().findViewById(R.id.text_container);
        textContainer.setVisibility(View.INVISIBLE);
    }

    private void confirmAndSendData() {
        // A confirmation dialog is only shown for a drill that is not remote-started when a report
        // was already sent in the last 30 minutes. Otherwise the data is sent at once.
        if (!DataController.getInstance().getDetectionController().remoteStart && TroubleshootReport.hasRecentSubmission()) {
            TroubleshootReport.confirmResend(getActivity(), new Runnable() {
                @Override
                public void run() {
                    TrainSettingsFragment.this.sendData();
                }
            });
        } else {
            sendData();
        }
    }

    /**
     * The button is hidden first so that a second tap cannot open another request.
     */
    private void sendData() {
        sendDataButton.setVisibility(View.GONE);

        try {
            // For a session named "Draw" with 3 shots, the status text becomes "\n# Drill: Draw\n#
            // Shots Detected: 3".
            String suffix = "\n# Drill: " + DataController.getInstance().session.drillName;
            suffix += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();

            TroubleshootReport report = new TroubleshootReport();
            // The full debug log is placed in memory here, which is why OutOfMemoryError is caught
            // below and reported as a toast.
            report.logData = DebugRecorder.getInstance().getLog();
            report.deviceStatus = suffix;

            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();

            SendDataFragment sendData = new SendDataFragment();
            sendData.request = report;
            sendData.show(fragmentManager, "send_data_request");

        } catch (OutOfMemoryError error) {
            DebugLog.debug(logTag, "OUT OF MEMORY");
            Utilities.showToast(getString(R.string.failed_due_to_memory));
        }
    }

    /**
     * Flashes only when the button is visible and the drill's settings are modified.
     */
    private void flashDrillSettingsButton() {
        if (drillSettingsButton != null && drillSettingsButton.getVisibility() == View.VISIBLE) {
            if (DataController.getInstance().getDetectionController().isModified()) {
                // With duration 500, a repeat count of 2 and repeat mode 2
                // (ValueAnimator.REVERSE), the colour goes red to gray, gray to red and red to
                // gray again, taking 1500 ms in all.
                ValueAnimator animator = ObjectAnimator.ofInt(
                        drillSettingsButton,
                        "backgroundColor",
                        ResourceUtils.getColor(getContext(), R.color.mantisRed),
                        ResourceUtils.getColor(getContext(), R.color.cellGray)
                );

                animator.setDuration(500);
                animator.setEvaluator(new ArgbEvaluator());
                animator.setRepeatCount(2);
                animator.setRepeatMode(2);
                animator.start();
            }
        }
    }

    /**
     * Checks run in order, and the first failure returns without starting: not connected opens the
     * connect prompt, an unsupported drill goes back, and an uncalibrated device shows a dialog.
     * The skip flag bypasses all three.
     */
    private void startDrill() {
        if (BuildFlags.skipDeviceChecks) {
            //do nothing
        } else if (!BluetoothRegulator.getInstance().isConnected()) {
            //When not connected
            ConnectionController.getInstance().showConnectPrompt();
            return;
        } else if (!canStartDrill()) {
            if (DataController.getInstance().navigationCallback != null) {
                DataController.getInstance().navigationCallback.onBackPressed();
            }
            return;
        } else if (!Calibrator.getInstance().isCalibrated()) {
            //When not calibrated
            showDialog("", getString(R.string.calibrate_command));
            return;
        }

        // The simulator warning does not block the start; recording begins anyway.
        if (Simulator.getInstance().isActive()) {
            Utilities.showSimulatorWarning(getActivity());
        }

        DataController.getInstance().start();
    }

    /**
     * Returns false at the first mismatch: the device sensor, the active packet mode, or the fire
     * type allowed for the chosen firearm class (a pistol needs dry fire allowed, a rifle needs
     * live fire allowed). A user who is neither pistol nor rifle is checked only on sensor and
     * packet mode.
     */
    public boolean canStartDrill() {
        AppSettings settings = AppSettings.getInstance();
        Drill drill = DataController.getInstance().getDetectionController();

        if (!drill.acceptsSensor(MantisDevice.getCurrent())) return false;
        if (!drill.acceptsShot(settings.getActivePacketMode())) return false;

        if (settings.isPistol() && !drill.dryFireAllowed) return false;
        if (settings.isRifle() && !drill.liveFireAllowed) return false;

        return true;
    }

    /**
     * Ending the session leads to onSessionEnded, which returns the screen to its start state.
     */
    private void resetDrill() {
        DataController.getInstance().endSession();
    }

    private void stopDrill() {
        // onShotAdded clears the recording flag when it shows the intro, so the flag is restored
        // here before stopRecording is called.
        if (introLayout.getVisibility() == View.VISIBLE) {
            DataController.getInstance().recording = true;
        }

        DataController.getInstance().stopRecording();
    }

    private void openNotes() {
        Intent startIntent = new Intent(getActivity(), NotesActivity.class);
        startActivity(startIntent);
    }

    ////////////////////////////// ViewController Events //////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_train_settings, parent, false);
        // The shared session is bound to the current drill before any view reads the drill.
        DataController.getInstance().getDetectionController().loadSession(DataController.getInstance().session);

        targetPreview = (MultipleTargetPreview) fragView.findViewById(R.id.mt_preview);

        drillSettingsButton = fragView.findViewById(R.id.button_drill_settings);
        fader = fragView.findViewById(R.id.fader);
        titleView = (TextView) fragView.findViewById(R.id.title);
        descriptionView = (TextView) fragView.findViewById(R.id.description);
        playButton = (TextView) fragView.findViewById(R.id.play_btn);
        videoView = (WebView) fragView.findViewById(R.id.video);

        handToggle = (ViewGroup) fragView.findViewById(R.id.toggle_hand);
        directionIcon = (ImageView) fragView.findViewById(R.id.direction);
        handIcon = (ImageView) fragView.findViewById(R.id.hand);
        ammunitionIcon = (ImageView) fragView.findViewById(R.id.ammunition);

        ammunitionToggle = fragView.findViewById(R.id.toggle_ammunition);
        directionToggle = fragView.findViewById(R.id.toggle_direction);

        directionText = (TextView) fragView.findViewById(R.id.t_direction);
        handText = (TextView) fragView.findViewById(R.id.t_hand);
        ammunitionText = (TextView) fragView.findViewById(R.id.t_ammunition);
        firearmText = (TextView) fragView.findViewById(R.id.t_firearm);

        startView = fragView.findViewById(R.id.start_view);
        notesButton = (ImageView) fragView.findViewById(R.id.button_notes);
        stopButton = fragView.findViewById(R.id.stopBtn);
        resetButton = fragView.findViewById(R.id.resetBtn);
        startButton = fragView.findViewById(R.id.startBtn);
        tutorialLayout = (RelativeLayout) fragView.findViewById(R.id.tut2);
        introLayout = (RelativeLayout) fragView.findViewById(R.id.intro_course_step_1_view);

        sendDataButton = (TextView) fragView.findViewById(R.id.button_send_data);

        fader.setBackgroundColor(ThemeViews.getBackgroundColor());
        fader.setAlpha(0.85f);

        videoView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled because the embedded video page runs its player inside the iframe.
        videoView.getSettings().setJavaScriptEnabled(true);

        if (AppSettings.getInstance().isLightTheme()) {
            ThemeViews.tint(notesButton, Color.BLACK);
        }

        // The light-theme drawables are passed to ThemeViews, which chooses the artwork that suits
        // the active theme.
        ThemeViews.applyDrawable(startView, R.drawable.start_gradient_light);
        ThemeViews.applyDrawable(fragView.findViewById(R.id.stopBtnImage), R.drawable.stop_shadow_light);
        ThemeViews.applyDrawable(fragView.findViewById(R.id.resetBtnImage), R.drawable.reset_shadow_light);
        ThemeViews.applyDrawable(fragView.findViewById(R.id.startBtnImage), R.drawable.start_green_light);
        ThemeViews.applyTheme(tutorialLayout);
        ThemeViews.applyTheme(fragView.findViewById(R.id.intro_course_text));

        //Listeners
        fragView.findViewById(R.id.tut2_okay).setOnClickListener(this);
        fragView.findViewById(R.id.toggle_hand).setOnClickListener(this);
        playButton.setOnClickListener(this);

        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        sendDataButton.setOnClickListener(this);

        firearmText.setOnClickListener(this);
        drillSettingsButton.setOnClickListener(this);
        ammunitionToggle.setOnClickListener(this);
        directionToggle.setOnClickListener(this);

        // Sets the initial button state before onResume's refreshControls runs the same three-way
        // choice again.
        if (DataController.getInstance().recording) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.GONE);
        } else if (DataController.getInstance().session.getShotCount() > 0) {
            startView.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            startView.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }

        return fragView;
    }

    /**
     * A dialog whose only button is a localized "okay".
     */
    protected void showDialog(String title, String message) {
        MessageDialog.show(
                getLayoutInflater(),
                getActivity(),
                title,
                message,
                null,
                getString(R.string.okay),
                null,
                null
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every listener added in onResume is removed here, so callbacks cannot reach a paused fragment
        // whose views may be detached.
        ConnectionController.getInstance().removeListener(this);
        DataController.getInstance().listeners.remove(this);
    }

    /**
     * Listeners are added before the views are refreshed, so an event that arrives during the
     * refresh is still delivered. The fader covers the screen only while idle with no recorded
     * shots.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConnectionController.getInstance().addListener(this);
        DataController.getInstance().listeners.add(this);

        updateToggleVisibility();
        updateTargetPreview();
        refreshDrillInfo();
        refreshControls();

        if (!DataController.getInstance().recording && DataController.getInstance().session.getShots().size() <= 0) {
            fader.setVisibility(View.VISIBLE);
        } else {
            fader.setVisibility(View.GONE);
        }

        updateTutorialVisibility();
        updateHandAnimation();
    }

    @Override
    public void setConnectionActive(boolean b) {
        //do nothing
    }

    /**
     * Idle state after a session ends or a recording stops with no shots. Views are null-checked
     * because this can run before the view has been created; the notes button is hidden.
     * refreshDrillInfo then re-syncs the drill settings, and the send-data button may appear.
     */
    public void showStartState() {
        if (startView != null) {
            startView.setVisibility(View.VISIBLE);
        }

        if (resetButton != null) {
            resetButton.setVisibility(View.GONE);
        }

        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }

        if (notesButton != null) {
            notesButton.setVisibility(View.GONE);
        }

        if (fader != null) {
            fader.setVisibility(View.VISIBLE);
        }

        refreshDrillInfo();
        updateSendDataVisibility(true);
    }

    /**
     * Runs when recording starts: shows the stop button, hides start and reset, and clears the
     * video, fader and tutorial. Send-data stays hidden while recording.
     */
    public void showStoppedState() {
        hideVideo();
        fader.setVisibility(View.GONE);

        if (tutorialLayout != null) {
            tutorialLayout.setVisibility(View.GONE);
        }

        startView.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);

        // Remote-started (data collection) drills never show notes or send-data.
        if (!DataController.getInstance().getDetectionController().remoteStart) {
            notesButton.setVisibility(View.VISIBLE);
        }

        resetButton.setVisibility(View.GONE);
        updateSendDataVisibility(false);
    }

    /**
     * State after a recording stops with shots: reset is shown, stop is hidden, and notes appear
     * unless the drill is remote-started.
     */
    public void showResetState() {
        if (resetButton != null) {
            resetButton.setVisibility(View.VISIBLE);
        }

        if (notesButton != null) {
            if (!DataController.getInstance().getDetectionController().remoteStart) {
                notesButton.setVisibility(View.VISIBLE);
            }
        }

        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
        }

        if (introLayout != null) {
            introLayout.setVisibility(View.GONE);
        }

        updateSendDataVisibility(true);
    }

    /**
     * The argument can only allow showing the button, never force it. It shows only when not
     * recording, the drill is not remote-started, debug recording is enabled and the log is longer
     * than five characters.
     */
    private void updateSendDataVisibility(boolean showStoppedState) {
        if (sendDataButton == null) return;
        if (DataController.getInstance().recording) {
            sendDataButton.setVisibility(View.GONE);
        } else if (DataController.getInstance().getDetectionController().remoteStart) {
            sendDataButton.setVisibility(View.GONE);
        } else if (showStoppedState && DebugRecorder.enabled && DebugRecorder.getInstance().getLog().length() > 5) {
            sendDataButton.setVisibility(View.VISIBLE);
        } else {
            sendDataButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the preview when there is no drill or the drill has no sensor configuration; otherwise
     * binds the drill to the preview.
     */
    private void updateTargetPreview() {
        Drill drill = DataController.getInstance().getDetectionController();

        if (drill == null || drill.getSensorConfig() == null) {
            targetPreview.setVisibility(View.GONE);
        } else {
            targetPreview.setVisibility(View.VISIBLE);
            targetPreview.bindTarget(DataController.getInstance().getDetectionController());
        }
    }

    ////////////////////////////// ClickListeners //////////////////////////////
    @Override
    public void onClick(View v) {
        // Ids that are not listed are ignored. The t_firearm id belongs to the firearm label,
        // which opens the firearm picker.
        switch (v.getId()) {
            case R.id.button_drill_settings:
                openDrillSettings();
                break;
            case R.id.button_notes:
                openNotes();
                break;
            case R.id.tut2_okay:
                hideTutorial();
                break;
            case R.id.button_send_data:
                confirmAndSendData();
                break;
            case R.id.play_btn:
                playVideo();
                break;
            case R.id.startBtn:
                startDrill();
                break;
            case R.id.resetBtn:
                resetDrill();
                break;
            case R.id.stopBtn:
                stopDrill();
                break;
            case R.id.t_firearm:
                toggleFirearm();
                break;
            case R.id.toggle_hand:
                toggleHand();
                break;
            case R.id.toggle_ammunition:
                toggleAmmunition();
                break;
            case R.id.toggle_direction:
                toggleDirection();
                break;
        }
    }

    ////////////////////////////// OnDoneListener //////////////////////////////
    @Override
    public void onDone() {
        refreshDrillInfo();
    }

    ////////////////////////////// DataListener //////////////////////////////
    @Override
    public void onSessionEnded() {
        final Activity activity = getActivity();

        if (activity == null) return;

        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                showStartState();
            }
        };

        activity.runOnUiThread(uiRunnable);
    }


    @Override
    public void onShotAdded(Shot newShot) {
        if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1) {
            if (DataController.getInstance().session.getShotCount() == 5) {
                DebugLog.debug(logTag, "Setting record to false");
                DataController.getInstance().recording = false;

                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        introLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onRecordingStarted() {
        final Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showStoppedState();
            }
        });
    }

    @Override
    public void onRecordingStopped() {
        final Activity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DataController.getInstance().session.getShots().size() == 0) {
                    showStartState();
                } else {
                    showResetState();
                }
            }
        });
    }

    @Override
    public void onShotChanged(Shot shot) {
        //Not implemented
    }

    @Override
    public void setActiveSession(Session session) {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToggleVisibility();
            }
        });
    }

    @Override
    public void onShotsCleared() {

    }
}
