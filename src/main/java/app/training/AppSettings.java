/*
 * Holds the app's training, audio, mount and firearm settings as one lazily created shared
 * instance, and builds plain-text settings and device reports. getInstance creates the object (a
 * DefaultRoundSettings subclass in archery builds) and then fills its fields from
 * SharedPreferences through loadFromPreferences. After that, getters read only the in-memory
 * fields. Most setters update a field and write the same key through PrefsStore, so the saved
 * values and the fields stay in step. Setters for gun type, backwards mounting and mount location
 * first restart any running recording through copyStateToApp. A real mount change on a device
 * whose needsUpdate() is true also calls onSettingChanged and tells the Calibrator.
 */
package app.training;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.Calibrator;
import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.detection.BlackbeardXModel;
import app.detection.DetectionAlgorithm;
import app.detection.DetectionManager;
import app.device.DeviceInfo;
import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import archery2.DefaultRoundSettings;

public class AppSettings {
    /**
     * Shared instance, null until the first getInstance call creates and loads it.
     */
    private static AppSettings instance;
    private boolean announceReady;
    protected boolean armyQualEnabled;
    /**
     * Read as 1 = chime, 2 = speech, 3 = the mode tested by isAudioModeThree; any other value,
     * including the default 0, means no audio feedback.
     */
    private int audioFeedbackMode;
    private boolean backwards;
    protected boolean bullseyeMode;
    /**
     * Not saved and not loaded; isBullseyeMode ORs it with bullseyeMode, so setting it forces
     * bullseye on without changing the saved BULLSEYE value.
     */
    public boolean bullseyeOverride;
    protected boolean cantMode;
    protected boolean combinedArmsEnabled;
    private int beepDelay;
    private int reloadBeepDelay;
    private int chimeThreshold;
    /**
     * 0 is pistol and 1 is rifle; loadFromPreferences forces 3 in shotgun builds and defaults to 4
     * in archery builds.
     */
    protected int gunType;
    protected boolean issfEnabled;
    protected boolean usmcQualEnabled;
    private boolean directionAudio;
    private boolean donnaDisabledOverride;
    private boolean lightTheme;
    private boolean sessionActive;
    /**
     * Day indexes 0-6, saved as a JSON array under selected_day_indexes.
     */
    private ArrayList selectedDayIndexes;
    private boolean rightHanded;
    private boolean scoreAudio;
    /**
     * Stays null until setSerialNumber runs; until then getSerialNumber reads the store each time.
     */
    private String serialNumber;
    private int shotsPerDayGoal;
    /**
     * Set only from seriesSize(issfEnabled), in loadFromPreferences and setIssfEnabled; it has no
     * key of its own.
     */
    public int shotsPerSeries;
    public int stringCount;
    /**
     * 0 bottom, 1 top, 2 left, 3 right, matching the isXxxMount checks.
     */
    protected int mountLocation;
    private StringBuilder logBuffer;
    /**
     * Last name passed to setAlgorithm; it is kept only to detect changes and is never saved.
     */
    private String algorithm;
    private Firearm selectedFirearm;
    private boolean traceAutozoom;


    /**
     * These are fallbacks: loadFromPreferences overwrites most of them. combinedArmsEnabled is
     * read from the store here because loadFromPreferences does not load it.
     */
    public AppSettings() {
        this.combinedArmsEnabled = PrefsStore.getBoolean("combined_arms_enabled", false);
        this.gunType = 0;
        this.rightHanded = true;
        this.bullseyeMode = false;
        this.cantMode = true;
        this.bullseyeOverride = false;
        this.armyQualEnabled = false;
        this.issfEnabled = false;
        this.usmcQualEnabled = false;
        this.sessionActive = false;
        this.audioFeedbackMode = 0;
        this.chimeThreshold = 75;
        this.directionAudio = false;
        this.scoreAudio = true;
        this.donnaDisabledOverride = false;
        this.traceAutozoom = false;
        this.lightTheme = false;
        this.shotsPerSeries = 3;


        this.stringCount = 1;
        this.beepDelay = 2;
        this.reloadBeepDelay = 8;
        this.announceReady = false;
        this.shotsPerDayGoal = 50;
        this.selectedDayIndexes = new ArrayList<Integer>();
        this.logBuffer = new StringBuilder();
    }


    // Restarts a running recording session, carrying the drill over to the new one
    private void copyStateToApp() {
        if (DataController.getInstance().recording) {
            DataController dc = DataController.getInstance();
            // Recording is stopped before the session ends. The ending session is kept in
            // attemptCopy because the code then reads dc.session again after endSession and gives
            // that session the old drill id and name.
            dc.stopRecording();
            Session attemptCopy = dc.session;
            dc.endSession();

            dc.session.drillId = attemptCopy.drillId;
            dc.session.drillName = attemptCopy.drillName;
        }
    }

    /**
     * Rebuilds the list from the saved JSON array. optInt gives 0 for an entry that is not a
     * number. With no saved array, every day of the week (0-6) is selected.
     */
    private ArrayList defaultSelectedDays() {
        JSONArray savedDays = PrefsStore.getJsonArray("selected_day_indexes");
        if (savedDays != null) {
            ArrayList days = new ArrayList();
            for (int i = 0; i < savedDays.length(); i++) {
                days.add(savedDays.optInt(i));
            }
            return days;
        }
        return new ArrayList(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
    }

    /**
     * The first call picks the class by build flavor and loads preferences right away. Constructor
     * defaults therefore survive only when PrefsStore has no preferences.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            if (BuildFlags.isArchery()) {
                instance = new DefaultRoundSettings();
            } else {
                instance = new AppSettings();
            }
            instance.loadFromPreferences();
        }
        return instance;
    }

    /**
     * Only gunType 0 reads SELECTED_PISTOL; rifle, shotgun (3) and archery (4) all read
     * SELECTED_RIFLE. This must run after any gunType change so the firearm matches the type.
     */
    private void updateSelectedFirearm() {
        JSONObject firearmJson = this.isPistol() ? PrefsStore.getJsonObject("SELECTED_PISTOL") : PrefsStore.getJsonObject("SELECTED_RIFLE");
        this.selectedFirearm = Firearm.fromJson(firearmJson);
    }

    /**
     * Mode 3 counts as audio in isAudioEnabled, but buildSettingsReport prints "OFF" for it,
     * because the report only names modes 1 and 2.
     */
    public boolean isAudioModeThree() {
        return this.audioFeedbackMode == 3;
    }

    public boolean isSpeechFeedback() {
        return this.audioFeedbackMode == 2;
    }

    public boolean isTraceAutozoom() {
        return this.traceAutozoom;
    }

    public boolean isBackwards() {
        return this.backwards;
    }

    public boolean isBottomMount() {
        return this.mountLocation == 0;
    }

    public boolean isBullseyeMode() {
        return this.bullseyeOverride || this.bullseyeMode;
    }

    /**
     * Fire type comes from the current DetectionAlgorithm's fireType (1 live, 2 dry, 3 CO2), not
     * from a stored setting.
     */
    public boolean isCo2Fire() {
        return getActivePacketMode() == 3;
    }

    /**
     * Reports cant as on only when the saved cant mode is on and the current device's
     * needsUpdate() is true.
     */
    public boolean isCantEnabled() {
        return this.cantMode && MantisDevice.getCurrent().needsUpdate();
    }

    public boolean isDirectionAudio() {
        return directionAudio;
    }

    public boolean isDonnaDisabled() {
        return this.donnaDisabledOverride;
    }

    public boolean isDryFire() {
        return getActivePacketMode() == 2;
    }

    public boolean isLeftMount() {
        return this.mountLocation == 2;
    }

    public boolean isLightTheme() {
        return this.lightTheme;
    }

    public boolean isLiveFire() {
        return getActivePacketMode() == 1;
    }

    public boolean isPistol() {
        return this.gunType == 0;
    }

    public boolean isRifle() {
        return this.gunType == 1;
    }

    public boolean isRightHanded() {
        return this.rightHanded;
    }

    public boolean isRightMount() {
        return this.mountLocation == 3;
    }

    public boolean isScoreAudio() {
        return this.scoreAudio;
    }

    public boolean isTopMount() {
        return this.mountLocation == 1;
    }

    public boolean isIssfEnabled() {
        return this.issfEnabled;
    }


    public void setAnnounceReady(boolean announce) {
        this.announceReady = announce;
        PrefsStore.putBoolean2("announce_ready", announce);
    }

    public void setArmyQualEnabled(boolean enabled) {
        this.armyQualEnabled = enabled;
        PrefsStore.putBoolean2("ARMY_QUAL_ENABLED", enabled);
    }

    public void setAudioFeedbackMode(int mode) {
        this.audioFeedbackMode = mode;
        PrefsStore.putInt2("AUDIO_FEEDBACK", mode);
    }

    public void setTraceAutozoom(boolean enabled) {
        this.traceAutozoom = enabled;
        PrefsStore.putBoolean2("trace_autozoom", enabled);
    }

    /**
     * setGunType comes first: it restarts any recording and reloads the rifle firearm. Then the
     * detection model with id 36 becomes current. Backwards and mount are written directly, not
     * through their setters, so no onSettingChanged or Calibrator call happens here.
     */
    public void resetToRifleDefaults() {
        setGunType(1);
        DetectionManager.getInstance().setCurrent(new BlackbeardXModel().createForId(36));
        this.backwards = false;
        PrefsStore.putBoolean2("backwards", false);
        this.mountLocation = 0;
        PrefsStore.putInt2("MOUNT_LOCATION", 0);
    }

    public boolean isAnnounceReady() {
        return this.announceReady;
    }

    public void setBackwards(boolean isBackwards) {
        copyStateToApp();
        // The change is measured before the field is overwritten. It counts only if the value
        // really differs and the device's needsUpdate() is true. Setting the same value again
        // saves it but does not notify.
        boolean isChanged = this.backwards != isBackwards && MantisDevice.getCurrent().needsUpdate();
        this.backwards = isBackwards;
        PrefsStore.putBoolean2("backwards", isBackwards);
        if (isChanged) {
            // The call goes through the shared instance, so an archery DefaultRoundSettings
            // receives it.
            getInstance().onSettingChanged("Set Backwards Mount");
            Calibrator.getInstance().onMountLocationChanged();
        }
    }

    public boolean isArmyQualEnabled() {
        return this.armyQualEnabled;
    }

    public void setBeepDelay(int delay) {
        DebugLog.logInfo("Settings", "beep_delay: " + delay);
        this.beepDelay = delay;
        PrefsStore.putInt2("beep_delay", delay);
    }

    /**
     * Called by setBackwards, setMountLocation and setAlgorithm with a short description; it does
     * nothing in this class.
     */
    public void onSettingChanged(String msg) {

    }

    public void setBullseyeMode(boolean mode) {
        this.bullseyeMode = mode;
        PrefsStore.putBoolean2("BULLSEYE", mode);
    }

    public void setCantMode(boolean enabled) {
        this.cantMode = enabled;
        PrefsStore.putBoolean2("CANT_MODE", enabled);
    }


    public void setChimeThreshold(int threshold) {
        this.chimeThreshold = threshold;
        PrefsStore.putInt2("CHIME_THRESHOLD", threshold);
    }

    public boolean isFeatureLocked() {
        return false;
    }

    /**
     * Same as resetToRifleDefaults except that it leaves the current detection model unchanged.
     */
    public void resetToPistolDefaults() {
        setGunType(0);
        this.backwards = false;
        PrefsStore.putBoolean2("backwards", false);
        this.mountLocation = 0;
        PrefsStore.putInt2("MOUNT_LOCATION", 0);
    }

    public void setDirectionAudio(boolean active) {
        this.directionAudio = active;
        PrefsStore.putBoolean2("DIRECTION_AUDIO", active);
    }

    public int getAudioFeedbackMode() {
        return audioFeedbackMode;
    }

    public void setDonnaDisabledOverride(boolean disabled) {
        this.donnaDisabledOverride = disabled;
        PrefsStore.putBoolean2("donna_disabled_override", disabled);
    }

    public int getBeepDelay() {
        return beepDelay;
    }

    /**
     * The key depends on the current gun type, so call this after setGunType, never before. A null
     * firearm saves null under that key.
     */
    public void setSelectedFirearm(Firearm firearm) {
        this.selectedFirearm = firearm;
        if (this.isPistol()) {
            PrefsStore.putString2("SELECTED_PISTOL", firearm != null ? firearm.toJson().toString() : null);
        } else {
            PrefsStore.putString2("SELECTED_RIFLE", firearm != null ? firearm.toJson().toString() : null);
        }
    }

    public int getChimeThreshold() {
        return this.chimeThreshold;
    }

    /**
     * Order matters: recording restarts before the type changes. The type is saved before
     * updateSelectedFirearm, which replaces selectedFirearm with the one saved for the new type.
     */
    public void setGunType(int type) {
        copyStateToApp();
        this.gunType = type;
        PrefsStore.putInt2("GUN_TYPE", type);
        updateSelectedFirearm();
    }

    /**
     * Needs DataController's context and a current Account. Group, following and follower names
     * are each sorted alphabetically before they are added.
     */
    public String buildSettingsReport() {
        StringBuilder sb = new StringBuilder();
        Account account = Account.getCurrent();

        ArrayList<String> groupNames = new ArrayList<String>();
        for (Group group : (ArrayList<Group>) SocialManager.getInstance().getGroups()) {
            groupNames.add(group.getName());
        }
        Collections.sort(groupNames);

        Context context = DataController.getInstance().context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        sb.append("~~~~~~~~~~~~~\nAPP & SYSTEM INFO\n~~~~~~~~~~~~~\n\n");
        sb.append("#Screen Size: " + metrics.widthPixels + " x " + metrics.heightPixels + " at " + metrics.densityDpi + "dpi\n");
        sb.append("\n\n~~~~~~~~~~~~~\nUSER ACCOUNT INFO\n~~~~~~~~~~~~~\n");
        // The last sync time is turned into a Date, which treats it as epoch milliseconds.
        sb.append("\nLast Synced: " + new Date(account.getLastSyncedTime()));

        sb.append("\n\n~~~~~~~~~~~~~\nAPP INFO\n~~~~~~~~~~~~~\n");
        if (BuildFlags.isCoursesEnabled()) {
            sb.append("\n\n*****\nCOURSES\n*****\n");
            if (CourseManager.isChallengeEnabled()) {
                sb.append("\nCurrent Course: " + CourseManager.getCurrentDrill().getName());
                sb.append("\nCurrent Challenge Number: " + CourseManager.getChallengeNumber());
                sb.append("\nChallenge Start Date: " + CourseManager.getChallengeDate());
            } else {
                sb.append("\nCourses not Active");
            }

            sb.append("\nCompleted Courses:");
            for (Object course : account.getStartedCourses()) {
                sb.append("\n " + ((Course) course).getName());
            }
        }

        // SessionFilter.create() supplies the training history summary, which is added as its own
        // block.
        SessionFilter filter = SessionFilter.create();
        StringBuilder data = filter.buildHistorySummary();
        sb.append("\n\n" + data.toString());

        sb.append("\n\n*****\nGROUPS\n*****\n");
        sb.append("\nGroups:");
        for (String name : groupNames) {
            sb.append("\n     " + name);
        }

        sb.append("\nFollowing:");
        ArrayList<String> followingNames = new ArrayList<String>();
        for (SocialUser user : (ArrayList<SocialUser>) SocialManager.getInstance().getFollowing()) {
            followingNames.add(user.getUsername());
        }
        Collections.sort(followingNames);
        for (String name : followingNames) {
            sb.append("\n     " + name);
        }

        sb.append("\nFollowers:");
        ArrayList<String> followerNames = new ArrayList<String>();
        for (SocialUser user : (ArrayList<SocialUser>) SocialManager.getInstance().getFollowers()) {
            followerNames.add(user.getUsername());
        }
        Collections.sort(followerNames);
        for (String name : followerNames) {
            sb.append("\n     " + name);
        }

        sb.append("\n\n*****\nSETTINGS\n*****\n");
        sb.append("\nHand: " + (this.isRightHanded() ? "Right" : "Left"));

        // Chime includes its threshold, for example "Chime 75". Speech has no value. Every other
        // mode prints OFF.
        if (this.isAudioFeedbackChime()) {
            sb.append("\n# Audio Feedback: Chime " + this.getChimeThreshold());
        } else if (this.isSpeechFeedback()) {
            sb.append("\n# Audio Feedback: Speech");
        } else {
            sb.append("\n# Audio Feedback: OFF");
        }

        sb.append("\n# Daily Shot Goal: " + this.shotsPerDayGoal);
        // The buzzer delay is shown as a range from the saved value to three more: a delay of 2
        // prints "2-5", and the reload default of 8 prints "8-11".
        sb.append("\n# Buzzer Delay: " + this.beepDelay + "-" + (this.beepDelay + 3));
        sb.append("\n# Reload Buzzer Delay: " + this.reloadBeepDelay + "-" + (this.reloadBeepDelay + 3));
        sb.append("\n# Trace View Autozoom: " + (this.isTraceAutozoom() ? "ON" : "OFF"));
        sb.append("\n# Bullseye Mode: " + (this.isBullseyeMode() ? "ON" : "OFF"));
        sb.append("\n# Army Qual Enabled: " + (this.isArmyQualEnabled() ? "ON" : "OFF"));
        sb.append("\n# USMC Qual Enabled: " + (this.isUsmcQualEnabled() ? "ON" : "OFF"));
        sb.append("\n# ISSF Enabled: " + (this.isIssfEnabled() ? "ON" : "OFF"));
        sb.append("\n# USMC Qual Enabled: " + (this.isUsmcQualEnabled() ? "ON" : "OFF"));
        sb.append("\n# Cant: " + (this.isCantEnabled() ? "ON" : "OFF"));
        sb.append("\n# Theme: " + (this.isLightTheme() ? "LIGHT" : "DEFAULT"));
        return sb.toString();
    }

    /** ISSF series are 10 shots; otherwise shotgun 6, archery 15 and other builds 3. */
    private static int seriesSize(boolean issf) {
        return issf ? 10 : BuildFlags.isShotgun() ? 6 : BuildFlags.isArchery() ? 15 : 3;
    }

    public void setIssfEnabled(boolean enabled) {
        this.issfEnabled = enabled;
        // loadFromPreferences applies the same rule, so the two always agree after a restart.
        this.shotsPerSeries = seriesSize(enabled);
        PrefsStore.putBoolean2("ISSF_ENABLED", enabled);
    }

    /**
     * Returns the builder itself, not a String. The sections cover the phone and app, the Mantis
     * device, gun and mount settings, the detection algorithm blocks, and account identity for
     * signed-in users.
     */
    public StringBuilder buildDeviceReport() {
        StringBuilder sb = new StringBuilder();
        Account account = Account.getCurrent();
        MantisDevice device = MantisDevice.getCurrent();
        String version = "";

        int gunType = this.getGunType();
        DetectionAlgorithm algorithm;
        String hnetAb;
        // Read up front, but printed only when the device needs an update.
        hnetAb = PrefsStore.getString("dry_fire_h_net_ab", "none");

        // V1 devices show "V1" as the packet type; other devices show getVersion().
        version = device.isV1() ? "V1" : device.getVersion();
        sb.append("# Platform: Android");
        sb.append("\n# OS Version: " + Build.VERSION.SDK_INT + " (Android " + Build.VERSION.RELEASE + ")");
        sb.append("\n# Device Name: " + DeviceInfo.getDeviceName());
        sb.append("\n# Device / Model / Product: " + Build.DEVICE + " / " + Build.MODEL + " / " + Build.PRODUCT);
        // The hardware state name is added only when not connected.
        if (BluetoothRegulator.getInstance().isConnected()) {
            sb.append("\n# Bluetooth: Connected");
        } else {
            sb.append("\n# Bluetooth: Not Connected");
            sb.append("\n# Bluetooth State: " + BluetoothRegulator.getInstance().hardwareName);
        }


        if (BuildFlags.isArchery()) {
            sb.append("\n# App Version: Archery 6.10.7");
        } else if (BuildFlags.isShotgun()) {
            sb.append("\n# App Version: Shotgun 6.10.7");
        } else {
            sb.append("\n# App Version: 6.10.7");
        }

        sb.append("\n# Model: " + device.getBaseName());
        sb.append("\n# Packet Type: " + version);
        sb.append("\n# Last Known Battery: " + MantisDevice.getSavedBattery());
        sb.append("\n# Serial: " + device.getStats().getSerial());


        Firearm firearm;
        // Only gunType 0 is labeled Pistol, so shotgun (3) and archery (4) types are printed as
        // Rifle.
        if (gunType == 0) {
            sb.append("\n# Gun Type: Pistol");
        } else {
            sb.append("\n# Gun Type: Rifle");
        }

        // Checks run in order CO2, dry, then Live, so any fireType other than 2 or 3 prints Live.
        if (this.isCo2Fire()) {
            sb.append("\n# Fire Type: CO2");
        } else if (this.isDryFire()) {
            sb.append("\n# Fire Type: Dry");
        } else {
            sb.append("\n# Fire Type: Live");
        }

        firearm = this.getSelectedFirearm();
        if (firearm != null) {
            sb.append("\n# Firearm: " + firearm.make + " " + firearm.model);
        }
        if (this.isBackwards()) {
            sb.append("\n# Mount Position: Backward");
        } else {
            sb.append("\n# Mount Position: Forward");
        }

        // A mount value outside 0-3 adds no Mount Location line.
        if (this.isBottomMount()) {
            sb.append("\n# Mount Location: Bottom");
        } else if (this.isTopMount()) {
            sb.append("\n# Mount Location: Top");
        } else if (this.isRightMount()) {
            sb.append("\n# Mount Location: Right");
        } else if (this.isLeftMount()) {
            sb.append("\n# Mount Location: Left");
        }
        // Devices with extended features get an extra block for the algorithm tied to packet type
        // "E", printed before the main block.
        if(device.hasExtendedFeatures()){
            algorithm = DetectionAlgorithm.getForPacketType("E");
            sb.append("\n# E packet settings");
            sb.append("\n# Alg: " + algorithm.name);
            sb.append("\n# AlgCode: " + algorithm.algorithmId);
            sb.append("\n# Min Score: " + algorithm.minScore);
            sb.append("\n# Detection Delay: " + algorithm.detectionDelay + " seconds");
            // Parameters are printed only when values has more than one character, so an empty or
            // one-character value is left out.
            if (algorithm.values != null && algorithm.values.length() > 1) {
                sb.append("\n# Alg Params: " + algorithm.values);
            }
            // The three gangster lines appear only for a positive window.
            if (algorithm.gangsterWindow > 0) {
                sb.append("\n# GangsterWindow: " + algorithm.gangsterWindow);
                sb.append("\n# PitchThresh: " + algorithm.gangsterPitchThresh);
                sb.append("\n# RollThresh: " + algorithm.gangsterRollThresh);
            }
        }
        // The main block uses the "H" packet algorithm on devices that need an update, and the
        // current algorithm otherwise.
        if (device.needsUpdate()) {
                algorithm = DetectionAlgorithm.getForPacketType("H");
        }else{
                algorithm = DetectionAlgorithm.getCurrent();
        }
        sb.append("\n# MAIN packet settings");
        sb.append("\n# Alg: " + algorithm.name);
        sb.append("\n# AlgCode: " + algorithm.algorithmId);
        sb.append("\n# Min Score: " + algorithm.minScore);
        sb.append("\n# Detection Delay: " + algorithm.detectionDelay + " seconds");
        if (algorithm.values != null && algorithm.values.length() > 1) {
            sb.append("\n# Alg Params: " + algorithm.values);
        }
        if (algorithm.gangsterWindow > 0) {
            sb.append("\n# GangsterWindow: " + algorithm.gangsterWindow);
            sb.append("\n# PitchThresh: " + algorithm.gangsterPitchThresh);
            sb.append("\n# RollThresh: " + algorithm.gangsterRollThresh);
        }

        if (device.needsUpdate()) {
            sb.append("\n# AlgAB: " + hnetAb);
        }
        // Guest accounts leave out username and user key lines.
        if (!account.isGuest()) {
            sb.append("\n# Username: " + account.username);
            sb.append("\n# User PK: " + account.getUserPk());
            sb.append("\n# https://portal.example/admin/app/user/" + account.getUserPk() + "/");
        }


        return sb;
    }

    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        PrefsStore.putBoolean2("light_theme", lightTheme);
    }

    public Firearm getSelectedFirearm() {
        return this.selectedFirearm;
    }


    /**
     * Same pattern as setBackwards. Recording restarts first, and Calibrator is told only about a
     * real change on a device whose needsUpdate() is true.
     */
    public void setMountLocation(int location) {
        copyStateToApp();
        boolean isChanged = this.mountLocation != location && MantisDevice.getCurrent().needsUpdate();
        this.mountLocation = location;
        PrefsStore.putInt2("MOUNT_LOCATION", location);
        if (isChanged) {
            getInstance().onSettingChanged("Set Mount Location");
            Calibrator.getInstance().onMountLocationChanged();
        }
    }

    public int getGunType() {
        return this.gunType;
    }

    /**
     * Nothing is saved. Notification needs a non-null old and new name that differ: null to "X" is
     * silent, and "X" to "Y" reports "Alg set to: Y" along with its source.
     */
    public void setAlgorithm(String algName, String source) {
        if (algName != null && this.algorithm != null && !algName.equals(this.algorithm)) {
            getInstance().onSettingChanged("Alg set to: " + algName + " [src:" + source + "]");
        }
        this.algorithm = algName;
    }

    public int getMountLocation() {
        return this.mountLocation;
    }

    public void setReloadBeepDelay(int delay) {
        this.reloadBeepDelay = delay;
        PrefsStore.putInt2("reload_beep_delay", delay);
    }

    public int getReloadBeepDelay() {
        return reloadBeepDelay;
    }

    public void setRightHanded(boolean isRight) {
        this.rightHanded = isRight;
        PrefsStore.putBoolean2("rightHanded", isRight);
    }

    /**
     * Returns the stored list itself; changes made through it are not saved until
     * setSelectedDayIndexes is called.
     */
    public ArrayList getSelectedDayIndexes() {
        return selectedDayIndexes;
    }

    public void setScoreAudio(boolean scoreAudio) {
        this.scoreAudio = scoreAudio;
        PrefsStore.putBoolean2("SCORE_AUDIO", scoreAudio);
    }

    public int getActivePacketMode() {
        return DetectionAlgorithm.getCurrent().fireType;
    }

    /**
     * Keeps the caller's list as the field and saves a JSON array built from it.
     */
    public void setSelectedDayIndexes(ArrayList indexes) {
        this.selectedDayIndexes = indexes;
        JSONArray dayArray = new JSONArray(indexes);
        PrefsStore.putJsonArray("selected_day_indexes", dayArray);
    }

    /**
     * Without a serial set in this run, this reads the stored value on every call, or "" if none
     * was saved; the result is not cached.
     */
    public String getSerialNumber() {
        return this.serialNumber == null ? PrefsStore.getString("serial_number", "") : this.serialNumber;
    }

    public void setSerialNumber(String serial) {
        this.serialNumber = serial;
        PrefsStore.putString2("serial_number", serial);
    }

    public int getShotsPerDayGoal() {
        return shotsPerDayGoal;
    }

    public void setShotsPerDayGoal(int goal) {
        shotsPerDayGoal = goal;
        PrefsStore.putInt2("shots_per_day_goal", goal);
    }

    public int getStringCount() {
        return stringCount;
    }

    public void setUsmcQualEnabled(boolean enabled) {
        this.usmcQualEnabled = enabled;
        PrefsStore.putBoolean2("USMC_QUAL_ENABLED", enabled);
    }

    public int getShotsPerSeries() {
        return shotsPerSeries;
    }

    public boolean isUsmcQualEnabled() {
        return this.usmcQualEnabled;
    }

    public void loadFromPreferences() {
        SharedPreferences prefs = PrefsStore.getPreferences();
        // With no preferences, every field keeps its constructor default, and selectedFirearm
        // stays null.
        if (prefs == null) {
            return;
        }
        this.rightHanded = prefs.getBoolean("rightHanded", true);
        this.backwards = prefs.getBoolean("backwards", false);
        this.mountLocation = prefs.getInt("MOUNT_LOCATION", 0);
        // Shotgun builds ignore the saved gun type and bullseye values. Archery defaults gun type
        // to 4 and forces bullseye. Only other builds load BULLSEYE and CANT_MODE.
        if (BuildFlags.isShotgun()) {
            this.gunType = 3;
            this.bullseyeMode = true;
        } else if (BuildFlags.isArchery()) {
            this.gunType = prefs.getInt("GUN_TYPE", 4);
            this.bullseyeMode = true;
        } else {
            this.gunType = prefs.getInt("GUN_TYPE", 0);
            this.bullseyeMode = prefs.getBoolean("BULLSEYE", false);
            this.cantMode = prefs.getBoolean("CANT_MODE", true);
        }
        this.armyQualEnabled = prefs.getBoolean("ARMY_QUAL_ENABLED", false);
        this.usmcQualEnabled = prefs.getBoolean("USMC_QUAL_ENABLED", false);
        this.issfEnabled = prefs.getBoolean("ISSF_ENABLED", false);
        // Must follow the issfEnabled read, because the series size depends on it: 10 with ISSF,
        // otherwise 6, 15 or 3 by build.
        this.shotsPerSeries = seriesSize(this.issfEnabled);
        this.lightTheme = prefs.getBoolean("light_theme", false);
        this.traceAutozoom = prefs.getBoolean("trace_autozoom", false);
        this.announceReady = prefs.getBoolean("announce_ready", false);
        this.scoreAudio = prefs.getBoolean("SCORE_AUDIO", true);
        this.directionAudio = prefs.getBoolean("DIRECTION_AUDIO", false);
        this.selectedDayIndexes = this.defaultSelectedDays();

        this.audioFeedbackMode = prefs.getInt("AUDIO_FEEDBACK", 0);
        this.chimeThreshold = prefs.getInt("CHIME_THRESHOLD", 0);
        this.donnaDisabledOverride = prefs.getBoolean("donna_disabled_override", false);
        this.beepDelay = prefs.getInt("beep_delay", 2);
        this.reloadBeepDelay = prefs.getInt("reload_beep_delay", 8);
        this.shotsPerDayGoal = prefs.getInt("shots_per_day_goal", 50);
        // Runs last because it depends on the gunType loaded above.
        this.updateSelectedFirearm();


    }

    public boolean isAudioFeedbackChime() {
        return this.audioFeedbackMode == 1;
    }

    /**
     * True for modes 1, 2 and 3; false for 0 or any other value.
     */
    public boolean isAudioEnabled() {
        return isAudioFeedbackChime() || isSpeechFeedback() || isAudioModeThree();
    }

}
