/*
 * Hosts the subuser list fragment as a picker for the statistics filter's subuser. The fragment,
 * found by id, gets an "all" option and has removal turned off, which is why onRemove does
 * nothing. onResume marks the subuser stored in a fresh filter. Each selection is saved through a
 * newly created filter.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.training.SessionFilter;
import app.training.StatsFilter;
import subuser.Subuser;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.SubuserFragment;

import app.activity.BaseActivity;

public class FilterSubusersActivity extends BaseActivity implements SubuserFragment.SubuserListener{
    private SubuserFragment subuserFragment;
    private StatsFilter filterSettings;

    @Override
    public void onRemove(Subuser subuser) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_filter_subuser);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subuserFragment = (SubuserFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_subuser);
        if (subuserFragment != null) {
            subuserFragment.setListener(this);
            subuserFragment.setShowAllOption(true);
            subuserFragment.setRemovable(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        filterSettings = SessionFilter.create();
        // Reads the stored subuser on each resume so the marked entry matches the filter.
        subuserFragment.setSelectedSubuser(filterSettings.getSubuser());
    }

    @Override
    public void onSelect(Subuser subuser) {
        SessionFilter.create().saveSubuser(subuser);
    }
}
