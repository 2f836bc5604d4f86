/*
 * Settings screen for simulator mode: an Off/On option grid, endpoint and code fields, and an
 * access status label, all backed by the Simulator singleton. Picking On enables the simulator,
 * shows the extra settings and asks the server at once to confirm access; the confirm button
 * repeats that check. The fields are filled from the singleton in onCreate and written back in
 * onPause.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiCallback;

import app.activity.BaseActivity;
import app.training.Simulator;
import app.ui.MessageDialog;
import app.ui.OptionAdapter;

import org.json.JSONObject;

public class SimulatorSettingsActivity extends BaseActivity implements View.OnClickListener {
    private EditText endpointInput, codeInput;
    private TextView statusLabel;
    private View confirmButton;
    private View settingsView;
    private OptionAdapter modeAdapter;

    /**
     * The button is disabled and dimmed to half alpha while the request runs, then restored on the
     * UI thread. Any response that has a "success" key refreshes the label from isCheckedIn,
     * whatever its value; otherwise an error dialog is shown.
     */
    private void confirmAccess() {
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.5f);
        Simulator.getInstance().confirmStatus(new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setEnabled(true);
                        confirmButton.setAlpha(1.0f);
                        if (response.has("success")) {
                            updateStatusLabel();
                        } else {
                            showDialog("Error", "Our servers could not confirm your access");
                        }
                    }
                });
            }
        });
    }

    private void updateStatusLabel() {
        // The label reads DENIED unless the simulator reports a check-in.
        String txt = "DENIED";
        if (Simulator.getInstance().isCheckedIn()) {
            txt = "GRANTED";
        }
        statusLabel.setText(txt);
    }

    private void showDialog(String title, String message) {
        if (isFinishing()) {
            return;
        }
        MessageDialog.show2(getLayoutInflater(), this,
                title, message, null, getString(R.string.done), null, null);
    }

    /**
     * The selection follows isAllowed rather than the click. If the simulator is still not allowed
     * after setEnabled(true), the grid falls back to Off (index 0) and the settings stay hidden.
     */
    public void updateModeVisibility() {
        boolean showSubOptions =Simulator.getInstance().isAllowed();
        if (showSubOptions) {
            settingsView.setVisibility(View.VISIBLE);
        } else {
            settingsView.setVisibility(View.GONE);
        }
        modeAdapter.setSelectedIndex(showSubOptions ? 1:0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_simulator_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        settingsView = findViewById(R.id.view_simulator_settings);
        codeInput = (EditText) findViewById(R.id.input_code);
        endpointInput = (EditText) findViewById(R.id.input_endpoint);
        statusLabel = (TextView)findViewById(R.id.label_status);
        confirmButton = findViewById(R.id.button_confirm_status);
        confirmButton.setOnClickListener(this);

        RecyclerView modeSettings = (RecyclerView)findViewById(R.id.simulator_mode_settings);

        modeAdapter = new OptionAdapter();
        // Two options, where index 0 is Off and 1 is On, matching getTitle and onOptionClick.
        modeAdapter.reset(2);
        modeAdapter.setViewType(4);
        modeAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public Context getContext() {
                return SimulatorSettingsActivity.this;
            }

            @Override
            public Drawable getIcon(int position) {
                return null;
            }

            @Override
            public String getTitle(int position) {
                return position == 1 ? getString(R.string.on) : getString(R.string.off);
            }

            @Override
            public void onOptionClick(int position) {
                modeAdapter.setSelectedIndex(position);
                // setEnabled comes before updateModeVisibility so that isAllowed already reflects
                // the new choice.
                Simulator.getInstance().setEnabled(position == 1);
                updateModeVisibility();
                if (position == 1) {
                    confirmAccess();
                }
            }
        });


        codeInput.setText(Simulator.getInstance().getCode());
        String endpoint = Simulator.getInstance().getEndpoint();
        // Endpoints no longer than minEndpointLength are left out, so the field keeps its empty
        // state.
        if (endpoint.length() > Simulator.getInstance().minEndpointLength) {
            endpointInput.setText(endpoint);
        }
        updateModeVisibility();
        updateStatusLabel();
        // Two columns put Off and On side by side.
        modeSettings.setLayoutManager(new GridLayoutManager(this, 2));
        modeSettings.setAdapter(modeAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving in onPause keeps edits without a save button, and empty fields are written too.
        Simulator.getInstance().setEndpoint(endpointInput.getText().toString());
        Simulator.getInstance().setCode(codeInput.getText().toString());
    }
    @Override
    public void onClick(View v) {
        // The confirm button is the only view that registers this listener.
        switch (v.getId()) {
            case R.id.button_confirm_status:
                confirmAccess();
                break;
        }
    }

}
