/*
 * Confirmation callback for signing out one account: it keeps the activity and the account, then
 * posts a SignOutUiRunnable so signOutAccount runs on the UI thread.
 */
package com.velrazo.croberts.mantis.activities;

import app.training.Account;

class SignOutRunnable implements Runnable
{
    final AccountLibraryActivity activity;
    final Account account;

    SignOutRunnable(AccountLibraryActivity activity, Account account)
    {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void run()
    {
        this.activity.runOnUiThread(new SignOutUiRunnable(this));
    }
}
