/*
 * Computes pixel offsets of pages along the axis that the manager's e() reports.
 * calculateSelection turns a scroll index and fraction into a target page and a progress clamped
 * to 0..1.
 */
package app.layout;

import android.util.Pair;

public abstract class OffsetCalculator {

    /**
     * Computes the offset of a page within a container view.
     */
    public static int getPageOffset(m8.a_2 manager, int page) {
        if(manager == null) return 0;

        if(manager.e() == m8.b_2.HORIZONTAL) {
            return getStartOffset(manager, page);
        }

        return getTopOffset(manager, page);
    }

    /**
     * For each page before the target, the offset grows by size+padding/2 and then by
     * gap+size+padding/2. With size 10, padding 4 and gap 2, page 0 gives 12 and page 1 gives 38.
     * A page outside 0..count-1 gives the full sum, plus size*2 when b() is DROP.
     */
    private static int computeOffset(m8.a_2 manager, int page) {
        int count = manager.c();
        int size = manager.k();
        int padding = manager.q();
        int gap = manager.f();

        int offset = 0;
        for(int i=0; i<count; i++) {
            offset += size + (padding/2);
            if(page == i) {
                return offset;
            }

            offset += gap + size + (padding/2);
        }

        if(manager.b() == j8.a_2.DROP) {
            offset += size*2;
        }

        return offset;
    }

    /**
     * Calculates the page to move towards and the clamped progress of that move.
     */
    public static Pair<Integer, Float> calculateSelection(m8.a_2 manager, int index, float offset, boolean invert) {
        int count = manager.c();
        int current = manager.o();

        if(invert) {
            index = (count - 1)-index;
        }

        if(index < 0) {
            index = 0;
        } else if(index > count - 1) {
            index = count - 1;
        }

        if(index > current || (invert ? index - 1 < current : index + 1 < current)) {
            manager.O(index);
            current = index;
        }

        if(current == index && offset != 0) {
            if(invert) index -= 1;
            else index += 1;
        } else {
            offset = 1f - offset;
        }

        if(offset > 1f) {
            offset = 1f;
        } else if (offset < 0f) {
            offset = 0f;
        }

        return new Pair<>(index, offset);
    }

    public static int getStartOffset(m8.a_2 manager, int page) {
        if (manager == null) return 0;

        return (manager.e() == m8.b_2.HORIZONTAL ? computeOffset(manager, page) : getItemLength(manager))
                + manager.h();
    }

    public static int getTopOffset(m8.a_2 manager, int page) {
        if (manager == null) return 0;

        return (manager.e() == m8.b_2.HORIZONTAL ? getItemLength(manager) : computeOffset(manager, page))
                + manager.j();
    }

    private static int getItemLength(m8.a_2 manager) {
        int size = manager.k();
        return manager.b() == j8.a_2.DROP ? size*3 : size;
    }
}
