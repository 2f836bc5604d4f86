package com.velrazo.croberts.mantis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.training.Simulator;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Simulator access, tried from behind its gate (the row is shown to external users only). */
@RunWith(RobolectricTestRunner.class)
public class SimulatorSettingsActivityTest {
  @Before
  public void setUp() {
    TestSupport.reset();
  }

  @Test
  public void withoutAccessTheSimulatorStaysOffAndDenied() {
    // The screen is reached the way a user reaches it: main, then advanced settings, then the
    // simulator row.
    AdvancedSettingsActivity advanced = MainScreen.start(AdvancedSettingsActivity.class,
        MainScreen.tapSetting(MainScreen.open(), R.id.button_advanced));
    MainScreen.tap(advanced, R.id.button_simulator_mode);
    // Built from the intent advanced settings started, so it gets whatever extras that path adds.
    ActivityController<SimulatorSettingsActivity> screen = Robolectric.buildActivity(
        SimulatorSettingsActivity.class, shadowOf(advanced).getNextStartedActivity()).setup();
    SimulatorSettingsActivity simulator = screen.get();
    TextView status = simulator.findViewById(R.id.label_status);
    // Without confirmed access the status starts as DENIED.
    assertEquals("DENIED", status.getText().toString());

    // switching it on asks the server; a guest gets no confirmation and the options stay hidden
    MainScreen.tapRow(simulator, R.id.simulator_mode_settings, 1);
    assertEquals("Our servers could not confirm your access", MainScreen.dialogText());
    assertEquals(View.GONE, simulator.findViewById(R.id.view_simulator_settings).getVisibility());
    assertFalse(Simulator.getInstance().isActive());
    // The refused switch leaves the status unchanged.
    assertEquals("DENIED", status.getText().toString());

    // the endpoint is saved when the screen pauses; one shorter than 10 characters is dropped
    ((EditText) simulator.findViewById(R.id.input_endpoint)).setText("http://x");
    ((EditText) simulator.findViewById(R.id.input_code)).setText("range-7");
    // Nothing is saved until this pause.
    screen.pause();
    assertEquals("", Simulator.getInstance().getEndpoint());
    assertEquals("range-7", Simulator.getInstance().getCode());
  }
}
