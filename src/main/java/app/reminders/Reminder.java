/*
 * Keeps reminders, each a weekly time (hour, minutes, week days) with optional course and
 * challenge ids, as a JSON array under the "NOTIFICATIONS" key of PrefsStore. The same fields are
 * carried in both directions through JSON objects for storage and through Intent extras for the
 * alarm broadcast. save appends a new entry, update overwrites the entry with the same
 * notificationId, and removeAt deletes by array index. A click timestamp saved by handleClick is
 * read once by checkClickResult to log whether a session followed the reminder.
 */
package app.reminders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.reminders.NotificationReceiver;

import app.training.Session;
import app.training.Course;
import app.training.CourseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.PrefsStore;
import app.util.Utilities;
import app.util.AnalyticsLogger;
import app.util.DebugLog;
import app.core.DataController;

public class Reminder {
    private String TAG = "MantisReminder";
    /**
     * Raw list of Integer day indexes, 0 to 6; ReminderScheduler adds 1 to each to get a Calendar
     * DAY_OF_WEEK.
     */
    public ArrayList weekDays = new ArrayList(); // 0 = sunday
    /**
     * -1 means the reminder belongs to no course; toIntent, toJson and getCourse all test against
     * it.
     */
    public int courseId = -1;
    public int challengeId = -1;
    public int notificationId;
    public String subText, contentText;
    public int hour, minutes;
    /**
     * Filled once by randomMessage and kept for the life of the process.
     */
    private static ArrayList messages = new ArrayList();

    public Reminder() {
        Calendar now = Calendar.getInstance();
        // HOUR is the 12-hour field and the calendar is lenient, so going past 11 rolls over: at
        // 23:15 HOUR is 11, set to 12 gives 00:15 the next day and hour becomes 0.
        now.set(Calendar.HOUR, now.get(Calendar.HOUR)+1);
        this.hour = now.get(Calendar.HOUR_OF_DAY); // for next hour
    }

    /**
     * Cancels the alarm of the first reminder with this course id only; the stored array is not
     * changed.
     */
    public static void cancelByCourseId(int id) {
        ArrayList<Reminder> reminders = Reminder.loadAll();
        for (Reminder reminder : reminders) {
            if (reminder.courseId == id) {
                ReminderScheduler.cancelAlarm(DataController.getInstance().context, reminder);
                break;
            }
        }
    }

    /**
     * Non-object entries give null from optJSONObject and are skipped; a missing required key
     * makes the whole load fail with a RuntimeException.
     */
    public static ArrayList fromJsonArray(JSONArray jsonArray) {
        ArrayList ret = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Reminder reminder = Reminder.fromJson(jsonArray.optJSONObject(i));
                if (reminder != null) {
                    ret.add(reminder);
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
        return ret;
    }

    /**
     * Absent extras fall back to 0, or -1 for the course and challenge ids; weekDays is null if
     * WEEK_DAYS is missing.
     */
    public static Reminder fromIntent(Intent intent) {
        Reminder ret = new Reminder();
        ret.notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        ret.contentText = intent.getStringExtra("CONTENT_TEXT");
        ret.subText = intent.getStringExtra("SUB_TEXT");
        ret.courseId = intent.getIntExtra("course_id", -1);
        ret.challengeId = intent.getIntExtra("challenge_id", -1);
        ret.hour = intent.getIntExtra("HOUR", 0);
        ret.minutes = intent.getIntExtra("MINUTES", 0);
        ret.weekDays = intent.getIntegerArrayListExtra("WEEK_DAYS");
        return ret;
    }

    /**
     * Every key except course_id and challenge_id is required, and getX throws JSONException if
     * one is missing; the hour the constructor set is overwritten.
     */
    public static Reminder fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Reminder reminder = new Reminder();
        JSONArray days = jsonObject.getJSONArray("WEEK_DAYS");
        reminder.notificationId = jsonObject.getInt("NOTIFICATION_ID");
        reminder.contentText = jsonObject.getString("CONTENT_TEXT");
        reminder.subText = jsonObject.getString("SUB_TEXT");
        reminder.courseId = jsonObject.optInt("course_id", -1);
        reminder.challengeId = jsonObject.optInt("challenge_id", -1);
        reminder.hour = jsonObject.getInt("HOUR");
        reminder.minutes = jsonObject.getInt("MINUTES");
        for (int i = 0; i < days.length(); i++) {
            reminder.weekDays.add(days.getInt(i));
        }
        return reminder;
    }

    public static ArrayList loadAll() {
        return Reminder.fromJsonArray(Reminder.loadStoredArray());
    }

    // Search for an existing reminder for the given course, or create a new one
    public static Reminder getOrCreateForCourse(int courseId) {
        ArrayList<Reminder> reminders = Reminder.loadAll();
        for (Reminder r : reminders) {
            if (r.courseId == courseId) {
                return r;
            }
        }
        Reminder r = new Reminder();
        r.courseId = courseId;
        r.challengeId = CourseManager.getChallengeNumber();
        r.weekDays = new ArrayList(Arrays.asList(new Integer[]{0,1,2,3,4,5,6}));
        return r;
    }

    public static String randomMessage(Context context) {
        // The cache is filled from whichever context calls first and then reused.
        if (messages.size() == 0) {
            messages.add(context.getString(R.string.reminder_text_1));
            messages.add(context.getString(R.string.reminder_text_2));
            messages.add(context.getString(R.string.reminder_text_3));
            messages.add(context.getString(R.string.reminder_text_4));
            messages.add(context.getString(R.string.reminder_text_5));
            messages.add(context.getString(R.string.reminder_text_6));
            messages.add(context.getString(R.string.reminder_text_7));
        }
        Random rand = new Random();
        return (String)messages.get(rand.nextInt(messages.size()));
    }

    public static JSONArray loadStoredArray() {
        JSONArray array = PrefsStore.getJsonArray("NOTIFICATIONS");
        return array != null ? array : new JSONArray();
    }

    public static void logCreated(Context context, Reminder reminder) {
        Bundle bundle = new Bundle();
        // A course id of 0 or -1 is logged as TRAIN.
        bundle.putString("type", reminder.courseId > 0 ? "COURSE" : "TRAIN");
        AnalyticsLogger.logEvent(context,"reminder_created", bundle);
    }

    // Click: set the clicked time to the start of the next day, so a session later the same day registers as success
    public static void handleClick(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action != null && action.equals("NOTIFICATION_CLICKS")) {
            Reminder reminder = Reminder.fromIntent(intent);
            Bundle bundle = new Bundle();
            bundle.putString("type", reminder.courseId > 0 ? "COURSE" : "TRAIN");
            AnalyticsLogger.logEvent(context,"reminder_clicked", bundle);

            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Example: a click at 15:00 on Tuesday stores midnight at the start of Wednesday.
            // commit writes synchronously, so the value is on disk before this returns.
            Calendar calendar = Utilities.clearTimeOfDay(Calendar.getInstance());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            defaultPrefs.edit().putLong("reminder_clicked_time", calendar.getTimeInMillis()).commit();
        }
    }

    public static void checkClickResult(Session attempt) {
        long reminderDate = PrefsStore.getLong("reminder_clicked_time", 0);
        // 0 means no pending click, and the value is reset to 0 after any check, so each click
        // leads to at most one success event.
        if (reminderDate > 0) {
            Calendar today = Calendar.getInstance();
            Calendar clickTime = Calendar.getInstance();
            clickTime.setTimeInMillis(reminderDate);
            // True only while the current time is before the stored midnight, that is, on the day
            // of the click.
            if (today.getTimeInMillis() < clickTime.getTimeInMillis()) {
                Bundle bundle = new Bundle();
                AnalyticsLogger.logEvent(DataController.getInstance().context,"reminder_success", bundle);
            }
            PrefsStore.putLong2("reminder_clicked_time", 0);
        }
    }

    public static void saveStoredArray(JSONArray jsonArray) {
        PrefsStore.putJsonArray("NOTIFICATIONS", jsonArray);
    }

    /**
     * Appends without looking for an entry with the same notificationId; calling it twice stores
     * two copies, and update is the call that replaces an entry.
     */
    public void save() {
        JSONObject json = toJson();
        JSONArray jsonArray = loadStoredArray();
        jsonArray.put(json);
        saveStoredArray(jsonArray);
    }

    public Course getCourse() {
        if (this.courseId < 0) {
            return null;
        }
        return CourseManager.getDrillById(this.courseId);
    }

    /**
     * The position indexes the stored array; this reminder's own fields are not used.
     */
    public void removeAt(int position) {
        JSONArray jsonArray = loadStoredArray();
        jsonArray.remove(position);
        Reminder.saveStoredArray(jsonArray);
    }

    public Intent toIntent(Context context) {
        // The explicit receiver class and the action form the intent identity that cancelAlarm has
        // to reproduce.
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("ACTION_SHOW_NOTIFICATION");
        intent.putExtra("NOTIFICATION_ID", this.notificationId);
        intent.putExtra("CONTENT_TEXT", this.contentText);
        intent.putExtra("SUB_TEXT", this.subText);
        // Course extras are left out for -1, and fromIntent defaults them back to -1, so a round
        // trip keeps the value.
        if (this.courseId != -1) {
            intent.putExtra("course_id", this.courseId);
            intent.putExtra("challenge_id", this.challengeId);
        }
        intent.putExtra("HOUR", this.hour);
        intent.putExtra("MINUTES", this.minutes);
        intent.putExtra("WEEK_DAYS", this.weekDays);
        return intent;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("NOTIFICATION_ID", this.notificationId);
            json.put("CONTENT_TEXT", this.contentText);
            json.put("SUB_TEXT", this.subText);
            // Course keys are written only for ids of 0 or more, matching the -1 default that
            // fromJson uses.
            if (this.courseId >= 0) {
                json.put("course_id", this.courseId);
                json.put("challenge_id", this.challengeId);
            }
            json.put("MINUTES", this.minutes);
            json.put("HOUR", this.hour);
            json.put("WEEK_DAYS", new JSONArray(this.weekDays));
        } catch (JSONException ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        return json;
    }

    /**
     * Matches on notificationId, writes this reminder's JSON at the same index and saves once;
     * entries that fail to parse are logged and skipped, and if nothing matches nothing is saved.
     */
    public void update() {
        JSONArray jsonArray = loadStoredArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Reminder reminder = Reminder.fromJson(jsonArray.optJSONObject(i));
                if (reminder != null) {
                    if (reminder.notificationId == this.notificationId) {
                        JSONObject json = this.toJson();
                        jsonArray.put(i, json);
                        saveStoredArray(jsonArray);
                        return;
                    }
                }
            } catch (JSONException ex) {
                DebugLog.logError(TAG, ex + "", ex);
            }
        }
        DebugLog.logDebug(TAG, "Reminder not found in array!");
    }
}
