/*
 * Handles two broadcasts. After a reboot it reads the stored reminders and sets an alarm for each.
 * On the show action it rebuilds the reminder from the intent, posts its notification, and sets
 * the alarm again for the next occurrence. Tapping a posted notification opens LauncherActivity.
 */
package com.velrazo.croberts.mantis.modules.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.LauncherActivity;

import app.reminders.Reminder;
import app.reminders.ReminderScheduler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives notifications to show reminders,
 * or BOOT_COMPLETED broadcasts to reschedule all the reminders after a reboot.
 */
public class NotificationReceiver extends BroadcastReceiver {
  /**
   * Reads the JSON array stored under "NOTIFICATIONS" in the default shared preferences. If the
   * value is missing, unparseable or null, an empty array is used, so no reminders are
   * rescheduled.
   */
  private ArrayList<Reminder> loadReminders(Context context) {
    JSONArray raw;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String json = sharedPreferences.getString("NOTIFICATIONS", "[]");
    try { raw = new JSONArray(json); } catch (JSONException e) { raw = new JSONArray(); } catch (NullPointerException e) { raw = new JSONArray(); }
    return Reminder.fromJsonArray(raw);
  }

  private void rescheduleReminders(Context context) {
    ArrayList<Reminder> reminders = loadReminders(context);
    for (Reminder reminder : reminders) {
      ReminderScheduler.setAlarm(context, reminder);
    }
  }

  /**
   * contentTitle is shown as the notification's main text and contentText as its sub-text.
   */
  public Notification buildNotification(Context context, String contentTitle, String contentText) {
    Intent launchIntent = new Intent(context, LauncherActivity.class);
    launchIntent.setAction("NOTIFICATION_CLICKS");
    // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK makes the tap
    // replace any existing task with a fresh launcher.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // Every reminder uses request code 0 with the same intent, so all notifications share one
    // PendingIntent.
    PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, ReminderScheduler.pendingIntentFlags());

    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_small);
    // Posts to the "REMINDER" channel, which ReminderSetupDialog creates on Android O and later
    // before any reminder is saved.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "REMINDER")
        .setLargeIcon(bitmap)
        .setSmallIcon(R.drawable.logo_small)
        .setContentText(contentTitle)
        .setSubText(contentText)
        .setChannelId("REMINDER")
        .setContentIntent(launchPendingIntent)
        .setAutoCancel(true)
        .setPriority(1);

    return builder.build();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
      // reschedule notifications after the device has been rebooted
      rescheduleReminders(context);
    } else if (action.equals("ACTION_SHOW_NOTIFICATION")) {
      // display notification, and then set the alarm again
      Reminder reminder = Reminder.fromIntent(intent);
      // The stored contentText becomes the text and subText the sub-text line. The notification id comes
      // from the reminder, so a repeat replaces the earlier notification instead of stacking.
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notification = buildNotification(context, reminder.contentText, reminder.subText);
      notificationManager.notify(reminder.notificationId, notification);
      ReminderScheduler.setAlarm(context, reminder);
    }
  }
}
