package app.training;

import android.os.Handler;
import android.os.Looper;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.core.DataController;
import app.bluetooth.MantisDevice;

/**
 * Reload drill base that merges the shots of one reload into one committed shot whose split is the
 * sum of their splits.
 */
abstract class ReloadDrillBase extends FilteredDrillList {

	private ArrayList shots = new ArrayList();
	private boolean accepting = true;
	private Handler handler;

	ReloadDrillBase() {

		subtitle = app.util.Utilities.getStringSafe(R.string.reload_drills);

		autoAdvance = false;
		scored = true;
		averageScore = true;
		liveFireAllowed = true;
		slowCadence = true;

		useCustomReady = true;
		defaultReady = "Beep";

		recorded = true;
	}

	/**
	 * After the window closes, capturesShot takes no more shots until begin reopens it.
	 */
	private void commitPendingShot() {

		// Close the window by updating the shot.
		accepting = false;
		float split = 0;
		for (Shot next : (ArrayList<Shot>) this.shots)
			split += next.split;

		// The last shot is reported carrying the summed split; for example splits 0.4 and 1.1 give
		// 1.5.
		Shot inserted = this.shots.isEmpty() ? null : (Shot) this.shots.get(this.shots.size()-1);
		if (inserted != null) {
			inserted.enabled = false;
			inserted.split = split;
			DataController.getInstance().onShotDetected(inserted);
		}
	}

	@Override
	public ArrayList getSubDrills() {

		ArrayList list = new ArrayList();
		DrillSetting buzzerDelay = DrillSetting.createBuzzerDelay();
		// Buzzer delay is capped at 30 here.
		buzzerDelay.maxValue = 30;
		list.add(buzzerDelay);
		list.add(DrillSetting.createShotCount());
		list.add(DrillSetting.createParTime());
		return list;
	}

	/**
	 * Override, to capture and convert the reload into a single split,
	 *  instead of one split per shot.
	 */
	@Override
	public boolean capturesShot(final Shot shot) {

		if (!accepting) {
			return false;
		}

		// Record the shot locally, and wait 2 seconds.
		this.shots.add(shot);
		// handler is created only for Bbx devices in prepare, and begin only accepts shots for
		// Bbx, so this runs only when handler exists.
		this.handler.removeCallbacksAndMessages(null);
		this.handler.postDelayed(new Runnable() { public void run() { commitPendingShot(); } }, 2 * 1000);

		return true;
	}

	@Override
	public void prepare() {

		super.prepare();

		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}

		// A fresh handler is created for Bbx devices on every prepare; other devices get none.
		if (MantisDevice.getCurrent().isBbx()) {
			this.handler = new Handler(Looper.myLooper());
		} else {
			this.handler = null;
		}
	}

	@Override
	public void begin(ExposureStep firstStep) {

		super.begin(firstStep);

		this.shots.clear();
		// Only Bbx devices accept shots here; the rest stay closed from the start.
		accepting = MantisDevice.getCurrent().isBbx();
	}
}
