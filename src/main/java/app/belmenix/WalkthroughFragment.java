/*
 * Runs a spoken countdown for each test shot, highlights the active step, and reports how the
 * shared BelmeNix singleton judged the shot. Each attempt is a chain of Handler callbacks:
 * advanceCountdown("") sets up four steps and, after a "ready" announcement, speaks them one
 * second apart, starting the BelmeNix attempt partway through. After the last step, ceaseFire
 * calls endAttempt, shows the status and brings back the Next and Redo buttons. Next raises
 * shotCount toward getCleanTarget and then finishes through the host activity's nextStep, while
 * Redo drops the last sample and repeats the attempt. onPause cancels pending callbacks and queued
 * speech, and outside simulator mode onResume restarts the countdown.
 */
package app.belmenix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.DataController;
import app.bluetooth.PacketLossMonitor;
import app.training.Sound;
import app.training.VoiceAnnouncer;
import app.util.BuildFlags;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import java.util.ArrayList;

public class WalkthroughFragment extends Fragment implements View.OnClickListener {

	private String logTag = "TSWalkthroughFragment";
	private TextView stateLabel1, stateLabel2, stateLabel3, stateLabel4, stateLabel5;
	private TextView shotCountLabel, shotStatusLabel;
	private TextView nextButton, redoButton;

	/**
	 * Holds the steps still to be spoken. Its size picks the highlighted label, from 4 (label 1)
	 * down to 0 (label 5).
	 */
	private ArrayList countdownSteps = new ArrayList();
	/**
	 * The shot number being attempted, as shown in shotCountLabel. Once it reaches getCleanTarget,
	 * Next finishes the walkthrough instead of starting another attempt.
	 */
	private int shotCount = 1;
	/**
	 * Posts every delayed countdown step, and onPause removes all of its pending callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Only the first resume plays the spoken instructions before the countdown.
	 */
	private boolean firstResume = true;

	/**
	 * Runs after the countdown. It ends the BelmeNix attempt before updateShotStatus reads
	 * failureKind, then lets the user choose Next or Redo.
	 */
	private void resetWalkthrough() {
		BelmeNix.getInstance().endAttempt();
		updateShotStatus();
		nextButton.setVisibility(View.VISIBLE);
		redoButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the close mark, beeps and stops recording, then tells the host activity to move on.
	 */
	private void onWalkthroughComplete() {
		BelmeNix.getInstance().tracker.writeCloseMark();
		playBeep();
		DataController.getInstance().stopRecording();
		closeBelmeNix();
	}

	private void closeBelmeNix() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		if (activity instanceof BelmeNixActivity) {
			((BelmeNixActivity) activity).nextStep();
		}
	}

	/**
	 * Clears all samples and sets shotCount to the target, so the next press of Next finishes the
	 * walkthrough instead of counting on.
	 */
	private void resetShotCount() {
		BelmeNix.getInstance().samples.clear();
		shotCount = BelmeNix.getInstance().getCleanTarget();
	}

	private void updateStateColors() {
		int normalColor = ResourceUtils.getColor(getContext(), R.color.whiteSlight);
		int highlightColor = ResourceUtils.getColor(getContext(), R.color.ring_10_yellow);

		// With "1", "2", "3" and click still queued (size 4), label 1 is lit. Once the last step
		// has been spoken (size 0), label 5 is lit.
		stateLabel1.setTextColor(countdownSteps.size() == 4? highlightColor : normalColor);
		stateLabel2.setTextColor(countdownSteps.size() == 3? highlightColor : normalColor);
		stateLabel3.setTextColor(countdownSteps.size() == 2? highlightColor : normalColor);
		stateLabel4.setTextColor(countdownSteps.size() == 1? highlightColor : normalColor);
		stateLabel5.setTextColor(countdownSteps.size() == 0? highlightColor : normalColor);
	}

	private void onNextClicked() {
		// Below the target, this starts a new attempt and raises the shown count; with a target of
		// 5 and shotCount 2, the label shows 3.
		if (shotCount < BelmeNix.getInstance().getCleanTarget()) {
			advanceCountdown("");
			shotCountLabel.setText(String.valueOf(++shotCount));
		} else {
			onWalkthroughComplete();
		}
	}

	/**
	 * Drops the last attempt's sample, logs the rejection and reruns the countdown without
	 * changing shotCount.
	 */
	private void onRedoClicked() {
		BelmeNix belmeNix = BelmeNix.getInstance();
		belmeNix.removeCurrentSample();
		belmeNix.tracker.appendMark("Reject Last Shot Window");
		advanceCountdown("");
	}

	/**
	 * Announces the end of the shot window, then after 500 ms shows the result and the buttons.
	 */
	private void ceaseFire() {
		VoiceAnnouncer.getInstance().speak("Cease Fire");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetWalkthrough();
			}
		}, 500);
	}

	/**
	 * Pass "" to start an attempt, or the step at the head of countdownSteps to speak it. Each
	 * spoken step schedules the next one 1000 ms later, so after "ready" the steps land at 0, 1, 2
	 * and 3 s and the cease-fire call comes at 3.5 s.
	 */
	private void advanceCountdown(String state) {

		// Buttons and status stay hidden during the whole countdown, so a click can't start a
		// second, overlapping chain.
		nextButton.setVisibility(View.GONE);
		redoButton.setVisibility(View.GONE);
		shotStatusLabel.setVisibility(View.INVISIBLE);

		if (state.equals("")) {
			// Starting a new attempt, set up countdown steps
			countdownSteps.clear();
			countdownSteps.add("1");
			countdownSteps.add("2");
			countdownSteps.add("3");
			countdownSteps.add(getString(R.string.click));
			// After a short delay announce "ready", then start the countdown
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The speech callback is reposted through handler, so the first step runs on
					// the handler's thread like the later steps.
					VoiceAnnouncer.getInstance().speakWithCallback(getString(R.string.ready), new Runnable() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									advanceCountdown((String) countdownSteps.get(0));
								}
							});
						}
					});
				}
			}, 1000);
		} else {
			// With two steps left, begin the attempt shortly after this one is spoken
			if (countdownSteps.size() == 2) {
				// Two steps left means "3" is being spoken at 2 s, so the attempt begins at 2.5 s,
				// half a second before the final step.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BelmeNix.getInstance().beginAttempt();
					}
				}, 500);
			}
			VoiceAnnouncer.getInstance().speak((String) countdownSteps.get(0));
			countdownSteps.remove(0);
			if (countdownSteps.isEmpty()) {
				// Countdown finished, call cease fire shortly after
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ceaseFire();
					}
				}, 500);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						advanceCountdown((String) countdownSteps.get(0));
					}
				}, 1000);
			}
		}

		// This runs after the head step is removed, so the highlight follows the steps that
		// remain.
		updateStateColors();
	}

	private void playBeep() {
		Sound.getInstance().playSimple(R.raw.triple_beep);
	}

	/**
	 * Checks run in order: a clean shot comes first, then packet loss over 8% outranks any other
	 * failure code, with 12.7% shown as 12. More than 5 not-horizontal failures, or an unknown
	 * code, resets the shot count so that Next ends the walkthrough.
	 */
	private void updateShotStatus() {
		shotStatusLabel.setVisibility(View.VISIBLE);
		shotStatusLabel.setText("");
		shotStatusLabel.setTextColor(ResourceUtils.getColor(getContext(), R.color.ring_10_yellow));

		BelmeNix belmeNix = BelmeNix.getInstance();
		if (belmeNix.failureKind == belmeNix.noFailureCode) {
			shotStatusLabel.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_green));
			shotStatusLabel.setText(R.string.shot_detected);
		} else if (PacketLossMonitor.getInstance().getDropPercent() > 8) {
			String template = getResources().getString(R.string.losing_percentage_data);
			shotStatusLabel.setText(String.format(template, (int) PacketLossMonitor.getInstance().getDropPercent()));
		} else if (belmeNix.failureKind == belmeNix.failedDonnaCode) {
			shotStatusLabel.setText(R.string.vibrations_too_weak);
		} else if (belmeNix.failureKind == belmeNix.failedScoreCode) {
			shotStatusLabel.setText(R.string.score_too_low);
		} else if (belmeNix.failureKind == belmeNix.failedNetCode) {
			shotStatusLabel.setText(R.string.algorithm_rejected_shot);
		} else if (belmeNix.failureKind == belmeNix.noShotSpikeCode) {
			shotStatusLabel.setText(R.string.vibrations_too_weak);
		} else if (belmeNix.failureKind == belmeNix.gangsterStyleCode) {
			shotStatusLabel.setText(R.string.not_pointed_horizontally);
			if (belmeNix.gangsterStyleCount > 5) resetShotCount();
		} else {
			resetShotCount();
			shotStatusLabel.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_red));
			shotStatusLabel.setText(R.string.ts_no_sensor_data);
		}

		// Loss counters are reset after every status check, so each reading covers only the period
		// since the previous check.
		PacketLossMonitor.getInstance().resetCounters();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_t_s_walkthrough, container, false);
		stateLabel1 = (TextView) fragmentView.findViewById(R.id.label_state_1);
		stateLabel2 = (TextView) fragmentView.findViewById(R.id.label_state_2);
		stateLabel3 = (TextView) fragmentView.findViewById(R.id.label_state_3);
		stateLabel4 = (TextView) fragmentView.findViewById(R.id.label_state_4);
		stateLabel5 = (TextView) fragmentView.findViewById(R.id.label_state_5);
		shotCountLabel = (TextView) fragmentView.findViewById(R.id.label_shot_count);
		shotStatusLabel = (TextView) fragmentView.findViewById(R.id.label_shot_status);
		nextButton = (TextView) fragmentView.findViewById(R.id.button_next);
		redoButton = (TextView) fragmentView.findViewById(R.id.button_redo);
		nextButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		return fragmentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A null token removes every pending callback, which stops any scheduled step, attempt
		// start or cease-fire. Clearing the queue drops speech that hasn't played yet.
		handler.removeCallbacksAndMessages(null);
		VoiceAnnouncer.getInstance().clearQueue();
	}

	@Override
	public void onResume() {
		super.onResume();
		// In simulator mode no countdown runs: label 1 shows a waiting message, and both buttons
		// stay hidden.
		if (BuildFlags.simulatorMode) {
			stateLabel1.setText("Wait for simulator data to complete");
			stateLabel2.setText("");
			stateLabel3.setText("");
			stateLabel4.setText("");
			stateLabel5.setText("");
			redoButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		} else {
			if (firstResume) {
				firstResume = false;
				// The speech callback can arrive after the activity is finishing, so it checks the
				// activity and switches to the UI thread before starting the countdown.
				VoiceAnnouncer.getInstance().speakWithCallback("Break the trigger, on the beat after 3.", new Runnable() {
					@Override
					public void run() {
						Activity activity = getActivity();
						if (activity != null && !activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									advanceCountdown("");
								}
							});
						}
					}
				});
			} else {
				advanceCountdown("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the Next and Redo buttons by view id and ignores any other id.
		switch (v.getId()) {
			case R.id.button_next:
				onNextClicked();
				break;
			case R.id.button_redo:
				onRedoClicked();
				break;
		}
	}

}
