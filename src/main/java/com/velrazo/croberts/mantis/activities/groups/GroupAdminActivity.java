/*
 * Admin screen for one group, looked up by id in SocialManager, where the group's name,
 * visibility, privacy, sort order and goal are edited and sent through Group.editGroup. Each
 * setting is a row of choices backed by its own OptionAdapter. A click updates the selected index,
 * writes the new value onto the Group object and calls saveGroup. The goal being edited is held in
 * the goal field. Picking a goal type shows that type's target field, and the save button copies
 * the typed targets into the goal before saving. GroupSettingsFragment reports leave,
 * manage-members and announcement actions back through the listener methods here.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.groups.GroupSettingsFragment;

import app.activity.BaseActivity;
import app.social.Goal;
import app.social.Group;
import app.social.MemberAverageGoal;
import app.social.MemberShotsGoal;
import app.social.SocialManager;
import app.social.TotalShotsGoal;

import app.ui.MessageDialog;
import app.ui.OptionAdapter;

import app.util.DebugLog;
import app.util.Utilities;

public class GroupAdminActivity extends BaseActivity implements GroupSettingsFragment.GroupSettingsListener
{
    private String tag = GroupAdminActivity.class.getSimpleName();
    private Group group;
    private OptionAdapter privacyAdapter;
    private OptionAdapter visibilityAdapter;
    private OptionAdapter sortAdapter;
    /**
     * Has four choices whose indexes match showGoalOptions: 0 no goal, 1 total shots, 2 member
     * shots, 3 member average.
     */
    private OptionAdapter goalsAdapter;
    private View goalOptions;
    private EditText goalAverage;
    private EditText goalShots;
    private TextView goalExplain;
    /**
     * Null means no goal. It starts as group.getGoal() and is replaced by a new object when the
     * user picks a goal type.
     */
    private Goal goal;
    private EditText groupName;

    public GroupAdminActivity()
    {
        privacyAdapter = new OptionAdapter();
        visibilityAdapter = new OptionAdapter();
        sortAdapter = new OptionAdapter();
        goalsAdapter = new OptionAdapter();
    }

    /**
     * The index comes from goalsAdapter. When save is true the user has just picked the type, so a
     * fresh goal object is created. When save is false the screen is only redrawn, and the
     * existing goal must already be non-null and of the matching type. Choosing no goal with save
     * set clears the group's goal and saves at once. The other types wait for the goal save
     * button.
     */
    private void showGoalOptions(int index, boolean save)
    {
        if (index == 0)
        {
            goal = null;
            goalOptions.setVisibility(View.GONE);
            if (save)
            {
                group.setGoal(null);
                saveGroup(true);
            }
        }
        else
        {
            goalOptions.setVisibility(View.VISIBLE);
            goalAverage.setVisibility(View.GONE);
            // Both target fields are hidden and reset to "0", and then only the one this type uses
            // is shown. The save button reads both fields, so a member average goal is given a
            // shots target of "0".
            goalAverage.setText("0");
            goalShots.setVisibility(View.GONE);
            goalShots.setText("0");

            if (index == 1)
            {
                // With save false the goal loaded from the group is kept. For example, a group
                // with a TOTAL_SHOTS goal opens at index 1 and the shots field shows its stored
                // target.
                if (save)
                    goal = new TotalShotsGoal();
                goalExplain.setText(getString(R.string.goal1_text));
                goalShots.setVisibility(View.VISIBLE);
                goalShots.setText("" + goal.getTargetShots());
            }
            else if (index == 2)
            {
                if (save)
                    goal = new MemberShotsGoal();
                goalExplain.setText(getString(R.string.goal2_text));
                goalShots.setVisibility(View.VISIBLE);
                goalShots.setText("" + goal.getTargetShots());
            }
            else if (index == 3)
            {
                if (save)
                    goal = new MemberAverageGoal();
                goalExplain.setText(getString(R.string.goal3_text));
                goalAverage.setVisibility(View.VISIBLE);
                goalAverage.setText("" + goal.getTarget());
            }
        }
    }

    private void showHelpDialog(String title, String message)
    {
        // Skips the dialog while the activity is closing, since there would be no live window to
        // attach it to.
        if (isFinishing())
        {
            return;
        }

        MessageDialog.show2(
                getLayoutInflater(),
                this, title, message, null, getString(R.string.done), null, null
        );
    }

    /**
     * Sends the Group object's current state. Errors are always shown as a toast, and
     * showConfirmation only controls the success toast. Changes already written to the Group
     * object stay there whatever the outcome.
     */
    private void saveGroup(final boolean showConfirmation)
    {
        group.editGroup(
                new Group.ActionCallback()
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
                                Utilities.showToast(error);
                            }
                        });
                    }

                    @Override
                    public void onSuccess()
                    {
                        DebugLog.logInfo(tag, "Updated Group!");
                        if (showConfirmation) {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Utilities.showToast(getString(R.string.group_updated));
                                }
                            });
                        }
                    }
                }
        );
    }

    @Override
    public void onLeaveError(final String error)
    {
        // Called back by GroupSettingsFragment, possibly off the UI thread, so the toast is posted
        // to it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Utilities.showToast(error);
            }
        });
    }

    @Override
    public void onLeft()
    {
        // After the user leaves the group this admin screen no longer applies, so it closes.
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
        super.setContentView(R.layout.activity_group_admin);

        // On a fresh start the id comes from the intent, and 0 is used if the extra is missing.
        // After recreation it comes from the bundle written by onSaveInstanceState.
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

        // Returning here keeps every later step, which all dereference group, from running when no
        // group matches the id.
        if (group == null)
        {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(group.getName());

        // The fragment is declared in the layout, so it only exists after setContentView. It gets
        // the group and this listener before the user can act on it.
        GroupSettingsFragment groupSettings = (GroupSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.member_settings);
        groupSettings.setGroup(group);
        groupSettings.setListener(this);

        goalOptions = findViewById(R.id.goal_options);
        goalAverage = findViewById(R.id.goal_average);
        goalShots = findViewById(R.id.goal_shots);
        goalExplain = findViewById(R.id.goal_explain);

        RecyclerView privacyList = findViewById(R.id.privacy_list);
        RecyclerView visibilityList = findViewById(R.id.visibility_list);
        RecyclerView sortList = findViewById(R.id.sort_by_list);
        RecyclerView goalsList = findViewById(R.id.goals_list);

        groupName = findViewById(R.id.text_group_name);
        groupName.setText(group.getName());
        // Saves on every edit, with no separate save button for the name.
        groupName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                final int minSize = 5;
                final int maxSize = 50;

                // The name is applied only when it has 5 to 50 characters, but the save still
                // runs. For example, typing "Team" (4 characters) keeps the old name, and
                // saveGroup(false) sends that old name.
                if (s.length() > 1)
                {
                    String name = groupName.getText().toString();
                    if (name != null && name.length() >= minSize && name.length() <= maxSize)
                    {
                        group.setName(name);
                    }

                    DebugLog.logInfo(tag, "Save group name: " + group.getName());
                    saveGroup(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        View goalSave = findViewById(R.id.goal_save);
        goalSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When "no goal" is selected, goal is null and the group's goal is cleared.
                if (goal != null)
                {
                    goal.setTargetText(goalAverage.getText().toString());
                    goal.setTargetShotsText(goalShots.getText().toString());
                }

                group.setGoal(goal);
                saveGroup(true);
            }
        });

        // Two choices. Only the exact value "visible" selects index 0, and any other value selects
        // index 1, hidden.
        visibilityAdapter.reset(2);
        visibilityAdapter.setViewType(4);
        if (group.getVisibility().equals("visible"))
        {
            visibilityAdapter.setSelectedIndex(0);
        }
        else
        {
            visibilityAdapter.setSelectedIndex(1);
        }

        privacyAdapter.reset(2);
        privacyAdapter.setViewType(4);
        // Only "open" selects index 0, and any other privacy value shows as closed.
        if (group.getPrivacy().equals("open"))
        {
            privacyAdapter.setSelectedIndex(0);
        }
        else
        {
            privacyAdapter.setSelectedIndex(1);
        }

        sortAdapter.reset(2);
        sortAdapter.setViewType(4);
        // "SHOTS" selects index 0, and any other sort value shows as score.
        if (group.getSortBy().equals("SHOTS"))
        {
            sortAdapter.setSelectedIndex(0);
        }
        else
        {
            sortAdapter.setSelectedIndex(1);
        }

        goalsAdapter.reset(4);
        goalsAdapter.setViewType(4);

        // Maps the stored goal name to its choice index, and no goal maps to index 0. Names are
        // matched with equals, so case matters.
        goal = group.getGoal();
        if (goal == null)
        {
            goalsAdapter.setSelectedIndex(0);
        }
        else if (goal.getGoalName().equals("TOTAL_SHOTS"))
        {
            goalsAdapter.setSelectedIndex(1);
        }
        else if (goal.getGoalName().equals("MEMBER_SHOTS"))
        {
            goalsAdapter.setSelectedIndex(2);
        }
        else if (goal.getGoalName().equals("MEMBER_AVERAGE"))
        {
            goalsAdapter.setSelectedIndex(3);
        }

        // Passing false only redraws the goal panel and does not save anything while the screen
        // opens.
        showGoalOptions(goalsAdapter.getSelectedIndex(), false);

        goalsAdapter.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return GroupAdminActivity.this;
            }

            @Override
            public String getTitle(int type)
            {
                // Titles follow the index order used by showGoalOptions, and every index above 2
                // gets the member average title.
                if (type == 0)
                    return getString(R.string.goal0);

                if (type == 1)
                    return getString(R.string.goal1);

                if (type == 2)
                    return getString(R.string.goal2);

                return getString(R.string.goal3);
            }

            @Override
            public Drawable getIcon(int type)
            {
                return null;
            }

            @Override
            public void onOptionClick(int type)
            {
                // The selection is updated and redrawn first, and then showGoalOptions runs with
                // save true, which creates the new goal.
                goalsAdapter.setSelectedIndex(type);
                goalsAdapter.notifyDataSetChanged();

                showGoalOptions(goalsAdapter.getSelectedIndex(), true);
            }
        });

        sortAdapter.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return GroupAdminActivity.this;
            }

            @Override
            public String getTitle(int type)
            {
                if (type == 0)
                    return getString(R.string.shots);

                return getString(R.string.score);
            }

            @Override
            public Drawable getIcon(int type)
            {
                return null;
            }

            @Override
            public void onOptionClick(int type)
            {
                sortAdapter.setSelectedIndex(type);
                sortAdapter.notifyDataSetChanged();

                // The saved value is "SHOTS" or "SCORE", matching what onCreate checks when the
                // screen is set up.
                if (type == 0)
                {
                    group.setSortBy("SHOTS");
                }
                else
                {
                    group.setSortBy("SCORE");
                }
                saveGroup(false);
            }
        });

        privacyAdapter.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return GroupAdminActivity.this;
            }

            @Override
            public String getTitle(int type)
            {
                if (type == 0)
                    return getString(R.string.open);

                return getString(R.string.closed);
            }

            @Override
            public Drawable getIcon(int type)
            {
                return null;
            }

            @Override
            public void onOptionClick(int type)
            {
                privacyAdapter.setSelectedIndex(type);
                privacyAdapter.notifyDataSetChanged();

                if (type == 0)
                {
                    // The help dialog does not block. The privacy value is set and saved straight
                    // away, whatever the user does with the dialog.
                    showHelpDialog(getString(R.string.open), getString(R.string.open_group_help));
                    group.setPrivacy("open");
                }
                else
                {
                    showHelpDialog(getString(R.string.closed), getString(R.string.closed_group_help));
                    group.setPrivacy("closed");
                }
                saveGroup(false);
            }
        });

        visibilityAdapter.setProvider(new OptionAdapter.OptionProvider()
        {
            @Override
            public Context getContext()
            {
                return GroupAdminActivity.this;
            }

            @Override
            public String getTitle(int type)
            {
                if (type == 0)
                    return getString(R.string.visible);

                return getString(R.string.hidden);
            }

            @Override
            public Drawable getIcon(int type)
            {
                return null;
            }

            @Override
            public void onOptionClick(int type)
            {
                visibilityAdapter.setSelectedIndex(type);
                visibilityAdapter.notifyDataSetChanged();

                if (type == 0)
                {
                    // As with privacy, the visibility is saved immediately while the help dialog
                    // is still showing.
                    showHelpDialog(getString(R.string.visible), getString(R.string.visible_group_help));
                    group.setVisibility("visible");
                }
                else
                {
                    showHelpDialog(getString(R.string.hidden), getString(R.string.hidden_group_help));
                    group.setVisibility("hidden");
                }
                saveGroup(false);
            }
        });

        privacyList.setAdapter(privacyAdapter);
        // The two-choice settings are laid out two per row, and the goals row has four columns,
        // one for each goal type.
        privacyList.setLayoutManager(new GridLayoutManager(this, 2));
        visibilityList.setAdapter(visibilityAdapter);
        visibilityList.setLayoutManager(new GridLayoutManager(this, 2));
        sortList.setAdapter(sortAdapter);
        sortList.setLayoutManager(new GridLayoutManager(this, 2));
        goalsList.setAdapter(goalsAdapter);
        goalsList.setLayoutManager(new GridLayoutManager(this, 4));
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
            // Lets onCreate find the same group again after the activity is recreated. Nothing is
            // stored when the group was never found.
            savedInstanceState.putInt("groupId", group.getPk());
        }
    }

    @Override
    public void onManageMembers()
    {
        Intent intent = new Intent(this, GroupAdminMembersActivity.class);
        // Uses the "groupId" key, which GroupAdminMembersActivity reads in onCreate.
        intent.putExtra("groupId", group.getPk());
        startActivity(intent);
    }

    @Override
    public void onMakeAnnouncement()
    {
        Intent intent = new Intent(this, GroupMessagesActivity.class);
        // This screen is given the key "group_id" together with an "announce" flag.
        intent.putExtra("group_id", group.getPk());
        intent.putExtra("announce", true);
        startActivity(intent);
    }
}
