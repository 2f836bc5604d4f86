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
	 * Reaches the throw as soon as one listener is registered. With an empty list it returns and
	 * does nothing.
	 */
	public void handleEvent(SessionStore session, ShootingTarget activeTarget) {
		Iterator iter = listeners.iterator();
		//** any registered listener ends in a NullPointerException
		if (iter.hasNext()) {
			android.support.v4.media.session.b_2.a(iter.next());
			throw null;
		}
	}
}
