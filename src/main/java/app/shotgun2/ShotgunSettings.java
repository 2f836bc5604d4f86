/*
 * Lazily created single instance that reads and writes shotgun preferences through PrefsStore; it
 * keeps no values of its own, so each getter reads the store again.
 */
package app.shotgun2;

import app.util.PrefsStore;

public class ShotgunSettings {
    private String tag = "ShotgunSettings";

    private static ShotgunSettings instance;

    public static ShotgunSettings getInstance(){
        if (instance == null) {
            instance = new ShotgunSettings();
        }
        return instance;
    }


    /**
     * The stored value is clamped into [16, 27]. Example: a stored 10 reads as 16, and 30 reads as
     * 27. The setter stores values without clamping.
     */
    public int getHandicap() {
        int defaultValue = 16;
        int value = PrefsStore.getInt("SHOTGUN_HANDICAP", defaultValue);
        if (value > 27) {
            return 27;
        }
        if (value < defaultValue) {
            return defaultValue;
        }
        return value;
    }

    public void setHandicap(int value) {
        PrefsStore.putInt2("SHOTGUN_HANDICAP", value);
    }

    public int getPosition() {
        return PrefsStore.getInt("SHOTGUN_POSITION", 1);
    }

    public void setPosition(int value) {
        PrefsStore.putInt2("SHOTGUN_POSITION", value);
    }

    public boolean isVelocityBreakDown() {
        return PrefsStore.getBoolean("VELOCITY_BREAK_DOWN", false);
    }

}
