/*
 * Base H-packet detector that many detectors here extend. checkSample accepts a sample that
 * reaches threshold and is the highest of the ten before it, and detect returns true when pitch or
 * roll left a range in an earlier window. verifyShot asks SigmoidPredictor to confirm the shot
 * from an 80-sample pitch window. On first use, createForId picks a stored model group: users with
 * a saved session get "none" and new users are split at random between "new" and "old". The "new"
 * group replaces algorithmId and the model file before loadPrefs runs.
 */
package app.detection;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SigmoidPredictor;
import app.training.AppSettings;
import app.training.Account;
import app.training.DatabaseHelper;
import app.training.Session;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class DryFireAbDetector extends DetectionAlgorithm {
    /**
     * Queries sessions for the current user's user_pk, newest time_stamp first, limited to one
     * row. Session.forGunType builds the session from that row's gun_type before readFromCursor
     * fills in the rest.
     */
    private Session loadLastSession() {
        String selection = "user_pk=" + Account.getCurrent().getUserPk();

        SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = database.query("sessions", null, selection, null, null, null, "time_stamp DESC", "1");

        Session session = null;
        // When the user has no rows, moveToFirst fails and null is returned; the cursor is closed
        // in both cases.
        if(cursor.moveToFirst()) {
            int gunType = cursor.getInt(cursor.getColumnIndex("gun_type"));
            session = Session.forGunType(gunType);
            session.gunType = gunType;
            session.readFromCursor(cursor);
        }

        cursor.close();

        return session;
    }

    @Override
    public boolean checkSample(ArrayList<Float> dataList, int currIndex) {
        // The candidate is the sample after currIndex. It must reach threshold, and none of
        // currIndex - 9 through currIndex may be larger; e.g. currIndex 50 tests index 51 against
        // 41 to 50, and equal values still pass.
        if(dataList.get(currIndex + 1) < threshold)
            return false;

        for(int i = currIndex + 1 - 10; i < currIndex + 1; i++) {
            if(dataList.get(i) > dataList.get(currIndex + 1))
                return false;
        }

        return true;
    }

    @Override
    public boolean detect(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        // When gangsterLenient is set, detect never returns true.
        if(gangsterLenient)
            return false;

        boolean isOnRight = AppSettings.getInstance().isRightHanded();

        // A positive gangsterWindow replaces the handedness ranges: any absolute pitch or roll
        // above its configured limit, in the window ending ten samples before currIndex, returns
        // true. The fixed checks below are then skipped.
        if(gangsterWindow > 0) {
            for(int i = Math.max(currIndex - gangsterWindow - 10, 0); i < currIndex - 10; i++) {
                if(Math.abs(pitchSamples.get(i)) > gangsterPitchThresh)
                    return true;

                if(Math.abs(rollSamples.get(i)) > gangsterRollThresh)
                    return true;
            }

            return false;
        }

        // The allowed roll range mirrors with handedness: right-handed allows -30 to 60,
        // left-handed allows -60 to 30.
        int offsetY = isOnRight ? 60 : 30;
        int offsetW = isOnRight ? -30 : -60;

        // Scans currIndex - 40 to currIndex - 11, clamped at 0, so the last ten samples before
        // currIndex are ignored; e.g. currIndex 100 checks 60 to 89.
        for(int i = Math.max(currIndex - 30 - 10, 0); i < currIndex - 10; i++) {
            if(Math.abs(pitchSamples.get(i)) > 45.0f)
                return true;

            if(rollSamples.get(i) > offsetY || rollSamples.get(i) < offsetW)
                return true;
        }

        return false;
    }

    @Override
    public boolean detectWithSpeed(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, ArrayList<Float> speedSamples, int currIndex) {
        // Always returns false and ignores the speed samples.
        return false;
    }

    @Override
    public boolean verifyShot(ArrayList<Float> pitchSamples, ArrayList<Float> rollSamples, int currIndex) {
        float[] inputSamples = new float[80];

        // Reads currIndex - 44 through currIndex + 35, so 35 samples after currIndex must be
        // buffered; e.g. currIndex 100 reads 56 to 135.
        for(int i = 0; i < 80; i++)
            inputSamples[i] = pitchSamples.get(currIndex - 44 + i);

        try {
            SigmoidPredictor sp = SigmoidPredictor.getInstance();
            double output = sp.predict(inputSamples);

            return (output > 0.5);
        } catch(IOException e) {
            DebugLog.logDebug("DataPipe", "Neural net threw an exception!" + e);
            return false;
        }
    }

    @Override
    public int findPeak(ArrayList<Float> dataList, int currIndex) {
        // Returns the last index from currIndex - 5 to currIndex whose value is below 0.2, or
        // currIndex when there is none. Later matches overwrite earlier ones; e.g. with currIndex
        // 100 and matches at 96 and 98, the result is 98.
        int peak = currIndex;

        for(int i = currIndex - 5; i < currIndex + 1; i++) {
            if(dataList.get(i) < 0.2f) {
                peak = i;
            }
        }

        return peak;
    }

    @Override
    public DetectionAlgorithm createForId(int id) {
        // Ids 10 and 11 are presets for gunType 0 and 1. Any other id clears preset and leaves
        // gunType at whatever value it already had.
        preset = true;
        if(id == 10)
            gunType = 0;
        else if(id == 11)
            gunType = 1;
        else
            preset = false;

        algorithmId = id;

        name = Utilities.getStringSafe(R.string.dry_fire_universal);
        label = Utilities.getStringSafe(R.string.dry).toUpperCase();
        rounds = 400;
        packetType = "H";
        fireType = 2;

        minScore = 0;
        detectionDelay = 0.0f;
        threshold = 0.75f;
        windowLength = 36;

        // Pick the model group once; users with an existing session get "none".
        String abGroup = PrefsStore.getString("dry_fire_h_net_ab", null);
        // Later calls read the stored group back, so the session lookup and the random draw happen
        // only while the preference is unset.
        if(abGroup == null) {
            Session session = loadLastSession();

            if(session == null) {
                // Each first-time user without a session has an even chance of "new" or "old".
                if(new Random().nextBoolean())
                    abGroup = "new";
                else
                    abGroup = "old";
            } else {
                abGroup = "none";
            }

            // Storing the choice keeps every later call in the same group.
            PrefsStore.putString("dry_fire_h_net_ab", abGroup);
        }

        // Only "new" overrides the id passed in: gunType 1 gives 39 and anything else gives 38.
        // Both "old" and "none" keep the id and use the dry_h_3 model.
        if(abGroup.equals("new")) {
            algorithmId = gunType == 1 ? 39 : 38;

            playbackId = "dry_h4_model.pb";
        } else {
            playbackId = "dry_h_3_model.pb";
        }

        // loadPrefs is called last, after algorithmId and playbackId have their final values.
        super.loadPrefs();

        return this;
    }
}
