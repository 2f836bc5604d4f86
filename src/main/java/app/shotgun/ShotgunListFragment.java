/*
 * Shows the session's shot sets as a one-column list, with a divider row after each set, a
 * hits/shots score, and two horizontal tag strips for setting the current set's station number and
 * direction letter. All state is read from and written to ShotgunController. onSetChanged, which
 * onResume and onShotsCleared also call, rebuilds the flat rows list from aggregate.sets, marks
 * the current set, reloads the tag options from the drill and notifies all three adapters. Tapping
 * a row makes that shot current, tapping a score icon goes through toggleScore, and tapping a tag
 * writes its value to every shot of the current set, each writer then saving the session and
 * calling notifyMotionChanged.
 */
package app.shotgun;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;
import app.training.ShotgunTrainingMode;
import app.training.Shot;
import app.ui.MessageDialog;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class ShotgunListFragment extends ShotgunBaseFragment
        implements View.OnClickListener {

    /**
     * One list entry: either a divider (isDivider true, other fields left at their defaults and
     * never bound) or one shot of a set, addressed by the set's index in aggregate.sets and the
     * shot's index inside that pair.
     */
    private class ShotRow {

        private boolean isDivider = false;
        private int stationIndex = 0;
        private int shotIndex = 0;
        private ShotgunShotPair shot = new ShotgunShotPair();
    }

    private RecyclerView shotList;

    /**
     * The adapters belong to the fragment rather than its view, so their values and selections
     * carry over when onCreateView runs again.
     */
    private ShotgunListAdapter shotAdapter = new ShotgunListAdapter();
    private TagAdapter stationAdapter = new TagAdapter();
    private TagAdapter directionAdapter = new TagAdapter();

    private TextView scoreLabel;

    /**
     * Raw list of ShotRow objects that ShotgunListAdapter casts back; the order is the shots of
     * set 0, a divider, the shots of set 1, a divider, and so on.
     */
    private ArrayList rows = new ArrayList<>();

    private String logTag = "ShotgunListFragment";

    @Override
    public void onSetChanged(ShotgunShot motion, boolean autoSelect) {
        updateCounts();
        // The scroll target follows that row order: each set before the one holding the shot adds
        // its shot rows plus one divider. Example: sets of 2, 2 and 1 shots with the shot in the
        // third set give (2+1)+(2+1) = 6, the first row of that set.
        int position = 0;
        for (ShotgunShotPair set: ShotgunController.getInstance().aggregate.sets) {
            if (set.containsShot(motion)) {
                break;
            }
            position = position + set.shots.size() + 1;
        }

        // If no set contains the shot, position ends at the total row count of all sets.
        shotList.scrollToPosition(position);

        Integer station;
        station = ShotgunController.getInstance().findCurrentSetIndex();

        // When findCurrentSetIndex gives null, the rows, highlight and tag options keep their
        // previous contents; only the score, scroll and selected tag values are refreshed.
        if (station != null) {
            // Rows are rebuilt from scratch so their order matches the position arithmetic above.
            rows.clear();
            for (int s = 0; s < ShotgunController.getInstance().aggregate.sets.size(); s++) {
                ShotgunShotPair set = ShotgunController.getInstance().aggregate.sets.get(s);
                for (int i = 0; i < set.shots.size(); i++) {
                    ShotRow row = new ShotRow();
                    row.shotIndex = i;
                    row.shot = set;
                    row.stationIndex = s;
                    rows.add(row);
                }
                ShotRow divider = new ShotRow();
                divider.isDivider = true;
                rows.add(divider);
            }
            // station is a set index: it picks the set whose direction options are offered and
            // becomes selectedPosition, which highlights every row with the same stationIndex.
            ShotgunShotPair set = ShotgunController.getInstance().aggregate.sets.get(station);

            shotAdapter.selectedPosition = station;
            // This cast assumes the session drill is always a ShotgunTrainingMode; any other drill
            // throws ClassCastException here.
            ShotgunTrainingMode drill = (ShotgunTrainingMode) ShotgunController.getInstance().session.getDrill();

            // Station options come from the drill as a whole, while direction options depend on
            // the current set.
            stationAdapter.values = drill.getTargetOptions();
            directionAdapter.values = drill.getOptionsFor(set);

            for (String value: stationAdapter.values) {
                DebugLog.logInfo(logTag, "STATION: " + value);
            }
        }

        ShotgunShot currentShot = ShotgunController.getInstance().currentMotion;

        if (currentShot != null) {
            // The "--" placeholder must equal a tag string exactly, because TagHolder.bind
            // highlights by equals; a shotPosition of 0 and an empty positionLetter both map to
            // it.
            stationAdapter.selectedValue = currentShot.shotPosition == 0 ? "--" : currentShot.shotPosition + "";
            directionAdapter.selectedValue = currentShot.positionLetter.isEmpty() ? "--" : currentShot.positionLetter;
        }

        // All three adapters are notified because rows, highlight and options can all have
        // changed.
        shotAdapter.notifyDataSetChanged();
        stationAdapter.notifyDataSetChanged();
        directionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShotAdded(Shot shot) {

    }

    @Override
    public void onShotsCleared() {
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    @Override
    public void onSessionEnded() {

        // The rows and both tag adapters are emptied and notified here, so no items stay on screen.
        rows.clear();
        stationAdapter.values = new String[0];
        directionAdapter.values = new String[0];
        shotAdapter.selectedPosition = null;
        shotAdapter.notifyDataSetChanged();
        stationAdapter.notifyDataSetChanged();
        directionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shotgun_list, container, false);

        // The label's layout text is capitalized at runtime.
        TextView label = (TextView) view.findViewById(R.id.label_direction);
        label.setText(Utilities.capitalize(label.getText().toString()));

        scoreLabel = (TextView) view.findViewById(R.id.label_score);

        View helpButton = view.findViewById(R.id.button_help);
        helpButton.setOnClickListener(this);

        shotList = (RecyclerView) view.findViewById(R.id.list_shots);
        shotList.setAdapter(shotAdapter);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
        shotList.setLayoutManager(new GridLayoutManager(getContext(), 1));

        RecyclerView stationGrid = (RecyclerView) view.findViewById(R.id.list_stations);
        stationGrid.setAdapter(stationAdapter);
        stationGrid.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Only the direction strip switches mode; the station strip keeps the default stationMode,
        // and the mode decides which apply method a tap calls.
        directionAdapter.currentMode = directionAdapter.directionMode;

        RecyclerView directionGrid = (RecyclerView) view.findViewById(R.id.list_directions);
        directionGrid.setAdapter(directionAdapter);
        directionGrid.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up controller changes made while the fragment was not
        // showing.
        onSetChanged(ShotgunController.getInstance().currentMotion, false);
    }

    /**
     * Horizontal strip of string tags: values supplies the items, the entry equal to selectedValue
     * gets the bordered background, and currentMode decides whether a tap is applied as a station
     * number or a direction letter.
     */
    public class TagAdapter extends RecyclerView.Adapter {

        public class TagHolder extends RecyclerView.ViewHolder {

            private TextView valueLabel;

            public TagHolder(View itemView) {
                super(itemView);

                valueLabel = (TextView) itemView.findViewById(R.id.label_value);
            }

            public void bind(String value) {

                // While paused this returns before anything is set, so a recycled holder keeps the
                // text, background and click listener from its last binding.
                if (ShotgunController.getInstance().paused) {
                    return;
                }

                if (value.equals(selectedValue)) {
                    valueLabel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_cell));
                }
                else {
                    valueLabel.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.border_cellgray));
                }

                valueLabel.setText(value);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Nothing in this handler notifies the adapter, so the new highlight
                        // appears only when the strip is next rebound.
                        selectedValue = value;

                        if (currentMode.equals(stationMode)) {
                            // Station values go through Integer.valueOf; the "--" tag stands for
                            // no station, stored as 0.
                            applyNumber(value);
                        }
                        else {
                            applyDirection(value);
                        }
                    }
                });
            }

        }

        /**
         * The mode strings are only compared with each other through equals.
         */
        private String directionMode = "DIRECTION";
        private String stationMode = "STATION";

        private String currentMode = stationMode;
        private String selectedValue = "";
        private String[] values = new String[0];

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTag((TagHolder) holder, position);
        }

        public void bindTag(TagHolder tag, int position) {
            tag.bind(values[position]);
        }

        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shotgun_tag, parent, false);

            return new TagHolder(view);
        }

        @Override
        public int getItemCount() {
            return values.length;
        }

    }

    /**
     * Does nothing unless the current user owns the session. Finds the first set holding the shot
     * and passes both to the drill's selectLeftTarget when the shot is a hit (hitFlag 1),
     * otherwise to selectRightTarget, then saves locally and notifies; the break keeps it to one
     * set.
     */
    private void toggleScore(final ShotgunShot shot) {

        if (!ShotgunController.getInstance().session.isOwnedByCurrentUser()) {
            return;
        }

        ShotgunTrainingMode drill = ShotgunController.getInstance().getSettings();
        for (ShotgunShotPair set : ShotgunController.getInstance().aggregate.sets) {
            if (!set.containsShot(shot)) {
                continue;
            }

            if (shot.hitFlag == 1) {
                drill.selectLeftTarget(shot, set);
            }
            else {
                drill.selectRightTarget(shot, set);
            }

            ShotgunController.getInstance().session.updateLocal(true);
            ShotgunController.getInstance().notifyMotionChanged();
            break;
        }

    }

    /**
     * Renders rows: divider rows inflate item_divider, shot rows item_shotgun_list_set, and
     * selectedPosition holds the index of the highlighted set.
     */
    public class ShotgunListAdapter extends RecyclerView.Adapter {

        private Integer selectedPosition;

        public class ShotHolder extends RecyclerView.ViewHolder {

            private TextView stationLabel;
            private TextView shotLabel;
            private TextView splitLabel;
            private ImageView scoreImage;

            public ShotHolder(View itemView) {
                super(itemView);

                shotLabel = (TextView) itemView.findViewById(R.id.label_shot);
                stationLabel = (TextView) itemView.findViewById(R.id.label_station);
                splitLabel = (TextView) itemView.findViewById(R.id.label_split);
                scoreImage = (ImageView) itemView.findViewById(R.id.image_score);
            }

            public void bindRow(final ShotRow row) {

                // Every row of the selected set gets the gray background, so both shots of a pair
                // highlight together.
                if (row.stationIndex == selectedPosition) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray));
                }
                else {
                    itemView.setBackgroundColor(Color.TRANSPARENT);
                }

                ArrayList<ShotgunShot> set = row.shot.shots;
                // A set is assumed to hold at least one shot; rightMotion is null for a
                // single-shot pair, but onSetChanged only builds a row with shotIndex 1 when a
                // second shot exists, so target is set for those rows.
                final ShotgunShot leftMotion = set.get(0);
                final ShotgunShot rightMotion;

                if (set.size() > 1) {
                    rightMotion = set.get(1);
                }
                else {
                    rightMotion = null;
                }

                final ShotgunShot target = row.shotIndex == 0 ? leftMotion : rightMotion;

                // Tapping any of the three labels makes this shot current; the score icon has its
                // own listener.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShotgunController.getInstance().setCurrentMotion(target);
                    }
                };

                splitLabel.setOnClickListener(listener);
                shotLabel.setOnClickListener(listener);
                stationLabel.setOnClickListener(listener);
                scoreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleScore(target);
                    }
                });

                shotLabel.setText("#" + target.sequence);
                stationLabel.setText(target.getPositionText());
                splitLabel.setText(target.getTimeText());

                // The first row shows the left shot's result. A second row shows the right shot's
                // result, except when the pair is scored as one target (doubleTarget without
                // handicap) and the left shot already hit: then the icon is cleared, matching
                // updateCounts, which counts such a pair once.
                if (row.shotIndex == 0) {
                    scoreImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                    getContext(),
                                    leftMotion.hitFlag == 1 ?
                                            R.drawable.check_circle :
                                            R.drawable.cancel_circle
                            )
                    );

                    // SRC_IN tints the icon's opaque pixels, light for a hit and red for a miss.
                    scoreImage.setColorFilter(
                            getResources().getColor(leftMotion.hitFlag == 1 ? R.color.whiteSlight : R.color.mantisRed),
                            PorterDuff.Mode.SRC_IN
                    );
                }
                else if (!(leftMotion.settings.doubleTarget && !leftMotion.settings.handicapEnabled) || leftMotion.hitFlag != 1) {
                    scoreImage.setImageDrawable(
                            ContextCompat.getDrawable(
                                    getContext(),
                                    rightMotion.hitFlag == 1 ?
                                            R.drawable.check_circle :
                                            R.drawable.cancel_circle
                            )
                    );

                    scoreImage.setColorFilter(
                            getResources().getColor(rightMotion.hitFlag == 1 ? R.color.whiteSlight : R.color.mantisRed),
                            PorterDuff.Mode.SRC_IN
                    );
                }
                else {
                    scoreImage.setImageDrawable(null);
                }

            }
        }

        public class DividerHolder extends RecyclerView.ViewHolder {
            public DividerHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * getItemViewType returns one of these from the row's isDivider flag, and
         * onCreateViewHolder inflates by it.
         */
        private final int viewTypeDivider = 1;
        private final int viewTypeItem = 2;

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {

            ShotRow row = (ShotRow) rows.get(position);
            if (row.isDivider) {
                return viewTypeDivider;
            }
            else {
                return viewTypeItem;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ShotRow row = (ShotRow) rows.get(position);

            // Divider holders have nothing to bind.
            if (getItemViewType(position) == viewTypeItem) {
                ((ShotHolder) holder).bindRow(row);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == viewTypeDivider) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_divider, parent, false);
                return new DividerHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shotgun_list_set, parent, false);
                return new ShotHolder(view);
            }

        }
    }

    /**
     * Writes hits/shots to scoreLabel. A pair with doubleTarget and no handicap counts as one
     * shot, hit if either of its shots hit; otherwise every shot present counts. Example: a
     * doubleTarget pair with a left miss and right hit gives 1/1, and adding a normal pair with a
     * left hit and right miss gives 2/3.
     */
    private void updateCounts() {

        // a hitFlag of 1 marks a hit
        int hits = 0, shots = 0;
        for (ShotgunShotPair set: ShotgunController.getInstance().aggregate.sets) {
            // Every set must hold at least one shot, and rightMotion is taken only when the set
            // holds exactly two.
            ShotgunShot leftMotion = set.shots.get(0);
            ShotgunShot rightMotion = null;

            if (set.shots.size() == 2) {
                rightMotion = set.shots.get(1);
            }

            shots++;
            if (leftMotion.settings.doubleTarget && !leftMotion.settings.handicapEnabled) {
                if (leftMotion.hitFlag == 1 || (rightMotion != null && rightMotion.hitFlag == 1)) {
                    hits++;
                }
                continue;
            }

            if (leftMotion.hitFlag == 1) {
                hits++;
            }

            if (rightMotion != null) {
                shots++;
                if (rightMotion.hitFlag == 1) {
                    hits++;
                }
            }
        }

        scoreLabel.setText(hits + "/" + shots);
    }

    /**
     * Writes the letter to every shot of the current set and saves each one, then saves the
     * session locally and notifies; with no current set nothing changes.
     */
    public void applyDirection(String position) {
        ShotgunShotPair set = ShotgunController.getInstance().findCurrentSet();
        if (set == null) {
            return;
        }
        for (ShotgunShot motion: set.shots) {
            motion.positionLetter = position;
            motion.updateDatabase();
        }

        ShotgunController.getInstance().session.updateLocal(true);
        ShotgunController.getInstance().notifyMotionChanged();
    }

    /**
     * Follows the same flow as applyDirection for the station number; a value that is neither "--"
     * nor an integer string makes Integer.valueOf throw NumberFormatException inside the loop.
     */
    public void applyNumber(String position) {
        ShotgunShotPair set = ShotgunController.getInstance().findCurrentSet();
        if (set == null) {
            return;
        }
        for (ShotgunShot motion: set.shots) {
            motion.shotPosition = position.equals("--") ? 0 : Integer.valueOf(position);
            motion.updateDatabase();
        }

        ShotgunController.getInstance().session.updateLocal(true);
        ShotgunController.getInstance().notifyMotionChanged();
    }

    private void showHelpDialog() {

        // Opens a message dialog with the list's help text and an okay label; the remaining
        // arguments are left null.
        MessageDialog.show2(
                getLayoutInflater(),
                getContext(),
                getString(R.string.shotgun_explain_list),
                null,
                getString(R.string.okay),
                null,
                null,
                null
        );
    }

    @Override
    public void onClick(View view) {

        // Only the help button registers this fragment as its click listener.
        if (view.getId() == R.id.button_help) {
            showHelpDialog();
        }
    }

}
