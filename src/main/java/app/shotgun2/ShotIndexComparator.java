/*
 * Orders ShotgunMotion objects by ascending index so raw lists can be sorted through the untyped
 * Comparator interface; any other element type fails the cast in compare.
 */
package app.shotgun2;

import java.util.Comparator;

public class ShotIndexComparator implements Comparator {

    public int compareShotIndex(ShotgunMotion p1, ShotgunMotion p2) {
        if (p1.index < p2.index) {
            return -1;
        } else if (p1.index > p2.index) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        int ret = compareShotIndex((ShotgunMotion) arg0, (ShotgunMotion) arg1);
        return ret;
    }
}
