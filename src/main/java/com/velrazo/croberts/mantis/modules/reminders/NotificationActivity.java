/*
 * Shows the reminder list and two daily-practice settings: the daily shot goal on a slider, and
 * the practice weekdays as a row of seven day pills. Both settings are read from and written to
 * AppSettings. Reminders are reloaded from Reminder.loadAll() by onRemindersChanged, which runs on
 * creation, after a delete, and when ReminderSetupDialog saves. Tapping the add button or a card
 * opens that dialog. A new reminder starts with the weekdays chosen in the pill row; tapping a
 * card edits that card's reminder in place.
 */
package com.velrazo.croberts.mantis.modules.reminders;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.reminders.Reminder;
import app.reminders.ReminderScheduler;
import app.training.AppSettings;
import app.training.Course;
import app.ui.PillAdapter;
import app.util.Utilities;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The Activity that shows the user's notifications, and a button to add more.
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener, ReminderSetupDialog.OnRemindersChangedListener {
  /**
   * Replaced as a whole by onRemindersChanged. The adapter reads this field on every call, so it
   * sees the new list after notifyDataSetChanged.
   */
  private ArrayList<Reminder> reminders = new ArrayList<>();
  private ReminderAdapter reminderAdapter;
  private PillAdapter dayAdapter;

  private RecyclerView reminderList;
  private RecyclerView dayList;
  private SeekBar shotGoalSlider;
  private View addButton;
  private View noRemindersView;
  private TextView shotGoalLabel;

  /**
   * Maps a shot count to slider steps on a three-part scale: 5 shots per step up to 100, 10 per
   * step up to 200, then 50 per step. For example, 150 gives 20 + 50/10 = 25, and 300 gives 30 +
   * 100/50 = 32. Integer division rounds down, so 101 maps to 20.
   */
  private int shotsToProgress(int shots) {
    if (shots < 101) {
      return shots / 5;
    } else if (shots < 201) {
      return 20 + (shots - 100) / 10;
    } else {
      return 30 + (shots - 200) / 50;
    }
  }

  /**
   * Inverse of shotsToProgress on the same scale, with a floor of 20 shots for any step below 4.
   * For example, step 25 gives 100 + 5*10 = 150, and step 32 gives 200 + 2*50 = 300.
   */
  private int progressToShots(int progress) {
    if (progress < 4) {
      return 4 * 5;
    } else if (progress < 21) {
      return progress * 5;
    } else if (progress < 31) {
      return 100 + (progress - 20) * 10;
    } else {
      return 200 + (progress - 30) * 50;
    }
  }

  private void updateEmptyState() {
    if (reminders.size() == 0) {
      noRemindersView.setVisibility(View.VISIBLE);
    } else {
      noRemindersView.setVisibility(View.GONE);
    }
  }

  /**
   * Show the dialog to add a new reminder.
   */
  private void showAddReminder() {
    showReminderSetup(null);
  }

  /**
   * Binds each row straight from the activity's reminders list, so the item count and contents
   * follow whatever onRemindersChanged last loaded.
   */
  public class ReminderAdapter extends RecyclerView.Adapter<ReminderViewHolder> {
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflater = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_notification, parent, false);
      return new ReminderViewHolder(inflater);
    }

    @Override
    public int getItemCount() {
      return reminders.size();
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
      holder.bind(reminders.get(position));
    }
  }

  class ReminderViewHolder extends RecyclerView.ViewHolder {
    CardView card;
    View deleteButton;
    TextView timeLabel;
    TextView nameLabel;
    TextView daysLabel;

    public ReminderViewHolder(View itemView) {
      super(itemView);

      card = (CardView)itemView.findViewById(R.id.notification_card);
      nameLabel = (TextView)itemView.findViewById(R.id.label_name);
      timeLabel = (TextView)itemView.findViewById(R.id.label_time);
      deleteButton = itemView.findViewById(R.id.button_delete);
      daysLabel = (TextView)itemView.findViewById(R.id.label_days);
    }

    /**
     * Seven entries show the "every day" string. Otherwise each index selects a short weekday
     * name, and the names are joined with spaces, leaving a trailing space.
     */
    private String formatDays(ArrayList<Integer> days) {
      if (days.size() == 7) {
        return getString(R.string.every_day);
      } else {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> daysOfWeek = ReminderScheduler.getShortWeekdays(NotificationActivity.this);
        for (int i : days) {
          sb.append(daysOfWeek.get(i));
          sb.append(" ");
        }
        return sb.toString();
      }
    }

    public void bind(final Reminder reminder) {
      // Starts from the current date and replaces only the hour and minute, because only the time
      // part is formatted.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, reminder.hour);
      calendar.set(Calendar.MINUTE, reminder.minutes);
      timeLabel.setText(Utilities.timeFormat.format(calendar.getTime()));
      Course course = reminder.getCourse();
      if (course == null) {
        nameLabel.setVisibility(View.GONE);
      } else {
        nameLabel.setVisibility(View.VISIBLE);
        nameLabel.setText(course.getName());
      }
      daysLabel.setText(formatDays(reminder.weekDays));
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The position is read at click time, not at bind time, so it matches the row's current
          // place in the list.
          deleteReminder(reminder, getAdapterPosition());
        }
      });
      card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showReminderSetup(reminder);
        }
      });
    }
  }

  /**
   * Delete the reminder and update the display
   */
  private void deleteReminder(Reminder reminder, int position) {
    // The alarm is cancelled before the reminder is removed, then the list is reloaded from
    // storage.
    ReminderScheduler.cancelAlarm(this, reminder);
    reminder.removeAt(position);
    onRemindersChanged();
  }

  private void showReminderSetup(Reminder reminder) {
    FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
    ReminderSetupDialog dialog = new ReminderSetupDialog();
    if (reminder == null) {
      Reminder newReminder = new Reminder();
      // A copy, so the dialog's edits to the new reminder's days don't change the list held by
      // AppSettings.
      newReminder.weekDays = new ArrayList<>(AppSettings.getInstance().getSelectedDayIndexes());
      dialog.reminder = newReminder;
    } else {
      dialog.reminder = reminder;
    }
    // The dialog calls back onRemindersChanged after a successful save, which refreshes this list.
    dialog.listener = this;
    dialog.show(fragmentManager, "notification_setup");
  }

  /**
   * Initialise the Activity view
   * @param savedInstanceState saved state
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_notification);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle("");

    dayList = (RecyclerView)findViewById(R.id.list_days);
    reminderList = (RecyclerView)findViewById(R.id.list_notifications);
    addButton = findViewById(R.id.button_add_reminder);
    noRemindersView = findViewById(R.id.view_no_reminders);
    shotGoalLabel = (TextView)findViewById(R.id.label_shot_goal);
    shotGoalSlider = (SeekBar)findViewById(R.id.slider_shot_goal);

    // setupShotGoal must run after the views are found.
    setupShotGoal();

    // The adapter must exist before onRemindersChanged, which calls notifyDataSetChanged on it.
    reminderAdapter = new ReminderAdapter();
    reminderList.setAdapter(reminderAdapter);

    addButton.setOnClickListener(this);
    onRemindersChanged();
  }

  public void setupShotGoal() {
    int shots = AppSettings.getInstance().getShotsPerDayGoal();

    String shotGoalText = String.format(getString(R.string.num_shots), shots);
    shotGoalLabel.setText(shotGoalText);

    // The initial progress is set before the change listener is attached, so it doesn't trigger a
    // relabel or a save.
    shotGoalSlider.setProgress(shotsToProgress(shots));
    shotGoalSlider.getProgressDrawable().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
    shotGoalSlider.getThumb().setColorFilter(getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
    shotGoalSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int shots = progressToShots(progress);
        String shotGoalText = String.format(getString(R.string.num_shots), shots);
        shotGoalLabel.setText(shotGoalText);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int shots = progressToShots(seekBar.getProgress());
        AppSettings.getInstance().setShotsPerDayGoal(shots);
      }
    });

    // Each change to the day pills is stored in AppSettings at once. The adapter receives a copy
    // of the saved indexes.
    dayAdapter = new PillAdapter(new PillAdapter.PillSelectionListener() {
      @Override
      public void onSelectionChanged(ArrayList selectedDayIndexes) {
        AppSettings.getInstance().setSelectedDayIndexes(selectedDayIndexes);
      }
    }, new ArrayList<>(AppSettings.getInstance().getSelectedDayIndexes()), ReminderScheduler.getShortWeekdays(this), this);

    // Seven columns put all weekday pills on one row.
    dayList.setLayoutManager(new GridLayoutManager(this, 7));
    dayList.setAdapter(dayAdapter);
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.button_add_reminder:
        showAddReminder();
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRemindersChanged() {
    // With notifications disabled the list is emptied, so the empty-state view shows instead of
    // reminders that could not fire.
    if (ReminderScheduler.areNotificationsEnabled(this)) {
      reminders = Reminder.loadAll();
    } else {
      reminders.clear();
    }
    reminderAdapter.notifyDataSetChanged();
    updateEmptyState();
  }
}
