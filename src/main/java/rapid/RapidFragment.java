/*
 * Shows the controller's selected shot as a sequence number, score, duration, trace and chart, and
 * keeps them in step with the ShotController singleton. onCreateView resets the controller and
 * waits for the trace view's first layout. onResume loads the session, registers this fragment as
 * a selection listener and redraws, and onPause unregisters it. The previous, next and delete
 * buttons change the controller's selection or its shots, and the controller reports each change
 * back through onSelectionChanged, which rewrites all three labels and the trace view.
 */
package rapid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.camera.ShotFragment;
import app.ui.MessageDialog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.rapid.RapidChart;
import com.velrazo.croberts.mantis.modules.rapid.RapidView;

/**
 * Draws out the Rapid UI. Bridges the selected shot/session to the UI elements
 */
public class RapidFragment extends ShotFragment implements ShotController.SelectionListener {
    private RapidView traceView;
    private RapidChart chart;
    private TextView shotLabel, splitLabel, scoreLabel;
    private String logTag = "RapidFragment";
    private boolean viewReady = false;  // true after the onGlobalLayout listener fires

    /**
     * Defers trace rendering until the {@code traceView} has been measured.
     * It is invoked once the global layout completes and again from {@link #onResume()}.
     */
    private void refreshWhenReady() {
        // Before the first layout pass the trace view has no size, so drawing is skipped here and
        // left to the layout listener.
        if (!viewReady) return;
        if (getSession().getShots().size() > 0) {
            // The selection comes from the controller, where loadSessionData in onResume has
            // already picked the last shot. That select call ran before addListener, so this call
            // is what first draws the shot.
            this.onSelectionChanged(ShotController.getInstance().getSelectedShot(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rapid, container, false);
        // Clears the controller's shots, selection and session, and sends a null shot to whichever
        // listeners are registered at this moment.
        ShotController.getInstance().reset();

        splitLabel = (TextView) v.findViewById(R.id.label_split);
        chart = (RapidChart) v.findViewById(R.id.view_chart);
        traceView = (RapidView) v.findViewById(R.id.view_trace);
        shotLabel = (TextView) v.findViewById(R.id.label_shot);
        scoreLabel = (TextView) v.findViewById(R.id.label_score);

        v.findViewById(R.id.button_previous).setOnClickListener(this);
        v.findViewById(R.id.button_next).setOnClickListener(this);
        v.findViewById(R.id.button_delete).setOnClickListener(this);

        // Safe wrapper to render trace once view layout is known
        ViewTreeObserver vto = traceView.getViewTreeObserver();
        // The listener removes itself on its first call, so viewReady flips once and the trace is
        // drawn as soon as the view has been measured.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    traceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    viewReady = true;
                    refreshWhenReady();
                }
            });
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        ShotController.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ShotController.getInstance().loadSessionData(this.getSession());
        ShotController.getInstance().addListener(this);
        refreshWhenReady();
    }

    public void deleteCurrentShot() {
        final ShotTrace shot = ShotController.getInstance().getSelectedShot();
        // Nothing happens without a selected shot, or when one shot or none is left, so the
        // session always keeps at least one shot.
        if (shot == null || shot.shot == null || ShotController.getInstance().getAggregate().shots.size() <= 1)
            return;

        MessageDialog.show2(getLayoutInflater(),
                getContext(),
                getString(R.string.report_not_shot), null,
                getString(R.string.NO),
                getString(R.string.YES),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        // removeShot deletes the shot from the session and the aggregate and then
                        // selects a neighbour, which calls back onSelectionChanged.
                        ShotController.getInstance().removeShot(shot.shot);
                    }
                });
    }

    @Override
    public void onSelectionChanged(final ShotTrace shot, boolean fromUser) {
        shotLabel.setText(shot == null ? "" : "" + shot.shot.sequence);
        scoreLabel.setText(shot == null ? "" : Utilities.oneDecimalFormat.format(shot.shot.score));
        // samplesPerSecond is a float, so this is float division: 800 samples at 400 per second
        // gives 2.00s.
        splitLabel.setText(shot == null ? "" : Utilities.twoDecimalFormat.format(shot.points.size() / ShotController.samplesPerSecond) + "s");
        traceView.setTrace(shot);
        if (shot != null) {
            // The chart reads the controller's selection, not the shot argument. Both are the same
            // shot when the controller's select sends the notification.
            chart.setPoints(ShotController.getInstance().getSelectedShot().points);
            chart.onTick();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_previous:
                ShotController.getInstance().selectPrevious();
                break;
            case R.id.button_next:
                ShotController.getInstance().selectNext();
                break;
            case R.id.button_delete:
                deleteCurrentShot();
                break;
        }
    }
}
