/*
 * Builds the settings screen for one group: a row of action buttons and, when the group has
 * messaging enabled, three on/off toggles for message, session and announcement notifications.
 * Callers hand over the group, and optionally a listener and a hide-buttons flag, before
 * onActivityCreated, which builds everything. A null group there leaves the inflated layout
 * unfilled. Each toggle is a two-option OptionAdapter, index 0 Off and 1 On. Its starting index
 * comes from TopicManager.containsTopic for a SocialTopic keyed by object type GROUP, the group's
 * pk and a reason. Choosing On registers that topic and Off unregisters it, after a dialog
 * explains the change. Button clicks are forwarded to the GroupSettingsListener.
 */
package com.velrazo.croberts.mantis.fragments.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.social.Group;
import app.social.SocialTopic;
import app.social.TopicManager;

import app.ui.MessageDialog;
import app.ui.OptionAdapter;

import app.util.AppPermissions;
import app.util.DebugLog;

import java.util.ArrayList;

public class GroupSettingsFragment extends Fragment {

    private String tag = "GroupSettingsFragment";

    /**
     * Its action codes are filled in onActivityCreated from the group's admin flag.
     */
    private ButtonAdapter buttonAdapter = new ButtonAdapter();
    /**
     * The three toggles are configured and given providers only when messaging is enabled.
     */
    private OptionAdapter messageToggle = new OptionAdapter();
    private OptionAdapter sessionToggle = new OptionAdapter();
    private OptionAdapter announcementToggle = new OptionAdapter();
    private Group group;
    private GroupSettingsListener listener;

    /**
     * Read only inside the messaging-enabled branch of onActivityCreated, so with messaging off
     * the buttons stay visible whatever this holds.
     */
    private boolean hideButtons;

    /**
     * Codes stored in buttonAdapter.buttons and matched in ButtonViewHolder.bind; they must stay
     * distinct, and bind has no branch for any other value.
     */
    private final int leaveAction = 1;
    private final int announceAction = 2;
    private final int manageAction = 3;

    /**
     * Created in onActivityCreated and used only by the provider callbacks built in the same
     * branch; they stay null when messaging is off or the group is null.
     */
    private SocialTopic messageSettings;
    private SocialTopic sessionSettings;
    private SocialTopic announcementSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout
        View view = inflater.inflate(R.layout.fragment_group_settings, container, false);

        return view;
    }

    /**
     * Keeps the AlertDialog returned by show() so both button listeners can dismiss it. Accept
     * opens the system's application settings screen, where notifications can be turned on; deny
     * only closes the dialog.
     */
    public void showNotificationDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();

        // Inflate view
        View messageView = inflater.inflate(R.layout.view_confirm_message, null);
        dialogBuilder.setView(messageView);

        // Build dialog
        final AlertDialog dialog = dialogBuilder.show();

        // Get views
        TextView headingView = messageView.findViewById(R.id.h1);
        TextView paragraphView = messageView.findViewById(R.id.paragraph);

        // Set text
        headingView.setText(R.string.notifications);
        paragraphView.setText(R.string.explain_notifications);

        // Set button
        messageView.findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                startActivity(intent);
            }
        });
        messageView.findViewById(R.id.button_deny).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Close dialog
                dialog.dismiss();
            }
        });
    }

    /**
     * Must be called before onActivityCreated to build the screen; a later call changes no UI,
     * though the leave button reads group again at click time.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * May stay null; every call into the listener is guarded by a null check.
     */
    public void setListener(GroupSettingsListener listener) {
        this.listener = listener;
    }

    public void setButtonsHidden(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }

    /**
     * Builds the whole screen here, not in onCreateView, because it needs both the inflated view
     * (getView) and a group set by the caller.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a group there is no pk for the topics and no admin flag for the buttons, so the
        // screen is left as inflated.
        if(group == null) {
            DebugLog.logInfo(tag, "GROUP IS STILL NULL");
            return;
        }

        // Show buttons
        buttonAdapter.buttons.clear();
        // The buttons list is cleared first so running onActivityCreated again does not duplicate
        // entries. An admin gets [1, 2, 3] (leave, announce, manage) and anyone else gets [1].
        buttonAdapter.buttons.add(leaveAction);
        if(group.isAdmin()) {
            buttonAdapter.buttons.add(announceAction);
            buttonAdapter.buttons.add(manageAction);
        }

        View view = getView();
        RecyclerView buttonList = view.findViewById(R.id.buttons);
        buttonList.setAdapter(buttonAdapter);
        // Horizontal with reverseLayout true, so the first item, leave, is placed at the far end
        // of the row and the admin buttons come before it.
        buttonList.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, true));

        if(group.isMessagingEnabled()) {

            if(hideButtons) {
                buttonList.setVisibility(View.GONE);
            }

            // Get lists
            RecyclerView messageList = view.findViewById(R.id.message_list);
            RecyclerView sessionList = view.findViewById(R.id.session_list);
            RecyclerView announcementList = view.findViewById(R.id.announcement_list);

            // Create topics
            messageSettings = new SocialTopic();
            // The three topics differ only in reason; containsTopic is asked about each to find
            // the current subscription state.
            messageSettings.setObjectType("GROUP");
            messageSettings.setObjectId(group.getPk());
            messageSettings.setReason("MESSAGE");
            sessionSettings = new SocialTopic();
            sessionSettings.setObjectType("GROUP");
            sessionSettings.setObjectId(group.getPk());
            sessionSettings.setReason("SESSION");
            announcementSettings = new SocialTopic();
            announcementSettings.setObjectType("GROUP");
            announcementSettings.setObjectId(group.getPk());
            announcementSettings.setReason("ANNOUNCEMENT");

            // Each toggle is reset to two options; index 1 (On) is selected when TopicManager
            // already holds the matching topic, otherwise 0 (Off).
            TopicManager topicManager = TopicManager.getInstance();

            // Add options
            announcementToggle.reset(2);
            announcementToggle.setViewType(4);
            if(topicManager.containsTopic(announcementSettings)) {
                announcementToggle.setSelectedIndex(1);
            } else {
                announcementToggle.setSelectedIndex(0);
            }
            sessionToggle.reset(2);
            sessionToggle.setViewType(4);
            if(topicManager.containsTopic(sessionSettings)) {
                sessionToggle.setSelectedIndex(1);
            } else {
                sessionToggle.setSelectedIndex(0);
            }

            messageToggle.reset(2);
            messageToggle.setViewType(4);
            if(topicManager.containsTopic(messageSettings)) {
                messageToggle.setSelectedIndex(1);
            } else {
                messageToggle.setSelectedIndex(0);
            }

            // Set providers
            messageToggle.setProvider(new OptionAdapter.OptionProvider() {
                // Index 0 is titled Off and any other index On.
                public String getTitle(int optionIndex) {

                    if(optionIndex == 0) {
                        return getString(R.string.off);
                    }

                    return getString(R.string.on);
                }
                public Drawable getIcon(int optionIndex) {return null;}
                // The selection changes at once and is not changed back by the register or
                // unregister callbacks, which only log. Choosing an option that is already
                // selected runs the same register or unregister again.
                public void onOptionClick(int optionIndex) {
                    messageToggle.setSelectedIndex(optionIndex);
                    messageToggle.notifyDataSetChanged();

                    if(optionIndex == 1) {
                        // When system notifications are off, the settings dialog replaces the info
                        // dialog, but registration still goes ahead.
                        if (!AppPermissions.areNotificationsEnabled(getContext())) {

                            showNotificationDialog();
                        } else {
                            showInfoDialog(getString(R.string.message_notifications),
                                    getString(R.string.explain_message_register));
                        }

                        // Register
                        messageSettings.register(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Registered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });

                    } else {
                        showInfoDialog(getString(R.string.message_notifications), getString(R.string.explain_message_unregister));

                        // Unregister
                        messageSettings.unregister(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Unregistered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });

                    }
                }
                // Qualified with GroupSettingsFragment.this because an unqualified getContext()
                // inside this anonymous class would call this same method and recurse.
                public Context getContext() {
                    return GroupSettingsFragment.this.getContext();
                }
            });
            // Same pattern as the message toggle, using the session strings and sessionSettings.
            sessionToggle.setProvider(new OptionAdapter.OptionProvider() {
                public String getTitle(int optionIndex) {

                    if(optionIndex == 0) {
                        return getString(R.string.off);
                    }

                    return getString(R.string.on);
                }
                public Drawable getIcon(int optionIndex) {return null;}
                public void onOptionClick(int optionIndex) {
                    sessionToggle.setSelectedIndex(optionIndex);
                    sessionToggle.notifyDataSetChanged();

                    if(optionIndex == 1) {

                        if (!AppPermissions.areNotificationsEnabled(getContext())) {

                            showNotificationDialog();
                        } else {
                            showInfoDialog(getString(R.string.session_notifications),
                                    getString(R.string.explain_session_register));
                        }

                        sessionSettings.register(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Registered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });
                    } else {
                        showInfoDialog(getString(R.string.session_notifications), getString(R.string.explain_session_unregister));
                        sessionSettings.unregister(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Unregistered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });
                    }
                }
                @Override
                public Context getContext() {
                    return GroupSettingsFragment.this.getContext();
                }
            });
            // Same pattern again for announcements, using announcementSettings.
            announcementToggle.setProvider(new OptionAdapter.OptionProvider() {
                public String getTitle(int optionIndex) {

                    if(optionIndex == 0) {
                        return getString(R.string.off);
                    }

                    return getString(R.string.on);
                }
                public Drawable getIcon(int optionIndex) {return null;}
                public void onOptionClick(int optionIndex) {
                    announcementToggle.setSelectedIndex(optionIndex);
                    announcementToggle.notifyDataSetChanged();

                    if(optionIndex == 1) {

                        if (!AppPermissions.areNotificationsEnabled(getContext())) {

                            showNotificationDialog();
                        } else {
                            showInfoDialog(getString(R.string.announcements_notifications),
                                    getString(R.string.explain_announcement_register));
                        }

                        announcementSettings.register(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Registered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });
                    } else {
                        showInfoDialog(getString(R.string.announcements_notifications),
                                getString(R.string.explain_announcement_unregister));
                        announcementSettings.unregister(new SocialTopic.TopicCallback() {
                            @Override
                            public void onSuccess() {
                                DebugLog.logInfo(tag, "Unregistered!");
                            }

                            @Override
                            public void onError(String error) {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }
                        });
                    }
                }
                @Override
                public Context getContext() {
                    return GroupSettingsFragment.this.getContext();
                }
            });

            // Set options list
            messageList.setAdapter(messageToggle);
            // A two-column grid puts the Off and On options side by side.
            messageList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            sessionList.setAdapter(sessionToggle);
            sessionList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            announcementList.setAdapter(announcementToggle);
            announcementList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        } else {
            // With messaging disabled, the whole notification section is hidden and the toggles
            // and topics are never set up.
            view.findViewById(R.id.message_settings).setVisibility(View.GONE);
        }

    }

    /**
     * Skips the dialog when the fragment has no activity or the activity is finishing, since there
     * is no window left to show it on.
     */
    private void showInfoDialog(String title, String message) {

        // Make sure activity still exists
        Activity activity = getActivity();
        if(activity == null || activity.isFinishing()) {
            return;
        }

        // Show message
        MessageDialog.show2(getLayoutInflater(), getContext(), title, message, getString(R.string.done),
                null, null, null);
    }

    public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

        /**
         * Raw list of Integer action codes; bindButton casts each entry and unboxes it into bind's
         * int parameter.
         */
        private ArrayList buttons = new ArrayList();

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View detailView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_setting_button,
                    viewGroup, false);
            ButtonViewHolder buttonViewHolder = new ButtonViewHolder(detailView);

            return buttonViewHolder;
        }

        @Override
        public int getItemCount() {
            return buttons.size();
        }

        public void bindButton(ButtonViewHolder buttonViewHolder, int position) {

            // View to bind to
            Integer button = (Integer) buttons.get(position);

            buttonViewHolder.bind(button);
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder memberViewHolder, int position) {

            bindButton(memberViewHolder, position);
        }

        public class ButtonViewHolder extends RecyclerView.ViewHolder {

            /**
             * The item layout's root view is used directly as a TextView in bind, so that layout
             * must keep a TextView as its root or the cast throws.
             */
            public ButtonViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Runs on every bind, setting both the text and a fresh click listener, so recycled
             * holders never keep an earlier action.
             */
            public void bind(int action) {

                // Leave group
                if(action == leaveAction) {
                    // Set title
                    ((TextView) itemView).setText(R.string.leave_group);

                    // Listen for clicks
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The group is read again at click time, so a null group makes the
                            // click do nothing.
                            if(group == null) {
                                return;
                            }

                            // The leave result only goes to the listener; this fragment changes no
                            // UI of its own after leaving.
                            group.leaveGroup(new Group.ActionCallback() {
                                @Override
                                public void onSuccess() {

                                    // Notify listener
                                    if(listener != null) {
                                        listener.onLeft();
                                    }
                                }

                                @Override
                                public void onError(String error) {

                                    // Notify listener
                                    if(listener != null) {
                                        listener.onLeaveError(error);
                                    }
                                }
                            });

                        }
                    });
                }
                // Annoucement button
                else if(action == announceAction) {
                    // Set title
                    ((TextView) itemView).setText(R.string.make_announcement);

                    // Listen for clicks
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Notify listener
                            if(listener != null) {
                                listener.onMakeAnnouncement();
                            }
                        }
                    });
                }
                // Manage button
                else if(action == manageAction) {
                    // Set title
                    ((TextView) itemView).setText(R.string.manage_members);

                    // Listen for clicks
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Notify listener
                            if(listener != null) {
                                listener.onManageMembers();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callbacks to the host screen. They are called only when a listener is set, and leave results
     * come from the Group callback thread.
     */
    public interface GroupSettingsListener {
        /**
         * onManageMembers and onMakeAnnouncement can only fire for admins, because only admins get
         * those buttons.
         */
        void onLeft();
        void onLeaveError(String error);
        void onManageMembers();
        void onMakeAnnouncement();
    }
}
