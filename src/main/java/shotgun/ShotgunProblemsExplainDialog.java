/*
 * Lists the problems found on one shotgun shot in a single-column RecyclerView inside an
 * AlertDialog. loadProblems wraps each problem from the shot in a ProblemItem and stores it in the
 * items list, which the inner adapter reads for both its count and its rows. show inflates the
 * layout, attaches the adapter and wires the done button, which dismisses the dialog and notifies
 * the optional listener. Unlike the other explain dialogs, nothing is stored on done, so this one
 * can be shown every time.
 */
package shotgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import app.core.DataController;
import app.shotgun2.ShotgunProblem;
import app.shotgun2.ShotgunShot;
import app.util.DebugLog;

/**
 * Dialog that lists the problems of one shot. Call loadProblems before show to fill the list.
 */
public class ShotgunProblemsExplainDialog {

    private String TAG = "ShotgunExplainProblems";
    private AlertDialog dialog;

    private ProblemsDoneListener listener;
    private ProblemsAdapter adapter = new ProblemsAdapter();
    private ArrayList items = new ArrayList();

    public ShotgunProblemsExplainDialog(ProblemsDoneListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one problem per list row; the adapter casts each items entry back to this type.
     */
    private class ProblemItem {

        public ShotgunProblem problem;

    }

    /**
     * This is an inner, non-static class, so it reads the enclosing dialog's items list directly
     * instead of keeping its own copy.
     */
    private class ProblemsAdapter extends RecyclerView.Adapter {

        public class ProblemViewHolder extends RecyclerView.ViewHolder {

            private TextView titleLabel;
            private TextView explainLabel;

            public ProblemViewHolder(View itemView) {
                super(itemView);

                this.titleLabel = (TextView) itemView.findViewById(R.id.label_title);
                this.explainLabel = (TextView) itemView.findViewById(R.id.label_explain);
            }

            /**
             * The title row shows the problem's description and the explain row shows its display
             * name, both resolved with the context held by DataController.
             */
            public void bindItem(ShotgunProblem problem) {
                titleLabel.setText(problem.getDescription(DataController.getInstance().context));
                explainLabel.setText(problem.getDisplayName(DataController.getInstance().context));
            }

        }

        @Override
        public ProblemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

            View view = layoutInflater.inflate(R.layout.item_shotgun_problem, viewGroup, false);
            return new ProblemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count follows items, so after loadProblems it equals the number of problems
            // collected from the shot, and with no problems the list is empty.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindProblem((ProblemViewHolder) viewHolder, position);
        }

        public void bindProblem(ProblemViewHolder holder, int position) {
            // The RecyclerView supplies a position below getItemCount, so it can index items
            // directly.
            final ProblemItem item = (ProblemItem) items.get(position);

            holder.bindItem(item.problem);
        }
    }

    public interface ProblemsDoneListener {
        void onDone();
    }

    private void onDone() {
        DebugLog.logInfo(this.TAG, "DONE PRESSED");

        // The dialog field is assigned in show, the only place the done button gets its click
        // listener.
        this.dialog.dismiss();
        if (this.listener != null) {
            this.listener.onDone();
        }
    }

    /**
     * Replaces the current items with the problems collected from the shot. The adapter gets no
     * change notification here, so load the problems before the adapter is attached in show.
     */
    public void loadProblems(ShotgunShot shot, Context context){
        ArrayList problems = shot.collectProblems(true);

        // Clearing first means loading a second shot replaces the list rather than appending to
        // it, and loading the same shot twice adds no duplicates.
        this.items.clear();
        for (Object problemObject : problems) {
            ShotgunProblem problem = (ShotgunProblem) problemObject;

            //add them to listView
            final ShotgunProblemsExplainDialog.ProblemItem badgeItem = new ShotgunProblemsExplainDialog.ProblemItem();
            badgeItem.problem = problem;
            this.items.add(badgeItem);
        }
    }

    public void show(Activity context) {
        if (context.isFinishing()) {
            DebugLog.logInfo(this.TAG, "IS FINISHING");
            return;
        }

        DebugLog.logInfo(this.TAG, "SHOWING");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_shotgun_explain_problems, null);

        this.dialog = builder
                .setView(dialogView)
                .show();

        RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.list_problems);

        // A span count of 1 lays the problems out as a single column, one row per problem.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(this.adapter);

        View doneButton = dialogView.findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone();
            }
        });

    }
}
