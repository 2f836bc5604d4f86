/*
 * Shows results after a BBX drill session, read from the DataController singleton's current
 * session. For each of the three pars it shows the value, or "--" when it is 0. A horizontal list
 * shows the shots that filterByTag returns for the matching INVALID tag. A label shows "not set"
 * or "pass". Tapping a shot passes the adapter's type to MultipleTargetController, forwards that
 * shot for preview and closes the dialog. Restart ends the current session and starts a new one,
 * and the other two buttons only dismiss.
 */
package app.compare;

import androidx.core.content.ContextCompat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DataController;
import app.targets.MultipleTargetController;
import app.training.Session;
import app.training.Shot;
import app.training.BbxDrill;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

public class ParTransitionFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    // Adapters for recylcerviews
    private ParAdapter transitionAdapter = new ParAdapter(1, R.drawable.par_transition);
    private ParAdapter overtravelAdapter = new ParAdapter(2, R.drawable.par_overtravel);
    private ParAdapter delayAdapter = new ParAdapter(3, R.drawable.par_delay);

    private View transitionView;
    private View overtravelView;
    private View delayView;

    private TextView transitionParLabel;
    private TextView overtravelParLabel;
    private TextView delayParLabel;

    private TextView transitionGreatLabel;
    private TextView overtravelGreatLabel;
    private TextView delayGreatLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b_b_x_complete, container, false);

        Session attempt = DataController.getInstance().getSession();

        // Without a session, or when the session's drill is not a BbxDrill, the dialog dismisses
        // and returns the inflated view without filling it.
        if(attempt == null || !(attempt.getDrill() instanceof BbxDrill)) {
            // No session with a BBX drill is available.
            dismiss();
            return view;
        }

        BbxDrill settings = (BbxDrill) attempt.getDrill();

        transitionView = view.findViewById(R.id.view_transition);
        overtravelView = view.findViewById(R.id.view_overtravel);
        delayView = view.findViewById(R.id.view_delay);

        transitionParLabel = view.findViewById(R.id.label_transition_par);
        overtravelParLabel = view.findViewById(R.id.label_overtravel_par);
        delayParLabel = view.findViewById(R.id.label_delay_par);

        transitionGreatLabel = view.findViewById(R.id.label_transition_great);
        overtravelGreatLabel = view.findViewById(R.id.label_overtravel_great);
        delayGreatLabel = view.findViewById(R.id.label_delay_great);

        // Setup recyclerviews
        RecyclerView transitionList = view.findViewById(R.id.list_transition);
        RecyclerView overtravelList = view.findViewById(R.id.list_overtravel);
        RecyclerView delayList = view.findViewById(R.id.list_delay);

        transitionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        transitionList.setAdapter(transitionAdapter);

        overtravelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        overtravelList.setAdapter(overtravelAdapter);

        delayList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        delayList.setAdapter(delayAdapter);

        // Setup buttons
        view.findViewById(R.id.button_targets).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);
        view.findViewById(R.id.button_restart).setOnClickListener(this);

        int transitionPar = settings.getTransitionPar();
        int overtravelPar = settings.getOvertravelPar();
        int delayPar = settings.getDelayPar();

        // A par of 0 counts as unset and is shown as "--". The same test chooses the not_set label
        // below.
        transitionParLabel.setText(transitionPar == 0 ? "--" : String.valueOf(transitionPar));
        overtravelParLabel.setText(overtravelPar == 0 ? "--" : String.valueOf(overtravelPar));
        delayParLabel.setText(delayPar == 0 ? "--" : String.valueOf(delayPar));

        // Once laid out, give the three views a height of 160/640 of the overtravel view's width
        ViewTreeObserver vto = transitionView.getViewTreeObserver();
        if(vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs only after the first layout.
                    // Changing LayoutParams triggers another layout, which would otherwise call it
                    // again.
                    transitionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int initialHeight = overtravelView.getWidth();
                    // With an overtravel view 640 px wide, the height is 160. With 1080 px wide,
                    // the height is 1080*160/640 = 270, using integer division.
                    int height = (initialHeight * 160)/640;

                    ViewGroup.LayoutParams params = transitionView.getLayoutParams();
                    params.height = height;
                    transitionView.setLayoutParams(params);
                    // One LayoutParams instance is set on all three views, so they share a single
                    // height value.
                    overtravelView.setLayoutParams(params);
                    delayView.setLayoutParams(params);
                }
            });
        }


        ArrayList<Shot> shots = attempt.getShots();
        // The session's shot list is split into three lists, one per par, by the drill's
        // filterByTag with the matching tag.
        transitionAdapter.setItems(settings.filterByTag(shots, "INVALID_TRANSITION"));
        overtravelAdapter.setItems(settings.filterByTag(shots, "INVALID_OVERTRAVEL"));
        delayAdapter.setItems(settings.filterByTag(shots, "INVALID_DELAY"));

        // An unset par always shows not_set. A set par shows pass only when its list of tagged
        // shots is empty, and otherwise the label is hidden.
        if(transitionPar == 0) {
            transitionGreatLabel.setText(R.string.not_set);
            transitionGreatLabel.setVisibility(View.VISIBLE);
        } else {
            transitionGreatLabel.setText(R.string.pass);
            // The outer class can read `items` directly even though it is private to ParAdapter.
            transitionGreatLabel.setVisibility(transitionAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if(overtravelPar == 0) {
            overtravelGreatLabel.setText(R.string.not_set);
            overtravelGreatLabel.setVisibility(View.VISIBLE);
        } else {
            overtravelGreatLabel.setText(R.string.pass);
            overtravelGreatLabel.setVisibility(overtravelAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if(delayPar == 0) {
            delayGreatLabel.setText(R.string.not_set);
            delayGreatLabel.setVisibility(View.VISIBLE);
        } else {
            delayGreatLabel.setText(R.string.pass);
            delayGreatLabel.setVisibility(delayAdapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    private void onTargetsClick() {
        dismiss();
    }

    private void onRestartClick() {
        // Ends the current session before starting a new one, then closes this results dialog.
        DataController.getInstance().endSession();
        DataController.getInstance().start();

        dismiss();
    }
    private void onDoneClick() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_targets:
                onTargetsClick();
                break;
            case R.id.button_done:
                onDoneClick();
                break;
            case R.id.button_restart:
                onRestartClick();
                break;
        }
    }

    /**
     * This is a raw RecyclerView.Adapter, so onBindViewHolder receives the base ViewHolder type.
     * The cast holds because onCreateViewHolder only creates ParViewHolder.
     */
    public class ParAdapter extends RecyclerView.Adapter {

        private ArrayList<Shot> items = new ArrayList<>();
        private int type;
        private int backgroundRes;
        /**
         * This is a colour resource id, resolved to a colour through ContextCompat on each bind.
         */
        private int textColor = R.color.whiteSlight;
        private int itemSize = Utilities.dpToPxInt(80f);

        public ParAdapter(int type, int backgroundRes) {
            this.type = type;
            this.backgroundRes = backgroundRes;
        }

        public void setItems(ArrayList<Shot> items) {
            // The list reference is stored, not copied, and the whole list is redrawn.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ParViewHolder)holder, position);
        }

        public void bindItem(ParViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public ParViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bbx_par, parent, false);

            return new ParViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ParViewHolder extends RecyclerView.ViewHolder {

            private TextView indexLabel;

            public ParViewHolder(View itemView) {
                super(itemView);

                indexLabel = itemView.findViewById(R.id.label_index);
            }

            public void bindData(Shot shot) {
                // Holders are recycled, so the background and text colour are set again on every
                // bind. They come from the enclosing fragment's context.
                itemView.setBackground(ContextCompat.getDrawable(getContext(), backgroundRes));
                indexLabel.setText(String.valueOf(shot.defaultIndex));
                indexLabel.setTextColor(ContextCompat.getColor(getContext(), textColor));

                // The click listener is rebuilt on each bind, so it always refers to the shot
                // currently bound to this row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter's type (1 transition, 2 overtravel, 3 delay) is passed on
                        // before the shot is forwarded. onDoneClick then closes the dialog.
                        MultipleTargetController.setIndex(type);
                        DataController.getInstance().forwardPreview(shot);

                        onDoneClick();
                    }
                });
            }
        }
    }
}
