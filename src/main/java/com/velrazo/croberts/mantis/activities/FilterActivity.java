/*
 * Adds gun-type, firearm and CO2 fire-type controls to the shared filter screen. Each tap saves
 * the choice into the inherited filter and redraws from what the filter then holds. Gun types are
 * stored as 0 pistol, 1 rifle and 2 any. The firearm row opens GunFilterActivity. On resume, the
 * firearm row is hidden when the arsenal is empty, and drillDivider is hidden when a one-row query
 * on the account's session filter finds no sessions.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.FilterActivity2;
import app.training.Account;
import app.training.DrillQuery;
import app.training.Firearm;
import app.training.Session;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class FilterActivity extends FilterActivity2 {
    private TextView firearmLabel;
    private View firearmContainer;

    private ImageView pistolButton;
    private ImageView rifleButton;
    private TextView anyGunButton;

    private ImageView co2Button;

    /**
     * Redraws everything from the filter's stored state rather than from the tapped button. Gun
     * type 0, 1 and 2 each highlight one button; any other value highlights none.
     */
    private void updateFilterViews(){
        updateResetButton();

        int gunType = filter.getGunType();

        rifleButton.setImageDrawable(ResourceUtils.getDrawable(this, gunType == 1
                ? R.drawable.rifle_selected
                : R.drawable.rifle));

        pistolButton.setImageDrawable(ResourceUtils.getDrawable(this, gunType == 0
                ? R.drawable.pistol_selected
                : R.drawable.pistol));

        anyGunButton.setBackground(ResourceUtils.getDrawable(this, gunType == 2
                ? R.drawable.number_btn
                : R.drawable.circle));

        anyGunButton.setTextColor(gunType == 2
                ? ResourceUtils.getColor(this, R.color.mantisRed)
                : Color.WHITE);

        Firearm firearm = filter.getSelectedGun();
        if (firearm == null){
            // No selected firearm shows the "all" label.
            firearmLabel.setText(getString(R.string.all));
        }else {
            firearmLabel.setText(firearm.getDisplayName());
        }

        updateDrillText();
    }

    @Override
    protected void updateFireTypeUi(){
        super.updateFireTypeUi();

        int fireType = filter.getFireType();

        co2Button.setImageDrawable(ResourceUtils.getDrawable(this, fireType == 3
                ? R.drawable.co2_fire_selected
                : R.drawable.co2_fire));

        if (filter.getFireType() == 3){
            anyFireText.setText(getString(R.string.co2));
        }
    }

    @Override
    protected void refreshUi() {
        // The base class redraws first, then the gun views, fire type and drill text, which
        // refresh the parts this subclass adds.
        super.refreshUi();
        updateFilterViews();
        updateFireTypeUi();
        updateDrillText();
    }

    public void openGunFilter(){
        Intent intent = new Intent(this, GunFilterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; ids not listed here fall through without
        // effect.
        super.onClick(v);
        switch (v.getId()){
            case R.id.button_firearm:
                openGunFilter();
                break;
            case R.id.button_rifle:
                filter.saveGunType(1);
                updateFilterViews();
                break;
            case R.id.button_pistol:
                filter.saveGunType(0);
                updateFilterViews();
                break;
            case R.id.button_any_gun:
                filter.saveGunType(2);
                updateFilterViews();
                break;
            case R.id.button_co2_fire:

                // CO2 goes through the inherited setFireTypeFilter instead of saving and redrawing
                // here.
                setFireTypeFilter(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_filters);
        bindViews();

        // The label view is itself the firearm button, so tapping the shown name opens the picker.
        firearmLabel = findViewById(R.id.button_firearm);
        firearmContainer = findViewById(R.id.view_firearm);

        pistolButton = findViewById(R.id.button_pistol);
        rifleButton = findViewById(R.id.button_rifle);
        anyGunButton = findViewById(R.id.button_any_gun);

        co2Button = findViewById(R.id.button_co2_fire);

        firearmLabel.setOnClickListener(this);
        pistolButton.setOnClickListener(this);
        rifleButton.setOnClickListener(this);
        anyGunButton.setOnClickListener(this);

        co2Button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        DrillQuery drillQuery = Account.getCurrent().getSessionFilter();
        // Limiting the query to one row is enough, since only whether any session matches is used.
        drillQuery.limit = "1";
        ArrayList<Session> sessions = Session.queryByFilter(drillQuery);

        drillDivider.setVisibility(sessions.isEmpty() ? View.GONE : View.VISIBLE);
        // The firearm row is hidden when no firearms are stored, so there is nothing to pick.
        firearmContainer.setVisibility(Firearm.loadArsenal().isEmpty() ? View.GONE : View.VISIBLE);

    }
}
