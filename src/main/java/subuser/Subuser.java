/*
 * Represents one subuser, identified by its trimmed name, which setName also copies into guid and
 * id. A special marker name stands for the account's own entry, and display name, isNone and
 * isAccount treat that entry differently. Subusers convert to and from JSON holding only the name,
 * for preference storage. Session lookup and deletion go straight to the local sessions and shots
 * tables, matching the name case-insensitively. delete also removes the entry through
 * SubuserManager and, for a signed-in account, asks the server to remove it.
 */
package subuser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;

import app.training.Account;
import app.training.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugLog;
import app.util.Utilities;

public class Subuser {
    private String tag = "Subuser";

    public String name;
    /** Key of the subuser in saved filters and in the sessions' subuser column: its name. */
    public String guid;
    /**
     * Set equal to the trimmed name by setName, like guid.
     */
    public String id;
    /** The account the subuser belongs to, as SubuserManager.reload names it. */
    public String accountName;
    /**
     * Session total filled in by SubuserManager.queryAccountSubusers; it stays 0 for entries built
     * elsewhere.
     */
    public int sessionCount;

    /**
     * The "all users" option is no subuser: lists show it selected while their selection is null.
     */
    public static Subuser getAllOption() {
        return null;
    }

    /**
     * A null array gives an empty list. Entries that are not JSON objects are skipped, because
     * optJSONObject returns null for them and fromJson then returns null.
     */
    public static ArrayList<Subuser> fromJsonArray(JSONArray json) {
        ArrayList<Subuser> subusers = new ArrayList<Subuser>();

        if (json == null) {
            return subusers;
        }

        for (int i = 0; i < json.length(); i++) {
            JSONObject subuserJson = json.optJSONObject(i);
            Subuser subuser = Subuser.fromJson(subuserJson);

            if (subuser != null) {
                subusers.add(subuser);
            }
        }

        return subusers;
    }

    /**
     * Only the name is read. optString yields an empty string when the key is missing, and setName
     * trims the value and copies it into guid and id.
     */
    public static Subuser fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        Subuser s = new Subuser();
        s.setName(json.optString("name"));
        return s;
    }

    /**
     * Sets the marker name directly instead of through setName, so guid and id stay null for this
     * entry.
     */
    public static Subuser createAccountSubuser() {
        Subuser s = new Subuser();
        s.name = "[ACCOUNT]";
        return s;
    }

    public static JSONArray toJsonArray(ArrayList<Subuser> subusers) {
        JSONArray arrayJson = new JSONArray();

        for (Subuser subuser : subusers) {
            JSONObject subuserJson = subuser.toJson();
            arrayJson.put(subuserJson);
        }

        return arrayJson;
    }

    /**
     * The account entry shows the signed-in user's name, or the localized anonymous label for a
     * guest; any other entry shows its stored name.
     */
    public String getDisplayName() {
        if (this.isAccount()) {
            Account a = Account.getCurrent();

            if (!a.isGuest()) {
                return a.getUsername();
            } else {
                return Utilities.getStringSafe(R.string.anonymous);
            }
        }

        return name;
    }

    public ArrayList<String> getSessionIds() {
        ArrayList<String> sessionIds = new ArrayList<String>();

        // The subuser column is compared case-insensitively, so a subuser named Ann also matches
        // sessions saved as ann.
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase().query(
            "sessions",
            new String[] { "id" },
            "lower(subuser)=lower(?)",
            new String[] { this.name },
            null,
            null,
            null,
            null
        );

        // moveToFirst returns false on an empty result, which gives an empty list; the cursor is
        // closed in both cases.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String sessionId = c.getString(c.getColumnIndex("id"));

                sessionIds.add(sessionId);

                c.moveToNext();
            }
        }

        c.close();

        return sessionIds;
    }

    /**
     * The account entry or a nameless one: sessions made under it carry no subuser.
     */
    public boolean isNone() {
        return !this.hasName() || this.isAccount();
    }

    /**
     * The subuser selected in SubuserManager; lists do not offer to remove it.
     */
    public boolean isActive() {
        Subuser current = SubuserManager.getInstance().getCurrentSubuser();
        return current != null && current.name.equals(this.name);
    }

    /**
     * Only named entries are listed.
     */
    public boolean isEnabled() {
        return this.hasName();
    }

    /**
     * Besides null and empty, the literal string null also counts as no name.
     */
    public boolean hasName() {
        return this.name != null && !this.name.isEmpty() && !this.name.equals("null");
    }

    public boolean isAccount() {
        return this.name.equals("[ACCOUNT]");
    }

    /**
     * At least two characters are needed; SubuserManager.addSubuser rejects shorter names with a
     * plural error message built for 2.
     */
    public boolean isValid() {
        return this.name.length() >= 2;
    }

    /**
     * Steps run in order. The manager first drops the entry, clearing the selection if it was
     * selected, and saves the list. Local sessions and shots are deleted next. Only for a
     * signed-in account is the server then told, and its response is only logged.
     */
    public void delete() {
        SubuserManager.getInstance().removeSubuser(this);
        this.deleteSessions();

        Account account = Account.getCurrent();

        if (!account.isGuest()) {
            JSONObject params = new JSONObject();

            try {
                params.put("name", this.name);
            } catch (JSONException e) {
                DebugLog.logError(this.tag, e + "", e);
            }

            ApiClient remote = new ApiClient();

            remote.callback = new ApiCallback.ResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    DebugLog.logInfo(Subuser.this.tag, response.toString());
                }
            };

            remote.request("remove-subuser", params);
        }
    }

    /**
     * Builds one ? placeholder per session id and binds the ids to them; for example, three ids
     * give id IN (?, ?, ?). The ids are collected before either delete, so shots are matched by
     * the same list after their sessions are gone.
     */
    public void deleteSessions() {
        ArrayList<String> sessionIds = this.getSessionIds();
        StringBuilder sb = new StringBuilder();

        for (String sessionId : sessionIds) {
            if (sb.length() > 0) {
                sb.append(", ");
            }

            sb.append("?");
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        db.delete("sessions", "id IN (" + sb.toString() + ")", sessionIds.toArray(new String[sessionIds.size()]));
        db.delete("shots", "session_id IN (" + sb.toString() + ")", sessionIds.toArray(new String[sessionIds.size()]));
    }

    /**
     * Null becomes empty, and the trimmed name also becomes guid and id, so all three stay equal.
     */
    public void setName(String t) {
        if (t == null) {
            t = "";
        }

        t = t.trim();

        this.name = t;
        this.guid = t;
        this.id = t;
    }

    /**
     * Only the name is written, matching what fromJson reads back; if that fails, the error is
     * logged and the object is returned without it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("name", this.name);
        } catch (Exception e) {
            DebugLog.logError(this.tag, e + "", e);
        }

        return json;
    }
}
