/*
 * A form for adding a user firearm to the arsenal. Make, model and caliber can be pre-filled from
 * intent extras, and five caliber buttons copy their label into the caliber field. Saving requires
 * a make and a model, inserts the firearm for the current gun type and selects it. It then returns
 * RESULT_OK with "dismiss". If sessions of that gun type have no firearm, a dialog first offers to
 * assign the new one to them.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrazo.croberts.mantis.R;

import app.activity.BaseActivity;
import app.training.AppSettings;
import app.training.DatabaseHelper;
import app.training.Firearm;
import app.training.Session;
import app.ui.MessageDialog;

public class ArsenalAddNewActivity extends BaseActivity implements View.OnClickListener {

    private EditText makeField;
    private EditText modelField;
    private EditText caliberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arsenal_add_new);
        makeField = (EditText) findViewById(R.id.makeField);
        modelField = (EditText) findViewById(R.id.modelField);
        caliberField = (EditText) findViewById(R.id.caliberField);
        // All five buttons share onClick, which copies the button's own text into the caliber
        // field.
        findViewById(R.id._22lr).setOnClickListener(this);
        findViewById(R.id._380acp).setOnClickListener(this);
        findViewById(R.id._9mm).setOnClickListener(this);
        findViewById(R.id._40sw).setOnClickListener(this);
        findViewById(R.id._45acp).setOnClickListener(this);
        ((TextView) findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFirearm();
            }
        });
        // Make, model and caliber may arrive pre-filled from the caliber screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            makeField.setText(extras.getString("make",""));
            modelField.setText(extras.getString("model",""));
            caliberField.setText(extras.getString("caliber",""));
        }
        // Focus goes to the first empty field after the pre-filled ones.
        if (makeField.getText().length() > 0 && modelField.getText().length() > 0) {
            caliberField.requestFocus();
        } else if (makeField.getText().length() > 0 ) {
            modelField.requestFocus();
        }
    }
    /**
     * Make and model must be non-empty. Caliber may be left empty.
     */
    private void saveFirearm() {
        if (makeField.getText().length() < 1) {
            makeField.requestFocus();
            Toast.makeText(this, getString(R.string.enter_a_make),Toast.LENGTH_SHORT).show();
            return;
        }
        if (modelField.getText().length() < 1) {
            modelField.requestFocus();
            Toast.makeText(this, getString(R.string.enter_a_model),Toast.LENGTH_SHORT).show();
            return;
        }
        final Firearm firearm = new Firearm();
        firearm.make = makeField.getText().toString();
        firearm.model = modelField.getText().toString();
        firearm.caliber = caliberField.getText().toString();
        firearm.arsenal = true;
        firearm.gunType = AppSettings.getInstance().getGunType();
        firearm.userAdded = true;
        firearm.insert(DatabaseHelper.getInstance().getWritableDatabase());
        AppSettings.getInstance().setSelectedFirearm(firearm);
        // The result is set before the dialog, so either dialog answer finishes with RESULT_OK and
        // "dismiss". ArsenalCaliberActivity then closes as well.
        Intent intent = new Intent();
        intent.putExtra("dismiss", true);
        setResult(RESULT_OK, intent);
        if (Session.countUnassigned(AppSettings.getInstance().getGunType()) > 0) {
            // Handle adding new, previously unused gun to unassigned sessions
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

    }

    @Override
    public void onClick(View view) {
        // The cast holds because only the caliber buttons register this listener.
        TextView textView = (TextView) view;
        caliberField.setText(textView.getText());
    }
}
