/*
 * Holds the process-wide list of subusers and the selected one. The list merges subusers found in
 * the sessions table for the current account with names kept in preferences under subusers. The
 * selection is kept as JSON under subuser, and both are loaded on the first getInstance call.
 * addSubuser, removeSubuser and clearSubusers write the whole list back. While enabled is false,
 * reload leaves the list unchanged, queryAccountSubusers returns an empty list and
 * getCurrentSubuser returns null whatever is stored.
 */
package subuser;

import android.content.Context;
import android.database.Cursor;

import com.velrazo.croberts.mantis.R;

import app.training.Account;
import app.training.DatabaseHelper;
import app.training.SessionFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

public class SubuserManager {
    private static SubuserManager instance;
    /**
     * Gates the database lookups and the visible selection in getCurrentSubuser,
     * queryAccountSubusers and reload.
     */
    private boolean enabled = false;
    private String tag = "AccountSubusers";

    public ArrayList<Subuser> subusers = new ArrayList<Subuser>();

    /**
     * Read through getCurrentSubuser, which hides it while disabled; the field itself is restored
     * from preferences when the instance is created.
     */
    private Subuser currentSubuser;

    /**
     * The first call restores the saved selection and then lets reload build the list; later calls
     * return the same instance.
     */
    public static SubuserManager getInstance() {
        if (instance == null) {
            instance = new SubuserManager();

            JSONObject currenSubuserJson = Utilities.parseJsonObject(PrefsStore.getString("subuser", null));

            instance.currentSubuser = Subuser.fromJson(currenSubuserJson);

            instance.reload();
        }

        return instance;
    }

    public void setCurrentSubuser(Subuser subuser) {
        // Changing the selection also clears the subuser saved in the session filter; null removes
        // the stored selection.
        SessionFilter.create().saveSubuser(null);

        this.currentSubuser = subuser;

        if (this.currentSubuser == null) {
            PrefsStore.putString("subuser", null);
        } else {
            JSONObject json = this.currentSubuser.toJson();
            PrefsStore.putString("subuser", json.toString());
        }
    }

    /**
     * Returns null on success or a localized error message. A name that already exists is left as
     * it is and still counts as success.
     */
    public String addSubuser(Context ctx, Subuser s) {
        if (!s.isValid()) {
            DebugLog.logInfo(this.tag, "Invalid subuser");

            return ctx.getResources().getQuantityString(R.plurals.error_name_characters, 2, 2);
        }

        Subuser match = this.findByName(s.name);

        if (match == null) {
            this.subusers.add(s);

            this.saveSubusers();
        }

        DebugLog.logInfo(this.tag, "Valid subuser");

        return null;
    }

    public void clearSubusers() {
        this.subusers.clear();

        this.saveSubusers();

        this.setCurrentSubuser(null);
    }

    /**
     * Null or empty names never match. The comparison is exact and case-sensitive, unlike the
     * database queries, which ignore case.
     */
    public Subuser findByName(String name) {
        if (name != null && !name.isEmpty()) {
            for (Subuser s : this.subusers) {
                if (s.name.equals(name)) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * The guid is the name (Subuser.setName), so this matches the same way as findByName.
     */
    public Subuser findByGuid(String guid) {
        if (guid != null && !guid.isEmpty()) {
            for (Subuser s : this.subusers) {
                if (guid.equals(s.guid)) {
                    return s;
                }
            }
        }

        return null;
    }

    public Subuser getCurrentSubuser() {
        if (!this.enabled) {
            return null;
        }

        return this.currentSubuser;
    }

    public ArrayList<Subuser> queryAccountSubusers() {
        ArrayList<Subuser> subusers = new ArrayList<Subuser>();

        if (!this.enabled) {
            return subusers;
        }

        Subuser accountSubuser = null;
        Account account = Account.getCurrent();
        // Guest sessions may have user_pk null or 0; signed-in sessions must match the account's
        // key.
        String where = account.isGuest() ? "(user_pk IS NULL OR user_pk=0)" : "user_pk=" + account.getUserPk();


        // Groups the sessions case-insensitively by subuser name and counts each group.
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase().query(
            "sessions",
            new String[] { "count(id) AS session_count", "subuser" },
            where,
            null,
            "lower(subuser)",
            null,
            null,
            null
        );

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int colIdx;
                String name;
                Subuser s = null;

                colIdx = c.getColumnIndex("subuser");
                name = c.getString(colIdx);

                // Groups with no usable name belong to the account itself and merge into a single
                // account entry, created when first needed. For example, groups (3, null), (2,
                // empty) and (4, Ann) give the account entry 5 and Ann 4.
                if (name == null || name.isEmpty() || name.equals("null")) {
                    if (accountSubuser == null) {
                        accountSubuser = new Subuser();
                        accountSubuser.setName("[ACCOUNT]");
                        subusers.add(accountSubuser);
                    }

                    s = accountSubuser;
                } else {
                    s = new Subuser();
                    s.setName(name);
                    subusers.add(s);
                }

                colIdx = c.getColumnIndex("session_count");
                s.sessionCount += c.getInt(colIdx);

                c.moveToNext();
            }
        }

        c.close();

        // With no sessions at all, the list still holds the account entry, with a count of 0.
        if (subusers.size() == 0) {
            accountSubuser = new Subuser();
            accountSubuser.setName("[ACCOUNT]");
            subusers.add(accountSubuser);
        }

        return subusers;
    }

    public void reload() {
        if (!this.enabled) {
            return;
        }

        // Database entries come first; locally saved names are appended only when no exact-name
        // match exists.
        this.subusers = this.queryAccountSubusers();

        JSONArray json = Utilities.parseJsonArray(PrefsStore.getString("subusers", null));
        ArrayList<Subuser> localSubusers = Subuser.fromJsonArray(json);

        for (Subuser s : localSubusers) {
            Subuser match = this.findByName(s.name);

            if (match == null) {
                this.subusers.add(s);
            }
        }

        // Every entry gets the account's display name, which is the username or the anonymous
        // label.
        String accountName = Subuser.createAccountSubuser().getDisplayName();
        for (Subuser s : this.subusers) {
            s.accountName = accountName;
        }
    }

    public void removeSubuser(Subuser s) {
        // Removing the selected subuser first clears the selection, which also clears the saved
        // filter.
        if (this.currentSubuser != null && this.currentSubuser.name.equals(s.name)) {
            DebugLog.logInfo(this.tag, "I deleted the selected");

            this.setCurrentSubuser(null);
        }

        // Subuser does not override equals, so this removes by identity, and s must be the
        // instance held in the list.
        this.subusers.remove(s);

        this.saveSubusers();
    }

    /**
     * Writes the whole current list as JSON under subusers, including entries that came from the
     * database and the account entry.
     */
    public void saveSubusers() {
        JSONArray json = Subuser.toJsonArray(this.subusers);

        PrefsStore.putString("subusers", json.toString());
    }
}
