/*
 * Base for fragments that receive shot and recording events from ArcheryController and
 * DataController, with no-op defaults for every callback except onShotsCleared.
 */
package archery.ui2;

import androidx.fragment.app.Fragment;

import app.training.Shot;
import app.core.DataController;
import archery2.ArcheryController;

/**
 * Registers with both controllers in onResume and unregisters in onPause, so events reach the fragment only
 * between those calls.
 */
public abstract class BaseDetectionFragment extends Fragment implements ArcheryController.SeriesListener, DataController.DataListener {

	@Override
	public void onPause() {
		super.onPause();
		DataController.getInstance().listeners.remove(this);
		ArcheryController.getInstance().removeSeries(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DataController.getInstance().listeners.add(this);
		ArcheryController.getInstance().addSeries(this);
		// Runs right after registering, so a subclass can refresh from the current controller
		// state; subclasses must implement it because it is abstract.
		onShotsCleared();
	}

	@Override
	public void onShotAdded(Shot newShot) {

	}

	@Override
	public void onShotChanged(Shot newShot) {

	}

	@Override
	public void onRecordingStarted() {

	}

	@Override
	public void onRecordingStopped() {

	}

	@Override
	public abstract void onShotsCleared();
}
