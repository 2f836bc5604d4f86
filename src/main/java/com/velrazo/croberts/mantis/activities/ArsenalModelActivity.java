package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.training.AppSettings;
import app.training.Firearm;
import app.training.Session;
import app.ui.FirearmsAdapter;
import app.ui.MessageDialog;
import app.util.DebugLog;

import java.util.ArrayList;

/**
 * Allows the user to select from a list of models to identify their gun within the arsenal
 */
public class ArsenalModelActivity extends BaseActivity implements FirearmsAdapter.FirearmsListener {

    private EditText searchInput;
    private RecyclerView list;
    private FirearmsAdapter adapter;
    private String make;

    private String logTag = "ArsenalModelActivity";

    public ArsenalModelActivity() {
        super();
        adapter = new FirearmsAdapter();
    }

    // returns a list of firearms (containing unique models) with the given make and the model
    // containing the given title text (if specified)
    private ArrayList buildModelList(String title) {
        // Model names already added; only the first firearm seen for each model is kept, so
        // duplicates from loadByMake collapse into one row.
        ArrayList models = new ArrayList();
        ArrayList modelFirearmList = new ArrayList();
        for (Firearm firearm : (ArrayList<Firearm>) Firearm.loadByMake(make)) {
            if (!models.contains(firearm.model)) {
                // The title must already be lowercased by the caller, since only the model is
                // lowercased here; null means no filter.
                if (title == null || firearm.model.toLowerCase().contains(title)) {
                    models.add(firearm.model);
                    modelFirearmList.add(firearm);
                }
            }
        }
        return modelFirearmList;
    }

    // invoked when the search widget changes with the updated title
    private void filterModels(CharSequence title) {
        if (title.length() == 0) {
            adapter.setSearchActive(false);
            adapter.setFirearms(buildModelList(null));
        }
        else {
            adapter.setSearchActive(true);
            adapter.setFirearms(buildModelList(title.toString().toLowerCase()));
        }
        adapter.rebuild(this);
    }

    // called when a model is selected
    @Override
    public void onFirearmSelected(final Firearm firearm) {
        // some guns are calibrated and therefore require a caliber selection
        if (firearm.hasCaliber()) {
            Intent intent = new Intent(this, ArsenalCaliberActivity.class);
            intent.putExtra("make", firearm.make);
            intent.putExtra("model", firearm.model);
            startActivityForResult(intent, 0);
        }
        else {
            // record the firearm in the arsenal and make it the selected firearm
            firearm.arsenal = true;
            // Marks the firearm as part of the arsenal and persists it before it becomes the
            // selected firearm that parent activities read on RESULT_OK.
            firearm.updateArsenal();
            AppSettings.getInstance().setSelectedFirearm(firearm);

            // if there are existing sessions then ask user if we should associate these with the
            // arsenal entry
            int unassignedCount = Session.countUnassigned(AppSettings.getInstance().getGunType());
            if (unassignedCount > 0) {
                DebugLog.logInfo(logTag, unassignedCount + " sessions without a gun");
                // NO is the first button and YES the second, so the first runnable is the decline
                // path and the second assigns the firearm.
                MessageDialog.showFromResources(getLayoutInflater(),
                        this,
                        R.string.associate_with_existing_data,
                        R.string.assign_this_firearm_to_existing_data,
                        R.string.NO,
                        R.string.YES,
                        new Runnable() {
                            @Override
                            public void run() {
                                // user chose not to associate legacy data
                                Intent intent = new Intent();
                                // Every completion path returns RESULT_OK with "dismiss" set, so
                                // each parent in the chain also closes and the user goes back to
                                // where the arsenal flow started.
                                intent.putExtra("dismiss", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                // user chose to associate data
                                Session.assignFirearm(firearm);
                                Intent intent = new Intent();
                                intent.putExtra("dismiss", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                );
            }
            else {
                Intent intent = new Intent();
                intent.putExtra("dismiss", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    // called when the add new is clicked
    @Override
    public void onAddClicked() {
        // add a firearm to the arsenal
        Intent intent = new Intent(this, ArsenalAddNewActivity.class);
        intent.putExtra("make", make);
        startActivityForResult(intent, 0);
    }

    // called when a child activity completes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the child's "dismiss" result on to this activity's parent so the whole chain
            // closes together.
            if (data.getBooleanExtra("dismiss", false)) {
                Intent intent = new Intent();
                intent.putExtra("dismiss", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_arsenal);

        // The make is restored from saved state first so recreating the activity keeps the model
        // list; the intent extra is only used on first launch.
        if (savedInstanceState != null) {
            make = savedInstanceState.getString("make");
        }
        else {
            make = getIntent().getStringExtra("make");
        }

        // a make is required to list its models
        if (make == null || make.isEmpty()) {
            finish();
            return;
        }

        searchInput = (EditText)findViewById(R.id.inputSearch);
        list = (RecyclerView)findViewById(R.id.list_firearms);

        adapter.setShowModels(true);

        list.setLayoutManager(new GridLayoutManager(this, 1));
        list.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterModels(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setListener(this);
        adapter.setFirearms(buildModelList(null));
        adapter.rebuild(this);
    }

    // called when the activity is saving its state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can rebuild the same model list after the process is recreated.
        outState.putString("make", make);
    }
}
