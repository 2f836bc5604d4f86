/*
 * Holds the archery session being viewed, as a lazily created singleton, along with its current
 * end (an ArcheryShot) and an optional pin index into that end's points. setSession and
 * applySession choose the session and then call setCurrentEnd. setCurrentEnd recomputes pinOffset
 * against the end held by ShotComparisonManager and notifies every registered SeriesListener,
 * while setPin notifies the single PinListener. saveSessionExtras totals the per-shot target
 * scores into the session extras and saves the session locally. Getters read global settings while
 * followGlobal is set, or fall back to defaults when no session is loaded.
 */
package archery2;

import app.core.DataController;
import app.scoring.Point2;
import app.training.AppSettings;
import app.training.Session;
import app.training.Shot;
import app.util.BuildFlags;
import app.util.DebugLog;
import archery.target.ArcheryTarget;
import archery.target.TargetFactory;

import java.util.ArrayList;

import org.json.JSONException;

public class ArcheryController {
	
	private static ArcheryController instance;

	public static ArcheryController getInstance(){
		if (instance == null){
			instance = new ArcheryController();
		}
		return instance;
	}
	
	private String logTag = "ArcheryController";

    public interface PinListener {
        void onPinChanged(Integer pinIndex);
    }

    public interface SeriesListener {
        void onEndChanged(ArcheryShot archeryEnd, boolean rematch);
        void onReset();
    }
	
	public static float maxScore = 100;
	public static String setupLabel = "SETUP",
		holdLabel = "HOLD",
		releaseLabel = "RELEASE";
	
	public static float defaultScale =  1.0625f;

	
	public static int pinStep = 2,
			shotLimit = 75;
	public static long timeoutMillis = 40;
	
	/**
	 * True when the build flag forces archery or the gun type is 4 to 7 inclusive.
	 * DefaultRoundSettings uses this to replace any other type with 4.
	 */
	public static boolean isSpecialMode(int gunType){
		return BuildFlags.forceArchery
			|| gunType == 4
			|| gunType == 5
			|| gunType == 6
			|| gunType == 7;
	}
	
	private ArcherySession session;
	private ArcheryShot currentEnd;
	/**
	 * Null means no pin is selected. Otherwise it is an index into the current end's points, and
	 * it may lie past that end when the comparison end is longer (see isPinOutOfRange).
	 */
	private Integer pinIndex = null;
	
	public PinListener pinListener;
	/**
	 * Holds SeriesListener objects. add does not check for duplicates, so a listener added twice
	 * is notified twice.
	 */
	private ArrayList seriesListeners = new ArrayList();
	
	/**
	 * Stores the index, drops it to null if isPinOutOfRange, then passes the resulting value,
	 * possibly null, to pinListener.
	 */
	public void setPin(Integer index){
		if (pinIndex == index){
			return;
		}
		pinIndex = index;
		if (isPinOutOfRange()){
			pinIndex = null;
		}
		if (pinListener != null){
			pinListener.onPinChanged(pinIndex);
		}
	}
	

	
	/**
	 * While followGlobal is true, getBowType and getDistance read global settings and applySession
	 * accepts sessions. setSession sets it only for a session whose sqlId is 0.
	 */
	public boolean followGlobal = true,
		pending = false;
	
	/**
	 * Difference between the release indices of the current end and the comparison end, set by
	 * setCurrentEnd. It is 0 when alignment is off or either end is missing.
	 */
	public int pinOffset = 0;
	
	public void refreshSession(){
		if (session != null){
			session.getShots().size();
		}
	}

	
	/**
	 * Does nothing without a current end. Otherwise it records the land point, then rescans every
	 * session shot: scores of 0 or more add to the total and the arrow count, and ArcheryShots
	 * reporting a target hit add to total_x. For example, scores 10, missing (-1) and 8 give total
	 * 18 and 2 arrows.
	 */
	public void saveSessionExtras(Point2 targetValues){
		ArcheryShot end = this.currentEnd;
		if (end == null) return;
		end.saveLandPoint(targetValues);
		int total = 0, count = 0, xCount = 0;
		// update score
		for (Shot shot: (ArrayList<Shot>) session.getShots()){
			int score = shot.extras.optInt("target_score", -1);
			if (score >= 0){
				total += score;
				count++;
				if (shot instanceof ArcheryShot){
					xCount += ((ArcheryShot)shot).isTargetHit()? 1: 0;
				}
			}
		}
		try {
			session.extras.put("total_score", total);
			session.extras.put("total_arrows", count);
			session.extras.put("total_x", xCount);
		} catch (JSONException e) {
			DebugLog.logError(logTag, ""+e, e);
		}
		DebugLog.logInfo(logTag, "session extras: "+session.extras.toString());
		session.updateLocal(true);
	}
	
	/**
	 * Accepts null. Clears the pin and computes pinOffset, then calls onReset and then
	 * onEndChanged (rematch false) on each listener.
	 */
	public void setCurrentEnd(ArcheryShot archeryEnd){
		currentEnd = archeryEnd;
		pinIndex = null; // reset
		
		ArcheryShot compareEnd = ShotComparisonManager.getInstance().getCurrent();
		//check for alignment settings
		boolean alignSettings = ArcherySettings.getInstance().isAligned();
		if (alignSettings && (compareEnd == null || archeryEnd == null)){
			pinOffset = 0; 
		} else if (alignSettings && compareEnd != null && archeryEnd != null){
			
			// Points are built on both ends before their release indices are read. For example, a
			// release at 12 here and 9 on the comparison end gives pinOffset 3.
			archeryEnd.buildPoints();
			compareEnd.buildPoints();
			
			pinOffset = archeryEnd.getReleaseIndex() - compareEnd.getReleaseIndex();
			
		} else {
			pinOffset = 0;
		}
		
		// Listeners get onReset before onEndChanged here; deleteEnd notifies in the opposite order.
		for (SeriesListener ls: (ArrayList<SeriesListener>) seriesListeners){
			ls.onReset();
			ls.onEndChanged(archeryEnd, false);
		}

	}
	
	
	public boolean isSessionFinished(){
		if (session == null) {
			return true;
		}
		return session.rightHanded;
	}
	
	/**
	 * Passing the session already held only re-selects its last shot and returns, with no reload
	 * or renumbering. Otherwise, shots are loaded and numbered 1..n in list order, pending is
	 * cleared, and the last shot becomes the current end.
	 */
	public void setSession(Session session){
		currentEnd = null;
		if (session == null){
			DebugLog.logInfo(logTag, "TRAINING session");
			this.session = (ArcherySession)DataController.getInstance().session;
		} else if (session.equals(this.session)){
			DebugLog.logInfo(logTag, "Already the same!");
			setCurrentEnd((ArcheryShot)session.getLastShot());
			return;
		} else {
			DebugLog.logInfo(logTag, "Change! " + session.sqlId + " session");
			this.session = (ArcherySession)session;
		}
		if (this.session == null){
			// Used when DataController holds no session either.
			this.session = new ArcherySession();
		}
		this.session.loadDrillWithShots();
		int shotIdx = 0;
		for (ArcheryShot shot: (ArrayList<ArcheryShot>) this.session.getShots()){
			shot.sequence = ++shotIdx;
		}
		pending = false;
		
		// Tests the argument, not the field, so the null path through DataController leaves
		// followGlobal false.
		boolean globalMode = session != null && session.sqlId == 0;
		followGlobal = globalMode;
		setCurrentEnd((ArcheryShot)this.session.getLastShot());
	}
	
	public void addSeries(SeriesListener listener){
		seriesListeners.add(listener);
	}
	
	public void removeSeries(SeriesListener listener){
		seriesListeners.remove(listener);
	}
	
	/**
	 * Needs a loaded session. The last shot becomes current without a call to setCurrentEnd, so
	 * the pin and pinOffset stay as they were. Listeners get onEndChanged before onReset.
	 */
	public void deleteEnd(ArcheryShot end){
		session.deleteShot(end);
		// refresh definition of currentEnd
		currentEnd = getSessionEnd();
		// notify listeners of changes
		for (SeriesListener ls: (ArrayList<SeriesListener>) seriesListeners){
			ls.onEndChanged(currentEnd, false);
			ls.onReset();	
		}
	}
	
	/**
	 * Ignored unless followGlobal is set. Otherwise it adopts the session, builds the last end's
	 * points and selects that end through setCurrentEnd.
	 */
	public void applySession(ArcherySession session){
		if (!followGlobal){
			return;
		}
		
		this.session = session;
		// initialize last end
		ArcheryShot lastEnd = (ArcheryShot)session.getLastShot();
		if (lastEnd != null){
			lastEnd.buildPoints();
		}
		setCurrentEnd(lastEnd);
	}
	public int getBowType(){
		if (followGlobal){
			return AppSettings.getInstance().getGunType();
		}
		// 4 is returned when no session is loaded.
		return session != null? session.gunType: 4;
	}
	public double getCantAdjust(){
		return session == null? 0: session.getCantAdjust();
	}
	public int getDistance(){
		if (followGlobal){
			return ArcherySettings.getInstance().distance;
		}
		return session != null? session.getDistance(): 0;
	}
	
	public Integer getPin(){
		return pinIndex;
	}
	
	/**
	 * Needs a loaded session; with none, this throws NullPointerException.
	 */
	public ArcheryShot getSessionEnd(){
		return (ArcheryShot)session.getLastShot();
	}
	
	public double getPitchAdjust(){
		return session == null? 0: session.getPitchAdjust();
	}
	
	public ArcheryShot getCurrentEnd(){
		return currentEnd;
	}
	
	/**
	 * Linear search using equals. Returns -1 when there is no current end or it is not among the
	 * session's shots.
	 */
	public int indexOfCurrentEnd(){
		if (currentEnd != null){
			int index = 0;
			for (ArcheryShot end: (ArrayList<ArcheryShot>) session.getShots()){
				if (end.equals(currentEnd)){
					return index;
				}
				index++;
			}
		}
		return -1;
	}
	public ArcherySession getSession(){
		return session;
	}
	
	/**
	 * index must be below getEndCount().
	 */
	public ArcheryShot getEnd(int index){
		return (ArcheryShot)session.getShots().get(index);
	}
	
	public int getEndCount(){
		return session == null? 0: session.getShots().size();
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the session's shots.
	 */
	public ArrayList getEnds(){
		ArrayList list = new ArrayList();
		if (session != null){
			for (Shot end: (ArrayList<Shot>) session.getShots()){
				list.add((ArcheryShot)end);
			}
		}
		
		return list;
	}
	
	public ArcheryTarget getTargetModel(){
		if (session == null){
			return TargetFactory.defaultTarget();
		}
		return session.getTargetModel();
	}
	
	public boolean hasPin(){
		return pinIndex != null;
	}
	
	/**
	 * Moves the pin pinStep (2) further on, starting from 0 when none is set: null becomes 2, and
	 * 2 becomes 4. setPin may then clear it if it is out of range.
	 */
	public void incrementPin(){
		setPin((pinIndex == null? 0: pinIndex) + ArcheryController.pinStep);
	}
	
	/**
	 * A pin is in range if it fits the current end's points, or failing that the comparison end's
	 * points. For example, with 10 and 14 points, pin 12 is in range and pin 14 is out. Returns
	 * false with no current end or no pin.
	 */
	public boolean isPinOutOfRange(){

		// first - break if current end is a problem!
		ArcheryShot currentEnd = getCurrentEnd();
		if (currentEnd == null || pinIndex == null || pinIndex < currentEnd.points.size()){
			return false;
		}
		// secondary - check if compare end has index (i.e. by pin)
		ArcheryShot compareEnd = ShotComparisonManager.getInstance().getCurrent();
		if (compareEnd == null){
			return true;
		} 
		
		if (pinIndex >= compareEnd.points.size()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Re-applies the current end, which clears the pin, recomputes pinOffset and notifies
	 * listeners.
	 */
	public void refreshCurrentEnd(){
		setCurrentEnd(getCurrentEnd());
	}
	
	/**
	 * Returns the larger point count of the current end and the comparison end, counting a missing
	 * end as 0.
	 */
	public int getMaxEndSize(){
		ArcheryShot end = ShotComparisonManager.getInstance().getCurrent();
		ArcheryShot series = this.currentEnd;
		int endSize = series == null? 0: series.points.size();
		int compareSize = end == null? 0: end.points.size();
		return Math.max(endSize, compareSize);
	}
}
