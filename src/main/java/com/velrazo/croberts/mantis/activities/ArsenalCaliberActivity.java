/*
 * Lists the firearms for the make and model passed in, showing calibers. Picking one either adds
 * it to the arsenal and selects it, or, for the AK and AR makes, opens ArsenalAddNewActivity
 * pre-filled with the picked caliber. The add button opens the same form without a caliber. A
 * child result carrying "dismiss" is passed up the same way, so a whole chain of arsenal screens
 * closes together.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.activity.BaseActivity;
import app.training.AppSettings;
import app.training.Firearm;
import app.training.Session;
import app.ui.FirearmsAdapter;
import app.ui.MessageDialog;
import app.util.DebugLog;

public class ArsenalCaliberActivity extends BaseActivity implements FirearmsAdapter.FirearmsListener{

    private String logTag2 = "ArsenalModelActivity";
    private FirearmsAdapter firearmAdapter = new FirearmsAdapter();
    private RecyclerView firearmList;
    private String make;
    private String model;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arsenal);
        // Saved state wins over the intent, so make and model survive recreation.
        if (savedInstanceState != null) {
            make = savedInstanceState.getString("make");
            model = savedInstanceState.getString("model");
        } else {
            make = getIntent().getStringExtra("make");
            model = getIntent().getStringExtra("model");
        }
        // Without a make the screen closes at once. The return skips all view setup.
        if (make == null || make.isEmpty()) {
            finish();
            return;
        }
        searchInput = (EditText) findViewById(R.id.inputSearch);
        firearmList = (RecyclerView) findViewById(R.id.list_firearms);
        firearmList.setLayoutManager(new GridLayoutManager(this,1));
        firearmList.setAdapter(firearmAdapter);
        searchInput.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("make",make);
        outState.putString("model",model);
    }

    /**
     * The list is reloaded on every resume. The listener is attached here and cleared in onPause,
     * so selections are only handled while this screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        firearmAdapter.setListener(this);
        firearmAdapter.setShowCalibers(true);
        ArrayList<Firearm> firearms = Firearm.loadByMakeAndModel(make,model);
        firearmAdapter.setFirearms(firearms);
        firearmAdapter.rebuild(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        firearmAdapter.setListener(null);
    }

    @Override
    public void onFirearmSelected(final Firearm firearm) {
        // For other makes the picked existing entry is flagged as arsenal and updated, then
        // becomes the selected firearm.
        if (!make.equals("AK") && !make.equals("AR")) {
            firearm.arsenal = true;
            firearm.updateArsenal();
            AppSettings.getInstance().setSelectedFirearm(firearm);
            Intent intent = new Intent();
            intent.putExtra("dismiss", true);
            setResult(RESULT_OK, intent);
            // Counts sessions of the current gun type that have no firearm. If there are any, the
            // user is asked whether to assign this one to them.
            int count = Session.countUnassigned(AppSettings.getInstance().getGunType());
            if (count > 0) {
                DebugLog.logInfo(logTag2,count+" sessions without a gun");
                MessageDialog.showFromResources(getLayoutInflater(),this, R.string.associate_with_existing_data, R.string.assign_this_firearm_to_existing_data, R.string.NO, R.string.YES, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Session.assignFirearm(firearm);
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else { // Go to add new for AR or AK
            // AK and AR picks start the add-new form with the make, model and caliber filled in.
            Intent intent = new Intent(this, ArsenalAddNewActivity.class);
            intent.putExtra("make", make);
            intent.putExtra("model", model);
            intent.putExtra("caliber", firearm.caliber);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onAddClicked() {
        Intent intent = new Intent(this, ArsenalAddNewActivity.class);
        intent.putExtra("make", make);
        intent.putExtra("model",model);
        startActivityForResult(intent,0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with "dismiss" closes this screen, and it passes the same result to
        // its own caller.
        if (resultCode == RESULT_OK && data.getBooleanExtra("dismiss", false)) {
            Intent intent = new Intent();
            intent.putExtra("dismiss", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
