/*
 * Drives the reminders screen under Robolectric with a controllable exact-alarm permission. A
 * helper adds a reminder through the setup dialog as a user would. The tests check the saved
 * reminder and its alarm, and the redirect to the exact-alarm settings when scheduling is not
 * allowed. They also follow the alarm's life: the receiver posts the notification and re-arms, a
 * boot broadcast re-arms again, and the notification's tap launches the launcher activity, which
 * records the click.
 */
package com.velrazo.croberts.mantis.modules.reminders;

import static backend.Ui.row;
import static backend.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TimePicker;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.reminders.Reminder;
import app.util.PrefsStore;
import backend.Ui;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import com.velrazo.croberts.mantis.activities.LauncherActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminders screen; a reminder's delivery, re-arming and click. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
  private Application app;
  /**
   * Looked up once per test so the shadow can inspect what the app scheduled.
   */
  private AlarmManager alarms;

  @Before
  public void setUp() {
    TestSupport.reset();
    app = RuntimeEnvironment.getApplication();
    alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  }

  /** Adds a 7:30 reminder on every day but Monday (all days start selected), as the user does. */
  private NotificationActivity addReminder() {
    NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
    screen.findViewById(R.id.button_add_reminder).performClick();
    Ui.idle();
    // The dialog is found by its fragment tag; its view exists only after the idle above has run
    // the fragment transaction.
    View dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("notification_setup")).getView();
    TimePicker time = dialog.findViewById(R.id.time_picker);
    time.setHour(7);
    time.setMinute(30);
    // Row 1 of the days list is the Monday left out of the label checked below; since every day
    // begins selected, the click turns it off.
    row((RecyclerView) dialog.findViewById(R.id.list_days), 1).performClick();
    dialog.findViewById(R.id.dialog_save).performClick();
    // Idling lets the save finish, including any alarm or activity it starts, before the caller
    // inspects the screen.
    Ui.idle();
    return screen;
  }

  @Test
  public void addsAWeeklyReminderWithItsAlarm() {
    // Allowing exact alarms before the helper runs lets the save go through to scheduling; the
    // next test shows what happens otherwise.
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    NotificationActivity screen = addReminder();

    RecyclerView list = screen.findViewById(R.id.list_notifications);
    assertEquals(1, list.getAdapter().getItemCount());
    // The trailing space shows each day label is written followed by a space.
    assertEquals("Su Tu We Th Fr Sa ", text(row(list, 0), R.id.label_days));
    assertEquals(1, Reminder.loadAll().size());
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
  }

  @Test
  public void withoutExactAlarmsTheScreenAsksForThemFirst() {
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    addReminder();

    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, next.getAction());
    // No reminder is stored while the permission is missing.
    assertEquals(0, Reminder.loadAll().size());
  }

  @Test
  public void theAlarmShowsTheNotificationRearmsAndItsTapIsRecorded() throws Exception {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    addReminder();
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    // The saved intent is what the alarm would deliver, so handing it to the receiver below
    // replays the alarm firing.
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    // Cancelling first means the single alarm counted after onReceive must be one the receiver
    // scheduled itself.
    alarms.cancel(alarm.operation); // a one-shot alarm is gone once it fires

    new NotificationReceiver().onReceive(app, fired);
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals(app.getString(R.string.training_reminder), shown.extras.getString(Notification.EXTRA_SUB_TEXT));
    // Exactly one alarm again shows the receiver re-armed the reminder.
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

    alarms.cancel(alarm.operation); // alarms do not survive a reboot
    assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    // The boot broadcast goes to the same receiver, which schedules the alarm again.
    new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
    // Marking the login prompt as already shown keeps the launcher on the path a returning user
    // takes.
    PrefsStore.putBoolean2("shown_login_prompt", true); // a returning user
    Robolectric.buildActivity(LauncherActivity.class, tap).setup();
    // Building the launcher from the tap intent is what stores reminder_clicked_time in the app's
    // preferences.
    assertTrue(PrefsStore.getLong("reminder_clicked_time", 0) > System.currentTimeMillis());
  }
}
