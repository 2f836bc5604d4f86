/*
 * Shows one past training session for review. onCreate finds the session in one of two ways: by
 * its database id, read from the saved state or the launching intent, or, when that id is zero, by
 * rebuilding it from JSON kept in preferences. The activity closes if neither yields a session. If
 * the session reports hasUnpitchedShot, its shots are fetched from the server first. Only then is
 * a screens fragment picked by gun type and put into the container, and the loading overlay
 * hidden. onSaveInstanceState writes back whichever form loadSession will need to rebuild the same
 * session.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.camera.TracePagerFragment;
import app.shotgun.ShotgunScreensFragment;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunSession;
import app.training.Account;
import app.training.AppSettings;
import app.training.Session;
import app.ui.MessageDialog;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.ThemeViews;
import app.util.Utilities;

import archery2.ArcheryController;
import archery2.ArcherySession;

import training.BaseFragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.archery.ArcheryScreensFragment;

import org.json.JSONObject;

public class ReviewSessionActivity extends BaseActivity {
    /**
     * Keys shared by the launching intent's extras and the saved-instance bundle, so onCreate
     * reads either source with the same names.
     */
    public static String EXTRA_SESSION = "session";
    public static String EXTRA_IS_GROUPS = "is_groups";
    public static String EXTRA_USERNAME = "username";

    /**
     * Set only in attachScreensFragment, so it stays null while shots are still being fetched.
     */
    private BaseFragment screensFragment;
    /**
     * Covers the screen until the fragment is attached or the server fetch fails.
     */
    private View overlay;
    protected ImageView notesButton;
    public Session session;
    private String logTag = "ReviewSessionActivity";
    /**
     * When true, the session gets skipSave, the title is prefixed with username, and the archery
     * or shotgun controller gets its pending or paused flag set.
     */
    private boolean isGroups = false;
    /**
     * Decides in onSaveInstanceState whether the session is saved as its sqlId or in full as JSON
     * in preferences.
     */
    private boolean fromSessionId;
    /**
     * Used only in the group-mode title; it becomes null when the extra or bundle key is absent.
     */
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_review_session);

        // Zero is the signal for loadSession to take the preferences path instead of a database
        // lookup.
        int sessionId = 0;
        // Saved state wins over the intent, so a recreated activity uses what onSaveInstanceState
        // wrote rather than the original extras.
        if (savedInstanceState != null) {
            sessionId = savedInstanceState.getInt(EXTRA_SESSION);
            isGroups = savedInstanceState.getBoolean(EXTRA_IS_GROUPS);
            username = savedInstanceState.getString(EXTRA_USERNAME);
        } else {
            sessionId = getIntent().getIntExtra(EXTRA_SESSION, 0);
            isGroups = getIntent().getBooleanExtra(EXTRA_IS_GROUPS, false);
            username = getIntent().getStringExtra(EXTRA_USERNAME);
        }
        // A missing id extra reads as 0, which leaves this false.
        fromSessionId = (sessionId > 0);
        session = loadSession(sessionId);

        // Both lookups can come back empty (no row, no stored JSON, or a parse error), and
        // everything below dereferences session.
        if (session == null) {
            finish();
            return;
        }

        // Leaves a breadcrumb in the crash log so later crash reports show which session and drill
        // were open.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("History session: " + session.pk + " drill: " + session.getDrill().getTitle());

        overlay = findViewById(R.id.overlay);
        notesButton = (ImageView) findViewById(R.id.button_notes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String date = Utilities.dateTimeFormat.format(session.getTimeStamp());
        if (isGroups) {
            session.skipSave = true;
            setTitle(username + " : " + date);
        } else {
            setTitle(date);
        }

        // Shots may arrive asynchronously, so the notes button is set up without waiting for the
        // fragment.
        loadSessionShots();
        setupNotesButton();
    }

    private void loadSessionShots() {
        // The fetch reports back through callbacks, and each one posts to the UI thread with
        // runOnUiThread before touching views.
        if (session.hasUnpitchedShot()) {
            DebugLog.logInfo(logTag, "Getting shots from server...");
            session.fetchFromServer(new Account.AccountCallback() {
                @Override
                public void onError(final String message) {
                    DebugLog.logInfo(logTag, "We failed to complete sync: " + message);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overlay.setVisibility(View.GONE);
                            Toast.makeText(ReviewSessionActivity.this, message, Toast.LENGTH_LONG).show();
                            // Without the shots there is nothing to review, so the message is
                            // shown as a toast and the activity closes.
                            finish();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    DebugLog.logInfo(logTag, "Back from server!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachScreensFragment();
                        }
                    });
                }
            });
        } else {
            DebugLog.logInfo(logTag, "Shots already available on the device");
            // Shots are already local, so the fragment is attached at once, still inside onCreate.
            attachScreensFragment();
        }
    }

    /**
     * Returns null when there is no stored JSON or when reading it throws; the exception is only
     * logged.
     */
    private Session loadSession(int sessionId) {
        Session s = null;
        if (sessionId == 0) {
            // popped into this activity without an ID (from saved instance)
            // try to load the session object from sharedPrefs
            JSONObject json = PrefsStore.getJsonObject("session_obj");
            if (json != null) {
                try {
                    // optInt yields 0 when gun_type is missing; the value picks the Session
                    // subclass through forGunType and is set on the object before readFromJson
                    // fills in the rest.
                    int gunType = json.optInt("gun_type");
                    s = Session.forGunType(gunType);
                    s.gunType = gunType;
                    s.readFromJson(json);
                } catch (Exception e) {
                    DebugLog.logError(logTag, "" + e, e);
                }
            }
        } else {
            s = Session.findById(sessionId);
        }
        return s;
    }

    private void setupNotesButton() {
        if (notesButton == null) {
            DebugLog.logInfo(logTag, "Notes is null");
            return;
        }

        if (session == null) {
            notesButton.setVisibility(View.GONE);
            return;
        }

        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner, matched by user pk against the current account, gets the editor;
                // anyone else sees a read-only dialog with the notes, or an empty body when there
                // are none.
                boolean editable = (Account.getCurrent().getUserPk() == session.userPk);
                if (editable) {
                    openNotesEditor();
                } else {
                    String notes = session.notes;
                    if (notes == null) {
                        notes = "";
                    }
                    showDialog(getString(R.string.notes), notes);
                }
            }
        });
        // tint the notes icon black for the light theme
        if (AppSettings.getInstance().isLightTheme()) {
            ThemeViews.tintImage(notesButton, Color.BLACK);
        }
    }


    /**
     * The gun type picks one of three fragments: special archery modes first, then type 3 for
     * shotgun, and anything else for pistol. The archery and shotgun branches also hand the
     * session to their singleton controller and copy isGroups into its flag before the fragment is
     * made.
     */
    private void attachScreensFragment() {
        if (ArcheryController.isSpecialMode(session.gunType)) {
            DebugLog.logInfo(logTag, "Attach archery");
            ArcheryController.getInstance().setSession((ArcherySession)session);
            ArcheryController.getInstance().pending = isGroups;
            screensFragment = new ArcheryScreensFragment();
        } else if (session.gunType == 3) {
            DebugLog.logInfo(logTag, "Attach shotgun");
            ShotgunController.getInstance().changeSession((ShotgunSession)session);
            ShotgunController.getInstance().paused = isGroups;
            screensFragment = new ShotgunScreensFragment();
        } else {
            DebugLog.logInfo(logTag, "Attach pistol");
            screensFragment = new TracePagerFragment();
        }
        screensFragment.setSession(session);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.screens_container, screensFragment)
                .commitAllowingStateLoss();
        overlay.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A session from the database is restored by its id and the flags. One without an id is written in
        // full to preferences, and only the flags are put in the bundle, so loadSession can
        // rebuild it when the id comes back as zero.
        if (session != null) {
            if (fromSessionId) {
                savedInstanceState.putInt(EXTRA_SESSION, session.sqlId);
                savedInstanceState.putBoolean(EXTRA_IS_GROUPS, isGroups);
                if (username != null) {
                    savedInstanceState.putString(EXTRA_USERNAME, username);
                }
            } else {
                savedInstanceState.putBoolean(EXTRA_IS_GROUPS, isGroups);
                if (username != null) {
                    savedInstanceState.putString(EXTRA_USERNAME, username);
                }
                PrefsStore.putString2("session_obj", session.toJson().toString());
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void openNotesEditor() {
        // Both targets get the session's sqlId under the "session" key; the build flag alone
        // decides between the full editor and the notes screen.
        if (BuildFlags.canEditSessions()) {
            Intent i = new Intent(this, EditSessionActivity.class);
            i.putExtra("session", session.sqlId);
            startActivity(i);
        } else {
            Intent i = new Intent(this, NotesActivity.class);
            i.putExtra("session", session.sqlId);
            startActivity(i);
        }
    }

    protected void showDialog(String title, String message) {
        // A dialog is not shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        MessageDialog.show2(getLayoutInflater(), this,
                title, message, null, getString(R.string.done), null, null);
    }
}
