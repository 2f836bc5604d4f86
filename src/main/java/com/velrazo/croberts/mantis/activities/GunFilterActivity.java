/*
 * Reuses the arsenal layout as a one-tap firearm picker for the statistics filter. onResume loads
 * the firearms that have sessions for the filter's current gun type, puts an "All" entry first and
 * hands the list to the adapter. Choosing an entry stores it as the rifle or pistol firearm filter
 * and closes the screen. The listener is set in onResume and cleared in onPause, so taps reach
 * only a visible screen.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.training.Firearm;
import app.training.SessionFilter;
import app.training.StatsFilter;
import app.ui.FirearmsAdapter;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class GunFilterActivity extends BaseActivity implements FirearmsAdapter.FirearmsListener {
    private String logTag = "GunFilterActivity";
    private RecyclerView gunList;
    private FirearmsAdapter gunAdapter = new FirearmsAdapter();
    @Override
    public void onFirearmSelected(Firearm firearm) {
        // id -1 is the "all" entry
        if (firearm.id == -1) {
            firearm = null;
        }

        StatsFilter filterSettings = SessionFilter.create();

        // A chosen firearm sets the filter for its own type and switches the gun type to match: a
        // rifle (gunType 1) calls setRifleFilter and saveGunType(1). Other gunType values store
        // nothing.
        if (firearm != null){

            if (firearm.gunType == 1){
                filterSettings.setRifleFilter(firearm);
                filterSettings.saveGunType(1);
            } else if (firearm.gunType == 0){
                filterSettings.setPistolFilter(firearm);
                filterSettings.saveGunType(0);
            }
        } else {

            // "All" clears only the firearm slot of the current gun type; with gun type 2 (any)
            // neither slot is changed.
            if (filterSettings.getGunType() == 1){
                filterSettings.setRifleFilter(firearm);
            } else if (filterSettings.getGunType() == 0){
                filterSettings.setPistolFilter(firearm);
            }
        }
        finish();
    }

    @Override
    public void onAddClicked() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_arsenal);

        gunList = findViewById(R.id.list_firearms);

        gunAdapter.setShowHeaders(false);
        gunList.setLayoutManager(new GridLayoutManager(this, 1));
        gunList.setAdapter(gunAdapter);

        View searchBar = findViewById(R.id.inputSearch);
        searchBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused so a selection can't finish a screen that isn't shown.
        gunAdapter.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SessionFilter filterSettings = SessionFilter.create();

        gunAdapter.setListener(this);
        ArrayList<Firearm> firearms = (ArrayList<Firearm>) Firearm.loadWithSessions(filterSettings.getGunType());
        DebugLog.logInfo(logTag, filterSettings.getGunType()+" has "+firearms.size()+" firearms");

        // The placeholder is inserted after the log, so the logged count covers only real
        // firearms.
        Firearm defaultFirearm = new Firearm();
        defaultFirearm.make = getString(R.string.all);
        firearms.add(0 , defaultFirearm);

        for (Firearm firearm : firearms) {
            firearm.arsenal = false;
        }
        gunAdapter.setFirearms(firearms);
        gunAdapter.rebuild(this);
    }
}
