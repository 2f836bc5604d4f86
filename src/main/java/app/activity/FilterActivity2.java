package app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.FilterDateActivity;
import com.velrazo.croberts.mantis.activities.FilterDrillActivity;

import app.training.StatsFilter;
import app.training.SessionFilter;

import app.util.PrefsStore;

/**
 * Shared filter screen; subclasses must call bindViews after setting the content view, and filter
 * stays null until onResume loads it.
 */
public abstract class FilterActivity2 extends BaseActivity implements View.OnClickListener {

    protected ImageView rightHandButton;
    protected ImageView leftHandButton;
    protected TextView anyHandButton;
    protected ImageView liveFireButton;
    protected ImageView dryFireButton;
    protected TextView anyFireText;
    protected EditText notesInput;
    protected TextView notesLabel;
    protected ImageView clearNotesButton;
    protected TextView drillButton;
    protected View drillDivider;
    protected TextView fireTypeLabel;
    protected TextView handLabel;
    protected TextView resetButton;
    protected TextView dateButton;

    protected StatsFilter filter;

    // region Private Methods
    // ***************************************

    /**
     * Clears the notes filter.
     */
    private void clearNotes() {
        filter.saveNote("");
        updateNotesUi(filter.getNote());
    }

    /**
     * Launches the date filter activity.
     */
    private void openDateFilter() {
        Intent intent = new Intent(this, FilterDateActivity.class);
        startActivity(intent);
    }

    /**
     * Launches the drill filter activity.
     */
    private void openDrillFilter() {
        Intent intent = new Intent(this, FilterDrillActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the hand filter and resets the hand UI accordingly.
     * 
     * @param hand The handedness filter passed in.
     */
    private void setHandFilter(int hand) {
        filter.saveHandedness(hand);
        updateHandUi();
    }

    /**
     * Resets the filter to the default values.
     */
    private void resetFilters() {
        filter.resetToDefaults();
        refreshUi();
    }

    /**
     * Updates the hand UI when the user selects either a left hand, right hand,
     * or any hand filter.
     */
    private void updateHandUi() {
        // Values other than 1, 2 and 3 match no branch, so the hand views keep whatever they
        // showed last.
        updateResetButton();

        // Handle either hand
        if (filter.getHandedness() == 3) {
            leftHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left_hand));
            rightHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right_hand));
            anyHandButton.setBackground(ContextCompat.getDrawable(this, R.drawable.number_btn));
            anyHandButton.setTextColor(ContextCompat.getColor(this, R.color.mantisRed));
            handLabel.setText(getString(R.string.either_handed_shooter));
        }

        // Handle right handed
        else if (filter.getHandedness() == 1) {
            leftHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left_hand));
            rightHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right_hand_selected));
            anyHandButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circle));
            anyHandButton.setTextColor(Color.WHITE);
            handLabel.setText(getString(R.string.right_handed_shooter));
        }

        // Handle left handed
        else if (filter.getHandedness() == 2) {
            leftHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left_hand_selected));
            rightHandButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right_hand));
            anyHandButton.setBackground(ContextCompat.getDrawable(this, R.drawable.circle));
            anyHandButton.setTextColor(Color.WHITE);
            handLabel.setText(getString(R.string.left_handed_shooter));
        }
    }

    /**
     * A utility method to refresh the notes UI.
     * 
     * @param text The text string that you wish the notes filter to display.
     */
    private void updateNotesUi(String text) {
        // Passing null leaves the EditText as it is; the text watcher does this to avoid rewriting
        // the text it is reacting to.
        updateResetButton();

        // Update the actual EditText object.
        if (text != null) {
            notesInput.setText(text);
        }

        // Hide the clear notes button and label by default.
        clearNotesButton.setVisibility(View.INVISIBLE);
        notesLabel.setVisibility(View.INVISIBLE);

        // If there are no notes that have been input, hide the clear notes
        // button and label.
        if (filter.getNote().isEmpty()) {
            clearNotesButton.setVisibility(View.INVISIBLE);
            notesLabel.setVisibility(View.INVISIBLE);
        } else {
            clearNotesButton.setVisibility(View.VISIBLE);
            notesLabel.setVisibility(View.VISIBLE);
            // The label shows how many sessions match the current filter and is only refreshed
            // while a note is set.
            String text2Display = String.format(getResources().getString(R.string.num_matched_sessions), filter.countSessions());
            notesLabel.setText(text2Display);
        }
    }

    // endregion

    // region Protected Methods
    // ***************************************

    /**
     * A utility method to find each view by ID.
     */
    protected void bindViews() {
        // Set the title of the activity in
        // the Action Bar.
        setTitle(R.string.filter_sessions);

        // Support the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rightHandButton = (ImageView) findViewById(R.id.button_right_hand);
        leftHandButton = (ImageView) findViewById(R.id.button_left_hand);
        anyHandButton = (TextView) findViewById(R.id.button_any_hand);
        liveFireButton = (ImageView) findViewById(R.id.button_live_fire);
        dryFireButton = (ImageView) findViewById(R.id.button_dry_fire);
        anyFireText = (TextView) findViewById(R.id.button_any_fire);
        notesInput = (EditText) findViewById(R.id.input_notes);
        notesLabel = (TextView) findViewById(R.id.label_notes);
        clearNotesButton = (ImageView) findViewById(R.id.button_clear_notes);
        drillButton = (TextView) findViewById(R.id.button_drill);
        drillDivider = findViewById(R.id.view_drill);
        fireTypeLabel = (TextView) findViewById(R.id.label_fire_type);
        handLabel = (TextView) findViewById(R.id.label_hand);
        resetButton = (TextView) findViewById(R.id.button_reset);
        dateButton = (TextView) findViewById(R.id.button_date);

        // Set listeners on all views that need to handle a click.
        rightHandButton.setOnClickListener(this);
        leftHandButton.setOnClickListener(this);
        anyHandButton.setOnClickListener(this);
        liveFireButton.setOnClickListener(this);
        dryFireButton.setOnClickListener(this);
        anyFireText.setOnClickListener(this);
        clearNotesButton.setOnClickListener(this);
        drillButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        // Remember that the filter screen has been opened.
        PrefsStore.putBoolean2("KNOWS_FILTER_ACTIVITY", true);

        // Move focus to the focus placeholder view, if the layout has one.
        View focusView = findViewById(R.id.view_focus);
        if (focusView != null) {
            focusView.requestFocus();
        }
        notesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Nothing to update until the filter has been loaded.
                if (filter == null) return;

                String sessionText = chars.toString();
                String filterText = filter.getNote();
                // A null note is treated as empty so that the comparison below cannot throw.
                if (filterText == null) {
                    filterText = "";
                }
                // Skipping unchanged text stops the setText done in updateNotesUi from saving the
                // same note again.
                if (filterText.equals(sessionText)) {
                    return;
                }
                // Each keystroke saves the note at once and recounts the matching sessions.
                filter.saveNote(sessionText);
                updateNotesUi(null);
                updateResetButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sets the fire type filter and refreshes the fire type UI.
     *
     * @param fireType The fire type passed in.
     */
    public void setFireTypeFilter(int fireType) {
        filter.saveFireType(fireType);
        updateFireTypeUi();
    }

    /**
     * Refresh date text.
     */
    public void updateDateText() {
        dateButton.setText(filter.getDateLabel(filter.getDateIndex()));
    }

    /**
     * Refresh drill text.
     */
    protected void updateDrillText() {
        drillButton.setText(filter.getDrillNames(this));
    }

    /**
     * Codes 1 (live fire), 2 (dry fire) and 99 (any); for other values the label keeps its
     * previous text.
     */
    protected void updateFireTypeUi() {
        updateResetButton();

        int fireType = filter.getFireType();

        // Set the live fire or dry fire image to be the *_selected
        // variant to show the user what they have chosen.
        liveFireButton.setImageDrawable(ContextCompat.getDrawable(this,
                fireType == 1 ? R.drawable.live_fire_selected : R.drawable.live_fire));
        dryFireButton.setImageDrawable(ContextCompat.getDrawable(this,
                fireType == 2 ? R.drawable.dry_fire_selected : R.drawable.dry_fire));

        // Any fire type
        anyFireText.setTextColor(fireType == 99 ? ContextCompat.getColor(this, R.color.mantisRed) : Color.WHITE);
        anyFireText.setBackground(ContextCompat.getDrawable(this,
                fireType == 99 ? R.drawable.number_btn : R.drawable.circle));

        if (fireType == 99) {
            fireTypeLabel.setText(getString(R.string.all));
        } else if (fireType == 1) {
            fireTypeLabel.setText(getString(R.string.live_fire));
        } else if (fireType == 2) {
            fireTypeLabel.setText(getString(R.string.dry_fire));
        }
    }

    protected void updateResetButton() {
        // Changes color of reset button depending on if there the user has
        // filtered anything.
        if (filter.hasData()) {
            resetButton.setBackgroundColor(getResources().getColor(R.color.mantisRed));
        } else {
            resetButton.setBackgroundColor(getResources().getColor(R.color.cellGray));
        }
    }

    /**
     * Refreshes the notes, hand and date UI.
     */
    protected void refreshUi() {
        updateNotesUi(filter.getNote());
        updateHandUi();
        updateDateText();
    }

    // endregion

    // region Lifecycle
    // ***************************************

    /**
     * Sets the onClick() behavior of all the views that can be clicked.
     *
     * @param v The view clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_right_hand:
                setHandFilter(1);
                break;
            case R.id.button_left_hand:
                setHandFilter(2);
                break;
            case R.id.button_any_hand:
                setHandFilter(3);
                break;
            case R.id.button_date:
                openDateFilter();
                break;
            case R.id.button_drill:
                openDrillFilter();
                break;
            case R.id.button_live_fire:
                setFireTypeFilter(1);
                break;
            case R.id.button_dry_fire:
                setFireTypeFilter(2);
                break;
            case R.id.button_any_fire:
                setFireTypeFilter(99);
                break;
            case R.id.button_clear_notes:
                clearNotes();
                break;
            case R.id.button_reset:
                resetFilters();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so choices made in the date or drill screens show on return.
        filter = SessionFilter.create();
        refreshUi();
    }

    // endregion
}
