/*
 * Hosts four child tabs, the full trace and three shot-phase views, behind custom buttons, and
 * shows an awaiting-shot overlay while recording has no shots yet. onCreateView builds the
 * FragmentTabHost and wires the buttons, onAttachFragment gives each phase fragment the controller
 * label matching its tab tag, and selectTab keeps the button highlighting and ArcheryController's
 * pin in step with the current tab. Recording and shot callbacks do their view work through
 * runOnUiThread. A delayed runnable reveals a "not detecting" button unless a shot arrives first
 * and cancels it, and tapping that button opens an explanation dialog.
 */
package archery.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.Shot;
import app.ui.AnswersAdapter;
import app.util.DebugLog;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import instruction.Step;
import app.util.ResourceUtils;

public class ArcheryTraceStackFragment extends BaseDetectionFragment implements View.OnClickListener {

	protected FragmentTabHost tabHost;

	private TextView fullButton;
	private TextView setupButton;
	private TextView holdButton;
	private TextView releaseButton;
	private View awaitingShotView;
	private TextView notDetectingButton;
	/**
	 * Holds the pending not-detecting runnable, so onShotAdded can cancel it by clearing every
	 * callback on this handler.
	 */
	private Handler handler = new Handler();
	/**
	 * Non-null only while the explanation dialog is showing, so repeated taps on the not-detecting
	 * button do not stack dialogs.
	 */
	private AlertDialog explainDialog;
	private String tag = "ArcheryTraceStackFragment";

	private void showExplainDialog() {
		Activity activity = getActivity();
		// Skips when a dialog is already up or the activity is gone or finishing, since the
		// AlertDialog needs a live activity to show in.
		if (explainDialog == null && activity != null && !activity.isFinishing()) {
			DebugLog.logInfo(tag, "SHOWING");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			View view = activity.getLayoutInflater().inflate(R.layout.view_archery_explain_not_detecting, null);
			explainDialog = builder.setView(view).show();
			explainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Identity check, so a dismiss from an older dialog cannot clear the reference
					// to a newer one.
					if (explainDialog == dialog) {
						explainDialog = null;
					}
				}
			});
			// The step supplies the answer rows that AnswersAdapter shows in the dialog's list.
			Step step = Step.createStep();
			step.init(R.string.instruction_14, 14);
			AnswersAdapter adapter = new AnswersAdapter(activity);
			adapter.setAnswers(step);
			RecyclerView listView = (RecyclerView)view.findViewById(R.id.list_answers);
			// A one-column grid, so the answers stack as a vertical list.
			listView.setLayoutManager(new GridLayoutManager(getContext(), 1));
			listView.setAdapter(adapter);
			view.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed and the field is cleared so the next tap builds a
					// fresh dialog.
					if (explainDialog != null) {
						explainDialog.dismiss();
					}
					explainDialog = null;
				}
			});
		}
	}

	@Override
	public void onSessionEnded() {

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only ShotPhaseFragment children get a label, and the tag picks which one; for example,
		// the "hold" tab compares against holdLabel, and a tag matching none of the three leaves
		// comparing unchanged.
		if (fragment instanceof ShotPhaseFragment) {
			ShotPhaseFragment shotFragment = (ShotPhaseFragment)fragment;
			// the fragment tag is the tab spec tag
			String phase = shotFragment.getTag();
			if (phase.equals("is_setup")) {
				shotFragment.comparing = ArcheryController.setupLabel;
			} else if (phase.equals("hold")) {
				shotFragment.comparing = ArcheryController.holdLabel;
			} else if (phase.equals("release")) {
				shotFragment.comparing = ArcheryController.releaseLabel;
			}

		}
	}

	private void selectTab(int tabIndex) {
		// The pin is cleared on every tab change, including the reselection in onResume.
		ArcheryController.getInstance().setPin(null);
		Drawable selectedDrawable = ResourceUtils.getDrawable(getContext(), R.drawable.border_selected_button);
		Drawable unselectedDrawable = ResourceUtils.getDrawable(getContext(), R.drawable.border_unselected_button);
		// Every button is reset to the unselected border first, then only the one for tabIndex
		// gets the selected border; an index outside 0 to 3 leaves all four unselected.
		fullButton.setBackground(unselectedDrawable);
		setupButton.setBackground(unselectedDrawable);
		holdButton.setBackground(unselectedDrawable);
		releaseButton.setBackground(unselectedDrawable);
		tabHost.setCurrentTab(tabIndex);
		switch (tabIndex) {
			case 0 :
				fullButton.setBackground(selectedDrawable);
				break;
			case 1 :
				setupButton.setBackground(selectedDrawable);
				break;
			case 2 :
				holdButton.setBackground(selectedDrawable);
				break;
			case 3 :
				releaseButton.setBackground(selectedDrawable);
				break;
		}
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onShotAdded(Shot newShot) {
		DebugLog.logInfo(tag, "didDetectShot");
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing every pending callback cancels the delayed not-detecting message once a
				// shot has been seen.
				handler.removeCallbacksAndMessages(null);
				awaitingShotView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
		View result = inflater.inflate(R.layout.fragment_archery_trace_stack, parent, false);
		tabHost = result.findViewById(R.id.tab_host);
		// setup must run before addTab; the tab content goes into android.R.id.tabcontent and is
		// managed by the child fragment manager.
		tabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
		// This addTab order defines the indices that selectTab and onClick use: 0 full, 1
		// is_setup, 2 hold, 3 release; the same tags drive onAttachFragment.
		tabHost.addTab(tabHost.newTabSpec("full").setIndicator("full"), ArcheryTraceFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("is_setup").setIndicator("is_setup"), ShotPhaseFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("hold").setIndicator("hold"), ShotPhaseFragment.class, null);
		tabHost.addTab(tabHost.newTabSpec("release").setIndicator("release"), ShotPhaseFragment.class, null);
		fullButton = result.findViewById(R.id.button_full);
		setupButton = result.findViewById(R.id.button_setup);
		holdButton = result.findViewById(R.id.button_hold);
		releaseButton = result.findViewById(R.id.button_release);
		awaitingShotView = result.findViewById(R.id.view_awaiting_shot);
		notDetectingButton = result.findViewById(R.id.button_not_detecting);
		fullButton.setOnClickListener(this);
		setupButton.setOnClickListener(this);
		holdButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		notDetectingButton.setOnClickListener(this);
		return result;
	}

	@Override
	public void onEndChanged(ArcheryShot endShot, boolean isNew) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// When the controller already holds ends, the awaiting overlay is hidden on resume.
		if (ArcheryController.getInstance().getEndCount() > 0 && awaitingShotView != null) {
			awaitingShotView.setVisibility(View.GONE);
		}
		// Reapplies highlighting for whichever tab the host kept, and clears the pin as a side
		// effect.
		selectTab(tabHost.getCurrentTab());
	}

	@Override
	public void onShotsCleared() {

	}

	@Override
	public void onRecordingStopped() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notDetectingButton.setVisibility(View.GONE);
				awaitingShotView.setVisibility(View.GONE);
			}
		});
	}

	// shows the "not detecting" button if no shot arrives within 45 seconds
	private void scheduleNotDetectingMessage() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notDetectingButton.setVisibility(View.VISIBLE);
			}
		}, 45000);
	}

	@Override
	public void onClick(View v) {
		// Each tab button maps to its index in the addTab order; the not-detecting button opens
		// the explanation dialog instead.
		switch (v.getId()) {
			case R.id.button_full:
				selectTab(0);
				break;
			case R.id.button_setup:
				selectTab(1);
				break;
			case R.id.button_hold:
				selectTab(2);
				break;
			case R.id.button_release:
				selectTab(3);
				break;
			case R.id.button_not_detecting:
				showExplainDialog();
				break;
		}
	}

	@Override
	public void onRecordingStarted() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each start hides any not-detecting button left from before; with zero session
				// shots the overlay shows and the timer starts, otherwise the overlay stays
				// hidden.
				notDetectingButton.setVisibility(View.GONE);
				if (ArcheryController.getInstance().getSession().getShots().size() == 0) {
					awaitingShotView.setVisibility(View.VISIBLE);
					scheduleNotDetectingMessage();
				} else {
					awaitingShotView.setVisibility(View.GONE);
				}

			}
		});

	}
}
