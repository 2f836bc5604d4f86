/*
 * Shows a full-screen dialog listing the sessions queued for comparison, where the user can pick
 * one as the active comparison, clear that choice, or swipe sessions away. reloadSessions rebuilds
 * the shared items list from MultipleTargetCompareController, and SessionAdapter draws its rows
 * straight from that list, so list indices and adapter positions must stay in step. SwipeHelper
 * reports swipes to onSwiped, which can schedule a delayed destroy action that later calls
 * deleteSession. The view fields exist only after onCreateView, so reloadSessions and
 * clearSessions depend on it having run, and onResume attaches the swipe callback before the first
 * reload.
 */
package app.compare;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.util.ResourceUtils;
import app.core.DataController;
import app.targets.MultipleTargetCompareController;
import app.training.Drill;
import app.training.Session;
import app.util.DebugLog;
import app.util.SwipeAction;
import app.util.SwipeHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Listens for clicks on the done and reset buttons and takes swipe events from SwipeHelper.
 */
public class CompareDataFragment extends DialogFragment implements View.OnClickListener, SwipeHelper.SwipeCallback{

    private String tag = "CompareDataFragment";
    private TextView resetButton;
    private View emptyView;
    private RecyclerView recyclerView;
    private SessionAdapter adapter;
    /**
     * Backing list for the adapter, indexed by adapter position; reloadSessions rebuilds it and
     * deleteSession shrinks it one row at a time.
     */
    private ArrayList<CompareItem> items;
    private SwipeHelper swipeHelper;

    /**
     * The adapter and list are built here so onCreateView can attach the adapter; the view fields
     * stay null until onCreateView runs.
     */
    public CompareDataFragment() {
        adapter = new SessionAdapter();
        items = new ArrayList<>();
    }

    /**
     * Drops only the active comparison, not the queued sessions, then redraws every row so the
     * highlight returns to gray and hides reset because nothing is active now.
     */
    private void clearSessions(){
        MultipleTargetCompareController.getInstance().setComparingSession(null);
        adapter.notifyDataSetChanged();
        DataController.getInstance().notifyShotsCleared();
        resetButton.setVisibility(View.GONE);
    }

    /**
     * Uses recyclerView and emptyView, so this must run after onCreateView; an empty session list
     * swaps the list out for the empty label.
     */
    public void reloadSessions(){
        ArrayList<Session> sessions = MultipleTargetCompareController.getCompareSessions();
        if (sessions.size() == 0){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Cleared first so that repeated reloads do not duplicate rows; each session becomes one
        // item of view type 3, and every type shares one layout.
        items.clear();
        for (int i = 0; i < sessions.size(); i++){
            CompareItem item = new CompareItem();
            item.session = sessions.get(i);
            item.viewType = 3;
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes are posted through the activity so views and the adapter are touched on the UI
     * thread; if the fragment is detached, getActivity is null and nothing is removed.
     */
    protected void deleteSession(CompareItem item){
        final Session session = item.session;
        Activity context = getActivity();
        if (context == null){
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // The index is taken before removal and is -1 when the item is no longer in the list,
            // for example after a reload built new items; then only the controller is updated and
            // no row is removed.
            int index = items.indexOf(item);
            MultipleTargetCompareController.getInstance().removeFromCompareList(session);
            DataController.getInstance().notifyShotsCleared();
            if (index >= 0) {
                items.remove(index);
            }
            // Reset visibility is read back from the controller after the removal rather than left
            // as it was.
            resetButton.setVisibility(MultipleTargetCompareController.getInstance().hasActiveComparison() ? View.VISIBLE : View.GONE);
            // Removing the last row reloads so the empty label appears; otherwise only the removed
            // row is animated out.
            if (items.size() == 0){
                reloadSessions();
            }else{
                if (index >= 0) adapter.notifyItemRemoved(index);
            }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compare_data, container, false);

        emptyView = view.findViewById(R.id.label_no_sessions);
        resetButton = (TextView) view.findViewById(R.id.button_reset);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_compare);
        // A span count of 1 lays the sessions out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);
        // The helper's callback is set in onResume and cleared in onPause, not here.
        swipeHelper = new SwipeHelper(recyclerView);

        resetButton.setOnClickListener(CompareDataFragment.this);
        view.findViewById(R.id.button_done).setOnClickListener(this);

        return view;
    }

    @Override
    public void onSwiped(int position) {
        // The position is used directly as an index into items; rows without a session are
        // ignored.
        final CompareItem item = items.get(position);
        if (item.session == null){
            return;
        }
        // A ready row gets a destroy action that SwipeHelper runs after 5000 ms, deleting the
        // session and dropping the swipe state; a row that is not ready has its swipe cancelled.
        if (item.ready){
            item.destroyAction = new Runnable() {
                @Override
                public void run() {
                    DebugLog.logInfo(tag, "5000ms over... delete session");
                    deleteSession(item);
                    swipeHelper.removeSwipe(item);
                }
            };
            swipeHelper.scheduleDestroy(item, 5000L);
        }else{
            swipeHelper.cancelSwipe(item);
        }
        // Rebinds the row so it reflects the new swipe state.
        adapter.notifyItemChanged(position);
    }

    @Override
    public boolean canSwipe(RecyclerView.ViewHolder target) {
        // Every row may be swiped; onSwiped decides what the swipe does.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the callback so no swipe reaches the paused fragment, then has the helper
        // complete any swipes still pending.
        swipeHelper.callback = null;
        swipeHelper.completeSwipes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset visibility and the list are refreshed on each resume, because the comparison state
        // can change while the dialog is hidden.
        resetButton.setVisibility(MultipleTargetCompareController.getInstance().hasActiveComparison() ? View.VISIBLE : View.GONE);
        swipeHelper.callback = this;
        reloadSessions();
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_done){
            dismiss();
        }else if (id == R.id.button_reset) {
            clearSessions();
        }
    }

    /**
     * Adds a session and view type to SwipeAction, which supplies the ready flag and destroyAction
     * used by SwipeHelper.
     */
    private class CompareItem extends SwipeAction {
        public int viewType;
        public Session session;
    }

    private class SessionAdapter extends RecyclerView.Adapter {

        public class SessionViewHolder extends com.velrazo.croberts.mantis.customviews.SessionViewHolder {

            private TextView scoreText;
            private TextView timeText;
            private View timeContainer;
            private View scoreContainer;
            private View selectedView;

            public SessionViewHolder(View v){
                super(v);
                scoreText = (TextView) v.findViewById(R.id.text_avg_score);
                timeText = (TextView) v.findViewById(R.id.text_avg_time);
                timeContainer = v.findViewById(R.id.container_time);
                scoreContainer = v.findViewById(R.id.container_score);
                selectedView = v.findViewById(R.id.view_selected);
                subtitleText = (TextView) v.findViewById(R.id.notes_text);
            }

            public void bind(final CompareItem item){
                final Session session = item.session;

                bind(session, item.ready);

                // The active comparison session is marked red and all other rows gray.
                if (MultipleTargetCompareController.getInstance().isActive(session)){
                    selectedView.setBackgroundColor(ResourceUtils.getColor(CompareDataFragment.this.getContext(), R.color.mantisRed));
                }else{
                    selectedView.setBackgroundColor(ResourceUtils.getColor(CompareDataFragment.this.getContext(), R.color.cellGray));
                }

                this.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // On a ready row a tap toggles this session as the active comparison, and
                        // all rows are redrawn so only one shows red; on a row that is not ready
                        // the tap cancels the pending swipe instead.
                        if (item.ready) {
                            if (MultipleTargetCompareController.getInstance().isActive(session)) {
                                MultipleTargetCompareController.getInstance().setComparingSession(null);
                            } else {
                                MultipleTargetCompareController.getInstance().setComparingSession(session);
                            }
                            resetButton.setVisibility(MultipleTargetCompareController.getInstance().hasActiveComparison() ? View.VISIBLE : View.GONE);
                            SessionAdapter.this.notifyDataSetChanged();
                            DataController.getInstance().notifyShotsCleared();
                        }else{
                            swipeHelper.cancelSwipe(item);
                            SessionAdapter.this.notifyItemChanged(items.indexOf(item));
                        }
                    }
                });

                // An unknown drill id falls back to drill 0, which the checks below treat as open
                // training.
                Drill drill = Drill.getById(session.drillId);
                if (drill == null) drill = Drill.getById(0);

                // "#.0" keeps one decimal and drops a leading zero, so 0.5 is shown as ".5".
                NumberFormat formatter = new DecimalFormat("#.0");
                scoreText.setText(formatter.format(session.averageScore));

                // Drill 26 always shows time, and other drills show it when they average scores or
                // auto-advance, except drill 0; INVISIBLE keeps the space so the columns stay
                // aligned.
                if (drill.drillId == 26){
                    timeContainer.setVisibility(View.VISIBLE);
                    timeText.setText(session.getTimeDisplay());
                }else if ((drill.averageScore || drill.autoAdvance) && drill.drillId != 0){
                    timeContainer.setVisibility(View.VISIBLE);
                    String time = session.getTimeDisplay();
                    timeText.setText(time);
                }else{
                    timeContainer.setVisibility(View.INVISIBLE);
                }

                if (drill.scored){
                    scoreContainer.setVisibility(View.VISIBLE);
                }else{
                    scoreContainer.setVisibility(View.INVISIBLE);
                }

                // A null name shows "Open Training"; for drill 0 the name is passed through a
                // plural resource with the shot count, so the count picks the singular or plural
                // wording.
                String dname = session.drillName;
                if (dname == null){
                    drillNameText.setText("Open Training");
                }else {
                    if (drill.drillId == 0) {
                        dname = CompareDataFragment.this.getResources().getQuantityString(R.plurals.number_shots, session.getShotCount(), session.drillName, session.getShotCount());
                    }
                    drillNameText.setText(dname);
                }

                String mode;
                // fireType 2 is dry and 1 is live; any other value, including 0, shows CO2.
                if (session.fireType == 2) {
                    mode = CompareDataFragment.this.getString(R.string.dry);
                } else if (session.fireType == 1) {
                    mode = CompareDataFragment.this.getString(R.string.live);
                } else {
                    mode = CompareDataFragment.this.getString(R.string.co2);
                }

                // The firearm make and model follow the fire mode after a bullet separator when a
                // firearm is set.
                if (session.getFirearm() != null){
                    subtitleText.setText(mode + " \u2022 " + session.getFirearm().make + " " + session.getFirearm().model);
                }else{
                    subtitleText.setText(mode);
                }


            }
        }

        @Override
        public int getItemCount() {return items.size();}

        @Override
        public int getItemViewType(int position) {
            // Returns the stored type, which is 3 for every row built by reloadSessions.
            CompareItem item = items.get(position);
            return item.viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompareItem item = items.get(position);
            ((SessionViewHolder) holder).bind(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType argument is ignored, and each holder binds through the
            // SessionViewHolder cast in onBindViewHolder.
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Every item uses the same layout
            View sessionView = inflater.inflate(R.layout.item_compare, parent, false);
            return new SessionViewHolder(sessionView);
        }
    }
}
