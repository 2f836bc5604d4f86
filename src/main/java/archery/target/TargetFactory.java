/*
 * Looks up target faces by name. Each call builds a new list of every known face and returns the
 * first whose name or alias matches. Null, empty or unmatched names fall back to a new
 * WaFullTarget, so every call returns a fresh instance.
 */
package archery.target;

import java.util.ArrayList;

public abstract class TargetFactory {

    /**
     * List order decides the result when more than one face matches the same name.
     */
    public static ArcheryTarget findTargetByName(String name) {
        ArcheryTarget found = null;
        if (name == null || name.isEmpty()) {
            return defaultTarget();
        }
        ArrayList list = allTargets();
        for(Object o :list)
        {
            ArcheryTarget target = (ArcheryTarget)o;
            if (target.matchesName(name)) {
                found = target;
                break;
            }
        }
        return found != null ? found : defaultTarget();
    }

    /**
     * The trailing numbers are each face's position in the returned list. A new instance of every
     * face is constructed on each call.
     */
    public static ArrayList allTargets() {
        ArrayList targets = new ArrayList();
        targets.add(new WaFullTarget());                // 0
        targets.add(new WaSixRing());                   // 1
        targets.add(new WaFiveRing(null));              // 2
        targets.add(new WaThreeRing(null));             // 3
        targets.add(new WaVerticalThreeSpot());         // 4
        targets.add(new VegasThreeSpotTarget());        // 5
        targets.add(new WaThreeRingTriangle());         // 6
        targets.add(new WaDangerComposite("WA Danage 3 Spot"));    // 7
        targets.add(new WaDangerComposite("WA Danage 6 Spot"));    // 8
        targets.add(new NfaaIndoorTarget());            // 9
        targets.add(new NfaaIndoor1SpotTarget(null));   // 10
        targets.add(new NfaaIndoor5SpotTarget());       // 11
        targets.add(new HitOrMissTarget());             // 12
        targets.add(new BeursaultTarget());             // 13
        targets.add(new ScaPeriodTarget());             // 14
        targets.add(new WorcesterRing());               // 15
        targets.add(new DbscBlowpipeTarget());              // 16
        // **field**
        targets.add(new WaFieldRing(null)); // 17
        targets.add(new WaFieldThreeSpot());    // 18
        targets.add(new NfaaFieldTarget("NFAA Field")); // 19
        targets.add(new NfaaFieldTarget("NFAA Expert Field"));  //20
        targets.add(new NfaaHunterTarget());    // 21
        targets.add(new ArcheryAnimalTarget("NFAS Field")); // 22
        targets.add(new ArcheryAnimalTarget("IFAA Animal"));    //23
        targets.add(new ArcheryAnimalTarget("NFAA Animal"));    // 24
        targets.add(new ThreeDTarget("3D ASA"));    // 25
        targets.add(new ThreeDTarget("3D ASA 14")); // 26
        targets.add(new ThreeDTarget("3D IBO"));    // 27
        targets.add(new ThreeDTarget("3D NFAS"));   // 28
        targets.add(new ThreeDTarget("3D Dair"));   // 29
        return targets;
    }

    public static ArcheryTarget defaultTarget() {
        return new WaFullTarget();
    }
}
