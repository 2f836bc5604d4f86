/*
 * Lists a group's members for an admin and lets each member be opened, made or unmade admin, or
 * removed. The group is looked up by id in SocialManager, and the adapter reads group.getMembers()
 * live for both the count and the rows. An admin change is first written to the SocialUser and the
 * Group, the row is dimmed, and then the change is sent through group.inviteMember. On error the
 * earlier flags are restored. On success the row is refreshed, or the screen closes if the current
 * account is no longer an admin. Removal goes through removeMember.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;

import app.training.Account;

import app.ui.MessageDialog;

import app.util.DebugLog;
import app.util.Utilities;

public class GroupAdminMembersActivity extends BaseActivity
{
    /**
     * Set in onCreate. Every adapter method assumes it is non-null, which holds because onCreate
     * returns before attaching the adapter when no group is found.
     */
    Group group;

    private String tag = GroupAdminMembersActivity.class.getSimpleName();
    private MembersAdapter adapter;

    public GroupAdminMembersActivity()
    {
        adapter = new MembersAdapter();
    }

    /**
     * index is the user's position in the member list, taken when the remove button was clicked.
     * On error the row at the user's current position is refreshed; on success, when the member
     * has already left the list, the whole list is. The member leaves the local list only on success.
     */
    public void removeMember(final SocialUser user, final int index)
    {
        group.removeMember(user, false, new Group.ActionCallback()
        {
            @Override
            public void onError(final String error)
            {
                DebugLog.logInfo(tag, "Error: " + error);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Looks up the user's position again at this point rather than reusing the
                        // one from the click. The refresh rebinds the row, and bindMember clears
                        // the dim set by the click.
                        adapter.notifyItemChanged(group.getMembers().indexOf(user));
                        Utilities.showToast(error);
                    }
                });
            }

            @Override
            public void onSuccess()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        group.getMembers().remove(user);
                        // A full refresh after the removal rebinds every row, which also resets
                        // the dimmed rows.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    public class MembersAdapter extends RecyclerView.Adapter
    {
        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_member, viewGroup, false);
            return new MemberViewHolder(view);
        }

        @Override
        public int getItemCount()
        {
            return group.getMembers().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            bindItem((MemberViewHolder) holder, position);
        }

        public void bindItem(MemberViewHolder holder, final int position)
        {
            // The holder is given only the user, and it looks up the user's position when it needs
            // one.
            holder.bindMember((SocialUser) group.getMembers().get(position));
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder
        {
            private TextView nameView;
            private ImageView removeButton;
            private TextView adminButton;

            public MemberViewHolder(View view)
            {
                super(view);
                nameView = view.findViewById(R.id.user_name);
                removeButton = view.findViewById(R.id.button_remove);
                adminButton = view.findViewById(R.id.button_admin);
            }

            /**
             * ignoreAdmin skips the confirmation that appears when you remove your own admin
             * rights, and the dialog's runnable re-enters with it set to true. The old flags of
             * the user and the group are captured first so they can be restored on error. The
             * group's only admin cannot be demoted.
             */
            private void toggleAdmin(final SocialUser user, boolean ignoreAdmin)
            {
                final boolean userWasAdmin = user.isAdmin();
                final boolean groupWasAdmin = group.isAdmin();
                if (user.isAdmin())
                {
                    if (!group.hasMultipleAdmins())
                    {
                        Utilities.showToast(getString(R.string.make_another_admin));
                        return;
                    }

                    Account account = Account.getCurrent();
                    // Ask before the current user drops their own admin rights
                    if (!ignoreAdmin && account.getUserPk() == user.getPrimaryKey())
                    {
                        // Nothing changes until the dialog's runnable calls toggleAdmin again with
                        // ignoreAdmin true, and the return below stops this first pass.
                        MessageDialog.show2(
                                getLayoutInflater(),
                                getApplicationContext(),
                                Utilities.getStringSafe(R.string.are_you_sure_remove_self_admin),
                                null,
                                getString(R.string.NO),
                                getString(R.string.YES),
                                null,
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        toggleAdmin(user, true);
                                    }
                                }
                        );
                        return;
                    }

                    user.setAdmin(false);

                    // Demoting yourself also clears the group's admin flag, which the success path
                    // checks to decide whether to leave this screen.
                    if (account.getUserPk() == user.getPrimaryKey())
                    {
                        group.setAdmin(false);
                    }
                }
                else
                {
                    user.setAdmin(true);
                }

                this.itemView.setAlpha(0.4f);

                // The change is sent through inviteMember with the user's admin flag already
                // switched.
                group.inviteMember(user, new Group.ActionCallback()
                {
                    @Override
                    public void onError(final String error)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Both flags go back to their captured values. The alpha is reset
                                // by hand because no rebind happens on this path.
                                user.setAdmin(userWasAdmin);
                                group.setAdmin(groupWasAdmin);
                                itemView.setAlpha(1.0f);
                                Utilities.showToast(error);
                            }
                        });
                    }

                    @Override
                    public void onSuccess()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // While still an admin, refreshing the row rebinds it, which
                                // restores opacity and the admin button style. Otherwise the
                                // current account has just given up admin rights, so it leaves
                                // this screen.
                                if (group.isAdmin())
                                {
                                    int index = group.getMembers().indexOf(user);
                                    adapter.notifyItemChanged(index);
                                }
                                else
                                {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }

            public void bindMember(final SocialUser user)
            {
                this.itemView.setAlpha(1.0f);

                nameView.setText(user.getUsername());
                nameView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(GroupAdminMembersActivity.this, ViewUserActivity.class);
                        ViewUserActivity.putUserGroupExtras(i, user, group);
                        startActivity(i);
                    }
                });

                // INVISIBLE rather than GONE hides the remove button on your own row while keeping
                // its space, so the rows stay aligned.
                if (user.getPrimaryKey() == Account.getCurrent().getUserPk())
                {
                    removeButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    removeButton.setVisibility(View.VISIBLE);
                }

                // The button's look shows the state: gray text with no background for a member,
                // and white text on a red rounded border for an admin.
                if (!user.isAdmin())
                {
                    adminButton.setTextColor(getResources().getColor(R.color.gray));
                    adminButton.setBackground(null);
                }
                else
                {
                    adminButton.setTextColor(getResources().getColor(R.color.white));
                    adminButton.setBackground(ContextCompat.getDrawable(GroupAdminMembersActivity.this, R.drawable.border_red_round));
                }

                adminButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        DebugLog.logInfo(tag, "Clicked!");
                        toggleAdmin(user, false);
                    }
                });

                removeButton.setColorFilter(ContextCompat.getColor(GroupAdminMembersActivity.this, R.color.gray), PorterDuff.Mode.MULTIPLY);

                removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dims the row at once. It returns to full opacity when removeMember's
                        // callback causes the row to rebind.
                        itemView.setAlpha(0.4f);

                        // Taken at click time and passed to removeMember.
                        final int index = group.getMembers().indexOf(user);
                        // Removing yourself means leaving the group, so confirm first
                        if (Account.getCurrent().getUserPk() == user.getPrimaryKey())
                        {
                            MessageDialog.show2(
                                    getLayoutInflater(),
                                    getApplicationContext(),
                                    Utilities.getStringSafe(R.string.are_you_sure_leave),
                                    null,
                                    getString(R.string.NO),
                                    getString(R.string.YES),
                                    null,
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            removeMember(user, index);
                                        }
                                    }
                            );
                        }
                        else
                        {
                            removeMember(user, index);
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_group_admin_members);

        // On a fresh start the group id comes from the intent extra, 0 if absent. After recreation
        // it comes from the bundle that onSaveInstanceState filled.
        if (savedInstanceState == null)
        {
            int id = getIntent().getIntExtra("groupId", 0);
            group = SocialManager.getInstance().findGroup(id);
        }
        else
        {
            int id = savedInstanceState.getInt("groupId");
            group = SocialManager.getInstance().findGroup(id);
        }

        if (group == null)
        {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView membersList = findViewById(R.id.members_list);
        membersList.setAdapter(adapter);
        // A span count of 1 gives a single vertical column of members.
        membersList.setLayoutManager(new GridLayoutManager(this, 1));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        if (group != null)
        {
            // Stored so that onCreate can find the same group again after the activity is
            // recreated.
            savedInstanceState.putInt("groupId", group.getPk());
        }
    }
}
