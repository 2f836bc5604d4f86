/*
 * Keeps the merged algorithm list and picks the current algorithm for each packet type. A lazily
 * created singleton builds the list from DetectionAlgorithm.getAllAlgorithms and keeps five cached
 * selections; clear() drops both and is called whenever the stored lists change. A slot key is
 * chosen from the packet type and the rifle setting. setCurrent stores the algorithm's storageKey
 * under that key, and for non-preset picks also under a "_last_used" key. getForType looks in the
 * cache first, then tries the stored key, then falls back to the first algorithm listed for the
 * type.
 */
package app.detection;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.training.AppSettings;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;

import java.util.ArrayList;

public class DetectionManager {

    private static DetectionManager instance;

    /**
     * These strings are both preference names and cache slot selectors; getCachedIndex maps them
     * to slots 0 to 4.
     */
    private final String v1PistolKey = "current_v1_pistol_alg_uid";
    private final String v1RifleKey = "current_v1_rifle_alg_uid";
    private final String pistolKey = "current_pistol_alg_uid";
    private final String rifleKey = "current_rifle_alg_uid";
    private final String cyronorKey = "current_cyronor_draw_alg_uid";

    private ArrayList algorithms;
    /**
     * The length of 5 must match the indices returned by getCachedIndex.
     */
    private DetectionAlgorithm[] cached = new DetectionAlgorithm[5];

    private int getCachedIndex(String key) {
        switch (key) {
            case v1PistolKey:
                return 0;
            case v1RifleKey:
                return 1;
            case pistolKey:
                return 2;
            case rifleKey:
                return 3;
            case cyronorKey:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * V1 has its own pistol and rifle slots, separate from the other packet types.
     */
    private String getAlgorithmKey(String packetType) {
        if (packetType.equals("V1")) {
            return AppSettings.getInstance().isRifle() ? v1RifleKey : v1PistolKey;
        } else {
            // On a rifle every non-V1 type shares the rifle key; on a pistol E maps to the cyronor
            // key.
            return AppSettings.getInstance().isRifle() ? rifleKey : packetType.equals("E") ? cyronorKey : pistolKey;
        }
    }

    public static DetectionManager getInstance() {
        if (instance == null) {
            instance = new DetectionManager();
        }
        return instance;
    }

    public DetectionManager() {}

    public void clear() {
        DebugLog.logInfo("DetectionManager", "clearAll");
        algorithms = null;
        cached = new DetectionAlgorithm[5];
    }

    /**
     * Simulator and DFMX devices return a new instance on every call and bypass the cache and
     * stored selection.
     */
    public DetectionAlgorithm getForType(String packetType) {
        if (BuildFlags.isSimulator()) {
            return new ArcheryModel().createForId(24);
        }
        if (MantisDevice.getCurrent().isDfmx()) {
            if (packetType.equals("E")) {
                return new DfmxeModel().createForId(22);
            } else {
                return new DfmxModel().createForId(23);
            }
        } else if (AppSettings.getInstance().isRifle()) {
            // On a rifle, a null packet type becomes "H" if the device needs an update and "V1"
            // otherwise.
            if (packetType == null) {
                if (MantisDevice.getCurrent().needsUpdate())  {
                    packetType = "H";
                } else {
                    packetType = "V1";
                }
            }

            if (packetType.equals("E")) {
                // On a rifle, E gets a placeholder with id -1 that is neither listed nor cached.
                DetectionAlgorithm invalid = new DryFireUniversalEDetector();
                invalid.algorithmId = -1;
                invalid.name = "Invalid Alg";
                return invalid;
            }
        }
        String key = getAlgorithmKey(packetType);
        DetectionAlgorithm sel = cached[getCachedIndex(key)];
        if (sel == null) {
            sel = findByKey(PrefsStore.getString(key, ""));
            if (sel == null) {

                int gunType = AppSettings.getInstance().getGunType();

                ArrayList algs = listForType(packetType);
                // When no algorithm matches, details are logged to Crashlytics, the failing get(0)
                // is caught, and null is cached. Later calls then return null until clear() or
                // setCurrent fills the slot.
                if (algs.isEmpty()) {
                    FirebaseCrashlytics.getInstance().log("Empty - " + packetType + ". All - " + getAll().size());
                    FirebaseCrashlytics.getInstance().log("GunType - " + gunType);
                    FirebaseCrashlytics.getInstance().log("Model - " + MantisDevice.getCurrent().getBaseName());
                }
                try {
                    sel = (DetectionAlgorithm) algs.get(0);
                } catch (IndexOutOfBoundsException ioob) {
                    Log.i("morgan", "Catching exception " + ioob);
                }
            }
            cached[getCachedIndex(key)] = sel;
        }

        return sel;
    }

    /**
     * Returns the first algorithm in list order whose storageKey matches, or null.
     */
    public DetectionAlgorithm findByKey(String key) {
        ArrayList algs = getAll();
        for (Object obj : algs) {
            DetectionAlgorithm att = (DetectionAlgorithm)obj;
            if (att.storageKey.equals(key)) {
                return att;
            }
        }
        return null;
    }

    public DetectionAlgorithm findById(int id) {
        ArrayList algs = getAll();
        for (Object obj : algs) {
            DetectionAlgorithm att = (DetectionAlgorithm)obj;
            if (att.algorithmId == id) {
                return att;
            }
        }
        return null;
    }

    public ArrayList getAll() {
        if (algorithms != null) return algorithms;
        algorithms = DetectionAlgorithm.getAllAlgorithms();
        return algorithms;
    }

    /**
     * A connected BBX gets one new BlackbeardXModel whatever the packet type, and a connected DFMX
     * gets one DFMX model. Otherwise the result is filtered from getAll in its order.
     */
    public ArrayList listForType(String packetType) {
        ArrayList list = new ArrayList();

        boolean isBTconnected = BluetoothRegulator.getInstance().isConnected();

        // Connected BBX and DFMX devices only offer their own fixed algorithms.
        if (isBTconnected) {
            if (MantisDevice.getCurrent().isBbx()) {
                list.add(new BlackbeardXModel().createForId(36));

                return list;
            } else if (MantisDevice.getCurrent().isDfmx()) {
                if (packetType.equals("E")) {
                    list.add(new DfmxeModel().createForId(22));
                } else {
                    list.add(new DfmxModel().createForId(23));
                }
                return list;
            }
        }

        ArrayList all = getAll();
        int gunType = AppSettings.getInstance().getGunType();
        // E algorithms are matched only against gun type 0, whatever gun type is set.
        if (packetType.equals("E")) {
            gunType = 0;
        }
        for (Object obj : all) {
            DetectionAlgorithm att = (DetectionAlgorithm) obj;
            // While connected to a device that needs calibration, only dry-fire algorithms (fire
            // type 2) are listed.
            if (att.gunType == gunType
                    && att.packetType.equals(packetType)
                    && !(isBTconnected && MantisDevice.getCurrent().needsCalibration() && att.fireType != 2)) {
                list.add(att);
            }
        }

        return list;
    }

    /**
     * Returns the first preset with the given fire type among the listed algorithms, or null.
     */
    public DetectionAlgorithm findPreset(int fireType, String packetType) {
        ArrayList algs = listForType(packetType);
        for (Object obj : algs) {
            DetectionAlgorithm att = (DetectionAlgorithm)obj;
            if (att.preset && att.fireType == fireType) {
                return att;
            }
        }
        return null;
    }

    public DetectionAlgorithm getLastUsed(String packetType) {
        String key = getAlgorithmKey(packetType) + "_last_used";
        return findByKey(PrefsStore.getString(key, ""));
    }

    /**
     * Changing fire type also switches the paired H or E slot, preferring the last used algorithm
     * when its fire type matches. The display mode's preset is set last, and a missing preset
     * leaves its slot unchanged because setCurrent ignores null.
     */
    public void selectByFireType(int fireType) {
        String packetType = MantisDevice.getCurrent().getDisplayMode();
        DetectionAlgorithm preset = findPreset(fireType, packetType);
        if (packetType.equals("H") && AppSettings.getInstance().isPistol()) {
            // Also switch the draw-stroke (E) algorithm: the last used one if it matches the fire type, else the preset
            DetectionAlgorithm last = getLastUsed("E");
            if (last == null || last.fireType != fireType) {
                last = findPreset(fireType, "E");
            }
            setCurrent(last);
        }
        if (packetType.equals("E")) {
            // opposite special case: if the user changes fire type, load the last used H algo
            // if the last used H algo doesn't match the fire type, load the preset
            DetectionAlgorithm last = getLastUsed("H");
            if (last == null || last.fireType != fireType) {
                last = findPreset(fireType, "H");
            }
            setCurrent(last);
        }
        setCurrent(preset);
    }

    /**
     * A connected device that needs calibration is limited to dry fire, so its mode cannot be
     * changed to live.
     */
    public boolean isModeLocked() {
        return BluetoothRegulator.getInstance().isConnected() && MantisDevice.getCurrent().needsCalibration();
    }

    /**
     * Returns false and changes nothing when no last-used algorithm is stored or found for the
     * current display mode.
     */
    public boolean restoreLastUsed() {
        DetectionAlgorithm last = getLastUsed(MantisDevice.getCurrent().getDisplayMode());
        if (last != null) {
            setCurrent(last);
            return true;
        }
        return false;
    }

    /**
     * Null is ignored, and an algorithm that requires a BBX is refused on other hardware without
     * saving anything. Only non-preset picks update "_last_used", so getLastUsed never returns a
     * preset saved here.
     */
    public void setCurrent(DetectionAlgorithm alg) {
        if (alg == null) return;
        if (alg.requiresBbx() && !MantisDevice.getCurrent().isBbx()) {
            if (!MantisDevice.getCurrent().isBbx()) {
                DebugLog.logDebug("DetectionAlgorithmManager", "This hardware cannot use the BBX algo!");
                return;
            } else {
                DebugLog.logInfo("DetectionAlgorithmManager", "Welcome BBX!");
            }
        }
        String key = getAlgorithmKey(alg.packetType);
        PrefsStore.putString(key, alg.storageKey);
        cached[getCachedIndex(key)] = alg;
        if (!alg.preset) {
            PrefsStore.putString(key + "_last_used", alg.storageKey);
        }
    }

}
