/*
 * Builds, stores and matches shot-detection algorithms, and holds the threshold-window checks that
 * subclasses use on sample buffers. Algorithm records come from a server list cached in
 * preferences under "custom_algorithms", a locally saved list under "local_custom_algorithms", and
 * built-in subclasses created by id. getAllAlgorithms merges these, and DetectionManager caches
 * the result, so any change to either stored list is followed by DetectionManager.clear().
 * fromJson turns each record into a subclass chosen by packet type and fire type, then sets its
 * name, label and values. Per-algorithm minimum score and detection delay are kept in preferences
 * under the storageKey built by loadPrefs.
 */
package app.detection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.bluetooth.MantisDevice;
import app.bluetooth.ShotDataPipe;
import app.core.DataController;
import app.core.SigmoidPredictor;
import app.training.Account;
import app.training.Firearm;
import app.training.AppSettings;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DetectionAlgorithm {

    /**
     * Time in milliseconds of the last successful fetch; it starts at 0, so the first fetchIfStale
     * in a process always fetches.
     */
    private static long lastFetchTime;

    public String name;
    public String playbackId;
    public int algorithmId;
    public int gunType;
    public int fireType;
    public int minScore;
    public int rounds;
    public String packetType;
    public String label;
    public String values;
    public String storageKey;
    public float detectionDelay;
    public float threshold;
    /**
     * Flattened triples parsed from values: the first triple holds the spike threshold, the window
     * length and the search threshold that findShot uses, and each later triple is a net check of
     * threshold, window start and window end.
     */
    private float[] components;
    /**
     * Groups of four parsed from the part of values after "min": threshold, window start, window
     * end and the minimum number of samples that must exceed the threshold.
     */
    private float[] extraComponents;
    public int windowLength;
    public boolean fromLocal;
    public boolean preset;
    public int minSplit;

    public int gangsterWindow;
    public int gangsterPitchThresh;
    public int gangsterRollThresh;

    public boolean gangsterLenient;
    public boolean donnaDisabled;
    // Whether the train settings may switch this algorithm between live and dry fire.
    public boolean modeSwitchable = true;

    /**
     * Non-object entries are skipped, and a record that throws JSONException is logged and
     * dropped, so one bad record does not lose the others.
     */
    private static ArrayList parseList(JSONArray arr) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj == null) continue;
            try {
                list.add(fromJson(obj));
            } catch (JSONException e) {
                DebugLog.logError("DetectionAlgorithm", "" + e, e);
            }
        }
        return list;
    }

    /**
     * Matches on the values string and removes only the first match, so other entries with
     * identical values stay stored.
     */
    public static void removeCustom(DetectionAlgorithm alg) {
        JSONArray algs = getLocalArray();
        for (int i = 0; i < algs.length(); i++) {
            JSONObject obj = algs.optJSONObject(i);
            if (obj == null) continue;
            if (obj.optString("values").equals(alg.values)) {
                algs.remove(i);
                break;
            }
        }

        saveLocalArray(algs);
        DetectionManager.getInstance().clear();
    }

    private static void saveLocalArray(JSONArray array) {
        PrefsStore.putJsonArray("local_custom_algorithms", array);
    }

    /**
     * Does nothing for null; the new record always gets packet type "H", and gun type is only ever
     * "pistol" or "rifle".
     */
    public static void saveCustomAlgorithm(String values) {
        if (values == null) return;

        AppSettings s = AppSettings.getInstance();

        JSONArray algs = getLocalArray();
        Date d = new Date();
        // The date label is the fallback name and is replaced by the selected firearm's model when
        // one exists.
        String firearmName = Utilities.monthDayFormat.format(d);
        Firearm f = s.getSelectedFirearm();
        if (f != null) {
            firearmName = f.model;
        }

        // k counts stored records whose firearm starts with the base name. With "G19" and "G19 2"
        // already stored, k becomes 3 and the name becomes "G19 3"; any other name with that
        // prefix is counted as well.
        int k = 1;
        for (int i = 0; i < algs.length(); i++) {
            JSONObject obj = algs.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String fn = obj.optString("firearm");
            if (fn.startsWith(firearmName)) {
                k += 1;
            }
        }
        if (k > 1) {
            firearmName += " " + k;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("firearm", firearmName);
            obj.put("values", values);
            obj.put("donna_disabled", false);
            obj.put("gangster_lenient", false);
            obj.put("gun_type", s.isPistol() ? "pistol" : "rifle");

            if (s.isDryFire()) {
                obj.put("fire_type", "dry");
            } else if (s.isLiveFire()) {
                obj.put("fire_type", "live");
            } else {
                obj.put("fire_type", "co2");
            }
            obj.put("packet_type", "H");
        }
        catch (JSONException e) {
            DebugLog.logError("DetectionAlgorithm", "" + e, e);
        }
        algs.put(obj);

        saveLocalArray(algs);
        // The cache is cleared before getAll so that the list is rebuilt from preferences and
        // includes the record just saved.
        DetectionManager.getInstance().clear();
        ArrayList<DetectionAlgorithm> newAlgs = DetectionManager.getInstance().getAll();

        // Select the newly created algorithm.
        for (DetectionAlgorithm nA : newAlgs) {
            // The first algorithm in list order whose name begins with the new firearm label
            // becomes the current one.
            if (nA.name.startsWith(firearmName)) {
                DetectionManager.getInstance().setCurrent(nA);
                break;
            }
        }
    }

    // Cheap change check: same length and same sum of UTF-8 bytes; short strings count as equal.
    public static boolean sameByteSum(String str1, String str2) {

        if (str1.length() != str2.length()) {
            return false;
        }

        // Any two strings of equal length under 8 characters are reported equal without comparing
        // their content.
        if (str1.length() < 8) {
            return true;
        }

        int myByteSum;
        try {
            byte[] bytes1 = str1.getBytes("UTF-8");
            byte[] bytes2 = str2.getBytes("UTF-8");
            myByteSum = 0;
            // Java bytes are signed, so non-ASCII bytes lower the sum; reordered content such as
            // "abcdefgh" and "bacdefgh" gives equal sums.
            for (byte val : bytes1) {
                myByteSum += val;
            }

            int byteSum = 0;
            for (byte val : bytes2) {
                byteSum += val;
            }

            return myByteSum == byteSum;
        } catch (UnsupportedEncodingException uee) {
            Log.e("morgan", "custom Alg through an exception.", uee);
            return true;
        }

    }

    /**
     * Order is server customs, then local customs, then built-ins. listForType keeps this order
     * and getForType falls back to the first match, so customs come before built-ins of the same
     * type. Simulator builds get only the custom entries.
     */
    public static ArrayList getAllAlgorithms() {
        ArrayList algs = loadCustomAlgorithms();
        algs.addAll(loadLocalAlgorithms());
        if (BuildFlags.isSpecialDevice()) {
            algs.add(new LiveFireHShotDetector().createForId(26));
            algs.add(new ShotgunDryFireDetector().createForId(25));
        } else if (!BuildFlags.isSimulator()) {
            algs.add(new DryFireAbDetector().createForId(10));
            algs.add(new DryFireAbDetector().createForId(11));
            algs.add(new DryDoubleActionDetector().createForId(33));
            algs.add(new DryFireSingleActionDetector().createForId(32));
            algs.add(new LiveFireHDetector().createForId(12));
            algs.add(new LiveFireHDetector().createForId(13));
            algs.add(new DryFireModel().createForId(4));
            algs.add(new DryFireModel().createForId(7));
            algs.add(new LiveFireModel().createForId(3));
            if (BuildFlags.isRevolverBuild) {
                // The name is overridden before loadPrefs, so the storageKey and the saved
                // settings use "Revolver (custom)" and not the base name.
                DetectionAlgorithm revolver = new LiveFireModel().createForId(2);
                revolver.name = "Revolver (custom)";
                revolver.label = "Revolver";
                revolver.parseValues("8.0, 19, 0.2, 0.84, 39, 29, 1.26, 29, 24, 6.78, 10, 8, 4.84, 8, 5, 3.91, 5, 2, 3.5, 2, 0");
                revolver.loadPrefs();
                algs.add(revolver);
            }
            algs.add(new LiveFireModel().createForId(6));
            algs.add(new HighSensitivityModel().createForId(8));
            algs.add(new HighSensitivityModel().createForId(9));
            algs.add(new CyronorAlgorithmA().createForId(17));
            algs.add(new CyronorAlgorithmB().createForId(18));
            algs.add(new CyronorAlgorithmC().createForId(19));
            algs.add(new BlowbackModel().createForId(16));
            algs.add(new Co2BlowbackHDetector().createForId(14));
            algs.add(new Co2BlowbackHDetector().createForId(35));
            algs.add(new DryFireUniversalEDetector().createForId(20));
            algs.add(new LiveFireEDetector().createForId(21));
            algs.add(new SirtDfmDetector().createForId(27));
            algs.add(new P320DryFireDetector().createForId(28));
            algs.add(new Co2BlowbackDetector().createForId(29));
            algs.add(new CloseContactModel().createForId(30));
            algs.add(new BlackbeardModel().createForId(31));
            algs.add(new EstDetector().createForId(34));
            algs.add(new AtfRedDetector().createForId(40));
            algs.add(new SirtSticDetector().createForId(41));
        }
        return algs;
    }

    public static void fetchCustomAlgorithms(final Runnable callback) {
        // In revolver builds this returns without running the callback.
        if (BuildFlags.isRevolverBuild) return;
        Account userAccount = Account.getCurrent();
        // Guests skip the request, but the callback still runs.
        if (userAccount.isGuest()) {
            if (callback == null) {
                return;
            } else {
                callback.run();
                return;
            }
        }
        JSONObject params = new JSONObject();
        ApiClient client = new ApiClient();
        client.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject result) {
                // On a failed response the callback still runs, and the stored list and
                // lastFetchTime are left unchanged.
                if (!result.optBoolean("success", false)) {
                    if (callback == null) return;
                    callback.run();
                    return;
                }

                // A missing "debug_record" key defaults to the current value, so the account is
                // saved only when the server changes it.
                boolean debugRec = result.optBoolean("debug_record", Account.getCurrent().debugRecord);
                if (Account.getCurrent().debugRecord != debugRec) {
                    Account.getCurrent().debugRecord = debugRec;
                    Account.getCurrent().save();
                }

                lastFetchTime = System.currentTimeMillis();
                JSONArray algorithms = result.optJSONArray("algorithms");
                if (algorithms != null) {
                    String oldAlgs = PrefsStore.getString("custom_algorithms", "[]");

                    // The toast is posted to the main looper so that it is shown whichever thread
                    // delivers the response.
                    if (!sameByteSum(oldAlgs, algorithms.toString())) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DataController.getInstance().context, "Custom Algorithm Updated", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // The list is stored and the manager cache is cleared even when the sums
                    // match.
                    PrefsStore.putString("custom_algorithms", algorithms.toString());
                    DetectionManager.getInstance().clear();
                }
                if (callback == null) return;
                callback.run();
            }
        };
        client.request("get-custom-algorithms/", params);
    }

    public static void fetchIfStale() {
        long diff = System.currentTimeMillis() - lastFetchTime;
        // 5 * 60 * 1000 = 300000 ms, so calls within five minutes of the last successful fetch do
        // nothing.
        if (diff < 5 * 60 * 1000) {
            Log.i("morgan", "Custom alg fetch diff: " + diff);
            return;
        }
        fetchCustomAlgorithms(null);
    }

    public static DetectionAlgorithm getCurrent() {
        return DetectionManager.getInstance().getForType(MantisDevice.getCurrent().getDisplayMode());
    }

    /**
     * Fire type 2 maps to a dry-fire class, 1 to a live-fire class and anything else to a CO2
     * class, all created with id 2. Special devices ignore the packet type, and any packet type
     * other than H, E or V1 yields null.
     */
    private static DetectionAlgorithm createAlgorithm(String packetType, int gunType, int fireType) {
        if (BuildFlags.isSpecialDevice()) {
            if (fireType == 2) {
                return new ShotgunDryFireDetector().createForId(2);
            }
            return new LiveFireHShotDetector().createForId(2);
        }
        if (packetType.equals("H")) {
            if (fireType == 2) {
                return new DryFireAbDetector().createForId(2);
            } else if (fireType == 1) {
                return new LiveFireHDetector().createForId(2);
            } else {
                return new Co2BlowbackHDetector().createForId(2);
            }
        } else if (packetType.equals("E")) {
            if (fireType == 2) {
                return new DryFireUniversalEDetector().createForId(2);
            } else if (fireType == 1) {
                return new LiveFireEDetector().createForId(2);
            } else {
                return new Co2BlowbackDetector().createForId(2);
            }
        } else if (packetType.equals("V1")) {
            if (fireType == 2) {
                return new DryFireModel().createForId(2);
            } else if (fireType == 1) {
                return new LiveFireModel().createForId(2);
            } else {
                return new BlowbackModel().createForId(2);
            }
        } else  {
            Log.i("morgan", "Shouldn't ever get here");
        }
        return null;
    }

    /**
     * Malformed stored JSON is logged and gives an empty list.
     */
    private static ArrayList loadCustomAlgorithms() {
        String json = PrefsStore.getString("custom_algorithms", "[]");
        ArrayList algorithms = new ArrayList();
        try {
            algorithms = parseList(new JSONArray(json));
        } catch (JSONException e) {
            DebugLog.logError("DetectionAlgorithm", "" + e, e);
        }
        return algorithms;
    }

    public static ArrayList loadLocalAlgorithms() {
        ArrayList<DetectionAlgorithm> algs = parseList(getLocalArray());
        for (DetectionAlgorithm att : algs) {
            att.fromLocal = true;
        }
        return algs;
    }

    public static JSONArray getLocalArray() {
        JSONArray arr = PrefsStore.getJsonArray("local_custom_algorithms");
        if (arr == null) {
            arr = new JSONArray();
        }
        return arr;
    }

    public static DetectionAlgorithm getForPacketType(String type) {
        return DetectionManager.getInstance().getForType(type);
    }

    /**
     * getString throws when packet_type, gun_type or fire_type is missing, and parseList then
     * drops the record. gun_type maps rifle to 1, shotgun to 3, recurve to 4 and compound to 5;
     * anything else, including "pistol", maps to 0.
     */
    private static DetectionAlgorithm fromJson(JSONObject json) throws JSONException {
        String packet = json.getString("packet_type");
        String gTmp = json.getString("gun_type");
        int gunType;
        if (gTmp.equals("rifle")) {
            gunType = 1;
        } else if (gTmp.equals("compound")) {
            gunType = 5;
        } else if (gTmp.equals("recurve")) {
            gunType = 4;
        } else if (gTmp.equals("shotgun")) {
            gunType = 3;
        } else {
            gunType = 0;
        }
        String fTmp = json.getString("fire_type");
        int fireType;
        // "live" maps to 1 and "co2" to 3; every other value, including "dry", maps to 2.
        if (fTmp.equals("live")) {
            fireType = 1;
        } else if (!fTmp.equals("co2")) {
            fireType = 2;
        } else {
            fireType = 3;
        }
        DetectionAlgorithm algorithm = createAlgorithm(packet, gunType, fireType);
        String firearm = json.optString("firearm");
        // Without a firearm, the name comes from a per-fire-type resource string and the label is
        // "CUSTOM".
        if (firearm == null || firearm.isEmpty()) {
            if (fireType == 1) {
                algorithm.name = Utilities.getStringSafe(R.string.live_fire_custom_alg);
            } else if (fireType == 2) {
                algorithm.name = Utilities.getStringSafe(R.string.dry_fire_custom_alg);
            } else {
                algorithm.name = Utilities.getStringSafe(R.string.co2_custom_alg);
            }
            algorithm.label = "CUSTOM";
        } else {
            algorithm.name = String.format(Utilities.getStringSafe(R.string.custom_alg_name), firearm);
            algorithm.label = firearm.toUpperCase();
        }
        algorithm.gunType = gunType;
        algorithm.fireType = fireType;
        algorithm.packetType = packet;
        algorithm.gangsterWindow = json.optInt("gangster_window", 0);
        algorithm.gangsterPitchThresh = json.optInt("gangster_pitch_thresh", 0);
        algorithm.gangsterRollThresh = json.optInt("gangster_roll_thresh", 0);
        algorithm.gangsterLenient = json.optBoolean("gangster_lenient", false);
        algorithm.donnaDisabled = json.optBoolean("donna_disabled", false);
        algorithm.minSplit = json.optInt("min_split", 0);
        // parseValues and loadPrefs run last because loadPrefs builds storageKey from the name,
        // fire type, packet type and gun type set above.
        algorithm.parseValues(json.optString("values", ""));
        algorithm.loadPrefs();
        return algorithm;
    }

    /**
     * Splits "main min extra", so "5,20,2,3,15,5min4,30,10,2" gives components [5,20,2,3,15,5]
     * with threshold 5 and windowLength 20, and extraComponents [4,30,10,2]. The values field
     * keeps only the main part.
     */
    public void parseValues(String values) {
        String[] parts = values.split("min");
        if (parts.length > 1) {
            values = parts[0];
            String[] extras = parts[1].split(",");
            extraComponents = new float[extras.length];
            for (int i = 0; i < extras.length; i++) {
                extraComponents[i] = Float.valueOf(extras[i]);
            }
        }
        parts = values.split(",");
        components = null;
        this.values = values;
        // Fewer than three entries, including an empty string, leaves components null.
        if (parts.length < 3) {
            return;
        }
        // A count that is not a multiple of three shows a toast and leaves components null, so
        // findShot can always read whole triples.
        if (parts.length % 3 != 0) {
            Toast.makeText(DataController.getInstance().context, "Morgan screwed something up. Send him an email to have him try again.", Toast.LENGTH_LONG).show();
            return;
        }
        components = new float[parts.length];
        Log.i("morgan", "comps: " + parts);
        for (int i = 0; i < parts.length; i++) {
            components[i] = Float.parseFloat(parts[i]);
        }
        threshold = components[0];
        windowLength = (int) components[1];
    }

    /**
     * For name "Custom", fire type 2, packet "H" and gun type 0, the key is "Custom|2|H|0". The
     * current minScore and detectionDelay act as defaults when nothing is stored, and
     * DetectionManager saves this key to remember selections.
     */
    public void loadPrefs() {
        storageKey = String.format(Locale.US, "%s|%d|%s|%d", name, fireType, packetType, gunType);
        minScore = PrefsStore.getInt(storageKey + "_min_score", minScore);
        detectionDelay = PrefsStore.getFloat(storageKey + "_detection_delay", detectionDelay);
    }

    /**
     * Removes the stored overrides, so a later loadPrefs keeps the in-memory values.
     */
    public void resetPrefs() {
        PrefsStore.remove(storageKey + "_detection_delay");
        PrefsStore.remove(storageKey + "_min_score");
        createForId(algorithmId);
    }

    /**
     * Needs components from a successful parseValues. With 100 samples and a window of 19.6, left
     * rounds to 20 and the candidate is index 80. It passes only if data[80] <= thresh <=
     * data[81]; otherwise -1 is returned and the reason is recorded.
     */
    public int findShot(ArrayList<Float> data) {
        ShotDataPipe dataPipe = ShotDataPipe.getInstance();
        float thresh = components[0];
        int left = (int)(components[1] + 0.5);
        int originalSize = data.size();
        int i = data.size() - left;
        if (i < 0) {
            return -1;
        }
        int shotIndex = i;
        if (data.get(i++) > thresh) {
            dataPipe.stopRecordingReason("No Shot Spike");
            return -1;
        } else if (data.get(i) < thresh) {
            dataPipe.stopRecordingReason("No Shot Spike");
            return -1;
        }
        int searchEnd = i;
        // Each triple is (threshold, window start, window end) counted back from the newest sample.
        i = 3;
        // With 100 samples, a triple (1.5, 40, 30) requires every sample from 60 to 69 to be at
        // most 1.5. Window starts below 0 are clamped to 0.
        while (i < components.length) {
            float netThresh = components[i];
            int netLeft = (int)(components[i + 1] + 0.5);
            int netRight = (int)(components[i + 2] + 0.5);
            for (int j = Math.max(0, originalSize - netLeft); j < originalSize - netRight; j++) {
                if (data.get(j) > netThresh) {
                    dataPipe.stopRecordingReason("Failed Net");
                    return -1;
                }
            }
            i += 3;
        }
        // Each group of four fails when fewer samples than its fourth value exceed its threshold,
        // and this rejection records no stop reason.
        if (extraComponents != null) {
            i = 0;
            while (i < extraComponents.length) {
                float netThresh = extraComponents[i];
                int netLeft = (int)(extraComponents[i + 1] + 0.5);
                int netRight = (int)(extraComponents[i + 2] + 0.5);
                int netViolations = (int)(extraComponents[i + 3] + 0.5);
                int violations = 0;
                for (int j = Math.max(0, originalSize - netLeft); j < originalSize - netRight; j++) {
                    if (data.get(j) > netThresh) {
                        violations++;
                    }
                }
                if (violations < netViolations) {
                    return -1;
                }
                i += 4;
            }
        }
        // Searches back from the candidate by rounds / 100 * 5 extra samples, using integer
        // division, so rounds 250 gives 10. The last sample below components[2] in that range
        // becomes the shot index; if there is none, the candidate index is kept.
        thresh = components[2];
        for (i = Math.max(0, originalSize - rounds / 100 * 5 - left); i < searchEnd; i++) {
            if (data.get(i) < thresh) {
                shotIndex = i;
            }
        }
        return shotIndex;
    }

    /**
     * Uses storageKey, so loadPrefs must have run first.
     */
    public void savePrefs() {
        PrefsStore.putFloat2(storageKey + "_detection_delay", detectionDelay);
        PrefsStore.putInt2(storageKey + "_min_score", minScore);
    }

    /**
     * Does nothing when no playback model id is set.
     */
    public void cancelPlayback() {
        if (playbackId != null) {
            SigmoidPredictor.getInstance().loadModel(playbackId);
        }
    }

    /**
     * The delay has a floor of 0.15. With rounds 600 and a delay of 0.1, the timestamp must exceed
     * 90.
     */
    public boolean isAboveThreshold(int timestamp) {
        return timestamp > rounds * Math.max(0.15, detectionDelay);
    }

    /**
     * For samples from index-10 to index+3, takes the step between consecutive (x, y) points, its
     * magnitude times 1000 and its turning angle in degrees from the previous step. Reading i-2
     * requires index >= 12, and samples past the end are skipped.
     */
    public int adjustIndex(ArrayList<Float> xaccel, ArrayList<Float> yaccel, int index, boolean co2Style) {
        ArrayList<Float> angles = new ArrayList<Float>();
        // The single leading 0 angle and the two leading 0 rates line up change_in_angle and
        // accel, so position k in both refers to sample index-10+k.
        angles.add(0.0f);
        ArrayList<Float> rates = new ArrayList<Float>();
        rates.add(0.0f);
        rates.add(0.0f);
        for (int i = index - 10; i < index + 4; i++) {
            if (i >= yaccel.size()) {
                continue;
            }
            float prow = yaccel.get(i - 1) - yaccel.get(i - 2);
            float pcol = xaccel.get(i - 1) - xaccel.get(i - 2);
            float row = yaccel.get(i) - yaccel.get(i - 1);
            float col = xaccel.get(i) - xaccel.get(i - 1);
            double magprev = Math.sqrt(prow * prow + pcol * pcol);
            double mag = Math.sqrt(row * row + col * col);
            double cos = Math.min(1, Math.max(-1, (prow * row + pcol * col) / (magprev * mag)));
            rates.add((float) mag * 1000);
            angles.add((float)(Math.acos(cos) * 180 / Math.PI));
        }
        ArrayList<Float> change_in_angle = new ArrayList<Float>();
        ArrayList<Float> change_in_rate = new ArrayList<Float>();
        ArrayList<Float> accel = new ArrayList<Float>();
        for (int i = 1; i < angles.size(); i++) {
            change_in_angle.add(angles.get(i) - angles.get(i - 1));
        }
        for (int i = 1; i < rates.size(); i++) {
            change_in_rate.add(rates.get(i) - rates.get(i - 1));
        }
        for (int i = 1; i < change_in_rate.size(); i++) {
            accel.add(change_in_rate.get(i) - change_in_rate.get(i - 1));
        }
        int windowSize = 2;
        int extra = 1;
        if (co2Style) {
            windowSize = 4;
            extra = 2;
        }
        // Checks positions 9 to 12, or 7 to 13 for CO2 style. The first position where accel jumps
        // by more than twice the range of the previous six values, or where the angle change rises
        // past 20 degrees, moves the index by position minus 11; otherwise the index is unchanged.
        for (int i = 11 - windowSize; i <= 11 + extra; i++) {
            float stddev = Collections.max(accel.subList(i - 6, i)) - Collections.min(accel.subList(i - 6, i));
            if (accel.get(i) > accel.get(i - 1) + stddev * 2.0 || change_in_angle.get(i) > 20 && change_in_angle.get(i - 1) < 20) {
                index += i - 11;
                break;
            }
        }
        return index;
    }

    /**
     * DetectionManager.setCurrent refuses an algorithm that returns true here unless the current
     * device is a BBX.
     */
    public boolean requiresBbx() {
        return false;
    }

    /**
     * Fire type codes follow fromJson: 1 is live, 2 is dry and 3 is CO2.
     */
    public boolean isCo2() {
        return fireType == 3;
    }

    public boolean isDry() {
        return fireType == 2;
    }

    public boolean isLive() {
        return fireType == 1;
    }

    /**
     * These defaults accept every sample; subclasses can override them to add checks.
     */
    public boolean isAccepted(ArrayList<Float> xaccel, ArrayList<Float> yaccel, int index) {
        return true;
    }

    public boolean allowsShot(ArrayList<Float> xaccel, int index) {
        return true;
    }

    public abstract boolean detect(ArrayList<Float> xaccel, ArrayList<Float> yaccel, int index);

    public abstract boolean detectWithSpeed(ArrayList<Float> xaccel, ArrayList<Float> yaccel, ArrayList<Float> speed, int index);

    public abstract boolean verifyShot(ArrayList<Float> xaccel, ArrayList<Float> yaccel, int index);

    public abstract boolean checkSample(ArrayList<Float> xaccel, int index);

    public abstract int findPeak(ArrayList<Float> xaccel, int index);

    /**
     * getAllAlgorithms and createAlgorithm call this on a fresh instance and keep the returned
     * object.
     */
    public abstract DetectionAlgorithm createForId(int id);
}
