/*
 * Runs on the UI thread and signs out the account held by its SignOutRunnable through the
 * activity's signOutAccount.
 */
package com.velrazo.croberts.mantis.activities;

class SignOutUiRunnable implements Runnable
{
    final SignOutRunnable signOutRunnable;

    SignOutUiRunnable(SignOutRunnable signOutRunnable)
    {
        this.signOutRunnable = signOutRunnable;
    }

    @Override
    public void run()
    {
        this.signOutRunnable.activity.signOutAccount(this.signOutRunnable.account);
    }
}
