/*
 * Shows a live view of motion samples while a recording runs, and turns the end of a recording
 * into a data-send dialog. While resumed it registers itself as DataController's reading sink, and
 * it unregisters on pause. When recording starts, a one-second Handler loop counts 60 seconds down
 * on the label and then stops the recording. When recording stops, the loop is cancelled and a
 * TroubleshootReport holding the debug log, drill title and shot count is shown through
 * SendDataFragment.
 */
package app.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.bluetooth.DebugRecorder;
import app.bluetooth.MotionSample;
import app.core.DataController;
import app.util.ResourceUtils;
import app.training.Session;
import app.training.Shot;
import app.belmenix.SendDataFragment;
import app.belmenix.TroubleshootReport;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryLiveView;

public class CollectDataFragment extends ShotFragment implements DataController.ReadingSink {

  private String tag = "CollectDataFragment";

  private ArcheryLiveView liveView;
  private ImageView mountHelpButton;
  private TextView shotCountLabel;
  private TextView timeLabel;

  /**
   * Counts down from 60 for each recording; onRecordingStarted resets it.
   */
  private int secondsLeft = 60;
  private Handler handler = new Handler();
  /**
   * Counts incoming samples so the mount indicator and live view refresh only on every 8th one.
   */
  private int frameCounter = 0;

  /**
   * Each tick reschedules itself one second later: from 60 the label first shows 59s, and the tick
   * that reaches 0 stops the recording instead of rescheduling, 60 seconds after the start.
   */
  private void startCountdown() {
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        secondsLeft--;
        DebugLog.logInfo(tag, "TIME: " + secondsLeft);
        if (secondsLeft > 0) {
          timeLabel.setText(secondsLeft + "s");
          startCountdown();
        } else {
          DataController.getInstance().stopRecording();
        }
      }
    }, 1000);
  }

  @Override
  public void onSessionChanged(Session session) {
    Activity activity = getActivity();
    if (activity == null) return;
    // Posts the reset to the UI thread; with no activity attached the change is ignored.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        onShotsCleared();
      }
    });
  }

  @Override
  public void onCurrentShotChanged(Shot shot) {
    shotCountLabel.setText("" + DataController.getInstance().session.getShotCount());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_collect_data, container, false);
    mountHelpButton = (ImageView) view.findViewById(R.id.button_mount_help);
    liveView = (ArcheryLiveView) view.findViewById(R.id.view_live);
    timeLabel = (TextView) view.findViewById(R.id.label_time);
    shotCountLabel = (TextView) view.findViewById(R.id.label_shot_count);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Unregistering while paused stops readings from reaching views that are not on screen.
    DataController.getInstance().setSink(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    DataController.getInstance().setSink(this);
    onShotsCleared();
  }

  @Override
  public void onShotsCleared() {

  }

  @Override
  public void onRecordingStopped() {
    Activity activity = getActivity();
    if (activity == null) return;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Drops any pending countdown tick so a recording stopped early is not stopped again when
        // the timer would reach zero.
        handler.removeCallbacksAndMessages(null);
        onShotsCleared();

        try {
          String status = "\n# Drill: " + DataController.getInstance().getDetectionController().getTitle();
          status += "\n# Shots Detected: " + DataController.getInstance().session.getShotCount();

          TroubleshootReport report = new TroubleshootReport();
          report.logData = DebugRecorder.getInstance().getLog();
          report.deviceStatus = status;
          report.sendTo = "data@company.example";
          FragmentTransaction transaction = getFragmentManager().beginTransaction();
          SendDataFragment sendDataFragment = new SendDataFragment();
          sendDataFragment.request = report;
          sendDataFragment.show(transaction, "send_data_request");

        } catch (OutOfMemoryError error) {
          // Building the report with the whole debug log can exhaust memory; the error is caught
          // and a toast shown so the fragment keeps running.
          DebugLog.logInfo(tag, "OUT OF MEMORY");
          Utilities.showToast(getString(R.string.failed_due_to_memory));
        }

      }
    });
  }

  @Override
  public void onOrientation(final MotionSample sample) {
    // prevX feeds the vertical angle and prevY the other angle; the arrow is added on every
    // sample, but the view is only redrawn with the indicator update.
    liveView.verticalAngle = sample.prevX;
    liveView.angle = sample.prevY;
    liveView.addArrow(sample);
    if (frameCounter % 8 == 0) {
      Activity activity = getActivity();
      if (activity == null) return;
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          // Mount is shown as wrong when the vertical angle exceeds 50 either way or the other
          // angle leaves -60 to 60: vertical 55 shows the red close icon, vertical 10 with angle
          // 30 the white check.
          if (Math.abs(liveView.verticalAngle) > 50 || !(liveView.angle >= -60 && liveView.angle <= 60)) {
            mountHelpButton.setBackground(ResourceUtils.getDrawable(requireContext(), R.drawable.border_rounded_red));
            mountHelpButton.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.ic_close_white_24dp));
          } else {
            mountHelpButton.setBackground(ResourceUtils.getDrawable(requireContext(), R.drawable.border_rounded_white));
            mountHelpButton.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.ic_check_white_36dp));
          }

          liveView.invalidate();
        }
      });
    }
    frameCounter++;
    // The counter runs 0 to 400 and then restarts, so 400 and the next 0, both multiples of 8,
    // refresh on two consecutive samples.
    if (frameCounter > 400) {
      frameCounter = 0;
    }
  }

  @Override
  public void onRecordingStarted() {
    DebugLog.logInfo(tag, "didStartRecording");
    secondsLeft = 60;
    startCountdown();
  }

  /**
   * Always reports ready to the host.
   */
  @Override
  public boolean isReady() {
    return true;
  }
}
