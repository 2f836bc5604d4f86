/*
 * Confirmation callback for removing a subuser: it holds the activity and the subuser, and posts a
 * RemoveSubuserUiRunnable so the removal runs on the UI thread.
 */
package com.velrazo.croberts.mantis.activities;

import subuser.Subuser;

class RemoveSubuserRunnable implements Runnable
{
    final AddSubusersActivity activity;
    final Subuser subuser;

    RemoveSubuserRunnable(AddSubusersActivity activity, Subuser subuser)
    {
        this.activity = activity;
        this.subuser = subuser;
    }

    @Override
    public void run()
    {
        this.activity.runOnUiThread(new RemoveSubuserUiRunnable(this));
    }
}
