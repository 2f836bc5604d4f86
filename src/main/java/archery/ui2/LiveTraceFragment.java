/*
 * Displays live orientation readings and lets the user set pitch and cant offsets. While resumed,
 * it is registered with DataController as a listener and as the reading sink. Each reading feeds
 * either an open offset adjuster or the trace view's angles, and every twelfth counter value posts
 * a UI refresh of the mount status button and the trace. A double tap on the trace or the zero
 * button opens the adjuster, whose result becomes the trace biases.
 */
package archery.ui2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.bluetooth.MotionSample;
import app.core.DataController;
import app.training.Shot;

import archery2.ArcherySettings;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryLiveView;

/**
 * Shows a live trace of the current orientation readings.
 *
 */

public class LiveTraceFragment extends Fragment implements DataController.ReadingSink, DataController.DataListener, PitchCantOffsetFragment.OffsetListener, View.OnClickListener {

	private ArcheryLiveView traceView;
	private String tag = "ArcheryLiveFragment";
	private ImageView mountHelpButton;

	/**
	 * Runs from 0 to 400 and then wraps to 0. Its value decides which readings refresh the UI.
	 */
	private int frameCounter = 0;

	/**
	 * tapPending and lastTapTime together detect a double tap on the trace view.
	 */
	private boolean tapPending = false;
	private long lastTapTime;

	private void showAdjuster(){
		// An existing adjuster is removed in the same transaction, so only one is shown at a time.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		Fragment old = getChildFragmentManager().findFragmentByTag("adjuster");
		if (old != null){
			transaction.remove(old);
		}
		transaction.addToBackStack(null);

		adjusterFragment = new PitchCantOffsetFragment();
		// The listener is set before show so that onOffsetChanged reaches this fragment.
		adjusterFragment.listener = this;
		adjusterFragment.show(transaction, "adjuster");
	}

	private PitchCantOffsetFragment adjusterFragment;

	@Override
	public void onOffsetChanged(float pitch, float cant) {
		// Clearing the reference sends later readings back to the trace view.
		adjusterFragment = null;
		if (traceView != null){
			traceView.angleBias = cant;
			traceView.verticalBias = pitch;
		}
	}

	private void showMountHelper(){
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		Fragment old = getChildFragmentManager().findFragmentByTag("mount_helper");
		if (old != null){
			transaction.remove(old);
		}
		transaction.addToBackStack(null);

		MountHelperFragment fragment = new MountHelperFragment();

		// Copies the angles at this moment. This fragment never updates the helper afterwards.
		fragment.pitch = traceView.verticalAngle;
		fragment.roll = traceView.angle;

		fragment.show(transaction, "mount_helper");
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onOrientation(MotionSample sample) {
		// In both branches prevX is used as pitch and prevY as roll or angle.
		if (adjusterFragment != null && adjusterFragment.visible){
			adjusterFragment.setPitch(sample.prevX);
			adjusterFragment.setRoll(sample.prevY);
		} else {
			traceView.verticalAngle = sample.prevX;
			traceView.angle = sample.prevY;
		}

		// Update the UI only on every 12th reading
		if (frameCounter % 12 == 0){
			Activity activity = getActivity();
			// A detached fragment skips the refresh and returns before the counter advances, so
			// the next reading sees the same counter value and tries again.
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A check mark shows when pitch is within ±50 and angle within −60 to 60. For
					// example, pitch 30 with angle −70 shows the red cross.
					if (!(Math.abs(traceView.verticalAngle) > 50f) && traceView.angle >= -60f && traceView.angle <= 60f) {
						mountHelpButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_rounded_white));
						mountHelpButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_white_36dp));
					} else {
						mountHelpButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_rounded_red));
						mountHelpButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_close_white_24dp));
					}

					if (adjusterFragment != null && adjusterFragment.visible) {
						adjusterFragment.refreshCant();
					} else {
						// The runnable reads traceView's shared fields when it runs on the UI
						// thread, while sample is the one captured for this call.
						traceView.addArrow(sample);
						traceView.onTick();
					}
				}
			});
		}

		// Because of the pre-increment, 400 becomes 401 and resets to 0. Over each cycle of 401
		// readings, the values 0, 12, …, 396 give 34 refreshes.
		if (++frameCounter > 400){
			frameCounter = 0;
		}
	}

	@Override
	public void onShotAdded(Shot shot) {
	}

	@Override
	public void onShotChanged(Shot shot) {
	}

	/**
	 * Recording start, recording stop and session end all route to onShotsCleared, which is empty
	 * here.
	 */
	@Override
	public void onRecordingStarted() {
		onShotsCleared();
	}

	@Override
	public void onSessionEnded() {
		onShotsCleared();
	}

	@Override
	public void onRecordingStopped() {
		onShotsCleared();
	}

	@Override
	public void onShotsCleared() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_archery_live, container, false);

		mountHelpButton = (ImageView) root.findViewById(R.id.button_mount_help);
		mountHelpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMountHelper();
			}
		});

		traceView = (ArcheryLiveView) root.findViewById(R.id.view_trace);
		traceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				if (action == MotionEvent.ACTION_DOWN){

					// A first tap, or one more than 300 ms after the last, only arms the detector.
					// Returning false leaves the event to the view.
					if (!tapPending || (System.currentTimeMillis() - lastTapTime) > 300L){
						tapPending = true;
						lastTapTime = System.currentTimeMillis();
						return false;
					}

					/*
					Handle double-tap
					 */
					tapPending = false;
					// A second tap within 300 ms disarms the detector and opens the adjuster.
					showAdjuster();
				}
				// The second tap and every non-down action are consumed here.
				return true;
			}
		});

		root.findViewById(R.id.button_zero).setOnClickListener(this);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (traceView != null){
			// The biases are reloaded from settings on every onResume. traceView is null only before
			// onCreateView.
			traceView.angleBias = (float) ArcherySettings.getInstance().getCantAdjust();
			traceView.verticalBias = (float) ArcherySettings.getInstance().getPitchAdjust();
		}
		// The listener and sink registered here are removed in onPause; setSink(null) clears the sink
		// whichever fragment set it.
		DataController.getInstance().listeners.add(this);
		DataController.getInstance().setSink(this);
		onShotsCleared();
	}

	@Override
	public void onPause() {
		super.onPause();
		DataController.getInstance().listeners.remove(this);
		DataController.getInstance().setSink(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_zero){
			showAdjuster();
		}
	}
}
