/*
 * Full-screen dialog listing a drill's task steps. onResume rebuilds the rows from game.flatSteps,
 * so game must be set before the fragment resumes: each step flagged as a task gets a result row,
 * preceded by an answer row when its repeatIndex is 0. The adapter binds answer rows by showing
 * the task in a mirrored view, and result rows by showing the task with its recorded success, the
 * step number and the shot's split and score. Tapping a result row opens a
 * ShotTraceOverlayFragment for that step; the back button dismisses the dialog.
 */
package zentatix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import app.camera.ShotTraceOverlayFragment;
import app.training.Drill;
import app.training.DrillStep;
import app.training.Shot;

import java.util.ArrayList;

import app.util.Utilities;

public class ZentaTixListFragment extends DialogFragment implements View.OnClickListener {

    /**
     * One list row; showAnswer picks the answer layout over the result layout.
     */
    private class StepItem {
        public DrillStep shot;
        public boolean showAnswer = false;
    }

    public ZentaTixAdapter adapter;
    public Drill game;
    /**
     * Rows of StepItem, read by the adapter through the enclosing fragment.
     */
    public ArrayList items = new ArrayList();

    public class ZentaTixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at -1; as an ARGB color int that is opaque white (0xFFFFFFFF), which bind uses
         * for the row text.
         */
        private int selectedIndex = -1;
        private int mainColor;

        public ZentaTixAdapter(Context context) {
            this.mainColor = context.getResources().getColor(R.color.mantisRed);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so the holder cast in onBindViewHolder always holds.
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StepItem item = (StepItem) items.get(position);
            ZentaTixViewHolder view_holder = (ZentaTixViewHolder) holder;
            view_holder.bind(item.shot, item.showAnswer);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_no_shoot, parent, false);
            return new ZentaTixViewHolder(view);
        }


        public class ZentaTixViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView scoreView;
            private TextView timeView;
            private ZentaTixView shotView;
            private ZentaTixView correctView;

            public ZentaTixViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.step_name);
                scoreView = itemView.findViewById(R.id.step_score);
                timeView = itemView.findViewById(R.id.step_time);
                correctView = itemView.findViewById(R.id.view_correct_answer);
                // Set once when the holder is created, so every answer row uses the mirrored view.
                correctView.mirrored = true;

                shotView = itemView.findViewById(R.id.view_no_shoot);
            }

            public void bind(DrillStep step, boolean showAnswer) {
                // Holders are recycled between both row kinds, so the listener is replaced on
                // every bind; answer rows ignore clicks.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!showAnswer)
                            showShotDetails(step);
                    }
                });

                if (showAnswer) {
                    // INVISIBLE keeps the name's space in the layout, while GONE removes the
                    // result view entirely.
                    nameView.setVisibility(View.INVISIBLE);
                    shotView.setVisibility(View.GONE);
                    correctView.setVisibility(View.VISIBLE);
                    scoreView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);

                    // In answer rows the score and time fields show header labels instead of
                    // values.
                    scoreView.setText(R.string.score_lc);
                    timeView.setText(R.string.time);

                    correctView.setZentaTix(step.zentaTix);
                    correctView.onTick();
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    shotView.setVisibility(View.VISIBLE);
                    correctView.setVisibility(View.GONE);
                    scoreView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);

                    // Shows the step's recorded success, which may be null when none was stored.
                    shotView.result = step.zentaTix.success;
                    shotView.setZentaTix(step.zentaTix);
                    // Answer panels draw their numbers, dice or color only when this is true.
                    shotView.setDrawAnswer(true);

                    shotView.onTick();

                    Shot shot = step.shot;

                    nameView.setText("#" + step.stepNumber);

                    nameView.setTextColor(selectedIndex);
                    scoreView.setTextColor(selectedIndex);
                    timeView.setTextColor(selectedIndex);

                    // Steps without a shot hide score and time but keep their space, so the
                    // columns stay aligned.
                    if (shot == null) {
                        timeView.setVisibility(View.INVISIBLE);
                        scoreView.setVisibility(View.INVISIBLE);
                    } else {
                        scoreView.setVisibility(View.VISIBLE);
                        timeView.setVisibility(View.VISIBLE);

                        // Split with two decimals, score with one.
                        timeView.setText(Utilities.twoDecimalFormat.format(shot.split));
                        scoreView.setText(Utilities.oneDecimalFormat.format(shot.score));
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_no_shoot_list, group, false);

        adapter = new ZentaTixAdapter(getContext());
        RecyclerView listView = v.findViewById(R.id.list_no_shoots);
        listView.setAdapter(adapter);

        View back = v.findViewById(R.id.back_button);
        back.setOnClickListener(this);

        return v;
    }

    /**
     * Any earlier overlay under the show_shot tag is removed in the same transaction, and the
     * transaction goes on the back stack so back closes the new one.
     */
    private void showShotDetails(DrillStep shot) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("show_shot");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ShotTraceOverlayFragment showShot = new ShotTraceOverlayFragment();
        showShot.session = shot;
        showShot.show(ft, "show_shot");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so repeated resumes don't append duplicate rows.
        items.clear();

        for (DrillStep shot : (ArrayList<DrillStep>) game.flatSteps) {
            if (shot.isZentaTix) {
                // Only the first repetition of a step gets an answer row, so repeats list just
                // their results.
                if (shot.repeatIndex == 0) {
                    StepItem item = new StepItem();
                    item.shot = shot;
                    item.showAnswer = true;
                    items.add(item);
                }

                StepItem item2 = new StepItem();
                item2.shot = shot;
                item2.showAnswer = false;
                items.add(item2);
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public void onClick(View v) {
        // The only view given this fragment as click listener is the back button.
        if (v.getId() == R.id.back_button) {
            dismiss();
        }
    }
}
