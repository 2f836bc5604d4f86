package app.training;

import java.util.ArrayList;
import java.util.Iterator;

import app.scoring2.ShootingTarget;

public class HistoryManager {

	private static HistoryManager instance;
	public static HistoryManager getInstance() {
		if (instance == null) instance = new HistoryManager();
		return instance;
	}

	public ArrayList listeners = new ArrayList();
	public ArrayList pending = new ArrayList();

	/**
	 * Hands the session and the target to open (null for a new one) to every registered listener.
	 * With an empty list it does nothing.
	 */
	public void handleEvent(SessionStore session, ShootingTarget activeTarget) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			((TargetListener) iter.next()).onTargetEvent(session, activeTarget);
		}
	}

	public interface TargetListener {
		void onTargetEvent(SessionStore session, ShootingTarget target);
	}
}
