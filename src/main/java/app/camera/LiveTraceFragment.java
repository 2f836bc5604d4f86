/*
 * Displays a live trace of the motion samples that DataController delivers, plus a label that is
 * visible whenever recording is not running. While the fragment is resumed, it is registered as
 * the controller's sink and as one of its listeners, and onPause undoes both registrations. Every
 * sample from onOrientation goes to the trace view. Only every Nth sample, where N depends on the
 * sample rate, posts a redraw with that sample's angles to the UI thread. The recording start,
 * stop and session-end callbacks switch the label on the UI thread.
 */
package app.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.bluetooth.MantisDevice;
import app.bluetooth.MotionSample;
import app.core.DataController;
import app.training.Shot;
import app.util.DebugLog;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.AbsPitchCompass;
import com.velrazo.croberts.mantis.customviews.AbsRollMeter;
import com.velrazo.croberts.mantis.customviews.DFMMeter;
import com.velrazo.croberts.mantis.customviews.LiveTraceView;

import java.util.ArrayList;

public class LiveTraceFragment extends Fragment implements DataController.ReadingSink, DataController.DataListener {
    /**
     * This is the value that isReady returns; the fragment itself only reads it.
     */
    public boolean recording = false;
    private LiveTraceView traceView;
    private AbsPitchCompass pitchCompass;
    private AbsRollMeter rollMeter;
    private DFMMeter dfmMeter;
    private View recordingLabel;
    private LinearLayout tickerContainer;
    private ArrayList pendingItems = new ArrayList();
    /**
     * Holds the TextViews that refreshTicker added to tickerContainer, so the next refresh can
     * remove exactly those views.
     */
    ArrayList tickerViews = new ArrayList();

    /**
     * Counts samples in onOrientation and wraps back to 0 after passing 400; a redraw is posted
     * whenever it is a multiple of sampleInterval.
     */
    private int sampleCount = 0;

    /**
     * onOrientation recomputes this from each sample's rate, so this starting value only matters
     * until the first sample arrives.
     */
    private int sampleInterval = 12;     // draw 1 out of 12 samples

    /**
     * A recording session was ended.
     */
    @Override
    public void onSessionEnded() {
        // getActivity is null once the fragment is detached. The event can arrive off the UI
        // thread, so the view change is posted with runOnUiThread; the other recording callbacks
        // follow the same pattern.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    recordingLabel.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onShotAdded(Shot shot) {

    }






    @Override
    public View onCreateView( LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live_trace, container, false);
        traceView = (LiveTraceView) view.findViewById(R.id.view_trace);
        pitchCompass = (AbsPitchCompass) view.findViewById(R.id.absPitchCompass);
        rollMeter = (AbsRollMeter) view.findViewById(R.id.absRollMeter);
        dfmMeter = (DFMMeter) view.findViewById(R.id.dfmMeter);
        tickerContainer = (LinearLayout) view.findViewById(R.id.ticker_container);
        recordingLabel = view.findViewById(R.id.label_recording);

        // Only desktop-class devices show the DFM meter; the roll meter and the compass are always
        // hidden here.
        if (!MantisDevice.getCurrent().isDesktopClass()) {
            dfmMeter.setVisibility(View.GONE);
        }
        rollMeter.setVisibility(View.GONE);
        pitchCompass.setVisibility(View.GONE);
        // This must come after the lookups above, because refreshTicker adds its cells to
        // tickerContainer.
        refreshTicker();


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logInfo("LiveTrace", "onPause");
        // Unhooked here and re-hooked in onResume, so no samples or events reach this fragment while it
        // is paused.
        DataController.getInstance().setSink(null);
        DataController.getInstance().listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logInfo("LiveTrace", "onResume");
        DataController.getInstance().setSink(this);
        DataController.getInstance().listeners.add(this);
        // Recording events are not received while paused, so the label is set from the
        // controller's current state on resume.
        recordingLabel.setVisibility(DataController.getInstance().recording ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onShotsCleared() {

    }

    /**
     * Recording stopped.
     */
    @Override
    public void onRecordingStopped() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordingLabel.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onOrientation(final MotionSample sample) {
        // This targets roughly the same redraw rate at each rate. At 400 Hz the interval is 12,
        // giving about 33 draws per second. At 200 Hz it is 6, which is also about 33. At 100 Hz
        // it is 3, again about 33.
        if (sample.sampleRate >= 400) {
            sampleInterval = 12;
        } else
        if (sample.sampleRate >= 200) {
            sampleInterval = 6;
        } else {
            sampleInterval = 3;
        }

        // Every sample reaches the trace view on the calling thread; only the redraw below is
        // throttled.
        traceView.addShot(sample);

        // The counter cycles through 0..400. With an interval of 12, the draw at 396 is followed
        // by the one at 0, five samples later.
        if (sampleCount % sampleInterval == 0) {
            Activity activity = getActivity();
            if (activity == null) {
                // This return skips the increment below, so the counter stays on the same multiple
                // until an activity is attached again.
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The sample is captured as final so that its angles are read on the UI thread
                    // just before onTick.
                    traceView.verticalAngle = sample.prevX;
                    traceView.horizontalAngle = sample.prevY;
                    traceView.onTick();
                }
            });
        }
        sampleCount++;
        if (sampleCount > 400)
            sampleCount = 0;

    }

    @Override
    public boolean isReady() {
        return recording;
    }

    /**
     * Removes the previously created cells, then adds 20 blank cells with width 0 and weight 1, so
     * they share the row's width equally.
     */
    public void refreshTicker() {
        for (int i = 0; i < tickerViews.size(); i++) {
            tickerContainer.removeView((View) tickerViews.get(i));
        }
        tickerViews.clear();

        TextView tv;
        for (int i = 0; i < 20; i++) {
            tv = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tv.setLayoutParams(params);
            tv.setTextSize(12);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setText(" ");
            tickerViews.add(tv);
            tickerContainer.addView(tv);
        }
    }

    @Override
    public void onShotChanged(Shot shot) {

    }

    /**
     * Recording started.
     */
    @Override
    public void onRecordingStarted() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordingLabel.setVisibility(View.GONE);
                }
            });
        }
    }
}
