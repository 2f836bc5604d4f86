/*
 * Draws live motion readings. While resumed, the fragment is DataController's reading sink: each
 * sample updates the view's distance and angle, and every fourth one is added to a ShotgunLiveView
 * that is then redrawn on the UI thread. isReady reports the public enabled flag.
 */
package app.shotgun;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bluetooth.MotionSample;
import app.core.DataController;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.shotgun.ShotgunLiveView;

public class ShotgunLiveFragment extends Fragment implements DataController.ReadingSink {

    private ShotgunLiveView traceView;
    private int frameCount = 0;
    private String logTag = "ShotgunLiveFragment";
    public boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shotgun_live, container, false);

        traceView = (ShotgunLiveView) view.findViewById(R.id.traceView);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // setSink(null) here pairs with setSink(this) in onResume.
        DataController.getInstance().setSink(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.logInfo(logTag, "onResume");

        DataController.getInstance().setSink(this);

    }

    @Override
    public boolean isReady() {
        return enabled;
    }

    @Override
    public void onOrientation(MotionSample sample) {

        // Distance and angle are copied from every sample, including the ones that are not added.
        traceView.distance = sample.prevX;
        traceView.angle = sample.prevY;

        // only every fourth sample is drawn
        if (frameCount % 4 == 0) {

            traceView.addSample(sample);

            Activity context = getActivity();
            // Returning here skips the increment, so frameCount stays a multiple of 4 and the next
            // sample is also added.
            if (context == null) {
                return;
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    traceView.onTick();
                }
            });
        }

        frameCount++;

        // After the sample counted 400 the counter reaches 401 and resets, so the samples at 400
        // and at the following 0 are both added.
        if (frameCount > 400) {
            frameCount = 0;
        }
    }

}
