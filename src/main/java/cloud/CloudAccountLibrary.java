/*
 * Holds an ordered list of organization accounts and mirrors it to prefs. getInstance loads the
 * stored JSON once, and each change edits the list and then rewrites the whole array. Accounts are
 * matched through find by username and organization, so a different object with the same pair
 * counts as the held one.
 */
package cloud;

import java.util.ArrayList;

import org.json.JSONArray;

import app.training.Account;
import app.util.DebugLog;
import app.util.PrefsStore;

/**
 * Organization accounts that have no user pk yet. AccountLibrary keeps accounts by pk, so these
 * are kept here instead, as their own json under "cloud_account_library", most recently selected
 * first.
 */
public class CloudAccountLibrary {

    /**
     * Made and filled from prefs on the first getInstance call; later calls return it as it is.
     */
    private static CloudAccountLibrary instance = null;

    private String tag = "CloudAccountLibrary";

    private ArrayList<Account> accounts = new ArrayList<>();

    public static CloudAccountLibrary getInstance() {
        if (instance == null) {
            instance = new CloudAccountLibrary();
            JSONArray saved = PrefsStore.getJsonArray("cloud_account_library");
            if (saved != null) {
                for (int i = 0; i < saved.length(); i++) {
                    // An entry that fromJson turns into null is skipped, and the rest still load.
                    Account account = Account.fromJson(saved.optJSONObject(i));
                    if (account != null) {
                        instance.accounts.add(account);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Returns the held list itself, so edits made through it reach prefs only when one of the
     * methods below saves.
     */
    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    /**
     * An account with the same organization and username replaces the one held.
     */
    public void addAccount(Account account) {
        Account held = find(account);
        if (held != null) {
            accounts.remove(held);
        }
        // Index 0 makes the account the most recent; for example, [a, b] plus b2 matching b gives
        // [b2, a].
        accounts.add(0, account);
        save();
    }

    public void selectAccount(Account account) {
        DebugLog.logInfo(tag, "Select " + account.getUsername() + " of " + account.organization);
        Account held = find(account);
        if (held != null) {
            accounts.remove(held);
            // Moves the held object, not the argument, to the front; an account that is not held
            // changes neither the list nor prefs.
            accounts.add(0, held);
            save();
        }
    }

    public void removeAccount(Account account) {
        Account held = find(account);
        if (held != null) {
            accounts.remove(held);
            save();
        }
    }

    public void reset() {
        accounts.clear();
        save();
    }

    private Account find(Account account) {
        for (Account a : accounts) {
            if (a.getUsername().equals(account.getUsername())
                    && String.valueOf(a.organization).equals(String.valueOf(account.organization))) {
                return a;
            }
        }
        return null;
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (Account a : accounts) {
            array.put(a.toJson());
        }
        PrefsStore.putJsonArray("cloud_account_library", array);
    }
}
