/*
 * Represents one row of the SQLite "firearms" table plus a per-firearm JSON of mount, hand and
 * detection preferences. That JSON is kept in PrefsStore under "firearm_<id>_settings". The static
 * loaders query the table and map each row through fromCursor. save either inserts a new
 * user-added row or marks an existing make/model/caliber match as in the arsenal. loadSettings
 * must run before the getters if stored values are wanted; otherwise they return defaults from the
 * empty object. saveSettings copies app settings into that object, and applySettings pushes them
 * back out.
 */
package app.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.util.DebugLog;
import app.util.PrefsStore;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Firearm {

	/**
	 * Stored as the arsenal column; loadArsenal and loadByGunType return only rows where it is 1.
	 */
	public boolean arsenal;
	public int gunType;
	/**
	 * Sentinel id for a firearm with no table row; findId returns it when nothing matches, and
	 * fromJson uses it when "id" is absent.
	 */
	public static int noId = -1;
	public int id = noId;
	public boolean userAdded;
	public String caliber = "";
	public String model = "";
	public String make = "";
	String extra;
	/**
	 * Holds keys mountLocationKey, backwardsMountKey, handKey and detectionAlgKey; starts empty so
	 * getters return their defaults until loadSettings replaces it.
	 */
	private JSONObject settings = new JSONObject();
	private String mountLocationKey = "MOUNT_LOCATION";
	private String backwardsMountKey = "BACKWARDS_MOUNT";
	private String handKey = "HAND";
	private String detectionAlgKey = "detection_alg";
	private String firearmTag = "Firearm";

	/**
	 * Reads the row at the cursor's current position; the caller positions and closes the cursor.
	 * The arsenal and user_added flags become true only when the column holds exactly 1.
	 */
	public static Firearm fromCursor(Cursor cursor) {

		Firearm firearm = new Firearm();

		firearm.id = cursor.getInt(cursor.getColumnIndex("id"));
		firearm.make = cursor.getString(cursor.getColumnIndex("make"));
		firearm.model = cursor.getString(cursor.getColumnIndex("model"));
		firearm.caliber = cursor.getString(cursor.getColumnIndex("caliber"));
		firearm.gunType = cursor.getInt(cursor.getColumnIndex("gun_type"));
		firearm.arsenal = cursor.getInt(cursor.getColumnIndex("arsenal")) == 1;
		firearm.extra = cursor.getString(cursor.getColumnIndex("extra"));
		firearm.userAdded = cursor.getInt(cursor.getColumnIndex("user_added")) == 1;

		return firearm;
	}

	/**
	 * Returns every arsenal row in the order the query yields; an empty table gives an empty list
	 * because moveToFirst is false.
	 */
	public static ArrayList loadArsenal() {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("firearms", null, "arsenal=1", null, null, null, null);
		ArrayList firearms = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				firearms.add(Firearm.fromCursor(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		return firearms;
	}

	/**
	 * Same as loadArsenal, further restricted to one gun_type value.
	 */
	public static ArrayList loadByGunType(int gunType) {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("firearms", null, "gun_type=" + gunType + " AND arsenal=1", null, null, null, null);
		ArrayList firearms = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				firearms.add(Firearm.fromCursor(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		return firearms;
	}

	/**
	 * Matches make and model exactly through placeholders, across all calibers and regardless of
	 * arsenal; hasCaliber relies on this.
	 */
	public static ArrayList loadByMakeAndModel(String make, String model) {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String selection = "make = ? AND model = ?";
		String[] selectionArgs = {make, model};
		Cursor cursor = db.query("firearms", null, selection, selectionArgs, null, null, null);
		ArrayList firearms = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				firearms.add(Firearm.fromCursor(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		return firearms;
	}

	/**
	 * Ids below 1, such as noId (-1) or 0, return null without querying. Null also comes back when
	 * no row matches or when reading throws IllegalStateException, which is logged.
	 */
	public static Firearm loadById(int firearmId) {

		if (firearmId < 1) {
			return null;
		}

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		Cursor cursor = db.query("firearms", null, "id=" + firearmId, null, null, null, null);
		Firearm firearm = null;

		try {
			if (cursor.moveToFirst()) {
				firearm = Firearm.fromCursor(cursor);
			}
		}
		catch(IllegalStateException e) {
			app.util.DebugLog.logError("Firearm", "" + e, e);
		}

		cursor.close();
		return firearm;
	}

	/**
	 * Takes the caller's database handle so save can reuse it; returns the first matching id, or
	 * noId when there is none.
	 */
	public static int findId(SQLiteDatabase db, String make, String model, String caliber) {

		String selection = "make=? AND model=? AND caliber=?";
		String[] selectionArgs = {make, model, caliber};
		Cursor cursor = db.query("firearms", new String[]{"id"}, selection, selectionArgs, null, null, null);

		int result = Firearm.noId;

		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex("id"));
		}

		cursor.close();
		return result;
	}

	public static ArrayList loadByMake(String make) {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		// The gun type comes from the current AppSettings, so results change with that setting.
		String selection = "make=? AND gun_type=" + AppSettings.getInstance().getGunType();
		String[] selectionArgs = {make};
		Cursor cursor = db.query("firearms", null, selection, selectionArgs, null, null, null);
		ArrayList firearms = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				firearms.add(Firearm.fromCursor(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		return firearms;
	}

	/**
	 * Lists the distinct makes of built-in rows (user_added=0) for the current gun type; grouping
	 * by make yields each make once.
	 */
	public static ArrayList listMakes() {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String selection = "user_added=0 AND gun_type=" + AppSettings.getInstance().getGunType();
		Cursor cursor = db.query(true, "firearms", new String[]{"make"}, selection, null, "make", null, null, null);
		ArrayList list = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String make = cursor.getString(cursor.getColumnIndex("make"));
				list.add(make);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return list;
	}

	/**
	 * Returns firearms referenced by at least one session; DISTINCT stops a gun used in many
	 * sessions from repeating.
	 */
	public static ArrayList loadWithSessions(int gunType) {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

		String sqlQuery = null;

		// if guntype is 2, then show all guns from sessions
		if (2 != gunType) {
			// For example, gunType 0 restricts the join to gun_type=0 rows.
			sqlQuery = "SELECT DISTINCT firearms.* FROM firearms " + "INNER JOIN sessions ON (firearms.id=sessions.firearm_id)" + " WHERE firearms.gun_type=" + gunType;
		}
		else {
			sqlQuery = "SELECT DISTINCT firearms.* FROM firearms " + "INNER JOIN sessions ON (firearms.id=sessions.firearm_id)";
		}
		Cursor cursor = db.rawQuery(sqlQuery, null);

		ArrayList list = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				list.add(Firearm.fromCursor(cursor));
				cursor.moveToNext();
			}
		}

		cursor.close();
		return list;
	}

	/**
	 * Substring search on make or extra, with the term wrapped in % wildcards. SQLite's LIKE
	 * ignores ASCII case by default, so "ar" matches "AR" anywhere in either column. Each make is
	 * returned once.
	 */
	public static ArrayList searchMakes(String term) {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		String selection = "user_added=0 AND gun_type=" + AppSettings.getInstance().getGunType() + " AND ( (make LIKE ?) OR (extra LIKE ?) )";
		String[] selectionArgs = {"%" + term + "%", "%" + term + "%"};
		Cursor cursor = db.query(true, "firearms", new String[]{"make"}, selection, selectionArgs, "make", null, null, null);
		ArrayList list = new ArrayList();

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String make = cursor.getString(cursor.getColumnIndex("make"));
				list.add(make);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return list;
	}

	/**
	 * Returns null for null input or when make, model or caliber is missing, since getString
	 * throws then. The other fields fall back to defaults: id to noId, gunType to 0, the flags to
	 * false and extra to "".
	 */
	public static Firearm fromJson(JSONObject json) {

		Firearm firearm = null;

		if ((json != null) && !json.equals("null")) {

			try {
				firearm = new Firearm();

				firearm.id = json.optInt("id", noId);
				firearm.make = json.getString("make");
				firearm.model = json.getString("model");
				firearm.caliber = json.getString("caliber");
				firearm.gunType = json.optInt("gun_type");
				firearm.arsenal = json.optBoolean("arsenal");
				firearm.extra = json.optString("extra_data");
				firearm.userAdded = json.optBoolean("user_added");
			}
			catch (JSONException e) {
				Log.e("chase", "Firearm: from json didn't work", e);
				firearm = null;
			}
		}

		return firearm;
	}

	/**
	 * applySettings : applies this firearm's stored settings to the given settings
	 *
	 * @param settings settings to update
	 */
	public void applySettings(AppSettings settings) {

		// desktop-class devices don't use per-firearm settings
		if (MantisDevice.getCurrent().isDesktopClass()) {
			return;
		}

		// mount location, direction and hand
		settings.setMountLocation(this.getMountLocation());
		// These values come from the settings JSON; without a prior loadSettings they are the
		// defaults: location 0, forward mount and right hand.
		settings.setBackwards(this.isBackwardsMount());
		settings.setRightHanded(this.isRightHand());

		// shot detection is only applied when not connected or when the device needs no calibration
		if (!BluetoothRegulator.getInstance().isConnected() || !MantisDevice.getCurrent().needsCalibration()) {
			DetectionAlgorithm detectionAlg = this.getShotDetection();
			// A missing or unknown stored key leaves the current detection algorithm unchanged.
			if (detectionAlg != null) {
				DetectionManager.getInstance().setCurrent(detectionAlg);
			}
		}
	}

	public DetectionAlgorithm getShotDetection() {

		DetectionAlgorithm result = null;
		// optString gives "" when no key is stored; the result is whatever findByKey returns for
		// it, and callers treat null as none.
		result = DetectionManager.getInstance().findByKey(settings.optString(detectionAlgKey));

		return result;
	}

	public String getDisplayName() {

		// For example, make "A", model "B" and caliber "9mm" give "A B, 9mm"; an empty or null
		// caliber drops the comma part.
		String result = make + " " + model;
		if ((this.caliber != null) && (this.caliber.length() > 0)) {
			result = result + ", " + this.caliber;
		}
		return result;
	}

	public int getMountLocation() {

		// Defaults to 0; describeChanges maps 0 to 3 to bottom, top, left and right.
		return settings.optInt(mountLocationKey, 0);
	}

	/**
	 * Builds one line for each preference where this firearm's stored value differs from
	 * newSettings, and shows the firearm's value. The values named "new" come from this firearm.
	 * Returns an empty string when nothing differs.
	 */
	public String describeChanges(Context appContext, AppSettings newSettings) {

		StringBuilder builder = new StringBuilder();

		// hand
		boolean newHand = this.isRightHand();
		if (newSettings.isRightHanded() != newHand) {
			builder.append(appContext.getString(R.string.hand));
			builder.append(" : ");
			if (newHand) {
				builder.append(appContext.getString(R.string.right));
			}
			else {
				builder.append(appContext.getString(R.string.left));
			}
			builder.append("\n");
		}

		// for position
		int newPos = this.getMountLocation();
		if (newSettings.mountLocation != newPos) {
			builder.append(appContext.getString(R.string.mount_position) + " : ");
			// A location outside 0 to 3 still writes the label and newline, but no value.
			switch (newPos) {
				case 0:
					builder.append(appContext.getString(R.string.bottom));
					break;
				case 1:
					builder.append(appContext.getString(R.string.top));
					break;
				case 2:
					builder.append(appContext.getString(R.string.left));
					break;
				case 3:
					builder.append(appContext.getString(R.string.right));
					break;
			}
			builder.append("\n");
		}

		// for direction
		boolean newMount = this.isBackwardsMount();
		if (newSettings.isBackwards() != newMount) {
			builder.append(appContext.getString(R.string.mount_direction) + " : ");
			if (newMount) {
				builder.append(appContext.getString(R.string.backward_mount) + "\n");
			}
			else {
				builder.append(appContext.getString(R.string.forward_mount) + "\n");
			}
		}

		// shot detection
		DetectionAlgorithm affectedAlg = DetectionAlgorithm.getCurrent();
		// get suggested new shot detection based on params
		if ((affectedAlg != null) && (affectedAlg.storageKey != null)) {
			// Detection is listed only when both the current and the stored algorithm have storage
			// keys and those keys differ.
			DetectionAlgorithm newAlg = this.getShotDetection();
			if ((newAlg != null) && (newAlg.storageKey != null) && !newAlg.storageKey.equals(affectedAlg.storageKey)) {

				builder.append(appContext.getString(R.string.shot_detection_mode) + ": " + newAlg.name + "\n");
			}
		}

		return builder.toString();
	}

	public boolean hasCaliber() {

		// True when any row with the same make and model has a non-empty caliber, whatever this
		// object's own caliber is.
		ArrayList found = this.loadByMakeAndModel(make, model);

		for (Firearm next : (ArrayList<Firearm>) found) {

			if ((next.caliber != null) && (!next.caliber.isEmpty())) {

				return true;
			}
		}

		return false;
	}

	/**
	 * loadSettings : loads gun settings from prefsStore
	 *
	 * @return true if any settings were stored
	 */
	public boolean loadSettings() {

		// For id 12 the key is "firearm_12_settings". A missing entry is replaced by an empty
		// object, so the getters keep working and this returns false.
		String key = "firearm_" + Integer.toString(this.id) + "_settings";
		settings = PrefsStore.getJsonObject(key);
		if (settings == null) {
			settings = new JSONObject();
		}

		return (settings.length() > 0);
	}

	public boolean isBackwardsMount() {

		return settings.optBoolean(backwardsMountKey, false);
	}

	public boolean isRightHand() {

		// An unset hand counts as right-handed.
		return settings.optBoolean(handKey, true);
	}

	public void save() {

		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		// If no identical make/model/caliber row exists, this is inserted as user-added with its
		// current arsenal flag and takes the new row id. Otherwise it adopts the existing row's
		// id, and that row is marked as in the arsenal.
		int found = findId(db, make, model, caliber);

		if (found == noId) {

			this.userAdded = true;
			this.insert(db);
		}
		else {
			this.id = found;
			this.arsenal = true;
			this.updateArsenal();
		}
	}

	@Override
	public String toString() {

		return this.toJson().toString();
	}

	public void insert(SQLiteDatabase db) {

		// Booleans are written as 1 or 0, which matches the == 1 checks in fromCursor.
		ContentValues values = new ContentValues();
		values.put("make", make);
		values.put("model", model);
		values.put("caliber", caliber);
		values.put("gun_type", gunType);
		values.put("arsenal", arsenal);
		values.put("extra", extra);
		values.put("user_added", userAdded);

		// db.insert returns the new row id, or -1 on failure, so a failed insert leaves id equal
		// to noId.
		this.id = (int) db.insert("firearms", null, values);
	}

	/**
	 * saveSettings : saves the active setting to prefsObject by id
	 */
	public void saveSettings(AppSettings settings) {

		// desktop-class devices don't use per-firearm settings
		if (MantisDevice.getCurrent().isDesktopClass()) {
			return;
		}

		// The detection key keeps its previous value when there is no current algorithm with a
		// storage key.
		try {
			this.settings.put(mountLocationKey, settings.mountLocation);
			this.settings.put(backwardsMountKey, settings.isBackwards());
			this.settings.put(handKey, settings.isRightHanded());

			DetectionAlgorithm algorithm = DetectionAlgorithm.getCurrent();
			if ((algorithm != null) && (algorithm.storageKey != null)) {
				this.settings.put(detectionAlgKey, DetectionAlgorithm.getCurrent().storageKey);
			}
		}
		catch (JSONException e) {
			DebugLog.logError(firearmTag, "" + e, e);
		}

		// The object is persisted even after a failed put, so earlier puts are still stored. An
		// unsaved firearm with id -1 writes to "firearm_-1_settings".
		String key = "firearm_" + Integer.toString(this.id) + "_settings";
		PrefsStore.putJsonObject(key, this.settings);
	}

	public JSONObject toJson() {

		// Mirrors fromJson and uses "extra_data" for the extra column. A JSON failure is logged
		// and the partly filled object is returned; toString prints this form.
		JSONObject gunObj = new JSONObject();

		try {
			gunObj.put("id", id);
			gunObj.put("make", make);
			gunObj.put("model", model);
			gunObj.put("caliber", this.caliber);
			gunObj.put("gun_type", this.gunType);
			gunObj.put("arsenal", this.arsenal);
			gunObj.put("extra_data", extra);
			gunObj.put("user_added", userAdded);
		}
		catch (JSONException e) {
			Log.i("chase", "Firearm: toJsonObjDidn't work - ", e);
		}

		return gunObj;
	}

	public void updateArsenal() {

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		// Writes only the arsenal flag for this id; if no row has the id, nothing changes.
		String whereClause = "id=" + this.id;
		ContentValues values = new ContentValues();
		values.put("arsenal", this.arsenal);
		db.update("firearms", values, whereClause, null);
	}
}
