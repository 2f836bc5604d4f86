/*
 * Shows the settings screen for one group by resolving a group id to a Group through SocialManager
 * and handing it to a GroupSettingsFragment inflated from the layout. The activity then acts as
 * that fragment's listener. The id and a "simple" flag come from the launch intent on first
 * creation and from saved state after recreation. onSaveInstanceState writes them back so the
 * group can be looked up again. If the lookup returns null, the activity finishes before the
 * fragment is touched.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.activity.BaseActivity;
import app.social.Group;
import app.social.SocialManager;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.groups.GroupSettingsFragment;

import app.util.Utilities;

public class GroupMemberActivity extends BaseActivity implements GroupSettingsFragment.GroupSettingsListener
{
    private Group group;
    /**
     * When true, the fragment's buttons are hidden; GroupMessagesActivity opens this screen with
     * "simple" set to true.
     */
    private boolean simpleMode;

    @Override
    public void onLeaveError(String error)
    {
        final String finalError = error;
        // Both callbacks go through runOnUiThread, so the listener may be invoked from any thread
        // before the toast is shown or the activity finishes.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Utilities.showToast(finalError);
            }
        });
    }

    @Override
    public void onLeft()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_group_member);

        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            simpleMode = intent.getBooleanExtra("simple", false);
            // A missing extra gives id 0, and the findGroup result for that id decides whether the
            // screen stays open.
            int groupId = intent.getIntExtra("groupId", 0);
            group = SocialManager.getInstance().findGroup(groupId);
        }
        else
        {
            int groupId = savedInstanceState.getInt("groupId");
            simpleMode = savedInstanceState.getBoolean("simple");
            group = SocialManager.getInstance().findGroup(groupId);
        }
        if (group == null)
        {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(group.getName());
        GroupSettingsFragment settingsFragment = (GroupSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.member_settings);
        settingsFragment.setGroup(group);
        settingsFragment.setButtonsHidden(simpleMode);
        settingsFragment.setListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Home finishes this activity directly, and the item is still passed on to the
            // superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("simple", simpleMode);
        // The group is null when onCreate finished early; "groupId" is then absent, and getInt
        // returns 0 on restore.
        if (group != null)
        {
            savedInstanceState.putInt("groupId", group.getPk());
        }
    }

    @Override
    public void onManageMembers()
    {

    }

    @Override
    public void onMakeAnnouncement()
    {

    }

}
