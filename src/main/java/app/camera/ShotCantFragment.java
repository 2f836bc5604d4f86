/*
 * Shows a full-screen dialog that lists a session's shots, with each shot's cant and how far it is
 * from the average that the cant view computes. While resumed, the fragment is registered as a
 * DataController listener. New shots and clears re-select a shot, and session end or recording
 * start or stop dismiss the dialog. Every selection, whether from a callback or a row tap, goes
 * through selectShot. On the UI thread it redraws the cant view, updates the average label, stores
 * the selected index and refreshes the adapter, which reads that shared session and index to draw
 * and highlight rows.
 */
package app.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DataController;
import app.training.Session;
import app.training.Shot;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.ShotCantView;

import java.text.DecimalFormat;

/**
 * Dialog listing each shot's cant against the session average. setShotSession should be called
 * before the fragment resumes; without a session the list stays empty.
 */
public class ShotCantFragment extends DialogFragment implements DataController.DataListener {
    private RecyclerView shotsList;
    private TextView averageLabel, doneButton;
    private ShotCantView cantView;

    private String TAG = "ShotCantFragment";
    /**
     * Starts at 0, so the first row shows as highlighted until a shot is selected.
     */
    private int selectedIndex;

    /**
     * Created with the fragment, before any views exist; it only binds rows once attached to the
     * list in onCreateView.
     */
    private ShotsAdapter adapter = new ShotsAdapter();
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    private Session shotSession;

    public ShotCantFragment(){
        selectedIndex = 0;
    }

    public void setShotSession(Session shotSession) {
        this.shotSession = shotSession;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View anglesView = inflater.inflate(R.layout.fragment_shot_cant, container, false);
        averageLabel = anglesView.findViewById(R.id.label_average);
        cantView = anglesView.findViewById(R.id.view_cant);
        shotsList = anglesView.findViewById(R.id.list_shots);
        doneButton = anglesView.findViewById(R.id.button_done);

        // A grid with a span count of 1 lays rows out as a single column.
        shotsList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        shotsList.setAdapter(adapter);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return anglesView;
    }

    // Redraws the cant view around the given shot and highlights it in the list
    public void selectShot(final Shot shot, boolean animate) {
        // With no host activity there is nowhere to post the update, and with no session (a
        // restored dialog) nothing to show, so the call is dropped.
        if (getActivity() == null || shotSession == null){
            return;
        }

        // Views may only be touched on the UI thread, so posting here lets any thread call
        // selectShot.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cantView.setShots(shotSession.getShots(), shot);
                // The label copies averageText from the cant view right after setShots, so both
                // show the same shot set.
                averageLabel.setText(cantView.averageText);
                // If the shot is not in the session's list, indexOf gives -1 and no row matches
                // the highlight check.
                selectedIndex = shotSession.getShots().indexOf(shot);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so callbacks only arrive while the fragment is resumed.
        DataController.getInstance().listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataController.getInstance().listeners.add(this);

        // Re-selects the session's current shot on every resume, so the view is filled even if no
        // callback has fired yet.
        onShotsCleared();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog window exists by then; MATCH_PARENT in both
            // directions makes the dialog full screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onShotAdded(Shot shot) {
        selectShot(shot, true);
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    @Override
    public void onShotsCleared() {
        if (shotSession == null) {
            return;
        }
        // A clear is handled like a fresh open: the current shot is selected again.
        selectShot(shotSession.getCurrentShot(), true);
    }

    @Override
    public void onSessionEnded() {
        getDialog().dismiss();
    }

    @Override
    public void onRecordingStarted() {
        getDialog().dismiss();
    }

    @Override
    public void onRecordingStopped() {
        getDialog().dismiss();
    }

    private class ShotsAdapter extends RecyclerView.Adapter {
        public class ShotViewHolder extends RecyclerView.ViewHolder {
            private TextView shotLabel;
            private TextView cantLabel;
            private TextView diffLabel;

            public ShotViewHolder(View itemView) {
                super(itemView);
                shotLabel = itemView.findViewById(R.id.label_shot);
                cantLabel = itemView.findViewById(R.id.label_cant);
                diffLabel = itemView.findViewById(R.id.label_diff);
            }

            public void populate(final Shot shot, int position) {
                shotLabel.setText("#"+(1+position));

                // Only shots with at least one roll sample get cant and diff text, and only the
                // first sample is used.
                if (shot.absoluteRollSamples != null && shot.absoluteRollSamples.size() > 0){
                    cantLabel.setText(decimalFormat.format(-(Float) shot.absoluteRollSamples.get(0)));

                    // Difference between the average cant and this shot's cant
                    final float cantDegrees = -(Float) shot.absoluteRollSamples.get(0);
                    final float diff = cantView.averageCant - cantDegrees;
                    // The sign shows this shot relative to the average. With sample -2.5, cant is
                    // 2.5; an average of 3.0 gives diff 0.5 and the text "-0.5", while an average
                    // of 2.0 gives diff -0.5 and "+0.5". A diff of exactly 0 shows "+0.0".
                    if (diff > 0){
                        diffLabel.setText("-"+decimalFormat.format(diff));
                    }
                    else{
                        diffLabel.setText("+"+decimalFormat.format(Math.abs(diff)));
                    }
                }

                // The highlight follows selectedIndex, which selectShot sets before calling
                // notifyDataSetChanged.
                if (selectedIndex == position){
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray));
                }
                else{
                    itemView.setBackgroundColor(getResources().getColor(R.color.mantisGray));
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap reuses the same path as listener callbacks, so the cant view,
                        // label and highlight all move together.
                        selectShot(shot, true);
                    }
                });
            }
        }

        @Override
        public ShotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shot_cant, parent, false);
            return new ShotViewHolder(view);
        }

        public void bindHolder(ShotViewHolder holder, int position) {
            holder.populate((Shot) shotSession.getShots().get(position), position);
        }

        @Override
        public int getItemCount() {
            // With no session the list reports zero rows, so bindHolder is never reached and never
            // reads a missing session.
            return shotSession == null ? 0 : shotSession.getShots().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindHolder((ShotViewHolder) holder, position);
        }
    }
}
