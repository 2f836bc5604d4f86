/*
 * Tallies shots by flaw category and turns the tallies into pie chart entries. addShot classifies
 * each shot into a sector through ScoreLabel, ignores sector 1, and accumulates the rest by flaw
 * name. labelByKey maps each displayed title back to its flaw name, so scoreFor can look up a
 * category from a chart label. rebuild sorts the categories by count and converts each to a
 * rounded percentage of ShotHistory's total shot count. Small categories are folded into an
 * "Other" slice and listed in summary.
 */
package app.training;

import com.velrazo.croberts.mantis.R;

import app.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class ScoreBreakdown {
    private int maxSlices = 4;
    private float minSlicePercent = 7.0f;
    public float otherTotal = 0.0f;
    public ArrayList slices = new ArrayList();
    public StringBuilder summary = new StringBuilder();
    public Hashtable labelByKey = new Hashtable();
    public Hashtable scoreByName = new Hashtable();

    private ArrayList sortedScores() {
        ArrayList arrayList = new ArrayList();
        Enumeration keys = this.scoreByName.keys();
        while (keys.hasMoreElements()) {
            arrayList.add((ScoreAccumulator) this.scoreByName.get((String) keys.nextElement()));
        }
        return sortDescending(arrayList);
    }

    public void addShot(Shot shot) {
        int sector = ScoreLabel.getSector(shot.score, shot.angle, shot.gunType, shot.rightHanded);
        // Shots in sector 1 are not counted in any category.
        if (sector != 1) {
            ScoreLabel flawForShot = ScoreLabel.getFlawForShot(sector, shot.gunType, shot.rightHanded);
            ScoreAccumulator scoreSlice = (ScoreAccumulator) this.scoreByName.get(flawForShot.getName());
            // On the first shot for a flaw name, an accumulator is made with that sector and the
            // localized title, and labelByKey records the title against the name.
            if (scoreSlice == null) {
                scoreSlice = new ScoreAccumulator(sector);
                String stringSafe = Utilities.getStringSafe(flawForShot.getTitleRes());
                String name = flawForShot.getName();
                this.labelByKey.put(stringSafe, name);
                scoreSlice.label = stringSafe;
            }
            scoreSlice.addSample(shot);
            this.scoreByName.put(flawForShot.getName(), scoreSlice);
        }
    }

    public ScoreAccumulator scoreFor(String str) {
        return (ScoreAccumulator) this.scoreByName.get((String) this.labelByKey.get(str));
    }

    public void rebuild() {
        ArrayList sortedScores = sortedScores();
        this.slices.clear();
        this.summary = new StringBuilder();
        this.otherTotal = 0.0f;
        float f = (float) ShotHistory.getInstance().shotCount;
        for (int i = 0; i < sortedScores.size(); i++) {
            ScoreAccumulator scoreSlice = (ScoreAccumulator) sortedScores.get(i);
            // The percentage uses ShotHistory's total, not the number of shots added here, so the
            // slices need not sum to 100. For example, 3 of 40 shots gives 7.5, which rounds to 8.
            int round = Math.round((((float) scoreSlice.shotCount) / f) * 100.0f);
            // The first four categories need only a non-zero percentage. After that a category
            // needs at least 7%, so a fifth category at 9% gets its own slice and one at 5% goes
            // to Other.
            if ((i < this.maxSlices && round > 0) || ((float) round) >= this.minSlicePercent) {
                this.slices.add(new com.github.mikephil.charting.data.PieEntry((float) round, scoreSlice.label));
            } else {
                this.otherTotal += (float) round;
                // Categories that round to 0% add nothing to otherTotal and are left out of the
                // summary.
                if (round != 0) {
                    StringBuilder sb = this.summary;
                    sb.append(round + "% - " + scoreSlice.label + "\n");
                }
            }
        }
        // otherTotal is a sum of whole percentages, so the cast is exact. scoreFor on the Other
        // label finds an accumulator only if some flaw is actually named "Other".
        if (((int) this.otherTotal) != 0) {
            String stringSafe = Utilities.getStringSafe(R.string.other);
            this.labelByKey.put(stringSafe, "Other");
            this.slices.add(new com.github.mikephil.charting.data.PieEntry(this.otherTotal, stringSafe));
        }
    }

    public ArrayList sortDescending(ArrayList arrayList) {
        Collections.sort(arrayList, new Comparator() {
            public int compareSlices(ScoreAccumulator scoreSlice, ScoreAccumulator scoreSlice2) {
                // The larger count sorts first. The sort is stable, so ties keep the order of the
                // Hashtable keys, which is unspecified.
                return (int) (scoreSlice2.shotCount - scoreSlice.shotCount);
            }

            @Override
            public int compare(Object obj, Object obj2) {
                return compareSlices((ScoreAccumulator) obj, (ScoreAccumulator) obj2);
            }
        });
        return arrayList;
    }
}
