/*
 * Lazily created singleton over PrefsStore. aligned, distance, target type and size are read once
 * into fields at creation, while the other getters read preferences on every call. setAligned
 * updates both the field and its preference. distance, width, height and targetType are plain
 * public fields that nothing here saves.
 */
package archery2;

import app.training.AppSettings;
import app.util.PrefsStore;

public class ArcherySettings {
	private static ArcherySettings instance;
	public static ArcherySettings getInstance(){
		if (instance == null){
			instance = new ArcherySettings();
			instance.aligned = PrefsStore.getBoolean("COMPARE_SHOTS_ALIGNED", true);
			instance.distance = PrefsStore.getInt("TARGET_DISTANCE", 0);
			instance.targetType = PrefsStore.getString("TARGET_TYPE", null);
			instance.width = PrefsStore.getInt("TARGET_WIDTH", 0);
			instance.height = PrefsStore.getInt("TARGET_HEIGHT", 0);
		}
		return instance;
	}
	
	public boolean isClickerRecurve(){
		return isClickerEnabled() && AppSettings.getInstance().getGunType() == 4;
	}
	
	/**
	 * Reads the recurve key for gun type 4 and the compound key otherwise, and returns null when
	 * no setup key is stored.
	 */
	public Bow getSelectedSetup(){
		String key;

		if (AppSettings.getInstance().getGunType() == 4){
			key = PrefsStore.getString("RECURVE_SELECTED_SETUP", null);
		} else {
			key = PrefsStore.getString("COMPOUND_SELECTED_SETUP", null);
		}
		
		return key != null? BowArsenal.getInstance().findByKey(key): null;
	}
	
	public double getCantAdjust(){
		return PrefsStore.getFloat("CANT_ADJUST", 0F);	
	}
	public double getPitchAdjust(){
		return PrefsStore.getFloat("PITCH_ADJUST", 0F);	
	}
	public int distance = 0, height = 0, width = 0;
	public String targetType = null;
	
	public boolean isClickerEnabled(){
		return PrefsStore.getBoolean("CLICKER_ENABLED", false);
	}
	
	public boolean isAligned(){
		return aligned;
	}
	
	public boolean isTargetTraceEnabled(){
		return PrefsStore.getBoolean("TARGET_TRACE_ENABLED", true);
	}
	
	public boolean isTraceScale(){
		return PrefsStore.getBoolean("TRACE_SCALE", false);
	}
	
	/**
	 * This default is replaced by getInstance, which loads the preference with a default of true.
	 */
	private boolean aligned = false;
	
	public void setCantAdjust(double cantAdjust){
		PrefsStore.putFloat2("CANT_ADJUST", (float)cantAdjust);
	}
	
	public void setAligned(boolean aligned){
		this.aligned = aligned;
		PrefsStore.putBoolean2("COMPARE_SHOTS_ALIGNED", aligned);
	}
	public void setPitchAdjust(double pitchAdjust){
		PrefsStore.putFloat2("PITCH_ADJUST", (float)pitchAdjust);
	}

}
