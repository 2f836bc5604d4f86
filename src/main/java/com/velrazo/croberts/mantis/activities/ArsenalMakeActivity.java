package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
 * Lists the firearm makes so the user can pick a firearm for the arsenal.
 * Selecting from this list can be used to configure a new session.  Optionally allows the app to
 * forward an extra "session" to this activity such that the firearmId can be assigned on the fly.
 * This activity will also display a search widget to help filter the make list.
 */
public class ArsenalMakeActivity extends BaseActivity implements FirearmsAdapter.FirearmsListener {

    /**
     * Created once with the activity; onResume refills it on every return so the pinned list and
     * makes reflect arsenal changes made in child activities.
     */
    private FirearmsAdapter adapter = new FirearmsAdapter();
    private RecyclerView list;
    private EditText searchInput;
    /**
     * Stays null unless the launching intent carries a "session" id that Session.findById
     * resolves; every branch that updates a session checks it first.
     */
    private Session session = null;

    /**
     * Displays a message dialog asking the user if they would like to restore the last used
     * firearm settings.  If the user selects 'no', the saved settings are replaced with the current
     * settings
     */
    private void showRestoreDialog(final Firearm firearm) {
        String logTag = "MantisXSettings";

        if (firearm == null) {
            DebugLog.logInfo(logTag, "No firearm settings to restore");
            finish();
            return;
        }

        // Each early exit here still finishes the activity, so selecting an arsenal firearm always
        // closes the list whether or not a dialog appears.
        if (!firearm.loadSettings()) {
            DebugLog.logInfo(logTag, "Firearm has no settings");
            finish();
            return;
        }

        AppSettings settings = AppSettings.getInstance();

        String changes = firearm.describeChanges(this, settings);
        // An empty description means the stored settings already match, so no dialog is shown and
        // the activity just closes.
        if (changes.isEmpty()) {
            DebugLog.logInfo(logTag, "Firearm settings are unchanged");
            finish();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        String title = getString(R.string.restore_settings);
        String msg = getString(R.string.previous_firearm_settings, firearm.getDisplayName(), changes);
        String btnYes = getString(R.string.yes);
        String btnNo = getString(R.string.no);

        // The first runnable runs on "yes" and overwrites the current settings with the saved
        // ones; the second runs on "no" and saves the current ones over them. Both finish the
        // activity.
        MessageDialog.show(inflater, this, title, msg, btnYes, btnNo, new Runnable() {
            @Override
            public void run() {
                // restore the firearm settings used previously with this gun
                firearm.applySettings(AppSettings.getInstance());
                finish();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // store the current firearm settings for use next time with this gun
                firearm.saveSettings(AppSettings.getInstance());
                finish();
            }
        });

    }

    // transforms the list of makes from Firearm.list* into a list of firearms
    private ArrayList toFirearmList(ArrayList list) {
        ArrayList firearms = new ArrayList();
        // Each entry is cast to String, so the list passed in must hold only make names; any other
        // element throws ClassCastException.
        for (Object make : list) {
            Firearm firearm = new Firearm();
            firearm.make = (String) make;
            firearms.add(firearm);
        }
        return firearms;
    }

    // invoked when the search widget changes with the updated title
    private void filterFirearms(CharSequence title) {
        // An empty query restores the full make list and turns search mode off, so clearing the
        // field shows the same list as onResume.
        if (title.length() == 0) {
            adapter.setSearchActive(false);
            adapter.setFirearms(toFirearmList(Firearm.listMakes()));
        }
        else {
            adapter.setSearchActive(true);
            // The query is lowercased before the search, so matching does not depend on the case
            // the user typed.
            adapter.setFirearms(toFirearmList(Firearm.searchMakes(title.toString().toLowerCase())));
        }
        adapter.rebuild(this);
    }

    // called when the user selects from the list of firearms
    // When the gun has been arsenalized here, it will associate it with the given session.
    // if no session was provided then it offers to restore the gun's saved settings.
    @Override
    public void onFirearmSelected(Firearm firearm) {
        // if this is an arsenalized firearm then associate its id with session
        if (firearm.arsenal) {
            // With a forwarded session the firearm is written to it and saved at once, and no
            // restore dialog is shown.
            if (session != null) {
                // assign the gun to the session
                session.firearmId = firearm.id;
                session.updateLocal(true);
                finish();
            }
            else {
                // no session was forwarded: make this the selected firearm and offer to restore
                // its settings
                AppSettings.getInstance().setSelectedFirearm(firearm);
                showRestoreDialog(firearm);
            }
        }

        // if this is the AK or AR then jump to calibers, otherwise go to model
        else if (firearm.make.equals("AK") || firearm.make.equals("AR")) {
            Intent intent = new Intent(this, ArsenalCaliberActivity.class);
            intent.putExtra("make", firearm.make);
            intent.putExtra("model", firearm.make);
            // Request code 0 is never checked; onActivityResult treats every child the same.
            startActivityForResult(intent, 0);
        }

        // for all other non-arsenalized models, jump into the model selection
        else {
            Intent intent = new Intent(this, ArsenalModelActivity.class);
            intent.putExtra("make", firearm.make);
            startActivityForResult(intent, 0);
        }
    }

    // called when the add new is clicked
    @Override
    public void onAddClicked() {
        // add a firearm to the arsenal
        startActivityForResult(new Intent(this, ArsenalAddNewActivity.class), 0);
    }

    // called when the sub activity completes.
    // if we have forwarded an extra "session" to this activity, the session is updated with the
    // id of the selected firearm; a "dismiss" result closes this activity as well.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (session != null) {
                // Reads the selected firearm the child stored in AppSettings; this assumes an OK
                // result is only returned after a firearm was selected.
                session.firearmId = AppSettings.getInstance().getSelectedFirearm().id;
                session.updateLocal(true);
            }
            // The result intent is read without a null check, so any child returning RESULT_OK
            // must supply an intent.
            if (data.getBooleanExtra("dismiss", false)) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_arsenal);

        searchInput = (EditText)findViewById(R.id.inputSearch);
        list = (RecyclerView)findViewById(R.id.list_firearms);
        list.setLayoutManager(new GridLayoutManager(this, 1));
        list.setAdapter(adapter);

        // if we have an extra "session" id then load it and remember it for later update
        session = Session.findById(getIntent().getIntExtra("session", -1));

        // update the search list when the input text changes
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterFirearms(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is dropped while paused so list taps cannot start activities or dialogs
        // when the screen is not in front.
        adapter.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.setListener(this);
        // if we have an input session then pin the firearms with the session's gun type
        if (session != null) {
            // Pins the firearms matching the session's gun type, or the settings' gun type when
            // there is no session, above the make list.
            adapter.setPinned(Firearm.loadByGunType(session.gunType));
        }
        // otherwise pin the firearms with the gun type from the settings
        else {
            adapter.setPinned(Firearm.loadByGunType(AppSettings.getInstance().getGunType()));
        }
        adapter.setFirearms(toFirearmList(Firearm.listMakes()));
        adapter.rebuild(this);
    }
}
