/*
 * Models a shooting drill: a registry of drill instances, a JSON settings object whose missing
 * keys fall back to per-drill default fields, and the runtime that walks a list of steps while
 * shots arrive. Settings come from a course stage, DrillSetting or a session, and each setter
 * writes into the JSON and then persists it. prepare loads settings and calls advanceStep(false).
 * begin resets ready tracking and starts the ready countdown, which leads to startGoTimer either
 * at once or when sensor-driven ready progress passes 0.99; startStep then calls finishStep after
 * a random delay, and finishStep arms the par-time timeout. Detected shots join the step at
 * currentStepIndex, and after the last step the drill waits for shots to settle and stops
 * recording. Four main-looper handlers carry the delayed work, so every callback runs on the UI
 * thread and each kind can be cancelled on its own.
 */
package app.training;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velrazo.croberts.mantis.R;

import app.bluetooth.DebugRecorder;
import app.bluetooth.MantisDevice;
import app.bluetooth.ShotDataPipe;
import app.camera.DrillSummaryFragment;
import app.core.DataController;
import app.stance.StepNames;
import app.targets.PreviewBase;
import app.belmenix.BelmeNix;
import app.util.ResourceUtils;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

public class Drill {
	/**
	 * Static, so one listener is shared by every drill instance; setReadyProgress passes it each
	 * new ready value.
	 */
	public static ProgressListener progressListener;

	/**
	 * Filled by the first getAllDrills call and returned as is afterwards, so callers share the
	 * same instances and list.
	 */
	private static ArrayList drillCache;

	/**
	 * Receives status, countdown text and phase changes; while it is null, ensureDisplay stops
	 * recording instead of showing anything.
	 */
	public DisplayDelegate displayDelegate;
	/**
	 * Called from notifyChanged each time the steps are marked dirty.
	 */
	public StepListener stepListener;
	/**
	 * JSON keys into settings used by the getters and setters; the remaining keys are written
	 * inline as string literals.
	 */
	protected final String repeatCountKey = "repeat_count";
	protected final String stanceKey = "stance";
	private final String cadenceKey = "cadence";
	protected final String delayWindowKey = "delay_window";

	private String logTag = "Drill";
	public int drillId;
	public String title;
	public String category;
	public String description;
	public String variant;
	public boolean paused = false;
	public String subtitle;
	public boolean averageScore = false;
	public boolean scored = true;
	public boolean autoAdvance = false;
	protected boolean singleShotOnly = false;
	public boolean dryFireAllowed = true;
	public boolean liveFireAllowed = false;
	public boolean remoteStart = false;
	public boolean soundEnabled = false;
	public boolean slowCadence = false;
	public boolean captureEnabled = false;
	// Detections flagged gangster style (a canted gun) are dropped unless the drill allows them.
	public boolean gangsterStyleAllowed = false;
	// Set while a screen shows the drill's steps.
	public boolean visible = false;

	public boolean hasBeeps = true;
	/**
	 * Ready counter moved up or down by one per sensor update and clamped to 0 through three times
	 * the shot pipe window size.
	 */
	private float readiness = 0;
	/**
	 * readiness as a fraction of its maximum; isReadyComplete and setReadyProgress treat values
	 * above 0.99 as ready.
	 */
	private float readyProgress = 0;
	/**
	 * When true, onSensorUpdate feeds the ready counter and the go timer waits for full progress;
	 * begin sets it, prepare and resetState clear it.
	 */
	private boolean waitForReady = false;
	public boolean goTimerStarted = false;
	public boolean mirrored = false;
	/**
	 * Ticks left for runCountdown; it is decremented before each tick is shown.
	 */
	private int countdownRemaining = 0;
	public boolean firstRun = false;
	public boolean allowEarlyStop = true;
	/**
	 * One ShotRule per repeat from buildSteps; detected shots are appended to the hitList of the
	 * current step.
	 */
	public ArrayList<ShotRule> steps = new ArrayList<ShotRule>();
	/**
	 * Rebuilt by getFlatSteps only while stepsDirty is true and returned unchanged otherwise.
	 */
	public ArrayList flatSteps;
	/**
	 * Index into steps; a value equal to steps.size() means every step has been passed.
	 */
	public int currentStepIndex = 0;
	public boolean stepsDirty = true;
	public int firstGroupIndex = 0;
	public boolean shotsComplete = false;
	public boolean invertTrigger = false;

	public int sequence;
	public boolean checkSensor = false;
	public boolean forceAccept = false;
	/**
	 * Seconds; addStep adds it to a non-zero par time and scheduleAutoAdvance waits this long
	 * before advancing.
	 */
	protected float postStepDelay = 2.0f;
	/**
	 * Each handler is cleared separately, so cancelling one kind of pending work (shot timing,
	 * step advance, par timeout) leaves the others queued.
	 */
	public final Handler delayHandler = new Handler(Looper.getMainLooper());
	public final Handler shotHandler = new Handler(Looper.getMainLooper());
	public final Handler stepHandler = new Handler(Looper.getMainLooper());
	public final Handler advanceHandler = new Handler(Looper.getMainLooper());
	/**
	 * Armed by scheduleParTimeout and consumed by onCountdownEnd, so the end phase is shown at
	 * most once per arming.
	 */
	private boolean advancePending = true;

	protected boolean recorded = false;
	/**
	 * Getters read it with optX calls, so a missing key returns the matching default field below.
	 */
	protected JSONObject settings = new JSONObject();
	/**
	 * The defaults below are what getSummaryText, getSummaryLines and isModified compare against
	 * to decide which values to show as changed.
	 */
	protected String defaultReady = "None";
	protected int defaultShotsAllowed = -1;
	protected float defaultDuration = -1;
	protected int defaultPassingScore = 0;
	protected float defaultCadence = 0;
	protected float defaultParTime = 0;
	protected int defaultRepeatCount = 1;
	protected float defaultDelayWindow = 0.1f;
	protected int defaultDistance = 0;
	protected boolean usesSensor = false;
	protected boolean silentSteps = false;
	protected boolean useCustomReady = false;
	public String currentStance = "Cyronor";
	public int stepCounter = 0;

	public Drill() {
	}

	/**
	 * Primary and secondary builds both get ArcheryBelmenixDrill; any other build gets EmptyDrill.
	 */
	public static Drill forDevice() {
		if (BuildFlags.isPrimaryBuild()) {
			return new ArcheryBelmenixDrill();
		}
		if (BuildFlags.isSecondaryBuild()) {
			return new ArcheryBelmenixDrill();
		}
		return new EmptyDrill();
	}

	/**
	 * Primary builds take the shotgun mode with id 145; other builds look up drill id 0 through
	 * the cached list.
	 */
	public static Drill createDefault() {
		if (BuildFlags.isPrimaryBuild()) {
			return ShotgunTrainingMode.findModeById(145);
		}
		return Drill.getById(0);
	}

	/**
	 * Build-specific first entry of the drill list.
	 */
	private static Drill createFallback() {
		// Secondary builds start the list with ArcheryOpenTraining, any other build with
		// ArcheryDrill.
		if (BuildFlags.isSecondaryBuild()) {
			return new ArcheryOpenTraining();
		}
		return new ArcheryDrill();
	}

	/**
	 * All drills in list order, built once and cached.
	 */
	public static ArrayList getAllDrills() {
		ArrayList cached = Drill.drillCache;
		if (cached != null) {
			return cached;
		}
		ArrayList drills = new ArrayList<>();
		// List order is the order callers iterate and the order getById searches, so the first
		// drill with a given id wins.
		drills.add(createFallback());
		drills.add(new DrillOne());
		drills.add(new Drill2());
		drills.add(new Drill3());
		drills.add(new DrillCourse7());
		drills.add(new DrillCourse8());
		drills.add(new Drill9());
		drills.add(new Drill10());
		drills.add(new Drill13());
		drills.add(new Drill14());
		drills.add(new Drill23());
		drills.add(new Drill24());
		drills.add(new Drill25());
		drills.add(new Drill26());
		drills.add(new Drill27());
		drills.add(new Drill28());
		drills.add(new Drill29());
		drills.add(new TimedDrill30());
		drills.add(new Drill31());
		drills.add(new TimedDrill32());
		drills.add(new Drill33());
		drills.add(new CyronorDrill());
		drills.add(new RecoilMeter());
		drills.add(new BeginnerCyronorDrill());
		drills.add(new IntermediateCyronorDrill());
		drills.add(new AdvancedCyronorDrill());
		drills.add(new Drill39());
		drills.add(new Drill46());
		drills.add(new BeginnerDrill());
		drills.add(new Drill55());
		drills.add(new AdvancedDrill());
		drills.add(new ParTimer());
		drills.add(new Drill70());
		drills.add(new Drill71());
		drills.add(new KonamiHuntDrill());
		drills.add(new KonamiHunt());
		drills.add(new TableVDrill());
		drills.add(new TableSixDrill());
		drills.add(new TableSixCbrnDrill());
		drills.add(new NightFireDrill());
		drills.add(new RifleDrillTableV());
		drills.add(new TableVIRifle());
		drills.add(new RifleTableVICourse());
		drills.add(new TableVINightFire());
		drills.add(new RifleNightFireDrill());
		drills.add(new Drill100());
		drills.add(new Drill101());
		drills.add(new Drill102());
		drills.add(new Drill103());
		drills.add(new Drill104());
		drills.add(new Drill105());
		drills.add(new Drill106());
		drills.add(new Drill107());
		drills.add(new StandardDrill108());
		drills.add(new Drill109());
		drills.add(new Drill110());
		drills.add(new Drill111());
		drills.add(new Drill112());
		drills.add(new Drill113());
		drills.add(new Drill114());
		drills.add(new Drill115());
		drills.add(new TimedFiveShotDrill());
		drills.add(new Drill117());
		drills.add(new Drill118());
		drills.add(new FiveShotDrill());
		drills.add(new Drill120());
		drills.add(new Drill121());
		drills.add(new BbxTargetsDrill());
		drills.add(new Drill126());
		drills.add(new Drill127());
		drills.add(new Drill128());
		drills.add(new Drill129());
		drills.add(new TransitionsDrill());
		drills.add(new DrillCourse131());
		drills.add(new Drill132());
		drills.add(new PlateDrill133());
		drills.add(new PlateDrill134());
		drills.add(new PlateDrill());
		drills.add(new CustomDrill());
		drills.add(new CustomCyronorDrill());
		drills.add(new SpeedTargetsDrill());
		drills.add(new HoldAnalysisDrill());
		drills.add(new DataCollectionDrill());
		drills.add(new Drill144());
		Drill.drillCache = drills;
		return drills;
	}

	/**
	 * Extra drills that are available for the current fire mode.
	 */
	public static ArrayList getExtraDrills() {
		// Builds fresh instances on each call instead of reusing the cached ones; equals compares
		// only drillId, so they still match cached drills.
		ArrayList results = new ArrayList<>();
		ArrayList candidates = new ArrayList<>();
		candidates.add(new SpeedTargetsDrill());
		candidates.add(new DataCollectionDrill());
		candidates.add(new HoldAnalysisDrill());
		AppSettings appSettings = AppSettings.getInstance();
		for (Drill drill : (ArrayList<Drill>) candidates) {
			// && binds tighter than ||, so each mode check pairs with its own flag. Single-shot
			// drills and drills disabled in the drill library are always excluded.
			if (drill.isSingleShotOnly() || appSettings.isLiveFire() && !drill.liveFireAllowed
					|| appSettings.isDryFire() && !drill.dryFireAllowed
					|| !DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
				continue;
			}
			results.add(drill);
		}
		return results;
	}

	/**
	 * Finds a drill by id; unknown ids get a plain drill with that id.
	 */
	public static Drill getById(int id) {
		// Linear scan of the cached list; an unknown id returns a new, uncached Drill that has
		// only that id and all defaults.
		ArrayList drills = getAllDrills();
		for (int i = 0; i < drills.size(); i++) {
			Drill drill = (Drill) drills.get(i);
			if (drill.drillId == id) {
				return drill;
			}
		}
		Drill drill = new Drill();
		drill.drillId = id;
		return drill;
	}

	public void stop() {
		// Posted at the front of the shot queue, so the clearing runs ahead of shot and step
		// callbacks already queued and then drops everything left on both handlers; advanceHandler
		// and delayHandler are not touched.
		shotHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				shotHandler.removeCallbacksAndMessages(null);
				stepHandler.removeCallbacksAndMessages(null);
			}
		});
		// Status 2 is only set when isComplete holds; an early stop leaves the status as it was.
		if (displayDelegate != null && isComplete()) {
			displayDelegate.setStatus(2);
		}
		notifyChanged();
	}

	public String getSummaryText(Context context) {
		// Builds a compact one- or two-line summary; each part appears only when its value differs
		// from the drill default.
		StringBuilder sb = new StringBuilder();
		double parTime = getParTime();
		int shots = getShotsAllowed();
		int repeatCount = getRepeatCount();
		float passingScore = getPassingScore();
		// The repeat count rides with the shot count when shots differ from the default; otherwise
		// it appears alone, with a leading space, only when above 1, e.g. repeat 3 gives " x 3".
		if (shots != defaultShotsAllowed) {
			sb.append(context.getString(R.string.num_shots, shots));
			sb.append(" x " + repeatCount);
		} else if (repeatCount > 1) {
			sb.append(" x " + repeatCount);
		}
		if (parTime != defaultParTime) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append("(" + Utilities.twoDecimalFormat.format(parTime) + "s)");
		}
		// The passing score goes on a new line when anything came before it, and is cast to int
		// for the string resource.
		if (passingScore != defaultPassingScore) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.passing_score_value, (int) passingScore));
		}
		return sb.toString();
	}

	public ArrayList getSummaryLines(Context context) {
		// Returns one label per setting that differs from its default, in the order shots, repeat,
		// passing score, ready position, par time, duration.
		float parTime = getParTime();
		int shots = getShotsAllowed();
		int repeatCount = getRepeatCount();
		float passingScore = getPassingScore();
		float duration = getDuration();
		String ready = getReadyPosition();
		ArrayList results = new ArrayList<String>();
		if (shots != defaultShotsAllowed) {
			String shotCount = context.getString(R.string.shot_count);
			shotCount += ": " + shots;
			// A shot limit of zero or below is shown as unlimited instead of the number.
			if (shots <= 0) {
				shotCount = context.getString(R.string.shot_count) + ": unlimited";
			}
			results.add(shotCount);
		}
		if (repeatCount != defaultRepeatCount) {
			results.add(context.getString(R.string.repeat) + ": " + repeatCount);
		}
		if (passingScore != defaultPassingScore) {
			results.add(context.getString(R.string.passing_score) + ": " + Utilities.oneDecimalFormat.format(passingScore));
		}
		if (!ready.equals(defaultReady)) {
			results.add(context.getString(R.string.ready_position) + ": " + ready);
		}
		if (parTime != defaultParTime) {
			results.add(context.getString(R.string.par_time) + ": " + Utilities.twoDecimalFormat.format(parTime) + "s");
		}

		if (duration != defaultDuration) {
			results.add(context.getString(R.string.duration) + ": " + Utilities.oneDecimalFormat.format(duration) + "s");
		}
		return results;
	}

	public static String getLabel(Context context, String arg) {
		// Any string other than the four listed maps to the custom label; a null arg throws from
		// equals.
		String label = context.getString(R.string.custom);
		if (arg.equals("Beginner")) {
			label = context.getString(R.string.beginner);
		} else if (arg.equals("Intermediate")) {
			label = context.getString(R.string.intermediate);
		} else if (arg.equals("Advanced")) {
			label = context.getString(R.string.advanced);
		} else if (arg.equals("Hostage Rescue")) {
			label = context.getString(R.string.hostage_taker);
		}
		return label;
	}

	public static ArrayList loadDrillIds() {
		// Returns each distinct drill id that appears in the sessions table, boxed as Integer; the
		// cursor is walked from first to after-last.
		String query = "SELECT DISTINCT(drill_id) FROM sessions";
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(query, null);
		ArrayList results = new ArrayList();
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				int id = c.getInt(0);
				results.add(id);
				c.moveToNext();
			}
		}
		c.close();
		return results;
	}

	public void loadSettingsFrom(Course course) {
		// A course without a stage for this drill gives an empty object, so every getter falls
		// back to its default.
		JSONObject s = course.getStageJson(drillId);
		if (s == null) {
			s = new JSONObject();
		}
		settings = s;
	}

	public JSONObject buildSettings() {
		return DrillSetting.getSettingsFor(this);
	}

	/**
	 * Stores the reference, so later setter calls write into the same object the caller passed in.
	 */
	public void setSettings(JSONObject json) {
		settings = json;
	}

	public ArrayList getSubDrills() {
		return null;
	}

	public boolean isSpecial() {
		return false;
	}

	public boolean isCoached() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public int getDistance() {
		// Falls back to defaultDistance, which is 0 unless a subclass changes it.
		return settings.optInt("distance", defaultDistance);
	}

	public void setDistance(final int val) {
		// As in the other setters, a failed put is only logged, and saveSettingsToPreferences runs
		// either way with whatever settings now hold.
		try {
			settings.put("distance", val);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public boolean isSingleShotOnly() {
		return singleShotOnly;
	}

	public boolean isTrainer() {
		return false;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasLabel() {
		return subtitle != null && !subtitle.isEmpty();
	}

	public String getSavedPreset() {
		// The key combines drill id and gun type, e.g. drill 7 with gun type 2 reads
		// "7_2_preset_index"; with nothing stored the result is "Custom".
		int gunType = AppSettings.getInstance().getGunType();
		return PrefsStore.getString(drillId + "_" + gunType + "_preset_index",
				"Custom");
	}

	public Drill setPreset(final String presetName) {
		int gunType = AppSettings.getInstance().getGunType();
		// Writes under the same key getSavedPreset reads, then replaces settings with a rebuild
		// from DrillSetting, dropping any values held only in the current object.
		String key = drillId + "_" + gunType + "_preset_index";
		PrefsStore.putString2(key, presetName);
		settings = buildSettings();
		return null;
	}

	public boolean isModified() {
		// True when any of duration, par time, shot limit, repeat count, passing score or ready
		// position differs from its default; cadence, distance and delay window are not checked.
		float parTime = getParTime();
		int shots = getShotsAllowed();
		int repeatCount = getRepeatCount();
		float passingScore = getPassingScore();
		float duration = getDuration();
		String ready = getReadyPosition();
		return (duration != defaultDuration || parTime != defaultParTime || shots != defaultShotsAllowed
				|| repeatCount != defaultRepeatCount
				|| passingScore != defaultPassingScore || !ready.equals(defaultReady));
	}

	public PreviewBase getSensorConfig() {
		return null;
	}

	public boolean isSpotter() {
		return false;
	}

	public boolean isAdvanced() {
		return false;
	}

	/**
	 * Count shots that meet the passing score criteria with no invalid reasons.
	 * Used by {@link #getScoreSummary()}.
	 *
	 * @param shots all shots to evaluate
	 * @return count of shots meeting passing criteria
	 */
	public int countPassingShots(ArrayList shots) {
		// A passing score of zero or below turns scoring off, so nothing counts.
		float passingScore = getPassingScore();
		if (passingScore <= 0) {
			return 0;
		}
		float parTime = getParTime();
		int count = 0;
		for (int i = 0; i < shots.size(); i++) {
			Shot shot = (Shot) shots.get(i);
			JSONArray reasons = shot.getInvalidReasons();
			// Shots already flagged for par time or score are skipped before the score and split
			// are checked again.
			if (shot.containsReason("PAR_TIME", reasons)) {
				continue;
			}
			if (shot.containsReason("SCORE", reasons)) {
				continue;
			}
			// Scores are rounded to one decimal and splits to two before comparing; the split test
			// is strict, so a split that rounds to exactly the par time does not count, and a par
			// time of 0 disables the split test.
			if (Utilities.roundToOneDecimal(shot.score) >= passingScore) {
				if (parTime == 0 || Utilities.roundToTwoDecimals(shot.split) < parTime) {
					count++;
				}
			}
		}
		return count;
	}

	public boolean isScoreOnly() {
		return false;
	}

	public boolean isRangeOnly() {
		return false;
	}

	public boolean isHoldOnly() {
		return false;
	}

	public boolean isMultiPart() {
		return false;
	}

	public boolean isTimed() {
		// True when either the range-only or hold-only flag is set by a subclass.
		return isRangeOnly() || isHoldOnly();
	}

	/**
	 * Live fire title id
	 */
	public int getLiveFireTitleId() {
		return R.string.live_fire_only_drill;
	}

	/**
	 * Live fire label id
	 */
	public int getLiveFireLabelId() {
		return R.string.live_fire_only;
	}

	public String getReadyPosition() {
		// Defaults to defaultReady, "None" unless a subclass changes it; addStep turns "None" into
		// "Beep" when there are several repeats.
		return settings.optString("ready", defaultReady);
	}

	public void setReadyPosition(final String pos) {
		try {
			settings.put("ready", pos);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public float getCadence() {
		return (float) settings.optDouble(cadenceKey, defaultCadence);
	}

	public void setParTime(float val) {
		try {
			settings.put("par_time", val);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public float getParTime() {
		return (float) settings.optDouble("par_time", defaultParTime);
	}

	public float getDefaultParTime() {
		return defaultParTime;
	}

	public float getParTimeSeconds() {
		// Whole seconds of the par time by flooring, e.g. 1.6 gives 1.0.
		float par = getParTime();
		if (par == 0) {
			par = 0;
		}
		return (float) Math.floor(par);
	}

	/**
	 * Decimal portion for par time if present (ex: 1.6 = 6/10th)
	 */
	public float getParTimeFraction() {
		float parTime = getParTime();
		if (parTime == 0) {
			parTime = 0;
		}
		// Truncates to the whole part and subtracts it, so 1.6 gives about 0.6 within float
		// precision.
		int parInt = (int) parTime;
		return parTime - parInt;
	}

	public int getRepeatCount() {
		return settings.optInt(repeatCountKey, defaultRepeatCount);
	}

	public void setRepeatCount(final int count) {
		try {
			settings.put(repeatCountKey, count);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public float getDelayWindow() {
		return (float) settings.optDouble(delayWindowKey, defaultDelayWindow);
	}

	/**
	 * Writes the window both to the shared "BBX_DELAY" preference and into this drill's settings
	 * before persisting.
	 */
	public void setDelayWindow(float sec) {
		PrefsStore.putFloat2("BBX_DELAY", sec);
		try {
			settings.put(delayWindowKey, sec);
		} catch (JSONException ex) {
			DebugLog.logError("BBXDrill", "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	protected void saveSettingsToPreferences() {
		// Every setter ends here, so each single change persists the whole settings object through
		// DrillSetting.
		DrillSetting.saveSettings(this, settings);
	}

	public int getShotsAllowed() {
		// The default of -1 means no limit: getSummaryLines shows it as unlimited and
		// getScoreSummary then uses the session's shot count as the maximum.
		return settings.optInt("shots_allowed", defaultShotsAllowed);
	}

	public void setShotsAllowed(final int count) {
		try {
			settings.put("shots_allowed", count);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public void setPassingScore(final int count) {
		try {
			settings.put("passing_score", count);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		saveSettingsToPreferences();
	}

	public int getPassingScore() {
		// Returns an int, so callers that keep it in a float compare whole-number thresholds.
		return settings.optInt("passing_score", defaultPassingScore);
	}

	public float getDuration() {
		return (float) settings.optDouble("duration", defaultDuration);
	}

	public String getStance() {
		// Falls back to the literal "STAND", not to a default field.
		return settings.optString(stanceKey, "STAND");
	}

	public void loadSession(Session session) {
		// Settings must be in place before buildSteps, because the repeat count they hold decides
		// how many steps exist for the shots to fall into.
		JSONObject settings = getDrillSettings(session);
		setSettings(settings);
		buildSteps();
		ArrayList shots = session.getShots();
		for (int i = 0; i < shots.size(); i++) {
			Shot shot = (Shot) shots.get(i);
			// Drill id 3 puts every loaded shot into the first step, whatever step it was recorded
			// in.
			if (drillId == 3) {
				shot.stepNumber = 0;
			}
			// Shots whose step number has no matching step are logged and left out of every
			// hitList.
			if (shot.stepNumber >= steps.size()) {
				DebugLog.logDebug(logTag, shot.stepNumber + " >= " + steps.size() + " STEPS");
			} else {
				ShotRule rule = (ShotRule) steps.get(shot.stepNumber);
				rule.hitList.add(shot);
			}
		}
		notifyChanged();
	}

	public void attachToSession(Session session) {
		session.setDrill(this);
	}

	/**
	 * Select the last step in the given session
	 */
	public void selectLastStep(Session session) {
		// Points the session stage at the last shot, e.g. four shots give stage 3; a session with
		// no shots is left unchanged.
		if (session.getShots().size() > 0) {
			session.stage = session.getShots().size() - 1;
			session.refresh();
		}
	}

	/**
	 * Return the child drill steps
	 */
	public ArrayList getFlatSteps() {
		// Returns the cached list until something marks the steps dirty; a rebuild resets
		// stepCounter and calls onEnter on each rule with this drill.
		if (!stepsDirty) {
			return flatSteps;
		}
		flatSteps = new ArrayList<DrillStep>();
		stepCounter = 0;
		for (int i = 0; i < steps.size(); i++) {
			ShotRule rule = (ShotRule) steps.get(i);
			// firstGroupIndex ends at the flat-list size reached when the last rule with failed
			// set is seen, since later matches overwrite earlier ones.
			if (rule.failed) {
				firstGroupIndex = flatSteps.size();
			}
			rule.onEnter(this);
		}
		stepsDirty = false;
		return flatSteps;
	}

	public boolean acceptsSensor(MantisDevice info) {
		return true;
	}

	public boolean acceptsShot(int index) {
		return true;
	}

	/**
	 * The ammunition is fixed when the drill does not take both live (1) and dry (2) fire.
	 */
	public boolean isAmmunitionFixed() {
		return !acceptsShot(1) || !acceptsShot(2);
	}

	public boolean isFirearmFixed() {
		return false;
	}

	public void onShotDetected(Session session, Shot shot) {
		// Once every step has been passed, further shots are logged and not attached to any step.
		if (currentStepIndex >= steps.size()) {
			DebugLog.logDebug(logTag, "didDetect: "
					+ "ERROR: BAD CASE");
			return;
		}
		ShotRule rule = (ShotRule) steps.get(currentStepIndex);
		// Tags the shot with its step so loadSession can put it back into the same step later.
		shot.stepNumber = currentStepIndex;
		rule.hitList.add(shot);
		if (isScored()) {
			int passing = getPassingScore();
			// Scores are rounded to one decimal first, e.g. with passing 7 a score of 6.94 becomes
			// 6.9 and is flagged, while 6.96 becomes 7.0 and is not.
			if (passing > 0 && Utilities.roundToOneDecimal(shot.score) < passing) {
				shot.addInvalidReason("SCORE");
			}
		}
		try {
			// The iteration stored is the rule's own stepIndex, which addStep sets to the repeat
			// number.
			shot.extras.put("iteration", rule.stepIndex);
		} catch (JSONException ex) {
			DebugLog.logError(logTag, "" + ex, ex);
		}
		stepsDirty = true;
		rule.onHit(this, session, shot);
	}

	public boolean hasCurrentStep(String caller) {
		if (steps.size() != 0 && currentStepIndex < steps.size()) {
			return true;
		}
		DebugLog.logDebug(logTag, caller + ": step size: " + steps.size() + " current step: " + currentStepIndex);
		return false;
	}

	public boolean isComplete() {
		// Both parts are needed: with allowEarlyStop false and no passing score the drill is never
		// complete, and an empty step list counts as all done.
		return (allowEarlyStop || getPassingScore() > 0) && allStepsDone();
	}

	public boolean allStepsDone() {
		for (int i = 0; i < steps.size(); i++) {
			ShotRule rule = (ShotRule) steps.get(i);
			if (!rule.done) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates one step per repeat.
	 */
	public void buildSteps() {
		// Replaces the list outright, so hit lists from earlier runs are dropped; a repeat count
		// of zero or less yields no steps.
		steps = new ArrayList<ShotRule>();
		int count = getRepeatCount();
		for (int i = 0; i < count; i++) {
			addStep(i);
		}
	}

	public void onStart() {
	}

	public void advanceStep(boolean advance) {
		// Clears any advance queued by scheduleStepAdvance so it cannot move the index a second
		// time.
		stepHandler.removeCallbacksAndMessages(null);
		if (advance) {
			if (currentStepIndex >= steps.size()) {
				DebugLog.logDebug(logTag, "ERROR: current_step_number >= drill_steps.size()");
			} else {
				ShotRule current = (ShotRule) steps.get(currentStepIndex);
				current.markComplete();
			}
			// The index still moves past the end even when the current step was out of range,
			// which sends the drill into updateForRecoil below.
			currentStepIndex++;
		}
		if (currentStepIndex < steps.size()) {
			ShotRule step = (ShotRule) steps.get(currentStepIndex);
			// Marks the newly reached step; getFlatSteps uses this flag to set firstGroupIndex.
			step.failed = true;
			notifyChanged();
			// The rule's exit hook only runs while a recording is active.
			if (DataController.getInstance().recording) {
				step.onExit(this);
			}
		} else {
			updateForRecoil();
		}
	}

	private void updateForRecoil() {
		// In bullseye mode this polls once a second, keeping the mark open, until the last session
		// shot is highlighted; with no shots it goes straight on to finish.
		if (AppSettings.getInstance().isBullseyeMode()) {
			ArrayList shots = DataController.getInstance().getSession().shots;
			Shot lastShot = null;
			if (!shots.isEmpty()) {
				lastShot = (Shot) shots.get(shots.size() - 1);
			}
			if (lastShot != null && !lastShot.highlighted) {
				DebugLog.logInfo("Drill", "Wait for shots to complete updateForRecoil...");
				DataController.getInstance().setMarkOpen(true);
				shotHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateForRecoil();
					}
				}, 1000);
				return;
			}
		}
		shotsComplete = true;
		// The end phase and stopRecording run 2 ms later on the shot handler, so a stop before
		// then cancels them.
		shotHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (displayDelegate != null) {
					displayDelegate.showPhase(2);
				}
				DataController.getInstance().stopRecording();
			}
		}, 2);
	}

	public void computeAverages(Session session) {
		// Averages score over all shots, using the per-shot cadence score instead when usesCadence
		// is true; the count is forced to 1 so an empty session averages 0 instead of dividing by
		// zero.
		ArrayList shots = session.getShots();
		double splitTotal = 0;
		double scoreTotal = 0;
		double shotCount = 0;
		for (int i = 0; i < shots.size(); i++) {
			Shot shot = (Shot) shots.get(i);
			splitTotal += shot.split;
			if (usesCadence()) {
				scoreTotal += shot.getKonamiScore();
			} else {
				scoreTotal += shot.score;
			}
			shotCount++;
		}
		if (shotCount == 0) {
			shotCount = 1;
		}
		session.averageScore = (float) (scoreTotal / shotCount);
		// With averageScore set the session time is the mean split, e.g. splits 1.2 and 0.8 give
		// 1.0, otherwise their sum, 2.0.
		if (averageScore) {
			session.setTimeSeconds(splitTotal / shotCount);
		} else {
			session.setTimeSeconds(splitTotal);
		}
	}

	public void scoreShot(Shot shot, float readyScore) {
		Sound.getInstance().announceShot(shot, readyScore);
	}

	protected void scheduleAutoAdvance() {
		// advanceHandler also carries the par timeout, so scheduling an auto advance cancels any
		// pending par timeout; the default 2.0 s delay becomes 2000 ms.
		advanceHandler.removeCallbacksAndMessages(null);
		advanceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				advanceStep(true);
			}
		}, (long) (postStepDelay * 1000));
	}

	/**
	 * Add the default step props
	 */
	protected void addStep(int index) {
		// A non-zero par time is stored as par plus postStepDelay, e.g. par 3 with the default
		// delay gives 5.0; a par time of 0 uses the duration instead, which defaults to -1.
		float parTime = getParTime();
		ExposureStep step = new ExposureStep();
		step.stepIndex = index;
		if (parTime == 0) {
			parTime = getDuration();
		} else {
			parTime += postStepDelay;
		}
		step.score = parTime;
		step.shotCountLimit = getShotsAllowed();
		// With a custom ready the ready string is sent as a beep command; otherwise a "None" cue
		// becomes "Beep" when the drill repeats, so later repeats still get a start signal.
		if (useCustomReady) {
			step.setBeepCommand(getReadyPosition());
		} else {
			String cue = getReadyPosition();
			int repeatCount = getRepeatCount();
			if (repeatCount > 1 && cue.equals("None")) {
				cue = "Beep";
			}
			step.setCueCommand(cue);
		}
		step.timeLimit = getCadence();
		step.silent = silentSteps;
		steps.add(step);
	}

	public boolean hasCustomSteps() {
		return false;
	}

	public boolean isSilent() {
		return false;
	}

	public boolean isRepeating() {
		return false;
	}

	public boolean supportsRecoil() {
		return false;
	}

	public boolean isLooping() {
		return false;
	}

	public boolean isSpecialDrill() {
		// Drill id 34 and every multi-part drill count as special, which turns on ready tracking
		// in isReadyComplete and the troubleshooting override in prepare.
		return (drillId == 34 || isMultiPart());
	}

	public boolean hasRecoil() {
		return false;
	}

	/**
	 * Loads the drill settings and starts the first step.
	 */
	public void prepare() {
		// Voice is turned off and the stance reset until begin sets them for a step.
		VoiceAnnouncer.getInstance().enabled = false;
		waitForReady = false;
		currentStance = "None";
		// A pending cyronor troubleshoot overrides all saved settings with only a ten-shot limit.
		// Every other value falls back to the drill defaults.
		if (isSpecialDrill() && BelmeNix.hasPendingCyronorTroubleshooting()) {
			JSONObject settings = new JSONObject();
			try {
				settings.put("shots_allowed", 10);
			} catch (JSONException ex) {
				DebugLog.logError(logTag, "" + ex, ex);
			}
			setSettings(settings);
		} else {
			Course course = CourseManager.getCurrentDrill();
			// Settings come from the course stage only when challenges are on and this stage has
			// been passed; otherwise they are rebuilt from DrillSetting.
			if (CourseManager.isChallengeEnabled() && course.isStagePassed(drillId)) {
				loadSettingsFrom(course);
			} else {
				setSettings(buildSettings());
			}
		}
		// Only non-empty settings are copied into the session extras, so loadSession can restore
		// them later.
		if (settings.length() > 0) {
			saveSettings(DataController.getInstance().getSession());
		}
		if (BuildFlags.isCompactBuild()) {
			// Compact builds force three shots per series and a single string, overriding the user
			// settings for this run.
			AppSettings.getInstance().shotsPerSeries = 3;
			AppSettings.getInstance().stringCount = 1;
		}
		AppSettings.getInstance().bullseyeOverride = soundEnabled;
		// The debug recorder follows the send-data switch when it is on; otherwise it follows
		// remoteStart, which also locks the session.
		if (DebugRecorder.isSendDataEnabled()) {
			DebugRecorder.enabled = true;
		} else {
			DebugRecorder.enabled = remoteStart;
			if (DebugRecorder.enabled) {
				DataController.getInstance().session.locked = true;
			}
		}
		// Passing false marks the first step as reached without completing anything.
		advanceStep(false);
	}

	public boolean isReadyComplete() {
		// Ready tracking applies only to stances that need it and to special drills; everything
		// else is always ready.
		if (StepNames.needsReadyTracking(currentStance) || isSpecialDrill()) {
			boolean ready = readyProgress > 0.99;
			return ready;
		} else {
			return true;
		}
	}

	public void onSensorUpdate(float pitch, float yaw, float roll, float rot, long timeMillis) {
		// Each update adds one when roll puts the stance in its ready position and subtracts one
		// otherwise, clamped to the range. With a window size of 10 the maximum is 30, so 30
		// in-position updates in a row from zero reach 1.0 and start the go timer.
		if (!waitForReady) {
			return;
		}
		float sensitivity = ShotDataPipe.getInstance().windowSize;
		float maxCount = sensitivity * 3;
		readiness += StepNames.isInReadyPosition(currentStance, roll) ? 1 : -1;
		if (readiness > maxCount) {
			readiness = maxCount;
		} else if (readiness < 0) {
			readiness = 0;
		}
		setReadyProgress(readiness / maxCount);
	}

	public void startGoTimer() {
		// Only exposure steps can be started; any other rule type at the current index leaves the
		// timer idle.
		if (currentStepIndex >= 0 && currentStepIndex < steps.size()) {
			if (steps.get(currentStepIndex) instanceof ExposureStep) {
				ExposureStep step = (ExposureStep) steps.get(currentStepIndex);
				startStep(step);
			}
		}
	}

	public void begin(final ExposureStep step) {
		// Clears any queued announcements and old ready progress, takes the stance from the step
		// command, and waits for ready only outside test mode.
		if (VoiceAnnouncer.getInstance().hasQueued()) {
			VoiceAnnouncer.getInstance().clearQueue();
		}
		resetState();
		currentStance = step.command;
		waitForReady = !BuildFlags.testMode && StepNames.needsReadyTracking(currentStance);
		VoiceAnnouncer.getInstance().enabled = true;
		// Drops a pending par timeout or auto advance from the previous step before the new
		// countdown starts.
		advanceHandler.removeCallbacksAndMessages(null);
		beginReadyCountdown();
	}

	public void startStep(final ExposureStep step) {
		DataController.getInstance().setMarkOpen(true);
		step.onStart(this);
		// The delay is 500 ms plus the beep delay times 1000 plus 0 to 2999 ms at random, e.g. a
		// beep delay of 2 gives 2500 to 5499 ms.
		int beepDelay = slowCadence
				? AppSettings.getInstance().getReloadBeepDelay()
				: AppSettings.getInstance().getBeepDelay();
		int randomMS = new Random().nextInt(3000);
		final int delay = 500 + (beepDelay * 1000) + randomMS;
		if (step.hasVoiceCommand() && displayDelegate != null) {
			displayDelegate.setStatus(6);
		}
		shotHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishStep(step);
			}
		}, delay);
	}

	private void finishStep(ExposureStep step) {
		// If the shooter has left the ready position, the countdown restarts instead of finishing,
		// and waits for ready again.
		if (isReadyComplete()) {
			VoiceAnnouncer.getInstance().enabled = false;
			DataController.getInstance().setMarkOpen(false);
			scheduleParTimeout();
			step.finish(this);
		} else {
			beginReadyCountdown();
		}
	}

	/**
	 * Runs when the par time has elapsed; shows the end phase only once per arming.
	 */
	public void onCountdownEnd() {
		// The recording may have stopped while the par timeout was pending.
		if (!DataController.getInstance().recording) {
			// Already stopped
			return;
		}
		if (!advancePending) {
			return;
		}
		advancePending = false;
		if (supportsRecoil()) {
			// For drills that support recoil, a shot is forced to be detected when the par time
			// ends.
			ShotDataPipe.getInstance().forceDetect = true;
		}
		if (displayDelegate != null) {
			displayDelegate.showPhase(1);
		}
	}

	/**
	 * Stores the ready progress and starts the go timer once it is reached.
	 */
	public void setReadyProgress(float val) {
		readyProgress = val;
		if (progressListener != null) {
			progressListener.onReadyProgress(val);
		}
		// goTimerStarted keeps repeated values above 0.99 from starting the timer twice;
		// beginReadyCountdown and resetState clear it.
		if (val > 0.99 && !goTimerStarted) {
			goTimerStarted = true;
			DebugLog.logInfo(logTag, "setReadyProgress SET GO TIMER");
			startGoTimer();
		}
	}

	public void resetState() {
		// Clears the ready state without touching stance or handlers; begin sets those right
		// after.
		waitForReady = false;
		readiness = 0;
		readyProgress = 0;
		goTimerStarted = false;
	}

	public void beginReadyCountdown() {
		goTimerStarted = false;
		// Clearing the shot handler cancels a pending finishStep and any countdown ticks before
		// the new countdown.
		shotHandler.removeCallbacksAndMessages(null);
		if (ensureDisplay()) {
			displayDelegate.setStatus(1);
			DataController.getInstance().setMarkOpen(true);
			if (waitForReady) {
				DebugLog.logInfo(logTag, "will trigger when at 100%");
			} else {
				DebugLog.logInfo(logTag, "Wait for the beep...");
				startGoTimer();
			}
		}
	}

	public boolean ensureDisplay() {
		// Returns false after stopping the recording when no display is attached, so callers skip
		// their display updates.
		if (displayDelegate == null) {
			DebugLog.logDebug("Drill", "display_delegate is NULL STOP RECORDING");
			DataController.getInstance().stopRecording();
			return false;
		}
		return true;
	}

	/**
	 * Returns the flat step at index, or null when index is out of range.
	 * flatSteps is null until getFlatSteps has run once, so calling this earlier throws.
	 */
	public DrillStep getStep(int index) {
		if (index >= 0 && index < flatSteps.size()) {
			return (DrillStep) flatSteps.get(index);
		}
		return null;
	}

	public void scheduleParTimeout() {
		// Arms the end phase even when no timer is posted, in test mode or with a par time of 0;
		// e.g. a par time of 2.5 posts onCountdownEnd after 2500 ms.
		advancePending = true;
		if (!BuildFlags.testMode) {
			final float parTime = getParTime();
			if (parTime > 0) {
				advanceHandler.removeCallbacksAndMessages(null);
				advanceHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onCountdownEnd();
					}
				}, (long) (parTime * 1000f));
			}
		}
	}

	public void scheduleStepAdvance(float delay) {
		// Queued on stepHandler, which advanceStep and stop clear, so a manual advance cancels it.
		stepHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				advanceStep(true);
			}
		}, (long) (delay * 1000));
	}

	/**
	 * Counts down over six seconds in steps of the given delay.
	 */
	public void startCountdown(final float delay) {
		// With a delay of 1.0 the count starts at 6 and the first tick shows 5, then 4 to 1 one
		// second apart, and the tick that reaches 0 ends it; a delay of 0.5 gives 12 and eleven
		// shown values.
		countdownRemaining = (int) (6.0 / delay);
		runCountdown(delay);
		DataController.getInstance().setMarkOpen(true);
	}

	private void runCountdown(final float delay) {
		countdownRemaining--;
		if (!ensureDisplay()) {
			return;
		}
		if (countdownRemaining > 0) {
			displayDelegate.showCountdown(String.valueOf(countdownRemaining));
		}
		if (countdownRemaining <= 0) {
			DataController.getInstance().setMarkOpen(false);
			displayDelegate.setStatus(0);
			return;
		} else {
			displayDelegate.showPhase(0);
		}
		// The next tick is posted until the count reaches zero, shotHandler is cleared by stop or
		// beginReadyCountdown, or ensureDisplay fails.
		shotHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runCountdown(delay);
			}
		}, (long) (delay * 1000));
	}

	public void playSounds(Sound manager) {
		// Prepares the beep and creates or loads each sound resource; audio mode three also loads
		// everything else through loadAll.
		manager.prepareBeep();
		manager.createMediaPlayer(R.raw.beep_02);
		manager.createMediaPlayer(R.raw.beep_02);
		manager.createMediaPlayer(R.raw.low_beep);
		manager.createMediaPlayer(R.raw.triple_beep);
		manager.loadSound(R.raw.metronome);
		manager.loadSound(R.raw.chime);
		manager.loadSound(R.raw.error);
		if (AppSettings.getInstance().isAudioModeThree()) {
			manager.loadAll();
		}
	}

	public void recordShot(Shot shot) {
		// Resets the shot's target before the controller is told of the change.
		shot.resetTarget();
		DataController.getInstance().onShotUpdated(shot);
	}

	public boolean canRecord(ScoreLabel flaw) {
		// With sensor checking on, hand flaws are rejected; every flaw is accepted otherwise.
		if (checkSensor) {
			return !flaw.isHandFlaw();
		} else {
			return true;
		}
	}

	public String getTriggerName() {
		return "trigger";
	}

	public boolean usesCadence() {
		return false;
	}

	public void onSessionStart(Session session) {
		// A new session rebuilds the steps and restarts from the first one.
		reset();
	}

	/**
	 * Reset the state of the drill
	 */
	public void reset() {
		// Rebuilds the steps from the current settings and rewinds both indexes; the dirty flag
		// forces getFlatSteps to rebuild.
		buildSteps();
		stepsDirty = true;
		currentStepIndex = 0;
		firstGroupIndex = 0;
	}

	public boolean isRapid() {
		return false;
	}

	public boolean usesAverage() {
		// True when either averaging or auto advance is on.
		return averageScore || autoAdvance;
	}

	public boolean capturesShot(Shot shot) {
		return false;
	}

	public String[] getPresetOptions() {
		return StepNames.getPresetNames(recorded);
	}

	public String getScoreSummary() {
		// Returns null when no passing score is set. The maximum is shots times repeats, or the
		// session's shot count when shots are unlimited, e.g. 5 shots over 2 repeats with 7
		// passing gives "7 out of 10".
		if (getPassingScore() <= 0) {
			return null;
		}
		ArrayList shots = DataController.getInstance().getSession().getShots();
		int count = countPassingShots(shots);
		int max = getShotsAllowed() <= 0 ? shots.size() : getShotsAllowed() * getRepeatCount();
		String result = count + " out of " + max;
		return result;
	}

	public String[] getAllowedStances() {
		return null;
	}

	public ShotSequenceDrill getCurrentTimedStep() {
		// Null when past the last step or when the current rule is not a timed sequence.
		if (currentStepIndex >= steps.size()) {
			return null;
		}
		ShotRule step = (ShotRule) steps.get(currentStepIndex);
		if (step instanceof ShotSequenceDrill) {
			return (ShotSequenceDrill) step;
		}
		return null;
	}

	public boolean isSensorInverted() {
		// Starts from the right-handed setting and flips it when invertTrigger is set.
		boolean inverted = AppSettings.getInstance().isRightHanded();
		if (invertTrigger) {
			inverted = !inverted;
		}
		return inverted;
	}

	public Spannable buildSpannable(final Context activity) {
		// Joins the summary lines with newlines, adds a blank line, then the description, e.g.
		// lines A and B with description D give "A\nB\n\nD"; with no lines only the description
		// remains. Each line is colored where its text first appears in the summary.
		String summary = "";
		ArrayList optionLabels = getSummaryLines(activity);
		for (String label : (ArrayList<String>) optionLabels) {
			if (summary.length() > 0) {
				summary += "\n";
			}
			summary += label;
		}
		if (summary.length() > 0) {
			summary += "\n";
		}
		if (!summary.isEmpty()) {
			summary += "\n";
		}
		summary += getDescription();
		Spannable spannable = new SpannableString(summary);
		for (String label : (ArrayList<String>) optionLabels) {
			spannable.setSpan(
					new ForegroundColorSpan(ResourceUtils.getColor(activity, R.color.mantisRed)),
					summary.indexOf(label), summary.indexOf(label) + label.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	public Fragment createFragment(Session session) {
		// The default summary screen; the session is not passed on.
		return new DrillSummaryFragment();
	}

	public boolean isScored() {
		return scored;
	}

	public void notifyChanged() {
		// Any change marks the flat steps for rebuild before the listener is told, so a listener
		// reading getFlatSteps sees fresh data.
		stepsDirty = true;
		if (stepListener != null) {
			stepListener.onStepsChanged();
		}
	}

	public ArrayList getAvailableModes(boolean hasHitDecal) {
		// DRILL and TRACE are always offered; SPIDER and TRIGGER only when ISSF is off, and
		// LIVETRACE only with a hit decal.
		ArrayList modes = new ArrayList();
		modes.add("DRILL");
		if (!AppSettings.getInstance().isIssfEnabled()) {
			modes.add("SPIDER");
			modes.add("TRIGGER");
		}
		modes.add("TRACE");
		if (hasHitDecal) {
			modes.add("LIVETRACE");
		}
		return modes;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Drill)) {
			return false;
		}
		Drill other = (Drill) obj;
		return other.drillId == drillId;
	}

	@Override
	public Drill clone() {
		try {
			Class cls = getClass();
			return (Drill) cls.newInstance();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public JSONObject getDrillSettings(final Session session) {
		// Returns the object stored in the session itself, so loadSession's setSettings shares it
		// with the session extras.
		final JSONObject results = session.extras.optJSONObject("drill_settings");
		if (results == null) {
			return new JSONObject();
		}
		return results;
	}

	/**
	 * Stores the settings reference in the session, so later setter changes show up there too;
	 * empty settings are not stored.
	 */
	private void saveSettings(final Session session) {
		if (settings.length() > 0) {
			try {
				session.extras.put("drill_settings", settings);
			} catch (JSONException ex) {
				DebugLog.logError("Drill", "" + ex, ex);
			}
		}
	}

	/**
	 * Receives display updates from the drill; the meaning of each status and phase number is left
	 * to the implementer.
	 */
	public interface DisplayDelegate {
		public void setStatus(int status);

		public void showCountdown(String text);

		public void showPhase(int phase);
	}

	/**
	 * Told each time notifyChanged marks the steps dirty.
	 */
	public interface StepListener {
		public void onStepsChanged();
	}

	/**
	 * Receives each ready-progress fraction set by setReadyProgress, from 0 to 1.
	 */
	public interface ProgressListener {
		public void onReadyProgress(float val);
	}
}
