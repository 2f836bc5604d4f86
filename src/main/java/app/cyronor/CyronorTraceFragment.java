package app.cyronor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.training.Shot;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.cyronor.CyronorFragment;
import com.velrazo.croberts.mantis.cyronor.CyronorTraceView;

/**
 * Cyronor draw trace page: the selected shot's draw path in its phase colours, over the session's
 * other draws in gray.
 */
public class CyronorTraceFragment extends CyronorFragment {

    private CyronorTraceView traceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = createShotView(R.layout.fragment_cyronor_trace, inflater, container, savedInstanceState);
        traceView = (CyronorTraceView) layout.findViewById(R.id.cyronor_trace);
        return layout;
    }

    @Override
    public void updateShotViews() {
        // Redraws for whichever shot is current now.
        onCurrentShotChanged(getCurrentShot());
    }

    @Override
    public void onCurrentShotChanged(Shot shot) {
        // The page may be told of a shot before its view exists; the view picks it up on resume.
        if (traceView == null)
            return;

        // The trace set is assigned before setTrace, so it is already in place when the view takes
        // the new trace.
        traceView.traceSet = getTraceSet();
        traceView.setTrace(getTrace(shot));
    }

    @Override
    public void clearCurrentShot() {
        // Clearing goes through the same path with a null shot, and the trace set is still
        // refreshed.
        onCurrentShotChanged(null);
    }
}
