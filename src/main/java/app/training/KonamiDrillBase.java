/*
 * Shared base for the Konami drills. It identifies the two Konami drill ids and builds the list of
 * enabled, unlocked Konami drills. It also gives subclasses small tests of a shot's problem type
 * or a score band, and marks these drills as unscored and cadence-based.
 */
package app.training;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class KonamiDrillBase extends Drill
{
        /**
         * Static and shared by every Konami drill; KonamiHuntDrill reads it to lift the
         * single-shot restriction outside April.
         */
        public static boolean aprilRestricted = false;
        public static boolean reserved = false;

        public static boolean isKonamiDrill(int drillId)
        {
            return (drillId == 72 || drillId == 74);
        }

        /**
         * Builds both drills fresh on each call, then drops any still marked single-shot-only and
         * any the drill library reports as disabled.
         */
        public static ArrayList getKonamiDrills() {
            ArrayList konamiDrills = new ArrayList();
            ArrayList allKonami = new ArrayList();

            allKonami.add(new KonamiHuntDrill());
            allKonami.add(new KonamiHunt());

            Iterator iterator = allKonami
                    .iterator();
            //checking the if the user has enabled the drills or not
            while (iterator.hasNext()) {
                Drill drill = (Drill) iterator.next();
                if (drill.isSingleShotOnly()) continue;
                else if (DrillLibrary.getInstance().isDrillEnabled(drill.drillId)) {
                    konamiDrills.add(drill);
                } else {
                    continue;
                }
            }
            return konamiDrills;
        }

        public boolean isFifthShot(Shot shot) {
            return (shot.problemType == 5);
        }

        public boolean isFourthShot(Shot shot) {
            return (shot.problemType == 4);
        }

        public boolean isSecondShot(Shot shot) {
            return (shot.problemType == 2);
        }

        @Override
        public boolean isScored() { return false; }

        public boolean isHighScore(float score) {
            return (score >= 90);
        }

        /**
         * Inclusive at both ends, so a score of exactly 90 passes both this test and isHighScore.
         */
        public boolean isMidScore(float score) {
            return (score >= 80 && score <= 90);
        }

        @Override
        public boolean usesCadence() { return true; }

        public boolean isThirdShot(Shot shot) {
            return (shot.problemType == 3);
        }
}
