/*
 * A dialog that edits the Reminder object given to it by NotificationActivity. onCreateView fills
 * the time picker and day pills from that reminder. Saving passes four checks in order:
 * notifications enabled, channel present, exact-alarm permission, and at least one day. Only then
 * does it fill the reminder's texts and time, schedule it, notify the listener once, and dismiss.
 * Cancel drops the listener, so the activity is not refreshed.
 */
package com.velrazo.croberts.mantis.modules.reminders;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.reminders.Reminder;
import app.reminders.ReminderScheduler;
import app.training.Course;
import app.ui.MessageDialog;
import app.ui.PillAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The dialog that appears on top of the NotificationActivity,
 * to create a new reminder or to edit an existing one.
 */
public class ReminderSetupDialog extends DialogFragment implements View.OnClickListener {
  private TimePicker timePicker;
  private TextView courseLabel;
  public OnRemindersChangedListener listener;
  /**
   * Starts as the reminder's own weekDays list. Once the user touches the pills, the adapter's
   * list replaces it.
   */
  public ArrayList<Integer> selectedDays = new ArrayList<>();
  /**
   * Overwritten by NotificationActivity before the dialog is shown.
   */
  public Reminder reminder = new Reminder();

  /**
   * Save the reminder and schedule the alarm to show the notification
   * at the chosen time.
   */
  private void saveReminder() {
    // Each failed check returns without dismissing, so the user stays in the dialog and must press
    // save again after fixing the cause.
    if (!ReminderScheduler.areNotificationsEnabled(getContext())) {
      requestNotificationPermission();

    } else {
      createReminderChannel();
      if (canScheduleExactAlarms() == false) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // Opens the system exact-alarm settings screen, and nothing is saved on this press.
        requireContext().startActivities(new Intent[] { intent } );

      } else if (selectedDays.size() == 0) {
        Toast.makeText(getContext(), "Choose at least one day", Toast.LENGTH_LONG).show();

      } else {
        // Sorting puts days in index order, so NotificationActivity lists them in week order.
        Collections.sort(selectedDays);
        reminder.subText = getString(R.string.training_reminder);
        reminder.weekDays = selectedDays;
        Course course = reminder.getCourse();
        if (course == null) {
          // Course reminders show the stage text for their challenge. Other reminders get a random
          // message.
          reminder.contentText = Reminder.randomMessage(getContext());
        } else {
          reminder.contentText = course.getStageText(reminder.challengeId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          reminder.hour = timePicker.getHour();
          reminder.minutes = timePicker.getMinute();
        } else {
          reminder.hour = timePicker.getCurrentHour();
          reminder.minutes = timePicker.getCurrentMinute();
        }
        // A non-zero notificationId marks a reminder that was already scheduled. Zero means a new
        // reminder that is logged and then scheduled.
        if (reminder.notificationId != 0) {
          ReminderScheduler.reschedule(getContext(), reminder);
        } else {
          Reminder.logCreated(getContext(), reminder);
          ReminderScheduler.schedule(getContext(), reminder);
        }
        if (listener != null) {
          listener.onRemindersChanged();
          // Cleared after one call, so the listener fires at most once per dialog.
          listener = null;
        }
        dismissDialog();
      }
    }
  }

  private void requestNotificationPermission() {
    MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.enable_notifications), getString(R.string.notifications_required), getString(R.string.cancel), getString(R.string.settings), null, new Runnable() {
      @Override
      public void run() {
        String packageName = getContext().getPackageName();
        Intent intent = new Intent();

        // Android O and later can open the app's notification settings directly. Older versions
        // open the app's details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
          intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);

        } else {
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.setData(Uri.fromParts("package", packageName, null));
        }

        startActivity(intent);
      }
    });
  }

  private void createReminderChannel() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager)requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel notificationChannel = notificationManager.getNotificationChannel("REMINDER");
      // The channel is created only if "REMINDER" is not found.
      if (notificationChannel == null) {
        ReminderScheduler.createNotificationChannel2(getContext());
      }
    }
  }

  private boolean canScheduleExactAlarms() {
    AlarmManager alarmManager = (AlarmManager)requireContext().getSystemService(Context.ALARM_SERVICE);

    // Below Android S, exact alarms need no permission, so the check passes.
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        || alarmManager.canScheduleExactAlarms();
  }

  /**
   * A course's reminder is marked handled on both save and cancel.
   */
  private void dismissDialog() {
    Course course = reminder.getCourse();
    if (course != null) {
      course.setReminderHandled(true);
    }
    dismiss();
  }

  /**
   * Create the dialog layout, and fill it's widgets with data from
   * the existing reminder.
   * @param inflater used to inflate the XML widget layout
   * @param container the container for the dialog
   * @param savedInstanceState saved state
   * @return the new dialog view
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_notification, container, false);
    timePicker = (TimePicker)view.findViewById(R.id.time_picker);
    courseLabel = (TextView)view.findViewById(R.id.label_course);
    RecyclerView dayList = (RecyclerView)view.findViewById(R.id.list_days);
    dayList.setLayoutManager(new GridLayoutManager(getContext(), 7));

    // For a course reminder the pill row is hidden, so its days stay as stored.
    selectedDays = reminder.weekDays;
    Course course = reminder.getCourse();
    if (course != null) {
      courseLabel.setVisibility(View.VISIBLE);
      courseLabel.setText(course.getStageText(reminder.challengeId));
      dayList.setVisibility(View.GONE);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      timePicker.setHour(reminder.hour);
      timePicker.setMinute(reminder.minutes);
    } else {
      timePicker.setCurrentHour(reminder.hour);
      timePicker.setCurrentMinute(reminder.minutes);
    }

    // The pill adapter gets a copy of the days, and its callback swaps selectedDays to the
    // adapter's list.
    dayList.setAdapter(new PillAdapter(new PillAdapter.PillSelectionListener() {
      @Override
      public void onSelectionChanged(ArrayList dayIndexes) {
        selectedDays = dayIndexes;
      }
    }, new ArrayList<>(selectedDays), ReminderScheduler.getShortWeekdays(getContext()), getContext()));

    view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
    view.findViewById(R.id.dialog_save).setOnClickListener(this);

    return view;
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.dialog_cancel:
        // The listener is cleared first, so a cancel never refreshes the activity.
        listener = null;
        dismissDialog();
        break;

      case R.id.dialog_save:
        saveReminder();
        break;
    }
  }

  public interface OnRemindersChangedListener {
    void onRemindersChanged();
  }
}
