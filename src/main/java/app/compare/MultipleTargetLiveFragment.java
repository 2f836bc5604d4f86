/*
 * Feeds live motion samples into MultipleTargetLiveView while the fragment is in the foreground.
 * It registers as DataController's reading sink in onResume and clears the sink in onPause, so
 * samples stop when the fragment is paused. Each sample updates the view's offset and bearing and
 * adds a point. A redraw is posted to the UI thread on every eighth sample.
 */
package app.compare;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bluetooth.MotionSample;
import app.core.DataController;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.multitarget.views.MultipleTargetLiveView;

public class MultipleTargetLiveFragment extends Fragment implements DataController.ReadingSink {
    private String tag = "MultipleTargetLiveFragment";
    private MultipleTargetLiveView liveView;
    private int frameCounter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_target_live, container, false);
        liveView = (MultipleTargetLiveView) view.findViewById(R.id.view_live);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        DataController.getInstance().setSink(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataController.getInstance().setSink(this);
    }

    @Override
    public boolean isReady() {
        // Reports itself ready unconditionally whenever it is registered as the sink.
        return true;
    }

    public void onOrientation(MotionSample sample) {
        liveView.lateralOffset = sample.prevX;
        liveView.bearing = sample.prevY;
        liveView.addPoint(sample);

        // Redraw only every eighth sample
        if (frameCounter % 8 == 0) {
            Activity activity = getActivity();
            // When detached, this returns before frameCounter is incremented, so the counter stays
            // on a multiple of 8 and the next sample tries the redraw again.
            if (activity == null) {
                return;
            }
            // runOnUiThread makes onTick run on the UI thread, whichever thread delivers the
            // sample.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveView.onTick();
                }
            });
        }

        frameCounter++;

        // The sample at 400 redraws, the counter becomes 401 and resets to 0, so the very next
        // sample redraws as well.
        if (frameCounter > 400) {
            frameCounter = 0;
        }

    }
}
