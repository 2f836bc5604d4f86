/*
 * Runs on the UI thread and calls the activity's removeSubuser with the subuser stored in the
 * RemoveSubuserRunnable that created it.
 */
package com.velrazo.croberts.mantis.activities;

class RemoveSubuserUiRunnable implements Runnable
{
    final RemoveSubuserRunnable removeSubuserRunnable;

    RemoveSubuserUiRunnable(RemoveSubuserRunnable removeSubuserRunnable)
    {
        this.removeSubuserRunnable = removeSubuserRunnable;
    }

    @Override
    public void run()
    {
        this.removeSubuserRunnable.activity.removeSubuser(this.removeSubuserRunnable.subuser);
    }
}
