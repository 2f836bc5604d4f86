/*
 * Extends Session with archery data. The bow key lives in a field that is stored as the bow_id
 * column and JSON field. Target type, size, distance, cant and pitch live in the extras JSON.
 * applyDevice copies these values from ArcherySettings into extras, and the getters read them back
 * as 0 or an empty string when absent. getTargetModel builds a target from the extras and reuses
 * the cached model while its name still matches.
 */
package archery2;

import android.content.ContentValues;
import android.database.Cursor;

import app.scoring.Size;
import app.training.AppSettings;
import app.training.Session;
import app.training.Shot;
import app.util.DebugLog;
import app.util.PrefsStore;
import archery.target.ArcheryTarget;
import archery.target.TargetFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ArcherySession extends Session {
	
	private String logTag12 = "ArcherySession";
	
	private ArcheryTarget targetModel;
	public String bowId = null;

	/**
	 * Writes the session's JSON to preferences, skipping null, empty or locked sessions.
	 * clearTempSession writes null under the same key.
	 */
	public static void saveTempSession(Session session){
		if (session == null || session.getShots().size() == 0 || session.locked){
			return;
		}
		PrefsStore.putString2("TEMP_LOCAL_UNSAVED_SESSION", session.toJson().toString());
	}
	
	public static void clearTempSession(){
		PrefsStore.putString2("TEMP_LOCAL_UNSAVED_SESSION", null);
	}
	
	@Override
	protected ContentValues buildValues() {
		ContentValues cv = super.buildValues();
		
		if (bowId != null){
			cv.put("bow_id", bowId);
		}
		return cv;
	}
	
	@Override
	public void applyDevice(AppSettings settings){
		super.applyDevice(settings);
		
		String type = ArcherySettings.getInstance().targetType;
		int w = ArcherySettings.getInstance().width;
		int h = ArcherySettings.getInstance().height;
		int dist = ArcherySettings.getInstance().distance;
		double cant = ArcherySettings.getInstance().getCantAdjust(), pitch = ArcherySettings.getInstance().getPitchAdjust();
		Bow bow = ArcherySettings.getInstance().getSelectedSetup();
		
		try {
			// Only non-zero or non-null values are written, so unset settings leave any earlier
			// extras in place.
			if (type != null) this.extras.put("target_type", type);
			if (h > 0) this.extras.put("target_height", h);
			if (w > 0) this.extras.put("target_width", w);
			if (dist > 0) this.extras.put("distance", dist);
			if (cant != 0) this.extras.put("cant_adjust", cant);
			if (pitch != 0) this.extras.put("pitch_adjust", pitch);
			if (bow != null){
				// The key and the full bow JSON are both kept, and buildDisplayText prefers the
				// JSON.
				this.bowId = bow.toLegacyKey();
				this.extras.put("bow", bow.toJson());
			} 
		} catch (JSONException e) {
			DebugLog.logError(logTag12, ""+e, e);
		}
	}
	
	/**
	 * Averages only positive end scores. For example, 8, 0 and 10 give 9, and no positive score
	 * gives 0.
	 */
	@Override
	public void saveToDrill(){
			float count = 0, total = 0;
			for (Shot end: (ArrayList<Shot>) getShots()){
				if (end.score > 0){
					total += end.score;
					count++;
				}
			}
			this.averageScore = count > 0? total/count: 0;
		}
	
	@Override
	public void readFromCursor(Cursor cursor){
		
		super.readFromCursor(cursor);
		
		// Set after the base read so the base class cannot leave another score type.
		this.scoreType = "archery";
		
		bowId = cursor.getString(cursor.getColumnIndex("bow_id"));
	}
	
	@Override
	public void readFromJson(JSONObject object) throws JSONException {
		super.readFromJson(object);
		// Leaves bowId null when the key is absent.
		bowId = object.optString("bow_id", null);
	}
	
	@Override
	public JSONObject toJson(){
		JSONObject obj = super.toJson();
		scoreType = "archery";
		try {
			if (bowId != null){
				obj.put("bow_id", bowId);
			}
		} catch (JSONException e) {
			DebugLog.logError(logTag12, ""+e, e);
		}
		return obj;
	}
	
	public double getCantAdjust(){
		return extras.optDouble("cant_adjust", 0);
	}
	
	public int getDistance(){
		return extras.optInt("distance");
	}
	
	@Override
	public StringBuilder buildDisplayText(){
		StringBuilder builder = super.buildDisplayText();
		if (bowId != null){
			Bow bow = Bow.fromJson(this.extras.optJSONObject("bow"));
			if (bow == null){
				bow = Bow.fromKey(bowId);
			}
			if (bow != null){
				builder.append(" ["+bow.getTitle() + "]");
			}
		}
		return builder;
	}
	
	public double getPitchAdjust(){
		return extras.optDouble("pitch_adjust", 0);
	}
	
	
	/**
	 * Because the model is cached, a zero distance or size leaves whatever max score or preferred
	 * size was set on it earlier.
	 */
	public ArcheryTarget getTargetModel(){
		int distance = getDistance();
		int width = getTargetWidth();
		int height = getTargetHeight();
		String type = getTargetType();
		
		if (targetModel == null || !targetModel.matchesName(type)){
			targetModel = TargetFactory.findTargetByName(type);
		}
		if (distance > 0){
			targetModel.setMaxScore(distance);
		}
		if (height > 0 && width > 0){
			targetModel.setPreferredSize(new Size(width, height));
		}
		return targetModel;
	}
	
	public int getTargetHeight(){
		return extras.optInt("target_height");
	}
	
	public String getTargetType(){
		return extras.optString("target_type");
	}
	
	public int getTargetWidth(){
		return extras.optInt("target_width");
	}

}
