/*
 * Provides an abstract base for the session history filter, whose settings live in PrefsStore
 * under fixed keys. Each getter supplies a default meaning no restriction: gun type 2, hand 3,
 * fire type 99, an empty note and no subuser. buildQuery starts from the current account's base
 * query and adds one where clause for each setting that differs from its default, while describe
 * and buildLabels turn the same settings into display text. The drill selection is a JSON array in
 * preferences, which the static singleDrillId overrides whenever it is not -1. create returns a
 * StatsFilter after calling its initialize hook.
 */
package app.training;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;
import subuser.Subuser;
import subuser.SubuserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;

public abstract class SessionFilter {

    public static int singleDrillId = -1; // overrides the saved drill filter when set
    public static StatsFilter create() {
        StatsFilter drillQuery = new StatsFilter();
        drillQuery.initialize();
        return drillQuery;
    }

    /**
     * Builds a plain-text report for the current user. It gives total session and shot counts,
     * then up to three sessions fetched by the same query with limit "3", then the active filters.
     * The hand is printed only for values 1 and 2 and the note only when it is not empty. The user
     * key is always the last line, and the builder is returned so callers can append more.
     */
    public StringBuilder buildHistorySummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n*****HISTORY*****\n\n");
        DrillQuery query = new DrillQuery();
        query.whereClauses.add("user_pk=" + Account.getCurrent().getUserPk());
        sb.append("Total Sessions on Phone: " + SessionStats.countSessionsSince(query, null) + "\n");
        sb.append("Total Shots on Phone: " + SessionStats.sumShotsSince(query, null) + "\n");
        query.limit = "3";
        ArrayList<Session> sessions = Session.queryByFilter(query);
        if (sessions.size() > 0) {
            sb.append("\nLast " + sessions.size() + " Sessions:\n");
            for (Session session : sessions) {
                sb.append("    Session ID: " + session.sqlId + "\n");
                sb.append("    Drill: " + session.drillName + "\n");
                sb.append("    Date: " + Utilities.dateFormat.format(session.getTimeStamp()) + "\n");
                sb.append("    Shot Count: " + session.getShotCount() + "\n");
                sb.append("    Ave Score: " + session.averageScore + "\n");
                sb.append("    Time: " + session.getTimeDisplay() + "\n");
                sb.append("    ----\n");
            }
        }
        sb.append("History Filters:\n");
        int handedness = getHandedness();
        if (handedness == 1) {
            sb.append("    Hand: Right\n");
        } else if (handedness == 2) {
            sb.append("    Hand: Left\n");
        }
        String note = getNote();
        if (note != null && !note.isEmpty()) {
            sb.append("    Note: " + note + "\n");
        }
        return sb.append("    User: " + Account.getCurrent().getUserPk() + "\n");
    }

    public Subuser getSubuser() {
        // The guid is null when no subuser has been saved; the result is whatever findByGuid
        // returns for it.
        String guid = PrefsStore.getString("FILTER_SUBUSER_GUID", null);
        return SubuserManager.getInstance().findByGuid(guid);
    }
    /**
     * @return a user-friendly description of current filter settings
     */
    public String describe(Context context) {

        // Labels are joined with " / ", so labels A and B give "A / B"; with no labels the text
        // says all sessions are shown.
        ArrayList<String> labels = buildLabels(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0) {
                sb.append(" / ");
            }
            sb.append(labels.get(i));
        }

        if (sb.length() == 0) {
            sb.append(context.getString(R.string.showing_all_sessions));
        }

        // Both prefixes are inserted at position 0, so the username, added last, comes first:
        // "username: subuser: labels". Guest accounts get no username prefix.
        Subuser subuser = getSubuser();
        if (subuser != null) {
            String name = subuser.getDisplayName();
            sb.insert(0, name + ": ");
        }

        Account account = Account.getCurrent();
        if (!account.isGuest()) {
            sb.insert(0, account.getUsername() + ": ");
        }
        return sb.toString();
    }

    protected void initialize() { }

    /**
     * Period lengths in days; allTime (0) and allTimeUnique (-1) are markers rather than day
     * counts.
     */
    private final int oneDay = 1;
    private final int oneWeek = 7;
    private final int twoWeeks = 14;
    private final int oneMonth = 31;
    private final int threeMonths = 92;
    private final int sixMonths = 184;
    private final int oneYear = 365;
    protected final int allTime = 0;
    protected final int allTimeUnique = -1;

    protected int[] periodPresets = new int[] { oneDay, oneWeek, twoWeeks, oneMonth, threeMonths, sixMonths, oneYear, allTime, allTimeUnique };

    /**
     * Writes the same values the getters use as defaults, so each of these settings becomes "any";
     * the saved drill list and singleDrillId are left as they are.
     */
    public void resetToDefaults() {
        saveNote("");
        saveHandedness(3);  // any hand
        saveFireType(99);  // any fire type
        saveGunType(2);  // Show all guns

        saveSubuser(null);
    }

    /**
     * Titles are joined with ", "; an empty drill list falls back to the "show all drills" string.
     */
    public String getDrillNames(Context context) {
        ArrayList<Integer> drillIds = getDrillIds();
        if (!drillIds.isEmpty()) {
            ArrayList<String> strings = new ArrayList<String>();
            for (int drillId : drillIds) {
                Drill drill = Drill.getById(drillId);
                strings.add(drill.title);
            }
            if (strings.size() > 0) {
                return String.join(", ", strings);
            }
        }
        return context.getString(R.string.show_all_drills);
    }

    /**
     * A set singleDrillId is returned alone, without reading preferences. Otherwise entries that
     * are negative or not integers are skipped, because optInt returns the -1 fallback for them.
     */
    public ArrayList getDrillIds() {
        ArrayList<Integer> ids = new ArrayList();
        if (SessionFilter.singleDrillId != -1) {
            ids.add(SessionFilter.singleDrillId);
            return ids;
        }
        JSONArray jsonArray = PrefsStore.getJsonArray("FILTER_DRILLS");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int drillId = jsonArray.optInt(i, -1);
                if (drillId >= 0) {
                    ids.add(drillId);
                }
            }
        }
        return ids;
    }

    public int getGunType() {
        return PrefsStore.getInt("FILTER_GUN_TYPE1", 2);
    }

    /**
     * Gun type 0 reads the saved pistol and any other value, including 2, reads the saved rifle; a
     * firearm whose id is Firearm.noId counts as no selection.
     */
    public Firearm getSelectedGun() {
        Firearm firearm = null;
        if (getGunType() == 0) {
            firearm = Firearm.fromJson(PrefsStore.getJsonObject("FILTER_SELECTED_PISTOL"));
        } else {
            firearm = Firearm.fromJson(PrefsStore.getJsonObject("FILTER_SELECTED_RIFLE"));
        }
        if (firearm != null) {
            if (firearm.id == Firearm.noId) {
                return null;
            }
        }
        return firearm;
    }

    public int getHandedness() {
        return PrefsStore.getInt("FILTER_HANDEDNESS1", 3);
    }

    public int getFireType() {
        return PrefsStore.getInt("FILTER_FIRE_TYPE1", 99);
    }

    public String getNote() {
        return PrefsStore.getString("REVIEW_SEARCH_NOTE", "");
    }

    public void clearDrills() {
        // Clearing also resets the singleDrillId override, so getDrillIds goes back to reading
        // preferences.
        SessionFilter.singleDrillId = -1;
        saveDrills(new JSONArray());
    }

    public void saveDrills(JSONArray drillIds) {
        PrefsStore.putJsonArray("FILTER_DRILLS", drillIds);
    }

    public void saveFireType(int type) {
        PrefsStore.putInt2("FILTER_FIRE_TYPE1", type);
    }

    public void saveHandedness(int value) {
        PrefsStore.putInt2("FILTER_HANDEDNESS1", value);
    }

    public void saveGunType(int type) {
        PrefsStore.putInt2("FILTER_GUN_TYPE1", type);
    }

    public void saveSubuser(Subuser subuser) {
        PrefsStore.putString2("FILTER_SUBUSER_GUID", subuser == null ? null : subuser.guid);
    }

    public void saveNote(String note) {
        PrefsStore.putString2("REVIEW_SEARCH_NOTE", note);
    }

    /**
     * While singleDrillId is set, the list toggled is just that id. With override 5, toggling 7
     * saves [5, 7] and toggling 5 saves []; either way getDrillIds keeps returning [5] until the
     * override is cleared.
     */
    public void toggleDrill(int drillId) {
        ArrayList drillIds = getDrillIds();
        if (drillIds.contains(drillId)) {
            // Integer.valueOf makes this remove by value; remove(int) would treat the drill id as
            // a list position.
            drillIds.remove(Integer.valueOf(drillId));
        } else {
            drillIds.add(drillId);
        }
        saveDrills(new JSONArray(drillIds));
    }

    /**
     * Fire types 1, 2 and 3 and hands 1 and 2 each add one label, while other values such as 99 or
     * 3 add none; the note is added as typed.
     */
    protected ArrayList<String> buildLabels(Context context)
    {
        ArrayList<String> labels = new ArrayList<String>();

        int fireType = getFireType();
        int handedness = getHandedness();
        String note = getNote();

        if (fireType == 1) {
            labels.add(context.getString(R.string.live_fire));
        } else if (fireType == 2) {
            labels.add(context.getString(R.string.dry_fire));
        }
        else if (fireType == 3) {
            labels.add(context.getString(R.string.co2));
        }
        if (handedness != 3) {
            if (handedness == 1) {
                labels.add(context.getString(R.string.right_handed));
            }
            else if (handedness == 2) {
                labels.add(context.getString(R.string.left_handed));
            }
        }
        if (!note.isEmpty()) {
            labels.add(note);
        }
        
        return labels;
    }

    /**
     * Drill ids are sorted first so the list comes out in id order. Gun type 0 keeps drills that
     * allow dry fire, 1 keeps those that allow live fire and 2 keeps both. Single-shot-only and
     * untitled drills are dropped, and the HashSet keeps only the first drill seen for each
     * drillId.
     */
    public ArrayList<Drill> getDrills() {
        ArrayList<Integer> drillIds = Drill.loadDrillIds();
        Collections.sort(drillIds);

        HashSet<Integer> ids = new HashSet<Integer>();
        ArrayList<Drill> sortedDrills = new ArrayList<Drill>();
        int gunType = getGunType();
        for (int id : drillIds) {
            Drill drill = Drill.getById(id);

            if (gunType == 0 && !drill.dryFireAllowed) {
                continue;
            }
            if (gunType == 1 && !drill.liveFireAllowed) {
                continue;
            }

            if (drill.isSingleShotOnly()) {
                continue;
            }

            if (drill.getTitle() == null) {
                continue;
            }

            if (ids.contains(drill.drillId)) {
                continue;
            }
            ids.add(drill.drillId);
            sortedDrills.add(drill);
        }
        return sortedDrills;
    }

    /**
     * Counts rows of the sessions table using only the note, ignoring gun, hand, fire type,
     * subuser and drill settings.
     */
    public long countSessions() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        ArrayList<String> wheres = new ArrayList<>();

        // NOTE clauses will be AND'd
        {
            String note = getNote();
            if (!note.isEmpty()) {
                // Each space-separated word becomes its own LIKE clause, and the clauses are
                // joined with AND: "trigger drill" matches only notes that contain both "trigger"
                // and "drill".
                String[] fragments = note.split(" ");
                for (String fragment : fragments) {
                    String searchTerm = DatabaseUtils.sqlEscapeString(fragment);
                    // sqlEscapeString doubles inner single quotes as well as adding the outer
                    // pair, so it's becomes 'it''s' and then it''s, which stays a valid literal
                    // inside the LIKE pattern.
                    if (searchTerm.contains("'")) {
                        // strip the surrounding quotes added by sqlEscapeString
                        searchTerm = searchTerm.substring(1, searchTerm.length() - 1);
                    }
                    String whereClause = "notes LIKE '%" + searchTerm + "%'";
                    wheres.add(whereClause);
                }
            }
        }

        String whereClauseString = Utilities.joinWithAnd(wheres);
        long count =  DatabaseUtils.queryNumEntries(db, "sessions", whereClauseString, null);
        return count;
    }
    
    public DrillQuery query() {
        return buildQuery(false);
    }

    public DrillQuery buildQuery(boolean finalCheck) {
        int gunType = getGunType();
        int handedness = getHandedness();
        int fireType = getFireType();
        String note = getNote();

        DrillQuery query = Account.getCurrent().getSessionFilter();

        // Each setting left at its "any" value (gun 2, hand 3, fire 99, empty note) adds no
        // clause.
        if (gunType != 2) {
            query.whereClauses.add("gun_type=" + gunType);
        }

        if (handedness != 3) {
            // Hand 1 maps to right_handed=1; any other value that reaches here, such as 2, maps to
            // 0.
            int rightHanded = handedness == 1 ? 1 : 0;
            query.whereClauses.add("right_handed=" + rightHanded);
        }

        if (fireType != 99) {
            query.whereClauses.add("fire_type=" + fireType);
        }

        if (!note.isEmpty()) {
            String[] fragments = note.split(" ");
            for (String fragment : fragments) {
                String searchTerm = DatabaseUtils.sqlEscapeString(fragment);
                if (searchTerm.contains("'")) {
                    // strip the surrounding quotes added by sqlEscapeString
                    searchTerm = searchTerm.substring(1, searchTerm.length() - 1);
                }
                String whereClause = "notes LIKE '%" + searchTerm + "%'";
                query.whereClauses.add(whereClause);
            }
        }

        Subuser subuser = getSubuser();
        if (subuser != null) {

            // An account-type subuser matches sessions with no subuser, stored either as NULL or
            // as the text 'null'. Any other subuser is matched through a bound "?" argument, and
            // that argument is added at the same moment as its clause so the two stay in order.
            if (subuser.isAccount()) {
                DebugLog.logInfo(tag, "subuser account");
                query.whereClauses.add("(subuser IS NULL OR subuser='null')");
            } else {
                DebugLog.logInfo(tag, "subuser: " + subuser.guid);
                query.whereClauses.add("subuser=?");
                query.selectionArgs.add(subuser.guid);
            }
        }

        return query;
    }

    /**
     * Used as the log tag for the subuser messages in buildQuery.
     */
    protected String tag = "Filter";

}
