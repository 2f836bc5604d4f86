/*
 * Collects SQL where-clause fragments and selection arguments and joins the fragments with AND
 * through joinWithAnd. buildWhereClause, getWhereClause and toString all return that same joined
 * text.
 */
package app.training;

import static app.util.Utilities.joinWithAnd;

import java.util.ArrayList;
import java.util.Iterator;

public class DrillQuery
{
    public ArrayList whereClauses = new ArrayList();
    public ArrayList selectionArgs = new ArrayList();
    public String limit = null;

    public DrillQuery() {}

    public void addDrillId(int id) {
        whereClauses.add("drill_id=" + id);
    }

    /**
     * An empty list adds nothing and one id adds an equality clause; more ids add an IN list, so
     * [3, 7] gives "drill_id IN (3, 7)". The single-id path needs an Integer element for its cast.
     */
    public void addDrillIds(ArrayList ids) {
        if (ids.size() == 0)
            return;
        else if (ids.size() == 1)
            addDrillId((int)ids.get(0));
        else {
            StringBuilder sb = new StringBuilder();
            for (Object id : ids) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(id + "");
            }

            whereClauses.add("drill_id IN (" + sb + ")");
        }
    }

    /**
     * Returns null rather than an empty array when no arguments were added; every element must be
     * a String, or toArray throws ArrayStoreException.
     */
    public String [] getSelectionArgArray()
    {
        if (selectionArgs.size() == 0)
            return null;
        else
            return (String [])selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public String buildWhereClause() {
        return joinWithAnd(whereClauses);
    }

    public void removeTimeStampClauses() {
        // Removal goes through the iterator so the list is not changed under the loop; any
        // fragment containing "time_stamp" anywhere is dropped.
        Iterator<String> iter = whereClauses.iterator();
        while (iter.hasNext()) {
            if (iter.next().contains("time_stamp"))
                iter.remove();
        }
    }

    public String getWhereClause() {
        return joinWithAnd(whereClauses);
    }

    @Override
    public String toString() {
        return joinWithAnd(whereClauses);
    }
}
