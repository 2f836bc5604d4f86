package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.training.AppSettings;
import app.training.DatabaseHelper;
import app.util.PrefsStore;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Advanced settings, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  private static AdvancedSettingsActivity open() {
    return MainScreen.start(AdvancedSettingsActivity.class,
        MainScreen.tapSetting(MainScreen.open(), R.id.button_advanced));
  }

  @Test
  public void featureCodesAreRefusedAndTogglesAreSaved() {
    AdvancedSettingsActivity advanced = open();
    EditText code = advanced.findViewById(R.id.input_feature_code);
    code.setText("unlock");
    // no code is accepted: nothing listed, the field keeps the text, no organization is set
    assertEquals("unlock", code.getText().toString());
    assertEquals(0, ((RecyclerView) advanced.findViewById(R.id.list_codes)).getAdapter().getItemCount());
    assertEquals("", PrefsStore.getString("ORGANIZATION_NAME", null));
    assertNull(ShadowToast.getTextOfLatestToast());
    // the simulator row (external users only) and the watch (no BLE scan support) stay hidden
    assertEquals(View.GONE, advanced.findViewById(R.id.view_simulator).getVisibility());
    assertEquals(View.GONE, advanced.findViewById(R.id.button_watch).getVisibility());

    // Row 1 of each of these settings lists turns its option on.
    MainScreen.tapRow(advanced, R.id.bullseye_settings, 1);
    MainScreen.tapRow(advanced, R.id.cant_settings, 1);
    MainScreen.tapRow(advanced, R.id.usmc_settings, 1);
    assertTrue(AppSettings.getInstance().isBullseyeMode());
    assertTrue(AppSettings.getInstance().isCantEnabled());
    assertTrue(AppSettings.getInstance().isUsmcQualEnabled());
    // a beep delay is saved when the slider is let go
    android.widget.SeekBar beep = advanced.findViewById(R.id.beep_delay_seekbar);
    // setProgress alone saves nothing. The delay is stored in onStopTrackingTouch, and the label
    // is formatted from the delay and 7.
    beep.setProgress(4);
    advanced.onStopTrackingTouch(beep);
    assertEquals(4, AppSettings.getInstance().getBeepDelay());
    assertEquals(advanced.getString(R.string.beep_delay_format, 4, 7),
        ((TextView) advanced.findViewById(R.id.beep_delay_label)).getText().toString());
    // the theme is saved before the task is rebuilt with it (Robolectric does not record
    // TaskStackBuilder's start, so only the setting is checked)
    MainScreen.tapRow(advanced, R.id.theme_settings, 1);
    assertTrue(AppSettings.getInstance().isLightTheme());
  }

  @Test
  public void exportWritesTheGuestDataAndSharesIt() {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    // This inserts one guest session with no owner, so the export has data to write.
    ContentValues session = new ContentValues();
    session.put("stamp", 1);
    session.put("gun_type", 0);
    session.put("fire_type", 2);
    db.insert("sessions", null, session);

    AdvancedSettingsActivity advanced = open();
    // the progress task runs in place; it returns once the export thread is done
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    MainScreen.tap(advanced, R.id.export_csv_data_button);

    // when the export is done the two files are shared and the button is back
    Intent chooser = shadowOf(advanced).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    ArrayList<Uri> files = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
        .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals(2, files.size());
    TextView button = advanced.findViewById(R.id.export_csv_data_button);
    assertEquals("Export Data", button.getText().toString());
    assertTrue(button.isEnabled());
    assertEquals(View.INVISIBLE, advanced.findViewById(R.id.progress_view).getVisibility());
  }
}
