/*
 * Shows another user's profile, reached either from a group (group id in the extras) or from the
 * account's followings (no group id). onCreate resolves the user through SocialManager from intent
 * extras or saved state, fills the header, then loads the full profile asynchronously and calls
 * rebuildItems, which turns the user into a flat list of ListItem rows for the inner
 * SessionAdapter. onResume sets up the action button: remove for group admins, hidden for other
 * group members, unfollow when there is no group. A successful remove or unfollow updates
 * SocialManager's cached data and closes the screen.
 */
package com.velrazo.croberts.mantis.activities.groups;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.ReviewSessionActivity;
import com.velrazo.croberts.mantis.customviews.SpiderView;

import app.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.shotgun2.ShotgunSession;
import app.social.Group;
import app.social.SocialManager;
import app.social.SocialUser;
import app.training.Account;
import app.training.Session;
import app.training.SessionStore;
import app.training.ScoreLabel;
import archery2.ArcherySession;

import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.ThemeViews;
import app.util.Utilities;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ViewUserActivity extends BaseActivity {
	private String tag = "ViewUserActivity";

	/**
	 * Reads the enclosing activity's items list and user field directly, so rows always reflect
	 * the current user object rather than a copy taken when the adapter was created.
	 */
	public class SessionAdapter extends RecyclerView.Adapter {

		/**
		 * These values are only compared with each other through getItemViewType, so they just
		 * need to stay distinct.
		 */
		private final int typeStats = 0;
		private final int typeDescription = 1;
		private  final int typeEmpty = 2;
		private final int typeSession = 3;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any type other than the first three, including typeSession, falls through to the
			// session row layout.
			if (viewType == typeStats) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_stats, parent, false);
				return new StatsViewHolder(itemView);
			} else if (viewType == typeDescription) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_description, parent, false);
				return new DescriptionViewHolder(itemView);
			} else if (viewType == typeEmpty) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_user_sessions, parent, false);
				return new EmptyViewHolder(itemView);
			}
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_spider, parent, false);
			return new SessionViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ListItem item = items.get(position);
			// Empty rows need no binding because their layout has no per-user content.
			if (getItemViewType(position) == typeStats) {
				StatsViewHolder hold = (StatsViewHolder)holder;
				hold.bind();
			} else if ( getItemViewType(position) == typeDescription) {
				DescriptionViewHolder vh = (DescriptionViewHolder)holder;
				vh.bind();
			} else if (getItemViewType(position) == typeSession) {
				SessionViewHolder vh = (SessionViewHolder) holder;
				Session session = item.session;
				vh.bind(session);
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Flags are tested in a fixed order (stats, description, empty); a ListItem with no
			// flag set is treated as a session row, so its session field must be filled.
			ListItem item = items.get(position);
			if(item.isStats)
				return typeStats;
			else if(item.isDescription)
				return typeDescription;
			else if(item.isEmpty)
				return typeEmpty;
			return typeSession;
		}

		public class EmptyViewHolder extends RecyclerView.ViewHolder {

			public EmptyViewHolder(@NonNull View itemView) {
				super(itemView);
			}
		}

		public class DescriptionViewHolder extends RecyclerView.ViewHolder {

			private TextView descriptionText;

			public DescriptionViewHolder(@NonNull View itemView) {
				super(itemView);
				descriptionText = (TextView)itemView.findViewById(R.id.description);
			}

			/**
			 * Reads user at bind time, so after onUsers replaces the user and rebuildItems runs,
			 * the new description is shown.
			 */
			public void bind() {
				descriptionText.setText(user.getDescription());
			}
		}

		public class SessionViewHolder extends RecyclerView.ViewHolder {

			private TextView drillName;
			private TextView dateCompleted;
			private TextView score;
			private SpiderView spiderView;


			public SessionViewHolder(@NonNull View itemView) {
				super(itemView);
				drillName = (TextView)itemView.findViewById(R.id.label_drill_name);
				dateCompleted = (TextView)itemView.findViewById(R.id.text_date_completed);
				score = (TextView)itemView.findViewById(R.id.session_score);
				spiderView = (SpiderView)itemView.findViewById(R.id.spiderView);
			}

			/**
			 * Fills one history row; the spider chart is only shown for SessionStore sessions,
			 * while shotgun and archery sessions get a text label instead.
			 */
			public void bind(Session session) {
				if (session instanceof SessionStore) {
					spiderView.setVisibility(View.VISIBLE);
					spiderView.selectionListener = new SpiderView.OnShotSelectedListener() {
						@Override
						public void onShotSelected(ScoreLabel flaw) {
							// The session is serialized to JSON and stored under session_obj in
							// PrefsStore before ReviewSessionActivity is started, together with
							// the groups flag and the viewed username.
							PrefsStore.putString("session_obj", session.toJson().toString());
							Intent intent = new Intent(ViewUserActivity.this, ReviewSessionActivity.class);
							intent.putExtra(ReviewSessionActivity.EXTRA_IS_GROUPS, true);
							intent.putExtra(ReviewSessionActivity.EXTRA_USERNAME, user.getUsername());
							startActivity(intent);
						}
					};
					spiderView.setSession(session);
					String drillName = session.drillName;
					// A SessionStore without a drill name is labelled as open training.
					if (drillName == null) {
						this.drillName.setText("Open Training");
					} else {
						this.drillName.setText(drillName);
					}
				} else {
					spiderView.setVisibility(View.GONE);
					if (session instanceof ShotgunSession) {
						String shotsText = "Shots";
						int shotCount = session.getShotCount();
						// Counts of 0 or 1 use the singular: 1 shot gives "Title (1 Shot)", 0
						// gives "Title (0 Shot)", 5 gives "Title (5 Shots)".
						if (shotCount <= 1) {
							shotsText = "Shot";
						}
						String drillName = ((ShotgunSession) session).getDrill().getTitle();
						drillName += " (" + shotCount + " " + shotsText + ")";
						this.drillName.setText(drillName);
					} else if (session instanceof ArcherySession) {
						String gunType = getString(R.string.compound);
						// Only gunType 4 selects the recurve label; every other value shows
						// compound.
						if (session.gunType == 4) {
							gunType = getString(R.string.recurve);
						}
						try {
							// The plural resource gets the gun type and the shot count as format
							// arguments; if the lookup or formatting throws, the hard-coded "gun -
							// N Shots" text is used instead.
							this.drillName.setText(getResources().getQuantityString(R.plurals.number_shots, session.getShotCount(), gunType, session.getShotCount()));
						} catch (Exception e){
							// In some weird instance, but use proper for most
							this.drillName.setText(gunType + " - " + session.getShotCount() + " Shots");
						}
					}
				}
				// Set on every bind, so a recycled holder always opens the session it currently
				// shows.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrefsStore.putString("session_obj", session.toJson().toString());
						Intent intent = new Intent(ViewUserActivity.this, ReviewSessionActivity.class);
						intent.putExtra("is_groups", true);
						intent.putExtra("username", user.getUsername());
						startActivity(intent);
					}
				});
				// If the timestamp cannot be formatted the date stays empty; the detail text is
				// the date, a newline, then the notes, or nothing after the newline when notes are
				// null.
				String dateString = "";
				try {
					dateString = Utilities.dateTimeFormat.format(session.getTimeStamp());
				} catch (Exception e) {
				}

				String information = dateString + "\n" + (session.notes != null ? session.notes : "");

				// "#.0" always prints one decimal but drops a leading zero, so 7.26 shows as "7.3"
				// and 0.5 shows as ".5".
				DecimalFormat df = new DecimalFormat("#.0");
				score.setText(df.format(session.averageScore));
				dateCompleted.setText(information);

			}
		}

		/**
		 * Header row with all-time and weekly totals; the daily block in this layout is hidden
		 * once when the holder is created.
		 */
		public class StatsViewHolder extends RecyclerView.ViewHolder {

			private TextView totalShots;
			private TextView totalSessions;
			private TextView totalAverage;

			private TextView weeklyShots;
			private TextView weeklySessions;
			private TextView weeklyAverage;

			private View weeklyView;

			public StatsViewHolder(@NonNull View itemView) {
				super(itemView);
				totalShots = (TextView)itemView.findViewById(R.id.label_total_shots);
				totalSessions = (TextView)itemView.findViewById(R.id.label_total_sessions);
				totalAverage = (TextView)itemView.findViewById(R.id.label_total_average);

				weeklyShots = (TextView)itemView.findViewById(R.id.label_weekly_shots);
				weeklySessions = (TextView)itemView.findViewById(R.id.label_weekly_sessions);
				weeklyAverage = (TextView)itemView.findViewById(R.id.label_weekly_average);

				weeklyView = itemView.findViewById(R.id.view_weekly);
				itemView.findViewById(R.id.view_daily).setVisibility(View.GONE);
			}

			public void bind() {
				totalSessions.setText("" + user.getSessionCount());
				totalShots.setText("" + user.getShotCount());
				// %.1f uses the default locale, so the decimal separator follows the device
				// settings (7.26 gives "7.3" in English).
				totalAverage.setText(String.format("%.1f", user.getAverageScore()));

				weeklySessions.setText("" + user.getWeeklySessionCount());
				weeklyShots.setText("" + user.getWeeklyShotCount());
				weeklyAverage.setText(String.format("%.1f", user.getWeeklyAverageScore()));

				// Both branches set visibility because recycled holders keep whatever state an
				// earlier bind left.
				if (user.getWeeklyShotCount() == 0) {
					weeklyView.setVisibility(View.GONE);
				} else {
					weeklyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Created at field initialization, but it reads items only when the RecyclerView asks for
	 * rows, after onCreate attaches it.
	 */
	private SessionAdapter adapter = new SessionAdapter();
	private ArrayList<ListItem> items = new ArrayList<>();

	private View loadingView;

	/**
	 * Replaced by the first user returned from loadProfile, so code must read this field at use
	 * time rather than caching it.
	 */
	private SocialUser user;

	private Group group;

	private TextView removeButton;

	private TextView nameText;

	private ImageView pictureView;

	/**
	 * The same keys are used for the launching intent and for the saved-instance bundle.
	 */
	private static final String USER_ID = "user_id";
	private static final String GROUP_ID = "group_id";

	/**
	 * Removes the viewed user from the group; the callbacks hop to the UI thread through
	 * runOnUiThread before showing a toast or finishing.
	 */
	private void leaveGroup() {
		// Leave the group
		group.removeMember(user, false, new Group.ActionCallback() {
			@Override
			public void onError(final String message) {
				// Failure, let the user know the error
				DebugLog.logInfo(tag, "Error: " + message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utilities.showToast(message);
					}
				});
			}

			@Override
			public void onSuccess() {
				// Changes occurred
				SocialManager.getInstance().updateGroupUser(group.getPk(), user);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	/**
	 * A null user leaves out the user id, so onCreate reads 0 for it; the group id is always
	 * written, even when it is 0.
	 */
	public static void putUserGroupIdExtras(Intent intent, SocialUser user, int groupId) {
		if (user != null) {
			intent.putExtra(USER_ID, user.getPrimaryKey());
		}
		intent.putExtra(GROUP_ID, groupId);
	}

	/**
	 * A null group leaves out the group id, so onCreate reads 0 and looks the user up among the
	 * account's followings instead.
	 */
	public static void putUserGroupExtras(Intent intent, SocialUser user, Group group) {
		if (user != null) {
			intent.putExtra(USER_ID, user.getPrimaryKey());
		}
		if (group != null) {
			intent.putExtra(GROUP_ID, group.getPk());
		}
	}

	/**
	 * Rows are built in order: description (only when non-empty), stats, then either one empty
	 * marker or one row per session. For example, an empty description and three sessions give
	 * four rows: stats and three sessions. Must run on the UI thread, since it touches views and
	 * notifies the adapter; getDescription is expected to be non-null.
	 */
	private void rebuildItems() {
		loadingView.setVisibility(View.GONE);
		items.clear();
		if (user.getDescription().length() > 0) {
			ListItem item = new ListItem();
			item.isDescription = true;
			items.add(item);
		}
		ListItem stats = new ListItem();
		stats.isStats = true;
		items.add(stats);
		if (user.getSessions().size() == 0) {
			ListItem item = new ListItem();
			item.isEmpty = true;
			items.add(item);

		} else {
			for (Session session : user.getSessions()) {
				ListItem item = new ListItem();
				item.session = session;
				items.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_view_user);
		final int userPk;
		final int groupPk;
		// On recreation the ids come from the bundle written by onSaveInstanceState; any missing
		// key falls back to 0.
		if(savedInstanceState == null) {
			Intent intent = getIntent();
			userPk = intent.getIntExtra(USER_ID, 0);
			groupPk = intent.getIntExtra(GROUP_ID, 0);
		} else {
			userPk = savedInstanceState.getInt(USER_ID, 0);
			groupPk = savedInstanceState.getInt(GROUP_ID, 0);
		}

		// Without a group the user is one the account follows (the following screens open it)
		if (groupPk == 0) {
			user = SocialManager.getInstance().findFollowing(userPk);
		} else {
			// Check for group
			group = SocialManager.getInstance().findGroup(groupPk);
			// If the group is not found, user stays null and the screen closes below.
			if(group != null) {
				user = group.findMemberByPk(userPk);
			}
		}

		// finish() inside onCreate skips onStart and onResume, so onResume never touches the
		// unassigned removeButton on this path.
		if(user == null) {
			// Bail out and finish when no user was found
			finish();
			return;
		}

		DebugLog.logInfo(tag, "User has " + user.getSessions().size() + " sessions to work with");

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUserActivity.this.finish();
			}
		});
		nameText = (TextView)findViewById(R.id.user_name);
		pictureView = (ImageView)findViewById(R.id.user_picture);
		removeButton = (TextView)findViewById(R.id.button_remove);
		View loadingView = findViewById(R.id.loadingView);

		// Session history
		TextView dateCreated = (TextView)findViewById(R.id.text_date_created);
		// Kept in a field so rebuildItems can hide it once the profile load ends, on success or on
		// error.
		this.loadingView = loadingView;
		RecyclerView list = (RecyclerView)findViewById(R.id.list_sessions);
		list.setAdapter(adapter);
		// A grid with a span count of 1 lays the rows out as a single column.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		list.setLayoutManager(layoutManager);

		// Load up the data
		if (user.getDateAccountCreated() != null) {
			// Formatting errors are only logged, leaving the created-date text as the layout
			// defines it.
			try {
				dateCreated.setText(Utilities.shortDateFormat.format(user.getDateAccountCreated()));
			} catch (Exception e) {
				DebugLog.logError(tag, "" + e, e);
			}
		}
		nameText.setText(user.getUsername());
		if (user.hasProfilePic()) {
			ImageLoader.getInstance().displayImage(user.getProfilePicUrl(), pictureView);
		} else {
			pictureView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.logo_small));
		}


		// The header shows cached data right away; the list stays behind the loading view until
		// this callback triggers rebuildItems.
		user.loadProfile(new SocialUser.UserListCallback() {
			@Override
			public void onError(final String message) {
				DebugLog.logInfo(tag, "Error: " + message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Even on error the list is built from the user already in hand, so the
						// loading view does not stay up.
						rebuildItems();
						Utilities.showToast(message);
					}
				});
			}

			@Override
			public void onUsers(ArrayList<SocialUser> users) {
				// An empty result keeps the existing user; otherwise the fetched user replaces it,
				// but the admin flag is copied from the old object first and set on the new one.
				if (users.size() > 0) {
					boolean wasAdmin = user.isAdmin();
					user = users.get(0);
					user.setAdmin(wasAdmin);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rebuildItems();
					}
				});

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home also finishes, but the result of the superclass method is still returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Made visible first on every resume; only the non-admin group branch hides it again.
		removeButton.setVisibility(View.VISIBLE);
		if(group != null) {
			if(group.isAdmin()) {
				// Admins can leave/remove people
				removeButton.setText(getString(R.string.remove));
				removeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing yourself asks for confirmation in a dialog; removing any other
						// member happens at once with no dialog.
						if(Account.getCurrent().getUserPk() == user.getPrimaryKey()) {
							final AlertDialog.Builder alert = new AlertDialog.Builder(ViewUserActivity.this);
							LayoutInflater inflater = getLayoutInflater();
							final View dialogView = inflater.inflate(R.layout.view_simple_decision, null);
							dialogView.setBackgroundColor(ThemeViews.getThemeGray());
							alert.setView(dialogView);
							// show() returns the dialog, which both buttons need so they can
							// dismiss it.
							final AlertDialog dialog = alert.show();
							final TextView message = (TextView)dialogView.findViewById(R.id.text_message);
							message.setText(Utilities.getStringSafe(R.string.are_you_sure_leave));
							dialogView.findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									leaveGroup();
								}
							});
							dialogView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						} else {
							leaveGroup();
						}
					}
				});
			} else {
				removeButton.setVisibility(View.GONE);
				removeButton.setOnClickListener(null);
			}
		} else {
			// Not part of group, we follow here
			removeButton.setText(getString(R.string.unfollow));
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					user.unfollow(new SocialUser.SimpleCallback() {
						@Override
						public void onError(final String error) {
							DebugLog.logInfo(tag, "Error: " + error);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utilities.showToast(error);
								}
							});
						}

						@Override
						public void onSuccess() {
							// Drops the user from SocialManager's followings before the screen
							// closes.
							SocialManager.getInstance().removeFollowing(user);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					});
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the ids lets onCreate resolve the same user and group after recreation; a null
		// group saves no group id, which restores as 0, the followings case.
		super.onSaveInstanceState(outState);
		if (user != null) {
			outState.putInt(USER_ID, user.getPrimaryKey());
		}
		if (group != null) {
			outState.putInt(GROUP_ID, group.getPk());
		}
	}

	// Wrapper for one row of the list
	private class ListItem {
		/**
		 * getItemViewType checks these flags in the order stats, description, empty, so only one
		 * should be set per row.
		 */
		private boolean isStats;
		private boolean isDescription;
		private boolean isEmpty;

		/**
		 * Set only for session rows and null for the other row types; it is read only when no flag
		 * is set.
		 */
		private Session session;
	}
}
