package com.velrazo.croberts.mantis.fragments.archery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DebugLog;
import archery.ui.ArcheryExplainPitchCantDialog;
import archery.ui2.BaseDetectionFragment;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcherySettings;
import archery2.FormTip;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryCantView;

import java.util.Hashtable;

/**
 * Horizontal strip of per-end pitch and cant views. It scrolls to the current end whenever the
 * controller reports an end change.
 */
public class ArcheryPitchCantFragment extends BaseDetectionFragment implements View.OnClickListener {

    private String tag = "ArcheryPitchCantFragment";
    private RecyclerView cantList;
    private PitchCantAdapter adapter = new PitchCantAdapter();

    public CantSelectionListener cantSelectionListener;

    public interface CantSelectionListener {
        void onCantSelected();
    }

    public void refreshCants() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archery_pitch_cant, container, false);
        view.findViewById(R.id.button_help).setOnClickListener(this);
        cantList = view.findViewById(R.id.cants);
        // Horizontal, not reversed, so adapter position 0 is the first end at the left edge.
        cantList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        cantList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onEndChanged(ArcheryShot end, boolean recorded) {
        // End changes can arrive off the UI thread, so the adapter refresh and scroll are posted
        // to the activity. If the fragment is detached, the update is dropped.
        Activity activity = getActivity();
        if (activity!= null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    int pos = ArcheryController.getInstance().indexOfCurrentEnd();
                    // A negative index means there is no current end, so nothing is scrolled.
                    if (pos >= 0) {
                        DebugLog.logInfo(tag, "SCROLL TO " + pos);
                        cantList.scrollToPosition(pos);
                    }
                }
            });
        }
    }

    @Override
    public void onSessionEnded() {
        // Passing a null end is fine here because onEndChanged ignores its arguments and reads the
        // current end from the controller.
        onEndChanged(null, false);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onShotsCleared() {

        // Redraws the strip with the controller's current end after shots are cleared.
        onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_help) {
            showHelpDialog();
        }
    }

    private void showHelpDialog() {
        Activity activity = getActivity();
        // Skips the dialog when the fragment is detached or its activity is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ArcheryExplainPitchCantDialog dialog = new ArcheryExplainPitchCantDialog();
        dialog.show(getActivity());
    }

    private class PitchCantAdapter extends RecyclerView.Adapter {

        @Override
        public PitchCantViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View shotView = inflater.inflate(R.layout.item_cant, parent, false);
            PitchCantViewHolder holder = new PitchCantViewHolder(shotView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // The item count comes from the controller's end count, while binding reads
            // getSession().getShots(). These two must stay the same length, or get(position)
            // fails.
            return ArcheryController.getInstance().getEndCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            PitchCantViewHolder holder = (PitchCantViewHolder) vh;
            bindCant(holder, position);
        }

        public void bindCant(PitchCantViewHolder vh, int position) {
            ArcheryShot end = (ArcheryShot) ArcheryController.getInstance().getSession().getShots().get(position);
            vh.bindCantView(end, position);
        }

        public class PitchCantViewHolder extends RecyclerView.ViewHolder {
            private ArcheryCantView cantView;

            public PitchCantViewHolder(View v) {
                super(v);
                cantView = (ArcheryCantView) v.findViewById(R.id.view_cant);
            }

            public void bindCantView(final ArcheryShot end, final int position) {
                // Points are built before computeCant, which is called right after on the same
                // end.
                end.buildPoints();
                Hashtable cant = end.computeCant();
                // Adjustments come from the global settings or from the current session
                if (ArcheryController.getInstance().followGlobal) {
                    cantView.setAdjustments(ArcherySettings.getInstance().getCantAdjust(), ArcherySettings.getInstance().getPitchAdjust());
                }
                else {
                    cantView.setAdjustments(ArcheryController.getInstance().getCantAdjust(), ArcheryController.getInstance().getPitchAdjust());
                }
                // When computeCant returns null, roll, pitch and shot keep whatever this recycled
                // view showed last.
                if (cant != null) {
                    cantView.roll = (Float) cant.get("cant");
                    cantView.pitch = (Float) cant.get("absolute_pitch");
                    // Only the first listed problem is shown. A recycled view with no problems
                    // keeps its previous shot.
                    if (end.problems.size() > 0) {
                        FormTip shot = (FormTip) end.problems.get(0);
                        cantView.shot = shot;
                    }
                    DebugLog.logInfo(tag, position + ": pitch " + cantView.pitch + " roll: " + cantView.roll);
                    cantView.invalidate();
                }
                // Highlights the current end. Other rows are reset to transparent (0) so a
                // recycled row does not keep the highlight.
                if (position == ArcheryController.getInstance().indexOfCurrentEnd()) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray40));
                }
                else {
                    itemView.setBackgroundColor(0);
                }
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped end becomes current first, then the listener is told about
                        // the selection.
                        ArcheryController.getInstance().setCurrentEnd(end);
                        if (cantSelectionListener != null) {
                            cantSelectionListener.onCantSelected();
                        }
                    }
                });

            }
        }

    }
}
