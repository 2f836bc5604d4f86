/*
 * Shows archery shots on a spider view, with a hold-time slider, three diagnosis modes (ALL, ONE,
 * LIST) and a coach label. The slider's progress plus minHoldTime becomes the spider view's
 * shotModel.sampleCount and is saved under DEFAULT_HOLD_TIME, and each change redraws through
 * onEndChanged. Each mode button saves DEFAULT_HOLD_DIAGNOSIS, sets showAllShots and shows or
 * hides the child ArcheryPitchCantFragment, and onResume restores the saved mode. Taps on the
 * spider or the coach label open an ArcheryPitchCantExplainer, and a tap-help overlay fades in on
 * at most three showTapHelp calls per process. The spider and child-fragment listeners are
 * attached in onResume and cleared in onPause.
 */
package com.velrazo.croberts.mantis.fragments.archery;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcherySpiderView;

import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcherySettings;
import archery2.FormTip;
import archery.ui.ArcheryExplainPitchCantDialog;
import archery.ui.ArcheryPitchCantExplainer;
import archery.ui2.BaseDetectionFragment;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.util.ArrayList;

public class ArcherySpiderFragment extends BaseDetectionFragment implements View.OnClickListener, ArcheryPitchCantFragment.CantSelectionListener, ArcherySpiderView.ShotListener {
	private String TAG = "ArcherySpiderFragment";
	private ArcheryPitchCantFragment shotsFragment;

	private SeekBar holdSlider;
	private TextView holdTimeLabel;
	private TextView shotInfoLabel;
	private TextView oneButton;
	private TextView listButton;
	private TextView allButton;
	private ArcherySpiderView spiderView;
	private Handler handler = new Handler();
	/**
	 * Lowest hold value. Slider progress is stored without it and the full value is always
	 * progress + minHoldTime.
	 */
	private int minHoldTime = 15;
	/**
	 * Highest full hold value. With minHoldTime 15 the slider max becomes 85, so the full value
	 * runs from 15 to 100.
	 */
	private int holdScale = 100;
	private boolean showAllShots = true;
	private String diagnosisMode = "ALL";
	private boolean hasTappedSpider = false;
	/**
	 * Static, so the count is shared by every instance and survives recreating the fragment for
	 * the life of the process.
	 */
	public static int tapHelpCount = 0;
	private View tapHelpView;

	/**
	 * Returns without a dialog when there is no current end. Otherwise it hides the tap help as a
	 * real tap, logs the problems of the current end and of the spider's selected shot, and opens
	 * the explainer filtered to the current end.
	 */
	private void sendShotData() {
		ArcheryShot shot = ArcheryController.getInstance().getCurrentEnd();
		if (shot == null) {
			return;
		}

		hideTapHelp(true);

		for (FormTip formTip : (ArrayList<FormTip>) shot.problems) {
			DebugLog.logInfo(TAG, formTip.direction + " " + formTip.text + " " + formTip.offsetX);
		}

		for (FormTip formTip : (ArrayList<FormTip>) spiderView.selectedShot.problems) {
			DebugLog.logInfo(TAG, formTip.direction + " " + formTip.text + " " + formTip.offsetX);
		}

		Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ArcheryPitchCantExplainer explainer = new ArcheryPitchCantExplainer();
		// Same full value as sampleCount, e.g. progress 20 gives a distance of 35.
		explainer.distance = holdSlider.getProgress() + minHoldTime;
		explainer.shots = shot.problems;
		explainer.filter = shot;
		explainer.show(getActivity());
	}

	private void showHelp() {
		Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ArcheryExplainPitchCantDialog explainer = new ArcheryExplainPitchCantDialog();
		explainer.mode = "ALL";
		explainer.show(getActivity());
	}

	/**
	 * Only a real tap (clicked true) saves HAS_TAPPED_SPIDER, which onCreateView reads back. The
	 * five-second timeout passes false, so it does not count as a tap.
	 */
	private void hideTapHelp(boolean clicked) {
		hasTappedSpider = false;
		if (clicked) {
			PrefsStore.putBoolean("HAS_TAPPED_SPIDER", true);
		}
		// Fades only when the overlay is not already gone. Visibility becomes GONE only when the
		// fade ends, so the view stops taking space after it is invisible.
		if (tapHelpView.getVisibility() != View.GONE) {
			tapHelpView.animate()
					.alpha(0)
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {

						}

						@Override
						public void onAnimationEnd(Animator animator) {
							if (tapHelpView != null) {
								tapHelpView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onAnimationCancel(Animator animator) {

						}

						@Override
						public void onAnimationRepeat(Animator animator) {

						}
					});
		}
	}

	private void resetButtonBackgrounds() {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.border_unselected_button);
		listButton.setBackground(drawable);
		oneButton.setBackground(drawable);
		allButton.setBackground(drawable);
	}

	/**
	 * Label text is the full value divided by 100, e.g. progress 20 gives (15+20)/100 = 0.35 and
	 * "0.35s before". The X offset maps progress onto the track width minus a thumb offset at each
	 * end, in integer math with the multiply first, then shifts by half a thumb offset and back
	 * 30dp. It needs a measured slider, so the first call comes from the global layout listener.
	 */
	private void updateHoldLabel(int progress) {
		float hold = (minHoldTime + progress) / 100f;
		String holdText = Utilities.twoDecimalFormat.format(hold) + "s before";
		int widthToUse = progress * (holdSlider.getWidth() - (2 * holdSlider.getThumbOffset())) / holdSlider.getMax();
		holdTimeLabel.setText(holdText);
		holdTimeLabel.setX(holdSlider.getX() + widthToUse + (holdSlider.getThumbOffset() / 2) - Utilities.dpToPx(30f));
	}

	/**
	 * Hides the list, passes showAllShots true and redraws the current end.
	 */
	private void selectAllMode() {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.border_selected_button);
		resetButtonBackgrounds();
		diagnosisMode = "ALL";
		PrefsStore.putString("DEFAULT_HOLD_DIAGNOSIS", diagnosisMode);
		allButton.setBackground(drawable);
		showAllShots = true;
		getChildFragmentManager().beginTransaction()
				.hide(shotsFragment)
				.commit();
		onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
	}

	/**
	 * Unlike the other modes it does not call onEndChanged. It shows the list and has it refresh
	 * its cants.
	 */
	private void selectListMode() {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.border_selected_button);
		resetButtonBackgrounds();
		diagnosisMode = "LIST";
		PrefsStore.putString("DEFAULT_HOLD_DIAGNOSIS", diagnosisMode);
		listButton.setBackground(drawable);
		showAllShots = true;
		getChildFragmentManager().beginTransaction()
				.show(shotsFragment)
				.commit();
		shotsFragment.refreshCants();
	}

	/**
	 * The static count rises on every call, so the overlay is hidden from the fourth call on, and
	 * it is also hidden in LIST mode. When shown it fades in and is hidden without saving the tap
	 * after 5000 ms.
	 */
	private void showTapHelp() {
		DebugLog.logInfo(TAG, "showTapHelp");
		tapHelpCount++;
		if (tapHelpCount > 3 || diagnosisMode.equals("LIST")) {
			tapHelpView.setVisibility(View.GONE);
		} else {
			tapHelpView.setVisibility(View.VISIBLE);
			tapHelpView.setAlpha(0f);
			tapHelpView.animate()
					.alpha(1f);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideTapHelp(false);
				}
			}, 5000L);
		}
	}

	@Override
	public void onSessionEnded() {
		// Null clears the selected shot, so the coach label stays hidden.
		onEndChanged(null, false);
	}

	@Override
	public void onShotsCleared() {
		onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
	}

	@Override
	public void onReset() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_archery_spider_controller, container, false);

		hasTappedSpider = PrefsStore.getBoolean("HAS_TAPPED_SPIDER", false);
		int savedHold = PrefsStore.getInt("DEFAULT_HOLD_TIME", -1);
		// A stored 0 becomes progress 35 (full value 50). A missing key gives -1, which SeekBar
		// clamps to progress 0.
		int holdInt = savedHold == 0 ? 35 : savedHold;

		tapHelpView = view.findViewById(R.id.view_tap_helper);
		holdTimeLabel = (TextView) view.findViewById(R.id.label_seek);
		shotInfoLabel = (TextView) view.findViewById(R.id.button_coach);
		allButton = (TextView) view.findViewById(R.id.button_all);
		oneButton = (TextView) view.findViewById(R.id.button_one);
		listButton = (TextView) view.findViewById(R.id.button_list);
		holdSlider = (SeekBar) view.findViewById(R.id.slider_before);

		listButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		shotInfoLabel.setOnClickListener(this);

		spiderView = (ArcherySpiderView) view.findViewById(R.id.view_spider);
		view.findViewById(R.id.button_help).setOnClickListener(this);

		shotsFragment = (ArcheryPitchCantFragment) getChildFragmentManager().findFragmentById(R.id.fragment_shots);

		// Must come before setProgress because SeekBar clamps progress against the current max.
		holdSlider.setMax(holdScale - minHoldTime);
		holdSlider.setProgress(holdInt);
		// sampleCount always stores the full value, progress plus minHoldTime. The listener below
		// compares against it to skip updates that change nothing.
		spiderView.shotModel.sampleCount = minHoldTime + holdSlider.getProgress();

		holdSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// sampleCount already includes the minimum hold offset
				if (progress + minHoldTime == spiderView.shotModel.sampleCount) {
					return;
				}

				updateHoldLabel(progress);
				PrefsStore.putInt("DEFAULT_HOLD_TIME", progress);
				spiderView.shotModel.sampleCount = progress + minHoldTime;
				// Redraws with the new sampleCount, and the list is refreshed only when it is
				// visible in LIST mode.
				onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
				if (diagnosisMode.equals("LIST")) {
					shotsFragment.refreshCants();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// onEndChanged returns early while the spider reports zero width or height, and the label
		// needs the slider's width. Both wait for this one-shot layout pass, and the listener
		// removes itself so it runs once.
		ViewTreeObserver observer = spiderView.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					spiderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					updateHoldLabel(holdSlider.getProgress());
					onShotsCleared();
				}
			});
		}

		return view;
	}

	/**
	 * Ignores an empty tap. Unlike sendShotData it passes the tapped ends and sets no filter.
	 */
	@Override
	public void onShotTapped(ArrayList ends) {
		if (ends.size() == 0) {
			return;
		}

		hideTapHelp(true);

		Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ArcheryPitchCantExplainer explainer = new ArcheryPitchCantExplainer();
		explainer.distance = holdSlider.getProgress() + minHoldTime;
		explainer.shots = ends;
		explainer.show(getActivity());
	}

	/**
	 * Returns while the spider has no size or the fragment has no activity. The work runs through
	 * runOnUiThread, which also accepts calls made off the main thread.
	 */
	@Override
	public void onEndChanged(final ArcheryShot shot, boolean force) {
		if (spiderView.viewWidth == 0 || spiderView.viewHeight == 0) {
			return;
		}
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shotInfoLabel.setVisibility(View.GONE);
				shotInfoLabel.setText("");
				spiderView.selectedShot = shot;
				spiderView.showAllShots = showAllShots;
				spiderView.setShots(ArcheryController.getInstance().getEnds());
				spiderView.onTick();

				// The label appears only when the first problem's offsetY exceeds 0.2, e.g. 0.3
				// shows "release: <direction>" and 0.2 leaves it hidden.
				if (shot != null && shot.problems.size() > 0) {
					FormTip formTip = (FormTip) shot.problems.get(0);
					if (formTip.offsetY > 0.2f) {
						shotInfoLabel.setVisibility(View.VISIBLE);
						String side = Utilities.getStringSafe(R.string.release);
						shotInfoLabel.setText(side + ": " + FormTip.getDirectionLabel(formTip.direction));
					}
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		spiderView.listener = null;
		if (shotsFragment != null) {
			shotsFragment.cantSelectionListener = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Listeners are attached only while resumed and cleared in onPause, so callbacks never reach a
		// paused fragment.
		spiderView.listener = this;
		if (shotsFragment != null) {
			shotsFragment.cantSelectionListener = this;
		}
		// Unknown or missing values fall back to ALL. Each branch saves the mode again.
		diagnosisMode = PrefsStore.getString("DEFAULT_HOLD_DIAGNOSIS", "ALL");
		if (diagnosisMode.equals("LIST")) {
			selectListMode();
		} else if (diagnosisMode.equals("ONE")) {
			onCantSelected();
		} else {
			selectAllMode();
		}

		// followGlobal chooses whether the roll and pitch adjustments come from ArcherySettings or
		// from the controller.
		if (ArcheryController.getInstance().followGlobal) {
			spiderView.setAbsoluteRollAdjust((float) ArcherySettings.getInstance().getCantAdjust());
			spiderView.setAbsolutePitchAdjust((float) ArcherySettings.getInstance().getPitchAdjust());
		} else {
			spiderView.setAbsoluteRollAdjust((float) ArcheryController.getInstance().getCantAdjust());
			spiderView.setAbsolutePitchAdjust((float) ArcheryController.getInstance().getPitchAdjust());
		}

		// The explanation dialog takes priority over the tap help, which is shown only when the
		// spider has not been tapped.
		if (ArcheryExplainPitchCantDialog.shouldShowExplain()) {
			showHelp();
		} else if (!hasTappedSpider) {
			showTapHelp();
		} else {
			tapHelpView.setVisibility(View.GONE);
		}

		// ALL and ONE modes already redrew above, so in those modes the spider draws twice on
		// resume.
		onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_list:
				selectListMode();
				break;
			case R.id.button_all:
				selectAllMode();
				break;
			case R.id.button_one:
				onCantSelected();
				break;
			case R.id.button_help:
				showHelp();
				break;
			case R.id.button_coach:
				sendShotData();
				break;
		}
	}

	@Override
	public void onCantSelected() {
		Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.border_selected_button);
		resetButtonBackgrounds();
		diagnosisMode = "ONE";
		oneButton.setBackground(drawable);
		PrefsStore.putString("DEFAULT_HOLD_DIAGNOSIS", diagnosisMode);
		showAllShots = false;
		getChildFragmentManager().beginTransaction()
				.hide(shotsFragment)
				.commit();
		onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
	}
}
