/*
 * Splits a flat list of shots into ShotgunShotPair groups under the current training mode and
 * gives access to the last pair and its last shot. groupIntoSets renumbers each shot's sequence
 * from 1 in list order. It then fills a pair until canAddShot refuses a shot, using a shot limit
 * of two when listEnabled is set and one otherwise.
 */
package app.shotgun2;

import app.training.ShotgunTrainingMode;

import java.util.ArrayList;

public class ShotgunAggregate {
    private String tag = "ShotgunAggregate";
    public ShotgunTrainingMode settings;
    public ArrayList<ShotgunShotPair> sets;

    public ShotgunAggregate() {
        settings = ShotgunTrainingMode.findModeById(145);
        sets = new ArrayList<ShotgunShotPair>();
    }

    public ShotgunShotPair getLastSet() {
        if (sets.size() > 0) {
            return (ShotgunShotPair) sets.get(sets.size() - 1);
        }
        return null;
    }

    /**
     * Returns null when there are no pairs or when the last pair is empty.
     */
    public ShotgunShot getLastMotion() {
        ShotgunShotPair set = getLastSet();
        if (set != null && set.shots.size() > 0) {
            return (ShotgunShot) set.shots.get(set.shots.size() - 1);
        }
        return null;
    }

    public void groupIntoSets(ArrayList motions) {
        sets.clear();
        ShotgunShotPair current = new ShotgunShotPair();
        // The shot limit is set on the first pair and on each pair made later in the loop.
        current.shotLimit = (settings.listEnabled) ? 2 : 1;
        for (int i = 0; i < motions.size(); i++) {
            ShotgunShot motion = (ShotgunShot) motions.get(i);
            motion.sequence = i + 1;
            // A refused shot closes the current pair and becomes the first shot of the new one.
            if (!current.canAddShot(motion)) {
                sets.add(current);
                current = new ShotgunShotPair();
                current.shotLimit = (settings.listEnabled) ? 2 : 1;
            }
            current.addShot(motion);
        }
        // The open pair is kept only if it has shots, so an empty input leaves sets empty.
        if (current.shots.size() > 0) {
            sets.add(current);
        }
    }
}
