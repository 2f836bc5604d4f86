/*
 * Displays and posts the messages of one group in a RecyclerView laid out in reverse, so adapter
 * position 0 is the newest message and sits at the bottom. The Group looked up through
 * SocialManager owns the message list. The adapters read it through getSessionCount and
 * getSession, and the activity changes it through addSession and removeSession, then notifies the
 * adapter at the returned index. Messages load on each resume, and older pages load when the
 * oldest row reaches the top. A sent message is inserted locally at once, whatever the server
 * later answers. A long press puts an eligible message into edit mode, where its row's buttons
 * update or delete it both locally and remotely. Messages carrying training sessions list them in
 * a nested horizontal row.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.util.ResourceUtils;
import app.social.Group;
import app.social.GroupMessage;
import app.social.SocialManager;
import app.social.SocialUser;
import app.training.Account;
import app.training.Session;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.SpiderView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.util.DebugLog;
import app.util.Utilities;

public class GroupMessagesActivity extends BaseActivity
{
    private String tag = "GroupMessagesActivity";
    private TextView submitButton;
    private Group group;
    private EditText inputMessage;
    /**
     * Created with the activity but attached only after group is resolved in onCreate, because
     * every adapter method reads group.
     */
    private MessageAdapter adapter = new MessageAdapter();
    private RecyclerView messagesList;
    private View loadingView, fetchLoadingView, noMessagesView;
    /**
     * When true, the next send is marked as an announcement and the button reads "announce";
     * sendMessage clears it after one send, and it survives recreation through saved state.
     */
    private boolean announce = false;
    /**
     * Fed every touch that the message list intercepts, so that long presses on rows reach
     * MessageGestureListener.
     */
    private GestureDetector gestureDetector2;
    /**
     * A positive value, read only from the launch intent, makes the next onResume open
     * ReviewSessionActivity instead of loading messages; it is not saved, so a recreated activity
     * loads messages.
     */
    private int sessionId;

    /**
     * Exposes the open group to the BaseActivity hook of the same name.
     */
    @Override
    public Group getCurrentGroup()
    {
        return group;
    }

    @Override
    public void onBackPressed()
    {
        // Marks the group's sessions read before leaving; the on-screen back button also routes
        // through here.
        group.markSessionsRead();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_group_messages);

        // Stays 0 when neither saved state nor the intent supplies an id; the findGroup result for
        // it then decides whether the screen stays open.
        int groupId = 0;
        if (savedInstanceState != null)
        {
            groupId = savedInstanceState.getInt("group_id", 0);
            announce = savedInstanceState.getBoolean("announce");
        }
        else
        {
            Intent intent = getIntent();
            groupId = intent.getIntExtra("group_id", 0);
            // The default passed is the field's current value, which is 0 on first creation.
            sessionId = intent.getIntExtra("session_id", sessionId);
            announce = intent.getBooleanExtra("announce", false);
        }

        group = SocialManager.getInstance().findGroup(groupId);
        if (group == null)
        {
            DebugLog.logInfo(tag, "Group not found!");
            finish();
            return;
        }

        gestureDetector2 = new GestureDetector(this, new MessageGestureListener());

        ((TextView) findViewById(R.id.group_name)).setText(group.getName());
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GroupMessagesActivity.this, GroupMemberActivity.class);
                // Opens the member screen in simple mode, which hides the settings fragment's
                // buttons there.
                intent.putExtra("simple", true);
                intent.putExtra("groupId", group.getPk());
                startActivity(intent);
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        messagesList = (RecyclerView) findViewById(R.id.messages);
        messagesList.setAdapter(adapter);
        messagesList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
            {
                // Returning false after feeding the detector leaves the touch to the RecyclerView,
                // so scrolling still works while long presses are detected.
                gestureDetector2.onTouchEvent(motionEvent);
                return false;
            }
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) { }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) { }
        });
        messagesList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (isLastItemVisible())
                    loadMessages(true, false);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom, so the newest message (index 0) appears
        // at the bottom and scrolling up reaches older ones.
        layoutManager.setReverseLayout(true);
        messagesList.setLayoutManager(layoutManager);

        inputMessage = (EditText) findViewById(R.id.input_message);
        submitButton = (TextView) findViewById(R.id.button_submit);
        loadingView = findViewById(R.id.loading);
        fetchLoadingView = findViewById(R.id.fetch_loading);
        noMessagesView = findViewById(R.id.no_messages);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendMessage();
            }
        });

        // Sets the button label from announce, which may have been restored from saved state.
        updateSubmitText();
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
    protected void onResume()
    {
        super.onResume();
        // One-shot redirect: sessionId is cleared before starting ReviewSessionActivity, so
        // returning here takes the else branch and loads messages.
        if (sessionId > 0 && group != null)
        {
            sessionId = 0;
            startActivity(new Intent(this, ReviewSessionActivity.class));
        }
        else
        {
            // The full-screen loading view appears only when no messages are held yet; otherwise
            // the existing list stays visible while refreshing.
            if (group.getSessionCount() == 0)
                loadingView.setVisibility(View.VISIBLE);
            group.resetMessageCount();
            // fetchMore false asks the group for its current messages rather than an older page.
            loadMessages(false, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("announce", announce);
        if (group != null)
        {
            savedInstanceState.putInt("group_id", group.getPk());
        }
    }

    /**
     * fetchMore true asks the group for an older page, false refreshes; ignoreLoading is passed
     * straight to Group.fetchMessages. Both callbacks switch to the UI thread before touching
     * views or the adapter.
     */
    private void loadMessages(boolean fetchMore, boolean ignoreLoading)
    {
        // The footer spinner is shown only when an older page is wanted and the group reports that
        // it can fetch more.
        if (fetchMore && group.canFetchMore())
        {
            fetchLoadingView.setVisibility(View.VISIBLE);
        }
        group.fetchMessages(fetchMore, ignoreLoading, new Group.ActionCallback()
        {
            @Override
            public void onError(String error)
            {
                final String finalError = error;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchLoadingView.setVisibility(View.GONE);
                        // On both the error and success paths, fetching is re-enabled through
                        // setCanFetch(true) only after a 500 ms delay, not immediately.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                group.setCanFetch(true);
                            }
                        }, 500);
                        loadingView.setVisibility(View.GONE);
                        Utilities.showToast(finalError);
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
                        fetchLoadingView.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                group.setCanFetch(true);
                            }
                        }, 500);
                        // The empty-state view follows the group's count after each successful
                        // load.
                        if (group.getSessionCount() == 0)
                            noMessagesView.setVisibility(View.VISIBLE);
                        else
                            noMessagesView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // Keeps paging until at least 20 rows or no more messages: a first page of
                        // 8 triggers another fetch, and if that brings 12 more, 20 is not below 20
                        // and paging stops.
                        if (group.hasMoreMessages() && adapter.getItemCount() < 20)
                        {
                            loadMessages(true, true);
                        }
                    }
                });
            }
        });
    }

    // The list is laid out in reverse, so the last child is the oldest message at the top
    private boolean isLastItemVisible()
    {
        // count is the index of the last attached child, which is -1 when the list has no
        // children.
        int count = messagesList.getChildCount() - 1;
        // An empty list counts as scrolled to the end, so a scroll event on it still requests
        // more.
        if (count < 0)
            return true;
        View child = messagesList.getChildAt(count);
        // Only an exact top edge of 0 counts; a row partly scrolled past or not yet reaching the
        // top returns false.
        boolean isBottom = child.getTop() == 0;
        return isBottom;
    }

    private void sendMessage()
    {
        String text = inputMessage.getText().toString().trim().trim();
        // Collapses runs of three or more newlines to two. For example, four newlines become three
        // after one replaceAll, because the match does not overlap, and then two on the next pass,
        // so the loop is needed.
        while (text.contains("\n\n\n"))
        {
            text = text.replaceAll("\n\n\n", "\n\n");
        }

        // An empty message is rejected before the guest check, and each rejection only shows a
        // toast.
        if (text.isEmpty())
        {
            Utilities.showToast(getString(R.string.please_enter_message));
            return;
        }

        if (Account.getCurrent().isGuest())
        {
            Utilities.showToast(getString(R.string.please_signin));
            return;
        }

        GroupMessage message = new GroupMessage();
        // The local copy gets id -1 and goes into the list through onMessagesChanged right away;
        // the send callbacks only log, so a failed send leaves it shown.
        message.setId(-1);
        message.setGroupId(group.getPk());
        message.setText(text);
        message.setAnnouncement(announce);
        message.send(new GroupMessage.ResultCallback()
        {
            @Override
            public void onError(String error)
            {
                DebugLog.logInfo(tag, "Error: " + error);
            }

            @Override
            public void onSuccess()
            {
                DebugLog.logInfo(tag, "Sent!");
            }
        });
        // An announcement applies to a single send, so the flag and the button label reset here.
        announce = false;
        updateSubmitText();
        onMessagesChanged(message);
        inputMessage.setText("");
    }

    private void updateSubmitText()
    {
        if (announce)
        {
            submitButton.setText(R.string.announce);
        }
        else
        {
            submitButton.setText(R.string.send);
        }
    }

    /**
     * Null messages and messages for other groups are handed to BaseActivity's handling; ones for
     * this group are added to the group's list on the UI thread.
     */
    @Override
    public void onMessagesChanged(GroupMessage message)
    {
        if (message == null || message.getGroupId() != group.getPk())
        {
            super.onMessagesChanged(message);
            return;
        }

        group.resetMessageCount();

        final GroupMessage finalMessage = message;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The code treats -2 as nothing to show, -1 as a new row at position 0 (the
                // newest, so the list scrolls to it), and any other value as the index of an
                // existing row that changed.
                int index = group.addSession(finalMessage);
                if (index == -2)
                {
                    return;
                }
                else
                {
                    noMessagesView.setVisibility(View.GONE);
                    if (index == -1)
                    {
                        adapter.notifyItemInserted(0);
                        messagesList.scrollToPosition(0);
                    }
                    else
                    {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    /**
     * Turns a long press on a row into edit mode for that message when the rules below allow it.
     */
    private class MessageGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public void onLongPress(MotionEvent event)
        {
            View view = messagesList.findChildViewUnder(event.getX(), event.getY());
            // The position comes from the child view under the touch point, so it matches the
            // adapter index used by group.getSession.
            int index = messagesList.getChildAdapterPosition(view);
            GroupMessage msg = group.getSession(index);
            if (msg != null)
            {
                final Account account = Account.getCurrent();
                // Only messages without attached sessions qualify, and only for a group admin or
                // for the author, compared by user primary key.
                if (msg.getSessions().size() == 0 && (group.isAdmin() || msg.getUser().getPrimaryKey() == account.getUserPk()))
                {
                    // Plain text messages can be edited by group admins or by their author
                    msg.setEditable(group.isAdmin());
                    // setEditable(isAdmin) lets only admins see the remove button;
                    // setSessionFlag(true) is what bindMessage reads to show the edit controls.
                    msg.setSessionFlag(true);
                    adapter.notifyItemChanged(index);
                }
            }
            super.onLongPress(event);
        }
    }

    public class MessageAdapter extends RecyclerView.Adapter
    {

        /**
         * Plain messages and messages in the collapsed state use separate layouts and holders.
         */
        private final int viewTypeMessage = 0, viewTypeCollapsed = 1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (getItemViewType(position) == viewTypeMessage)
            {
                ((MessageViewHolder) holder).bindMessage(group.getSession(position));
            }
            else
            {
                ((CollapsedMessageViewHolder) holder).bindCollapsedMessage(group.getSession(position));
            }
        }

        @Override
        public int getItemCount()
        {
            return group.getSessionCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == viewTypeMessage)
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
                return new MessageViewHolder(itemView);
            }
            else
            {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_collapse, parent, false);
                return new CollapsedMessageViewHolder(itemView);
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            GroupMessage message = group.getSession(position);
            // A message is drawn collapsed only when it has sessions and isVisible is true;
            // tapping the collapsed row sets it to false, so the next bind uses the full message
            // layout.
            if (message.getSessions().size() > 0 && message.isVisible())
            {
                return viewTypeCollapsed;
            }
            return viewTypeMessage;
        }

        public class CollapsedMessageViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView profileImage;
            private TextView username, dateCreated;
            private ImageView dropDown;

            public CollapsedMessageViewHolder(View itemView)
            {
                super(itemView);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_picture);
                username = (TextView) itemView.findViewById(R.id.username);
                dateCreated = (TextView) itemView.findViewById(R.id.date_created);
                dropDown = (ImageView) itemView.findViewById(R.id.drop_down);
                // Tints the drop-down arrow gray by multiplying with the theme color.
                dropDown.setColorFilter(ResourceUtils.getColor(GroupMessagesActivity.this, R.color.gray), PorterDuff.Mode.MULTIPLY);
            }

            public void bindCollapsedMessage(final GroupMessage message)
            {
                this.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        message.setVisible(false);
                        // The index is looked up again at click time because the row's position
                        // may have changed since binding.
                        int index = group.indexOfSession(message);
                        if (index != -1)
                        {
                            adapter.notifyItemChanged(index);
                        }
                    }
                });
                if (message.getUser().hasProfilePic())
                {
                    ImageLoader.getInstance().displayImage(message.getUser().getProfilePicUrl(), profileImage);
                }
                else
                {
                    profileImage.setImageDrawable(ResourceUtils.getDrawable(GroupMessagesActivity.this, R.drawable.logo_small));
                }
                // The collapsed row puts the session description after the username instead of
                // showing a separate message body.
                username.setText(message.getUser().getUsername() + " : " + message.describeSessions(GroupMessagesActivity.this));
                if (message.getTimestamp() != null)
                {
                    // Plain messages show month, day and time, while messages with sessions show
                    // only month and day.
                    if (message.getSessions().size() == 0)
                        dateCreated.setText(Utilities.monthDayTimeFormat.format(message.getTimestamp()));
                    else
                        dateCreated.setText(Utilities.monthDayFormat.format(message.getTimestamp()));
                }
            }
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView profileImage;
            private TextView username, dateCreated, messageText;
            private EditText editText;
            private TextView removeButton, updateButton, cancelButton;
            private View editMode;
            private RecyclerView sessionsList;
            private SessionAdapter sessionAdapter = new SessionAdapter();
            private View adminTag;

            public MessageViewHolder(View itemView)
            {
                super(itemView);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_picture);
                username = (TextView) itemView.findViewById(R.id.username);
                dateCreated = (TextView) itemView.findViewById(R.id.date_created);
                messageText = (TextView) itemView.findViewById(R.id.text);
                editText = (EditText) itemView.findViewById(R.id.edit_text);
                editMode = itemView.findViewById(R.id.edit_mode);
                cancelButton = (TextView) itemView.findViewById(R.id.button_cancel);
                removeButton = (TextView) itemView.findViewById(R.id.button_remove);
                updateButton = (TextView) itemView.findViewById(R.id.button_update);
                sessionsList = (RecyclerView) itemView.findViewById(R.id.sessions);
                sessionsList.setLayoutManager(new LinearLayoutManager(GroupMessagesActivity.this, LinearLayoutManager.HORIZONTAL, false));
                sessionsList.setAdapter(sessionAdapter);
                adminTag = itemView.findViewById(R.id.admin_tag);
            }

            public void bindMessage(final GroupMessage message)
            {
                // The admin badge depends on the member found in the group by primary key, not on
                // the message's user object; a user not found there gets no badge.
                SocialUser user = group.findMemberByPk(message.getUser().getPrimaryKey());
                if (user != null && user.isAdmin())
                {
                    adminTag.setVisibility(View.VISIBLE);
                }
                else
                {
                    adminTag.setVisibility(View.GONE);
                }
                // The nested adapter takes the message's own sessions list and is refreshed on
                // every bind, because the holder is reused for different messages.
                sessionAdapter.sessions = message.getSessions();
                sessionAdapter.notifyDataSetChanged();
                if (message.getSessions().size() == 0)
                {
                    messageText.setText(message.summaryText());
                    sessionsList.setVisibility(View.GONE);
                }
                else
                {
                    messageText.setText(message.describeSessions(GroupMessagesActivity.this));
                    sessionsList.setVisibility(View.VISIBLE);
                }
                profileImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(GroupMessagesActivity.this, ViewUserActivity.class);
                        ViewUserActivity.putUserGroupIdExtras(intent, message.getUser(), message.getGroupId());
                        startActivity(intent);
                    }
                });
                if (message.getUser().hasProfilePic())
                    ImageLoader.getInstance().displayImage(message.getUser().getProfilePicUrl(), profileImage);
                else
                    profileImage.setImageDrawable(ResourceUtils.getDrawable(GroupMessagesActivity.this, R.drawable.logo_small));
                username.setText(message.getUser().getUsername());
                if (message.getTimestamp() != null)
                {
                    if (message.getSessions().size() == 0)
                        dateCreated.setText(Utilities.monthDayTimeFormat.format(message.getTimestamp()));
                    else
                        dateCreated.setText(Utilities.monthDayFormat.format(message.getTimestamp()));
                }
                if (message.isAnnouncement())
                {
                    this.itemView.setBackground(ResourceUtils.getDrawable(GroupMessagesActivity.this, R.drawable.border_announcement));
                }
                else
                {
                    this.itemView.setBackground(ResourceUtils.getDrawable(GroupMessagesActivity.this, R.drawable.border_message));
                }

                // Edit mode shows the cancel button row. The author gets an editable text box and
                // an update button, other users see the plain text, and the remove button follows
                // isEditable.
                if (message.isSessionFlag())
                {
                    editMode.setVisibility(View.VISIBLE);
                    if (message.isMine())
                    {
                        editText.setText(message.summaryText());
                        messageText.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        messageText.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);
                    }
                    if (message.isEditable())
                    {
                        removeButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        removeButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    editMode.setVisibility(View.GONE);
                    messageText.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                }
                // Listeners are set again on every bind so that they capture the message currently
                // bound to this reused holder.
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        message.setSessionFlag(false);
                        int index = group.findSessionIndex(message);
                        if (index >= 0)
                        {
                            adapter.notifyItemChanged(index);
                        }
                        // Hides the soft keyboard that editing may have opened.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
                    }
                });
                removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        message.setSessionFlag(false);
                        // The row is removed locally before the remote delete; an error is only
                        // logged, so the message stays gone from the list either way.
                        int index = group.findSessionIndex(message);
                        if (index >= 0)
                        {
                            group.removeSession(index);
                            adapter.notifyItemRemoved(index);
                        }
                        message.deleteRemotely(new GroupMessage.ResultCallback()
                        {
                            @Override
                            public void onError(String error)
                            {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }

                            @Override
                            public void onSuccess()
                            {
                                DebugLog.logInfo(tag, "Message deleted!");
                            }
                        });
                    }
                });
                updateButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Editing applies the same trimming and newline collapsing as sendMessage,
                        // and an empty result is rejected with the same toast.
                        String text = editText.getText().toString();
                        text = text.trim();
                        while (text.contains("\n\n\n"))
                        {
                            text = text.replaceAll("\n\n\n", "\n\n");
                        }

                        if (text.isEmpty())
                        {
                            Utilities.showToast(getString(R.string.please_enter_message));
                            return;
                        }

                        message.setText(text);
                        // The local copy gets the new text and the current time as its update time
                        // before the server call, so the row refreshes immediately.
                        message.setUpdatedAt(Calendar.getInstance().getTime());
                        message.setSessionFlag(false);
                        int index = group.findSessionIndex(message);
                        if (index >= 0)
                        {
                            adapter.notifyItemChanged(index);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
                        message.update(new GroupMessage.ResultCallback()
                        {
                            @Override
                            public void onError(String error)
                            {
                                DebugLog.logInfo(tag, "Error: " + error);
                            }

                            @Override
                            public void onSuccess()
                            {
                                DebugLog.logInfo(tag, "Message Updated!");
                            }
                        });
                    }
                });
            }
        }
    }

    public class SessionAdapter extends RecyclerView.Adapter
    {
        /**
         * Raw list of Session objects, replaced by each bindMessage with the bound message's
         * sessions; bindSession casts each element to Session.
         */
        private ArrayList sessions = new ArrayList();

        @Override
        public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_session, parent, false);
            return new SessionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindSession((SessionViewHolder) holder, position);
        }

        public void bindSession(SessionViewHolder holder, int position)
        {
            Session session = (Session) sessions.get(position);
            holder.bind(session);
        }

        @Override
        public int getItemCount()
        {
            return sessions.size();
        }

        public class SessionViewHolder extends RecyclerView.ViewHolder
        {
            private TextView scoreText, timeText;
            private SpiderView spiderView;

            public SessionViewHolder(View itemView)
            {
                super(itemView);
                scoreText = (TextView) itemView.findViewById(R.id.session_score);
                spiderView = (SpiderView) itemView.findViewById(R.id.spiderView);
                timeText = (TextView) itemView.findViewById(R.id.session_time);
            }

            public void bind(Session session)
            {
                // "#.0" always prints one decimal and omits a zero integer part, so 7.26 shows as
                // "7.3" and 0.5 as ".5".
                NumberFormat format = new DecimalFormat("#.0");
                scoreText.setText(format.format(session.averageScore));
                // The chart view takes the whole session object, while the two text views show the
                // average score and the session time.
                spiderView.setSession(session);
                timeText.setText(Utilities.timeFormat.format(session.getTimeStamp()));
            }
        }
    }

}
