/*
 * Keeps the process-wide list of Account objects and persists it as a JSON array of user primary
 * keys under "account_library". On the first getInstance call each listed key is loaded from its
 * own "<pk>_account" entry, and a guest account is added if none was restored. Adding, removing,
 * resetting and saving all edit the same list and then rewrite the key array through save(). The
 * selected account is stored separately as "selected_user_pk"; selectAccount moves the chosen
 * account to the front of the list.
 */
package app.training;

import java.util.ArrayList;

import app.util.DebugLog;
import app.util.PrefsStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// This is an object to manage collection of Accounts
//

public class AccountLibrary {
    /**
     * Lazily created singleton; built and filled only by the first getInstance call.
     */
    private static AccountLibrary instance = null;

    private String tag = "AccountLibrary";

    /**
     * Raw list of Account objects; identity in add and remove checks is the user primary key, not
     * object equality.
     */
    private ArrayList accounts = new ArrayList();

    public static AccountLibrary getInstance() {
        if (instance != null) {
            return instance;
        }



        // The instance is assigned before the saved accounts load, so the loop below fills
        // instance.accounts directly.
        instance = new AccountLibrary();
        JSONArray savedAccounts = PrefsStore.getJsonArray("account_library");

        boolean hasGuest = false;

        if(savedAccounts != null) {
            // try and find this accounts
            for (int i = 0; i < savedAccounts.length(); i++) {

                int id = 0;
                try {
                    id = savedAccounts.getInt(i);
                    DebugLog.logInfo("AccountLibrary", "FOUND: " + id);
                    // Each account is stored on its own under its primary key, so the library
                    // array holds only the keys.
                    JSONObject jAccount = PrefsStore.getJsonObject(id + "_account");
                    Account a = Account.fromJson(jAccount);

                    // An entry that Account.fromJson returns as null is skipped, so an unreadable
                    // account drops out of the list silently.
                    if (a != null) {
                        if (a.isGuest()) {
                            hasGuest = true;
                        }
                        instance.accounts.add(a);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Guarantees the list never starts empty: with no saved guest, one is loaded or created,
        // named "Guest" and saved.
        if(!hasGuest)
        {
            Account guest = Account.loadOrCreateGuest();
            guest.username = "Guest";
            guest.save();
            instance.accounts.add(guest);
        }

        return instance;
    }


    /**
     * Returns the account already in the list when one has the same user primary key, so callers
     * should use the returned object rather than their argument. Null input returns null.
     */
    public Account addAccount(Account account) {

        if(account == null)
        {
            return null;
        }

        // check if this account exists.
        for(Object object : accounts)
        {
            Account a = (Account)object;
            if(a.getUserPk() == account.getUserPk())
            {
                return a; // we already have it
            }
        }

        // The account is always saved, but it joins the list and the persisted key array only once
        // it has a user primary key.
        account.save();
        if(account.hasUserPk())
        {
            accounts.add(account);
            save();
        }

        return account;
    }
    public Account addAccountFromJson(JSONObject jAccount)
    {
        return addAccount(Account.fromJson(jAccount));
    }

    /**
     * Logs out the selected account, then leaves only the guest in the list and persists that
     * one-key array.
     */
    public void reset()
    {
        // log out the current user
        Account current = getSelectedAccount();

        if(current != null)
        {
            current.logOut();
        }

        accounts.clear();

        Account guest = Account.loadOrCreateGuest();
        accounts.add(guest);
        save();

    }


    public ArrayList getAccounts() {
        return accounts;
    }


    /**
     * Returns the listed account whose key matches "selected_user_pk" (default 0). If none
     * matches, it falls back to the guest from Account.loadOrCreateGuest, which need not be in the
     * list.
     */
    public Account getSelectedAccount() {

        // find the selected account
        int selected_user_pk = PrefsStore.getInt("selected_user_pk", 0);

        for(Object object : accounts)
        {
            Account a = (Account)object;
            if(a.getUserPk() == selected_user_pk)
            {
                return a;
            }
        }

        // we don't have that account
        return Account.loadOrCreateGuest();
    }

    public void removeAccount(Account account) {
        account.sync(null);
        // are we removing the selected one
        boolean isSelected = getSelectedAccount().equals(account);
        if(!account.hasUserPk())
        {
            // we never signed up for this user
            // just clean out the manual preferences

            account.setUsername("");
            account.save();
        }

        accounts.remove(account);
        save();

        Session.deleteForUser(account);


        // Because selectAccount moves each chosen account to index 0, the account picked here is
        // the most recently selected one still in the list.
        if(isSelected)
        {
            DebugLog.logInfo(tag, "Account logout");
            account.logOut();
            if(accounts.size()> 0) {
                DebugLog.logInfo(tag, "Select new account");
                Account newSelected = (Account) accounts.get(0);
                selectAccount(newSelected);
            }
        }


    }

    /**
     * Rewrites the whole key array in list order; getInstance reads this same key back.
     */
    public void save() {
        // save all the users
        JSONArray user_pk_array = new JSONArray();
        for(Object object : accounts)
        {
            Account a = (Account)object;
            user_pk_array.put(a.getUserPk());
        }
        DebugLog.logInfo(tag, "Saving: " + user_pk_array.toString());

        PrefsStore.putString2("account_library", user_pk_array.toString());
    }

    /**
     * Clears the current account before activating the new one. The reordering below is not
     * followed by save(), so the new order is kept on disk only when a later call saves the list.
     */
    public void selectAccount(Account a) {
        DebugLog.logInfo(tag, "Select " + a.getUsername() + " [" + a.getUserPk() +"]");

        // remove current account
        Account.clearCurrent();

        a.activate();

        // move this account to the front of the list
        int index = accounts.indexOf(a);
        if(index >= 0)
        {
            accounts.remove(index);
            accounts.add(0, a);
        }

    }
}
