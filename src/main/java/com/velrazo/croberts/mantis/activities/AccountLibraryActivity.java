/*
 * Lists the accounts held by the local AccountLibrary and the CloudAccountLibrary in a one-column
 * RecyclerView, after a first entry for adding another account. From this list the user can switch
 * accounts, sign one or all out, or clear guest data. onResume first counts the sessions with no
 * user pk (user_pk NULL or 0) through loadCounts, then rebuilds the shared items list through
 * reloadItems; the adapter reads items, sessionCount and shotCount when binding rows. Confirmed
 * dialog actions are posted with runOnUiThread, so deletions and sign-outs happen on the UI
 * thread. Signing out one account reloads the list, while selecting an account, signing out all,
 * or a successful special signup leaves the screen through onBackPressed.
 */
package com.velrazo.croberts.mantis.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.military.SpecialSignupActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.training.Account;
import app.training.AccountLibrary;
import app.training.AppSettings;
import app.training.DatabaseHelper;
import app.training.Session;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.FeatureUnlocks;

import cloud.CloudAccountLibrary;

import java.util.ArrayList;

/**
 * Shows all accounts in app to choose current
 */
public class AccountLibraryActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Number of sessions with no user pk, set by loadCounts and inserted into the clear-data
     * confirmation message.
     */
    private int sessionCount;
    /**
     * Sum of shot_count over those sessions; a guest row shows its clear-data button only while
     * this is above zero.
     */
    private int shotCount;
    /**
     * Request code for the special signup screen, matched again in onActivityResult.
     */
    private int signupRequestCode = 2;
    /**
     * Rows shared with the adapter: index 0 is the add-account entry, then local accounts, then
     * cloud accounts.
     */
    private ArrayList items = new ArrayList();
    private AccountAdapter adapter = new AccountAdapter();
    private String TAG = "AccountLibraryActivity";

    /**
     * Row model; a null account marks the add-account entry.
     */
    private class AccountListItem
    {
        public boolean isHeader;
        public Account account;
    }

    /**
     * Both view types inflate the same item_account layout, so how a row looks depends only on
     * whether its account is null in bind.
     */
    public class AccountAdapter extends RecyclerView.Adapter
    {
        public int headerType = 0;
        public int itemType = 1;

        @Override
        public int getItemViewType(int position)
        {
            AccountListItem item = (AccountListItem) items.get(position);

            if (item.isHeader)
            {
                return headerType;
            }

            return itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View cell = inflater.inflate(R.layout.item_account, parent, false);

            return new AccountViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
            // The account may be null here, and bind handles that case as the add-account row.
            AccountListItem item = (AccountListItem) items.get(position);
            accountViewHolder.bind(item.account);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public class AccountViewHolder extends RecyclerView.ViewHolder
        {
            private CircleImageView pictureView;
            private View selectButton;
            private View selectionView;
            private TextView nameView;
            private TextView signoutButton;

            public AccountViewHolder(View itemView)
            {
                super(itemView);
                this.pictureView    = itemView.findViewById(R.id.view_picture);
                this.selectButton   = itemView.findViewById(R.id.button_select);
                this.selectionView  = itemView.findViewById(R.id.cell_selection);
                this.nameView       = itemView.findViewById(R.id.label_name);
                this.signoutButton  = itemView.findViewById(R.id.button_signout);
            }

            /**
             * Each branch sets its own select listener and its own visibility for the sign-out
             * button, so a recycled holder never keeps the previous row's behaviour.
             */
            public void bind(final Account account)
            {
                if (account == null)
                {
                    this.nameView.setText(R.string.add_another_account);
                    this.nameView.setAllCaps(true);
                    this.pictureView.setImageDrawable(ContextCompat.getDrawable(AccountLibraryActivity.this, R.drawable.add_account_36_white));
                    this.selectButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Full-access users open SpecialSignupActivity for a result, so that
                            // onActivityResult can close this screen on success; other users open
                            // SignupActivity without waiting for a result.
                            if (FeatureUnlocks.hasFullAccess())
                            {
                                Intent signupIntent = new Intent(AccountLibraryActivity.this, SpecialSignupActivity.class);

                                startActivityForResult(signupIntent, signupRequestCode);
                            }
                            else
                            {
                                Intent signupIntent = new Intent(AccountLibraryActivity.this, SignupActivity.class);

                                startActivity(signupIntent);
                            }
                        }
                    });

                    // The add row has no sign-out action.
                    this.signoutButton.setVisibility(View.GONE);
                    this.selectionView.setBackgroundColor(Color.DKGRAY);
                }
                else
                {
                    // check if account matches current and display accordingly
                    Account currentAccount = Account.getCurrent();

                    // Organization accounts without a user pk can't be told apart by pk: comparing
                    // pk 0 with a current pk of 0 would highlight every such account, so the
                    // username decides instead.
                    if (account.hasOrganization() && account.getUserPk() == 0)
                    {
                        // no user pk yet, so compare by username
                        if (account.getUsername().equals(currentAccount.getUsername()))
                        {
                            this.selectionView.setBackgroundResource(R.color.lightMantisRed);
                        }
                        else
                        {
                            this.selectionView.setBackgroundColor(Color.DKGRAY);
                        }
                    }
                    else if (account.getUserPk() == currentAccount.getUserPk())
                    {
                        this.selectionView.setBackgroundResource(R.color.lightMantisRed);
                    }
                    else
                    {
                        this.selectionView.setBackgroundColor(Color.DKGRAY);
                    }

                    String name = account.getUsername();

                    // An asterisk marks an organization account without a user pk, so "coach" is
                    // shown as "coach *".
                    if (account.hasOrganization() && !account.hasUserPk())
                    {
                        name += " *";
                    }

                    this.nameView.setText(name);

                    // set profile picture (if any)
                    if (account.getProfilePicUrl() == null)
                    {
                        this.pictureView.setImageDrawable(ContextCompat.getDrawable(AccountLibraryActivity.this, R.drawable.profile));
                    }
                    else
                    {
                        ImageLoader.getInstance().displayImage(account.getProfilePicUrl(), this.pictureView);
                    }

                    // select this account
                    this.selectButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // An organization account without a user pk is selected in the cloud
                            // library as well, before the local library selects it and the screen
                            // closes.
                            if (account.hasOrganization() && !account.hasUserPk())
                            {
                                CloudAccountLibrary.getInstance().selectAccount(account);
                            }

                            AccountLibrary.getInstance().selectAccount(account);
                            onBackPressed();
                        }
                    });

                    // Made visible again because a recycled holder may have hidden it as an add
                    // row or an empty guest row.
                    signoutButton.setVisibility(View.VISIBLE);

                    // Guest rows offer clearing their data instead of signing out, and hide the
                    // button when shotCount is 0.
                    if (account.isGuest())
                    {
                        if (shotCount > 0)
                        {
                            this.signoutButton.setText(R.string.cleardata);
                        }
                        else
                        {
                            this.signoutButton.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        this.signoutButton.setText(R.string.signout);
                    }

                    this.signoutButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (account.isGuest())
                            {
                                confirmClearData();
                            }
                            else
                            {
                                confirmSignOut(account);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Deletes every session with no user pk, together with its shots. The session ids are read
     * first because shots are matched on session_id after the session rows are already gone. When
     * only one account is listed, it also removes user-added firearms, resets the arsenal flags
     * and clears the selected firearm.
     */
    private void clearAllSessions()
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ArrayList<Session> sessions = new ArrayList<>();
        StringBuilder sessionIds = new StringBuilder();

        // select the sessions that belong to no user
        Cursor cursor = db.query("sessions", new String[]{"id", "gun_type"}, "user_pk is NULL or user_pk = 0", null, null, null, null, null);

        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                // A Session is built per row only to carry its sqlId into the id list below.
                Session session = Session.forGunType(cursor.getInt(cursor.getColumnIndex("gun_type")));
                session.sqlId = cursor.getInt(cursor.getColumnIndex("id"));
                sessions.add(session);
                cursor.moveToNext();
            }
        }

        // collect the ids of all the sessions
        int i = 0;

        for (Session session : sessions)
        {
            if (sessionIds.length() > 0)
            {
                sessionIds.append(",");
            }

            sessionIds.append(session.sqlId);
            i ++;

            if (i >= sessions.size())
            {
                break;
            }
        }

        // Sessions can be deleted before shots because their ids were already captured above.
        db.delete("sessions", "user_pk is NULL or user_pk = 0", null);
        db.delete("shots", "session_id IN (" + sessionIds.toString() + ")", null);

        // only one account is listed besides the add entry
        if (items.size() == 2)
        {
            // User-added firearms are removed, and every remaining firearm has its arsenal flag
            // set to false.
            db.delete("firearms", "user_added = 1", null);
            ContentValues updatedValues = new ContentValues();
            updatedValues.put("arsenal", false);
            db.update("firearms", updatedValues, "arsenal = 1", null);
            AppSettings.getInstance().setSelectedFirearm(null);
        }
    }

    /**
     * The message uses sessionCount and shotCount from the most recent loadCounts; on confirm,
     * clearAllSessions is posted to the UI thread.
     */
    private void confirmClearData()
    {
        String title = getString(R.string.perm_delete_confirmation);
        String format = getResources().getString(R.string.delete_shots_and_sessions);
        String message = String.format(format, sessionCount, shotCount);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.yes);

        MessageDialog.show2(getLayoutInflater(), this, title, message, cancel, ok, null, new Runnable()
        {
            @Override
            public void run()
            {
                AccountLibraryActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        clearAllSessions();
                    }
                });
            }
        });
    }

    /**
     * Package-private so SignOutUiRunnable can call it. An organization account without a user pk
     * is removed from the cloud library too, then from the local library, and the rows are
     * rebuilt.
     */
    final void signOutAccount(Account account)
    {
        if (account.hasOrganization() && !account.hasUserPk())
        {
            CloudAccountLibrary.getInstance().removeAccount(account);
        }

        AccountLibrary.getInstance().removeAccount(account);

        reloadItems();
    }

    /**
     * Both libraries are reset and the screen is left, so no reload is needed.
     */
    private void signOutAll()
    {
        CloudAccountLibrary.getInstance().reset();
        AccountLibrary.getInstance().reset();

        onBackPressed();
    }

    private void confirmSignOut(final Account account)
    {
        // SignOutRunnable posts the sign-out to the UI thread, where signOutAccount runs for this
        // account.
        MessageDialog.show2(getLayoutInflater(), this, getString(R.string.account_signout), getString(R.string.are_you_sure_account_signout), getString(R.string.cancel), getString(R.string.yes), null, new SignOutRunnable(this, account));
    }

    private void confirmSignOutAll()
    {
        MessageDialog.show2(getLayoutInflater(), this, getString(R.string.account_signout), getString(R.string.are_you_sure_account_signout), getString(R.string.cancel), getString(R.string.yes), null, new Runnable()
        {
            @Override
            public void run()
            {
                AccountLibraryActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        signOutAll();
                    }
                });
            }
        });
    }

    /**
     * The add entry always goes in first, so items.size() equals the account count plus one;
     * clearAllSessions relies on this when it tests for two items. notifyDataSetChanged then
     * redraws every row.
     */
    private void reloadItems()
    {
        this.items.clear();

        // entry for adding another account
        AccountListItem headerItem = new AccountListItem();
        this.items.add(headerItem);

        for (Account account : (ArrayList<Account>) AccountLibrary.getInstance().getAccounts())
        {
            AccountListItem item = new AccountListItem();
            item.account = account;
            this.items.add(item);
        }

        for (Account account : CloudAccountLibrary.getInstance().getAccounts())
        {
            AccountListItem item = new AccountListItem();
            item.account = account;
            this.items.add(item);
        }

        this.adapter.notifyDataSetChanged();
    }

    /**
     * sessionCount is the number of matching rows; shotCount comes from SUM(shot_count) and keeps
     * its previous value if the query returns no row.
     */
    public void loadCounts()
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query("sessions", new String[]{"id"}, "user_pk is NULL or user_pk = 0", null, null, null, null, null);
        sessionCount = cursor.getCount();
        cursor.close();
        cursor = db.rawQuery("SELECT SUM(shot_count) FROM sessions where user_pk is NULL or user_pk = 0",null);

        if (cursor.moveToFirst())
        {
            shotCount = cursor.getInt(0);
        }

        cursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the special signup result is handled; on RESULT_OK the new account exists and the
        // screen closes.
        if (requestCode == this.signupRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                DebugLog.logInfo(TAG, "Account created");

                onBackPressed();
            }
            else
            {
                DebugLog.logInfo(TAG, "Account not created");
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The clear-all button signs out every account, but only after confirmation.
        if (id == R.id.button_clear_all)
        {
            confirmSignOutAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_account_library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView listAccounts = (RecyclerView) this.findViewById(R.id.list_accounts);
        // A GridLayoutManager with a span of 1 lays the rows out as a single column.
        LinearLayoutManager manager = new GridLayoutManager(this, 1);
        listAccounts.setLayoutManager(manager);
        listAccounts.setAdapter(this.adapter);
        findViewById(R.id.button_clear_all).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home finishes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Counts are loaded before the rows are rebuilt because binding reads shotCount; doing
        // this on every resume also picks up accounts added through signup.
        loadCounts();
        reloadItems();
    }
}
