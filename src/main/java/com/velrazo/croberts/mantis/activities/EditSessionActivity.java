/*
 * Shows one stored training session for editing and writes each change straight back to it.
 * onCreate takes the session id from saved state or the launching intent and binds the views.
 * onResume reloads the session by that id every time, so changes made in the firearm or notes
 * screens show on return, then fills the header and builds the gun-type and hand choice lists.
 * Picking a gun type rescores every shot, recomputes the drill averages and drops an attached
 * firearm of the other type. Picking a hand flips one flag, and both changes are stored with
 * session.updateLocal(true).
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.training.Drill;
import app.training.Firearm;
import app.training.Session;
import app.training.Shot;
import app.ui.OptionAdapter;
import app.util.Utilities;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class EditSessionActivity extends BaseActivity {

    /**
     * Loaded in onResume and null before that; the click listeners and list callbacks all read it.
     */
    private Session session;
    private Drill drill;

    private TextView firearmView;
    private TextView noteView;

    private OptionAdapter gunAdapter = new OptionAdapter();
    private OptionAdapter handAdapter = new OptionAdapter();

    private TextView scoreView;
    private TextView dateView;
    private TextView nameView;
    private TextView sessionTimeView;

    private View scoreContainer;
    private View timeContainer;

    private RecyclerView gunList;
    private RecyclerView handList;
    /**
     * Stays 0 when neither the saved state nor the intent carries "session"; onResume still looks
     * that id up, and a null result finishes the screen.
     */
    private Integer sessionId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_edit_session);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Saved state is read first so a recreated screen reopens the session that
        // onSaveInstanceState stored, not the one from the original intent.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getInt("session", 0);
        }else {
            Intent i = getIntent();
            if (i != null) {
                sessionId = i.getIntExtra("session", 0);
            }
        }

        gunList = findViewById(R.id.gun_settings);
        handList = findViewById(R.id.hand_settings);
        scoreContainer = findViewById(R.id.container_score);
        timeContainer = findViewById(R.id.container_time);
        firearmView = findViewById(R.id.select_firearm);
        scoreView = findViewById(R.id.session_score);
        dateView = findViewById(R.id.session_date);
        nameView = findViewById(R.id.session_name);
        sessionTimeView = findViewById(R.id.session_time);
        noteView = findViewById(R.id.edit_session_note);
        View noteButton = findViewById(R.id.button_notes_edit_session);

        // Both listeners read the session field at click time, so they pass the id of the session
        // loaded by the latest onResume.
        firearmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditSessionActivity.this, ArsenalMakeActivity.class);
                intent.putExtra("session", session.sqlId);
                EditSessionActivity.this.startActivity(intent);
            }
        });

        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditSessionActivity.this, NotesActivity.class);
                intent.putExtra("session", session.sqlId);
                EditSessionActivity.this.startActivity(intent);
            }
        });
    }

    private void updateFirearmName(){
        // With no firearm attached the label shows a selection prompt instead of a name.
        Firearm firearm = session.getFirearm();
        if (firearm == null) {
            firearmView.setText(R.string.select_firearm);
        }else {
            firearmView.setText(firearm.getDisplayName());
        }
    }

    private void updateNoteText(){
        String note = session.notes;
        // An empty note shows placeholder text rather than a blank field.
        if (note.equals("")) {
            noteView.setText(R.string.no_note_found);
        }else {
            noteView.setText(note);
        }
    }

    private void setupGunList(){
        // Two options: index 0 is pistol and index 1 is rifle. Index 0 is disabled when the drill
        // forbids dry fire and index 1 when it forbids live fire.
        gunAdapter.reset(2);
        if (!drill.dryFireAllowed) {
            gunAdapter.disableOption(0);
        }
        if (!drill.liveFireAllowed) {
            gunAdapter.disableOption(1);
        }
        // Any nonzero gunType selects the rifle option, e.g. gunType 1 gives index 1 and gunType 0
        // gives index 0.
        gunAdapter.setSelectedIndex(session.gunType != 0 ? 1 : 0);
        gunAdapter.setViewType(3);

        gunAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int position) {
                return position == 0
                        ? getString(R.string.Pistol)
                        : getString(R.string.Rifle);
            }

            @Override
            public Drawable getIcon(int position) {
                return position == 0
                        ? ResourceUtils.getDrawable(getContext(),R.drawable.pistol_button)
                        : ResourceUtils.getDrawable(getContext(), R.drawable.rifle_button);
            }

            @Override
            public Context getContext() {
                return getBaseContext();
            }

            @Override
            public void onOptionClick(int position) {

                int gunType = position == 0
                        ? 0
                        : 1;

                // Tapping the type already set returns early, so shots aren't rescored and nothing
                // is saved.
                if (session.gunType == gunType){
                    return;
                }

                // setGunType runs first because updateSessionViews shows the averageScore that
                // setGunType recomputes.
                setGunType(gunType);
                updateSessionViews();

                // A firearm of the other type can't stay attached: switching to rifle (1) while a
                // pistol firearm (gunType 0) is set stores firearmId -1, and the label is
                // refreshed from session.getFirearm().
                Firearm firearm = session.getFirearm();
                if (firearm!=null && firearm.gunType != session.gunType){
                    session.firearmId = -1;
                    updateFirearmName();
                }

                gunAdapter.setSelectedIndex(position);
                // Saving comes last so the stored session holds the new type and firearm together.
                session.updateLocal(true);
            }

        });

        gunList.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        gunList.setAdapter(gunAdapter);
    }

    private void setupHandList(){
        // Index 0 is left and index 1 is right, matching rightHanded false and true.
        handAdapter.setSelectedIndex(session.rightHanded ? 1 : 0);
        handAdapter.setViewType(1);
        handAdapter.reset(2);

        handAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int position) {
                return position == 0
                        ? getString(R.string.left)
                        : getString(R.string.right);
            }

            @Override
            public Drawable getIcon(int position) {
                return position == 0
                        ? ResourceUtils.getDrawable(getContext(), R.drawable.hand_left_1)
                        : ResourceUtils.getDrawable(getContext(), R.drawable.hand_right_1);
            }

            @Override
            public Context getContext() {
                return getBaseContext();
            }

            @Override
            public void onOptionClick(int position) {
                boolean rightHanded = position == 1;

                // Re-tapping the current hand returns without saving.
                if (session.rightHanded == rightHanded) {
                    return;
                }

                session.rightHanded = rightHanded;
                handAdapter.setSelectedIndex(position);
                session.updateLocal(true);
            }
        });

        handList.setLayoutManager(new GridLayoutManager(getBaseContext(), 2));
        handList.setAdapter(handAdapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateSessionViews(){
        String date = "";
        try {
            // Any failure while formatting the timestamp leaves the date text empty instead of
            // stopping the screen.
            date = Utilities.dateTimeFormat.format(session.getTimeStamp());
        } catch (Exception exception){
            // the date stays empty when it can't be formatted
        }
        dateView.setText(date);
        nameView.setText(session.getDrill().title);

        // INVISIBLE keeps the containers' layout space, so the other views don't shift when a
        // drill has no score or time.
        scoreContainer.setVisibility(drill.scored ? View.VISIBLE : View.INVISIBLE);
        timeContainer.setVisibility(drill.usesAverage() ? View.VISIBLE : View.INVISIBLE);

        // The average score is shown with one decimal place.
        scoreView.setText(Utilities.oneDecimalFormat.format(session.averageScore));
        sessionTimeView.setText(session.getTimeDisplay());
    }

    /**
     * Sets the type, recomputes each shot's angle and score for it and writes each shot, then has
     * the drill recompute the session averages from the new scores. The session row itself isn't
     * saved here; the caller does that with updateLocal. Needs session and drill already loaded by
     * onResume.
     */
    public void setGunType(int gunType){
        session.gunType = gunType;

        ArrayList<Shot> shots = session.getShots();
        for (Shot shot : shots) {
            shot.computeAngleAndScore(gunType);
            shot.updateDatabase();
        }

        drill.computeAverages(session);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sessionId != null) {
            // Reloaded on every resume so changes saved by the firearm and notes screens are
            // picked up.
            session = Session.findById(sessionId);
        }

        if (session == null) {
            finish();
            return;
        }

        // drill is set before the views and the gun list are built, since both read it.
        drill = session.getDrill();
        updateSessionViews();
        setupGunList();
        updateFirearmName();
        setupHandList();
        updateNoteText();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The id is stored only when a session was loaded, so a screen that finished early saves
        // nothing.
        if (session != null) {
            outState.putInt("session", session.sqlId);
        }
    }
}
