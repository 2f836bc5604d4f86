/*
 * Turns a Reminder's week days, hour and minutes into the next trigger time and registers an exact
 * wake-up alarm that broadcasts the reminder's intent to NotificationReceiver. The notificationId
 * is used as the PendingIntent request code, so schedule has to assign it before setAlarm runs,
 * and cancelAlarm and reschedule only match an alarm while the id stays the same. Week-day
 * calculations use a calendar fixed to the US locale, and the short day names follow the same
 * Sunday-first index order. It also creates the high-importance "REMINDER" notification channel.
 */
package app.reminders;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.reminders.NotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import app.util.Utilities;
import app.util.DebugLog;

public abstract class ReminderScheduler {
    /**
     * When true, computeNextTrigger ignores the reminder and fires one minute from now.
     */
    static boolean testMode = false;

    /**
     * Id first, because setAlarm uses it as the request code; save then appends the reminder to
     * storage.
     */
    public static void schedule(Context context, Reminder reminder) {
        reminder.notificationId = newRequestCode();
        setAlarm(context, reminder);
        reminder.save();
    }

    // Create the "reminder" notification channel
    public static void createNotificationChannel2(Context context) {
        // Channels exist only from Android O. Once a channel has been created, Android keeps the
        // sound and importance the user sees, so changing them here affects only new installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.chime);
            NotificationChannel channel = new NotificationChannel("REMINDER", "Reminder", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(sound, null);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static int pendingIntentFlags() {
        // From Android S a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    public static Calendar computeNextTrigger(Reminder reminder) {
        if (testMode) {
            Calendar ret = Calendar.getInstance();
            ret.add(Calendar.MINUTE, 1);
            ret.set(Calendar.SECOND, 0);
            DebugLog.logInfo("NotificationService", "Remind next at " + Utilities.dateTimeFormat.format(ret.getTime()));
            return ret;
        }
        Calendar cal;
        DebugLog.logInfo("NotificationService", "reminder weekDays " + reminder.weekDays.toString());
        // Days are tried in list order and the first time still in the future is returned, so the
        // result is the earliest one only when the list is ascending. Example: on Wednesday at
        // 10:00 with days [1,3,5] and hour 9, Monday and Wednesday are past and Friday at 9:00 is
        // returned.
        for (int dayOfWeek : (ArrayList<Integer>) reminder.weekDays) {
            cal = calendarForLocale();
            // With the US locale the week starts on Sunday, so this lands in the
            // Sunday-to-Saturday week containing today.
            cal.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);
            cal.set(Calendar.HOUR_OF_DAY, reminder.hour);
            cal.set(Calendar.MINUTE, reminder.minutes);
            cal.set(Calendar.SECOND, 0);
            if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                DebugLog.logInfo("NotificationService", "Remind this week at " + Utilities.dateTimeFormat.format(cal.getTime()));
                return cal;
            } else {
                DebugLog.logInfo("NotificationService", "invalid before now " + Utilities.dateTimeFormat.format(cal.getTime()));
            }
        }
        // if none this week, get next day+hour+minutes
        cal = calendarForLocale();
        // Moves a week ahead and then picks the first listed day: with [1,3] on a Thursday this
        // gives next Monday. An empty weekDays list throws here.
        cal.add(Calendar.DATE, 7);
        cal.set(Calendar.DAY_OF_WEEK, (int)reminder.weekDays.get(0) + 1);
        cal.set(Calendar.HOUR_OF_DAY, reminder.hour);
        cal.set(Calendar.MINUTE, reminder.minutes);
        cal.set(Calendar.SECOND, 0);
        DebugLog.logInfo("NotificationService", "Remind next week at " + Utilities.dateTimeFormat.format(cal.getTime()));
        return cal;
    }

    private static ArrayList weekdayNames = new ArrayList();
    public static ArrayList getShortWeekdays(Context context) {
        if (weekdayNames.isEmpty()) {
            weekdayNames.add(context.getString(R.string.sunday_short));
            weekdayNames.add(context.getString(R.string.monday_short));
            weekdayNames.add(context.getString(R.string.tuesday_short));
            weekdayNames.add(context.getString(R.string.wednesday_short));
            weekdayNames.add(context.getString(R.string.thursday_short));
            weekdayNames.add(context.getString(R.string.friday_short));
            weekdayNames.add(context.getString(R.string.saturday_short));
        }
        return weekdayNames;
    }

    /**
     * The US locale fixes Sunday as the first day of the week whatever the device locale is; the
     * time zone is still the device default.
     */
    public static Calendar calendarForLocale() {
        return Calendar.getInstance(new Locale("en", "US"));
    }

    private static int newRequestCode() {
        // The result can be negative and can, rarely, equal another reminder's code.
        return UUID.randomUUID().hashCode();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void cancelAlarm(Context context, Reminder reminder) {
        // Cancel matches by request code and intent filter data (the action of toIntent); extras
        // are ignored.
        Intent intent = reminder.toIntent(context);
        // The request code must be the notificationId used in setAlarm or no alarm is cancelled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reminder.notificationId, intent, pendingIntentFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    public static void setAlarm(Context context, Reminder reminder) {
        Calendar cal = computeNextTrigger(reminder);
        Intent intent = reminder.toIntent(context);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, reminder.notificationId, intent, pendingIntentFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Android M this call lets the alarm fire in Doze idle mode, which setExact does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * The notificationId is kept, so the cancel matches the existing alarm and update finds the
     * stored entry.
     */
    public static void reschedule(Context context, Reminder reminder) {
        // Cancel old alarm and schedule a new one
        cancelAlarm(context, reminder);
        setAlarm(context, reminder);
        reminder.update();
    }
}
