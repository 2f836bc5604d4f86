/*
 * Full-screen dialog that lists saved shots for comparison in three modes held in a string:
 * "MINE", "MANTIS" and "SETTINGS", the last of which swaps the list for a two-option alignment
 * picker. Tapping a row makes that shot the manager's current comparison shot and draws its trace;
 * tapping it again clears it. In MINE mode, a swipe marks a row for removal and shows an undo view
 * for five seconds. A long press opens the notes dialog. Pending removals are tracked in two
 * places: pendingRemovals, a map of timers keyed by shotId, and pendingEntries, a list. When a
 * timer fires, the entry is removed from the list and its saved shot is deleted. onPause deletes
 * every entry still waiting at once.
 */
package archery.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryTraceView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import app.ui.MessageDialog;
import app.ui.OptionAdapter;
import app.util.PrefsStore;
import app.util.Utilities;
import archery2.ArcheryController;
import archery2.ArcherySettings;
import archery2.ArcheryShot;
import archery2.ShotComparisonManager;

public class ShotComparisonFragment extends DialogFragment implements View.OnClickListener, ShotNotesFragment.NotesListener {
    private View explainLabel, noSessionsLabel;
    private View myShotsButton, mantisShotsButton, settingsButton, settingsView;
    private RecyclerView compareList;
    private ArcheryTraceView traceView;
    /**
     * Compared with equals everywhere. updateModeButtons treats any value other than MINE or
     * MANTIS as the settings mode.
     */
    private String mode = "MINE";
    private OptionAdapter settingsAdapter;
    private String logTag = "CompareDataFragment";
    /**
     * ShotEntry objects in display order. The adapter reads this list directly, so every change
     * must be followed by a notify call.
     */
    private ArrayList entries= new ArrayList();
    private ShotComparisonAdapter adapter = new ShotComparisonAdapter();

    /**
     * Maps shotId to its removal Runnable. The Runnable only removes the entry while its key is
     * still present, which is how cancelRemoval disarms a timer.
     */
    protected Hashtable pendingRemovals = new Hashtable();
    /**
     * A Handler built with no arguments posts to the looper of the thread that constructs the
     * fragment.
     */
    protected Handler handler = new Handler();
    protected ArrayList pendingEntries = new ArrayList<>();

    private void syncSettings(){
        // Index 1 ("at shot") stands for aligned and index 0 ("at start") for not aligned.
        settingsAdapter.setSelectedIndex(ArcherySettings.getInstance().isAligned() ? 1 : 0);
    }

    private void showMessageDialog(String title, String message){
        Activity a = getActivity();
        if(a == null || a.isFinishing()){
            return;
        }
        MessageDialog.show2(getLayoutInflater(), getContext(), title, message, null, getString(R.string.done), null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsAdapter = new OptionAdapter();
        settingsAdapter.setViewType(4);
        settingsAdapter.reset(2);
        // Index 0 is titled "at start" and any other index "at shot"; no option has an icon.
        settingsAdapter.setProvider(new OptionAdapter.OptionProvider() {
            @Override
            public String getTitle(int i) {
                if(i == 0){
                    return getString(R.string.at_start);
                }
                else{
                    return getString(R.string.at_shot);
                }
            }

            @Override
            public Drawable getIcon(int i) {
                return null;
            }

            @Override
            public void onOptionClick(int i) {
                // Choosing index 1 turns alignment on and index 0 turns it off. syncSettings then
                // reads the stored value back, so the highlight follows what was actually saved.
                ArcherySettings.getInstance().setAligned(i == 1);
                syncSettings();
            }

            @Override
            public Context getContext() {
                return ShotComparisonFragment.this.getContext();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archery_shot_comparison, container, false);
        // Opens on MANTIS when the manager's current shot is unsaved, otherwise on MINE.
        mode = ShotComparisonManager.getInstance().isCurrentUnsaved() ? "MANTIS" : "MINE";

        RecyclerView settingsList = (RecyclerView)view.findViewById(R.id.align_settings);
        settingsList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        settingsList.setAdapter(settingsAdapter);
        settingsView = view.findViewById(R.id.view_settings);

        settingsButton = view.findViewById(R.id.button_settings);
        explainLabel = view.findViewById(R.id.label_explain);
        traceView = (ArcheryTraceView)view.findViewById(R.id.view_trace);
        traceView.locked = true;
        traceView.suppressed = true;
        noSessionsLabel = view.findViewById(R.id.label_no_sessions);
        myShotsButton = view.findViewById(R.id.button_my_shots);
        mantisShotsButton = view.findViewById(R.id.button_mantis_shots);
        compareList = (RecyclerView)view.findViewById(R.id.list_compare);
        compareList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        compareList.setAdapter(adapter);

        myShotsButton.setOnClickListener(this);
        mantisShotsButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        view.findViewById(R.id.button_help).setOnClickListener(this);
        view.findViewById(R.id.button_explain_align).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);

        // Rows can be swiped left or right, and dragging is disabled because onMove returns false.
        ItemTouchHelper.SimpleCallback sc = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder d0, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder d0, int i) {
                // A swipe toggles the row's state: a committed entry starts a pending removal, and
                // an entry already pending is restored. notifyItemChanged rebinds the row, so it
                // shows either the undo view or the normal view again.
                int position = d0.getAdapterPosition();
                final ShotEntry entry = (ShotEntry)entries.get(position);
                if(entry.committed){
                    scheduleRemoval(entry);
                }
                else{
                    cancelRemoval(entry);
                }

                adapter.notifyItemChanged(position);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder a) {
                // Swipes are allowed only in MINE mode; returning 0 turns them off.
                if(mode.equals("MINE")) {
                    return super.getSwipeDirs(recyclerView, a);
                }
                return 0;
            }

        };

        ItemTouchHelper helper = new ItemTouchHelper(sc);
        helper.attachToRecyclerView(compareList);

        return view;
    }

    protected void scheduleRemoval(ShotEntry entry) {
        // Any earlier timer for the same shotId is cancelled first, so at most one removal is
        // queued per shot.
        Runnable pendingRemovalRunnable = (Runnable) pendingRemovals.get(entry.shot.shotId);
        if(pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        entry.committed = false;
        Runnable pendingRemovalR = new Runnable() {
            @Override
            public void run() {
                // If cancelRemoval has already dropped the key, a timer that still fires does
                // nothing.
                if(pendingRemovals.get(entry.shot.shotId) != null) {
                    removeEntry(entry);
                }

            }
        };

        pendingEntries.add(entry);
        pendingRemovals.put(entry.shot.shotId, pendingRemovalR);
        // The undo window is 5000 ms.
        handler.postDelayed(pendingRemovalR, 5000l);
    }

    protected void cancelRemoval(ShotEntry entry) {
        // Marks the entry as kept and drops its timer and both pending records.
        entry.committed = true;
        Runnable pendingRemovalRunnable = (Runnable) pendingRemovals.get(entry.shot.shotId);
        if(pendingRemovalRunnable != null) {
            handler.removeCallbacks(pendingRemovalRunnable);
        }
        pendingRemovals.remove(entry.shot.shotId);
        pendingEntries.remove(entry);
    }

    protected void removeEntry(final ShotEntry entry) {
        Activity a = getActivity();
        // Without an activity the method returns and leaves the entry pending.
        if(a == null){
            return;
        }
        // Clears the pending records before the UI-thread work deletes the row and the stored
        // shot.
        cancelRemoval(entry);
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = entries.indexOf(entry);
                if (position >= 0) {
                    entries.remove(position);
                }
                pendingEntries.remove(entry);

                ShotComparisonManager.getInstance().removeSavedShot(entry.shot);
                // Once no saved shot remains, the trace is cleared, which also shows the explain
                // label again.
                if(!ShotComparisonManager.hasSavedShot()){
                    updateTrace(null);
                }

                // The last removal calls refreshList, which shows the "no sessions" label;
                // otherwise only the removed row is animated out.
                if(entries.size() == 0){
                    refreshList();
                }
                else if (position >= 0) {
                    adapter.notifyItemRemoved(position);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shots still inside their undo window are deleted from storage at once when the fragment
        // pauses, and the pending list is emptied.
        for(int i = 0; i < pendingEntries.size(); i++){
            ShotEntry entry = (ShotEntry)pendingEntries.get(i);
            ShotComparisonManager.getInstance().removeSavedShot(entry.shot);
        }
        pendingEntries.clear();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The explanation is shown only on first use. The flag is stored before the dialog opens,
        // so it never appears twice.
        if(!PrefsStore.getBoolean("ARCHERY_EXPLAINED_COMPARE", false)){
            PrefsStore.putBoolean2("ARCHERY_EXPLAINED_COMPARE", true);
            showExplainDialog();
        }
        // Draws the manager's saved shot, then rebuilds the list, the mode highlights and the
        // option selection.
        ArcheryShot loaded = ShotComparisonManager.loadSavedShot();
        updateTrace(loaded);
        refreshList();
        updateModeButtons();
        syncSettings();
    }

    public void updateModeButtons(){
        // Clears all three buttons, then highlights the one for the current mode.
        myShotsButton.setBackgroundColor(0);
        mantisShotsButton.setBackgroundColor(0);
        settingsButton.setBackgroundColor(0);
        if(mode.equals("MINE")){
            myShotsButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        }
        else if(mode.equals("MANTIS")){
            mantisShotsButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        }
        else{
            settingsButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cellGray));
        }
    }

    public void updateTrace(ArcheryShot s){
        // The explain label depends on whether the manager still has a saved shot, not on the
        // argument s.
        traceView.onCleared();
        traceView.setTrace(s);

        explainLabel.setVisibility(ShotComparisonManager.hasSavedShot() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNotesSaved(ArcheryShot shot) {
        // The notes put into the shot's extras are written to its row, then the list is rebuilt to
        // show them.
        shot.updateDatabase();
        refreshList();
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
   }

    public void refreshList(){
        // Settings mode hides the shot list. The other modes reload the shots for the mode and
        // rebuild every entry from scratch, each one committed.
        if(mode.equals("SETTINGS")){
            compareList.setVisibility(View.GONE);
            settingsView.setVisibility(View.VISIBLE);
        }
        else {
            compareList.setVisibility(View.VISIBLE);
            settingsView.setVisibility(View.GONE);
            ArrayList saved = ShotComparisonManager.getShots(mode);
            entries.clear();

            // An empty result hides the list and shows the "no sessions" label instead.
            if (saved.size() == 0) {
                compareList.setVisibility(View.GONE);
                noSessionsLabel.setVisibility(View.VISIBLE);
            } else {
                compareList.setVisibility(View.VISIBLE);
                noSessionsLabel.setVisibility(View.GONE);
                for (int i = 0; i < saved.size(); i++) {
                    ShotEntry entry = new ShotEntry();
                    entry.shot = (ArcheryShot) saved.get(i);
                    entries.add(entry);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showNotesDialog(ArcheryShot shot){
        // Removes any notes dialog already open under the same tag before adding the new one, so
        // only one is ever shown.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("shot_notes");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ShotNotesFragment dialog = new ShotNotesFragment();
        // The shot and listener are set as fields before show; ShotNotesFragment reads the shot in
        // onResume.
        dialog.shot = shot;
        dialog.listener = this;
        dialog.show(ft, "shot_notes");
    }

    private void showExplainDialog(){
        showMessageDialog("", getString(R.string.explain_compare));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_help:
                showExplainDialog();
                break;
            case R.id.button_explain_align:
                showMessageDialog("",getString(R.string.explain_compare_align));
                break;
            case R.id.button_my_shots:
                mode = "MINE";
                updateModeButtons();
                refreshList();
                break;
            case R.id.button_mantis_shots:
                mode = "MANTIS";
                updateModeButtons();
                refreshList();
                break;
            case R.id.button_settings:
                mode = "SETTINGS";
                updateModeButtons();
                refreshList();
                break;
            case R.id.button_done:
                // Asks the controller to refresh the current end before the dialog closes.
                ArcheryController.getInstance().refreshCurrentEnd();
                dismiss();
                break;
        }
    }

    /**
     * One list row. committed false means the row is pending removal and shows the undo view.
     */
    private class ShotEntry{
        public ArcheryShot shot;
        public boolean committed = true;
        public int viewType;
    }

    private class ShotComparisonAdapter extends RecyclerView.Adapter<ShotComparisonAdapter.ShotViewHolder>{

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public int getItemViewType(int position) {
            ShotEntry entry = (ShotEntry)entries.get(position);
            return entry.viewType;
        }

        @Override
        public ShotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            view = inflater.inflate(R.layout.item_compare_archery, parent, false);
            final ShotViewHolder holder = new ShotViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShotViewHolder holder, int position) {
            ShotEntry entry = (ShotEntry)entries.get(position);
            holder.bind(entry);
        }

        public class ShotViewHolder extends RecyclerView.ViewHolder {
            protected View undoView;
            protected View sessionView;
            private TextView scoreLabel, splitLabel, dateLabel, notesLabel;
            private View selectedMarker;

            public ShotViewHolder(View itemView){
                super(itemView);
                undoView = itemView.findViewById(R.id.undo);
                sessionView = itemView.findViewById(R.id.session_view);
                scoreLabel = (TextView)itemView.findViewById(R.id.label_score);
                splitLabel = (TextView)itemView.findViewById(R.id.label_split);
                dateLabel = (TextView)itemView.findViewById(R.id.label_date);
                notesLabel = (TextView)itemView.findViewById(R.id.label_notes);
                selectedMarker = itemView.findViewById(R.id.view_selected);
            }

            public void bind(final ShotEntry entry){
                // The committed flag picks which of the two row layouts is visible.
                if(entry.committed) {
                    sessionView.setVisibility(View.VISIBLE);
                    undoView.setVisibility(View.GONE);
                }
                else{
                    undoView.setVisibility(View.VISIBLE);
                    sessionView.setVisibility(View.GONE);
                }
                final ArcheryShot shot = entry.shot;
                // With no shot, only the visibility set above applies.
                if(shot == null){
                    return;
                }

                // Marks the manager's current comparison shot. INVISIBLE keeps the marker's space,
                // so rows stay aligned.
                if(ShotComparisonManager.getInstance().matchesCurrent(shot)) {
                    selectedMarker.setVisibility(View.VISIBLE);
                }
                else{
                    selectedMarker.setVisibility(View.INVISIBLE);
                }

                // time_stamp is in seconds and Date wants milliseconds: 1,000,000 becomes
                // 1,000,000,000 ms. Shots without a time stamp show their notes in the date label
                // instead.
                if(shot.extras.has("time_stamp")) {
                    Date date = new Date(shot.extras.optLong("time_stamp") * 1000);
                    dateLabel.setText(Utilities.dateTimeFormat.format(date));
                    notesLabel.setText(shot.extras.optString("notes", ""));
                }
                else{
                    dateLabel.setText(shot.extras.optString("notes", ""));
                    notesLabel.setText("");
                }
                // The score is shown to one decimal, and the total time the same way with "s"
                // appended.
                scoreLabel.setText(Utilities.oneDecimalFormat.format(shot.score));
                splitLabel.setText(Utilities.oneDecimalFormat.format(shot.getTotalTime()) + "s");
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On a committed row, a tap toggles the current comparison shot, and the
                        // whole list is rebound so the marker moves. On a pending row, a tap acts
                        // as undo.
                        if(entry.committed) {
                            if (ShotComparisonManager.getInstance().matchesCurrent(shot)) {
                                ShotComparisonManager.getInstance().setCurrentShot(null, true);
                                updateTrace(null);
                            } else {
                                ShotComparisonManager.getInstance().setCurrentShot(shot, true);
                                updateTrace(shot);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else{
                            cancelRemoval(entry);
                            adapter.notifyItemChanged(outer().entries.indexOf(entry));
                        }
                    }
                });

                this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Notes can be edited only in MINE mode. Returning false elsewhere leaves
                        // the long press unhandled.
                        if(mode.equals("MINE")) {
                            showNotesDialog(shot);
                            return true;
                        }
                        return false;
                    }
                });

            }

        }

        /**
         * Gives the holder's code the enclosing fragment, used to reach its entries list.
         */
        final ShotComparisonFragment outer() {
            return ShotComparisonFragment.this;
        }
    }

}
