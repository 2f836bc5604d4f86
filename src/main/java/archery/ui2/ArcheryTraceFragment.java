/*
 * Shows the current end's trace with playback, its score, a scale readout, and controls for
 * starring, comparing and help. onEndChanged is the main refresh path: on the UI thread it stops
 * playback, updates the star and compare icons, and reloads the trace and time views. Resume,
 * shots-cleared and session-end all route through it. Starring takes two steps: the star opens a
 * notes dialog, and the shot is saved for comparison only when onNotesSaved is called back.
 * Listeners on the trace view and the controller are registered in onResume and cleared in
 * onDestroyView.
 */
package archery.ui2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryTimeView;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryTraceView;
import com.velrazo.croberts.mantis.customviews.archery.ShakyView;

import app.util.Utilities;
import archery.ui.ArcheryExplainTraceDialog;
import ui.board.BaseScalableView;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import archery2.ArcherySession;
import archery2.ArcherySettings;
import archery2.ShotComparisonManager;
import app.util.ResourceUtils;

public class ArcheryTraceFragment extends BaseDetectionFragment implements ArcheryTraceView.ScaleListener, View.OnClickListener, ArcheryExplainTraceDialog.DoneListener, BaseScalableView.OnUpdateListener, ArcheryController.PinListener, ShotNotesFragment.NotesListener {

    private String tag = "ArcheryTraceFragment";

    public ArcheryTraceFragment() {

    }

    private ArcheryTraceView traceView;
    private ShakyView shakyView;
    private ArcheryTimeView timeView;
    private TextView heightLabel;
    private TextView scoreLabel;
    private View compareButton;
    private View playButton;
    private View starButton;
    private View traceScale;

    private ImageView playIcon;
    private ImageView starIcon;
    private ImageView compareIcon;

    private ArcheryExplainTraceDialog helpDialog;

    /**
     * Any earlier "compare" dialog is removed in the same transaction, so at most one is attached.
     * The back-stack entry lets the back button dismiss it.
     */
    private void showCompareDialog() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Fragment prev = getParentFragmentManager().findFragmentByTag("compare");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        ShotComparisonFragment dialog = new ShotComparisonFragment();
        dialog.show(ft, "compare");
    }

    private void showHelpDialog() {
        // helpDialog stays set until onDone clears it, so repeated taps open only one help dialog.
        if (getActivity() == null || helpDialog != null) {
            return;
        }

        helpDialog = new ArcheryExplainTraceDialog(this);
        helpDialog.show(getActivity());
    }

    private void togglePlay() {
        // The icon shows the action the next tap performs: play while stopped, pause while
        // animating.
        if (traceView.animating) {
            traceView.stop();
            playIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.play_btn));
        }
        else {
            traceView.start();
            playIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.pause_24_white));
        }
    }

    private void toggleStar() {
        ArcheryShot shot = ArcheryController.getInstance().getCurrentEnd();
        if (shot == null) {
            return;
        }

        // Already starred: remove the shot from comparison
        if (shot.extras.optBoolean("ADD_COMPARE") || ShotComparisonManager.isSavedShot(shot)) {
            shot.extras.remove("ADD_COMPARE");
            shot.updateDatabase();
            ShotComparisonManager.getInstance().removeSavedShot(shot);
            starIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.star_border_24_white));
            return;
        }

        // Open the notes dialog
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Fragment prev = getParentFragmentManager().findFragmentByTag("shot_notes");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        ShotNotesFragment notes = new ShotNotesFragment();
        notes.shot = shot;
        notes.listener = this ;
        notes.show(ft, "shot_notes");
    }

    private void updateStarButton() {
        ArcheryShot shot = ArcheryController.getInstance().getCurrentEnd();
        // Hidden when there is no current end or while the controller is pending.
        if (shot == null || ArcheryController.getInstance().pending) {
            starButton.setVisibility(View.GONE);
        } else {
            starButton.setVisibility(View.VISIBLE);

            // The ADD_COMPARE extra marks a favourite only in global-follow mode, while a shot
            // saved in the comparison manager counts in either mode.
            boolean favorite = (ArcheryController.getInstance().followGlobal && shot.extras.optBoolean("ADD_COMPARE"))
                    || ShotComparisonManager.isSavedShot(shot);

            if (favorite) {
                starIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.star_24_red));
            } else {
                starIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.star_border_24_white));
            }
        }
    }

    @Override
    public void onSessionEnded() {
        // A null shot clears the views and hides the play and compare buttons.
        onEndChanged(null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_archery_trace, container, false);

        traceView = (ArcheryTraceView)v.findViewById(R.id.view_trace);
        shakyView = (ShakyView)v.findViewById(R.id.view_shaky);
        timeView = (ArcheryTimeView)v.findViewById(R.id.view_time);
        heightLabel = (TextView)v.findViewById(R.id.label_height);
        scoreLabel = (TextView)v.findViewById(R.id.label_score);
        compareButton = v.findViewById(R.id.button_compare);
        playButton = v.findViewById(R.id.button_play);
        starButton = v.findViewById(R.id.button_star);
        traceScale = v.findViewById(R.id.trace_scale);
        playIcon = (ImageView)v.findViewById(R.id.image_play);
        starIcon = (ImageView)v.findViewById(R.id.image_star);
        compareIcon = (ImageView)v.findViewById(R.id.image_compare);

        compareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        starButton.setOnClickListener(this);
        v.findViewById(R.id.button_help).setOnClickListener(this);

        return v;
    }



    @Override
    public void onEndChanged(ArcheryShot shot, boolean fromMap) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Playback is stopped first, so an animation of the previous shot does not
                // continue over the new trace.
                traceView.stop();

                updateStarButton();
                updateCompareIcon();

                playButton.setVisibility(shot == null ? View.GONE : View.VISIBLE);
                compareButton.setVisibility(shot == null ? View.GONE : View.VISIBLE);

                // The height reads "--" until onScaleChanged supplies a value.
                heightLabel.setText("--");
                // The view transform is reset before the new trace is set, so a previous shot's
                // transform does not carry over.
                traceView.resetTransform();
                traceView.setTrace(shot);
                shakyView.setVisibility(View.GONE);

                timeView.invalidate();
                timeView.setShot(shot);

                // The score falls back to "--" when there is no shot.
                scoreLabel.setText("--");
                if (shot != null) {
                    scoreLabel.setText(Utilities.oneDecimalFormat.format(shot.score));
                }
            }
        });
    }

    @Override
    public void onUpdate() {
        // Any update from the scalable trace view hides the shaky overlay.
        shakyView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        traceView.stop();
        // The controller is a shared instance, so its pin listener is cleared to stop callbacks
        // into this fragment's released views.
        ArcheryController.getInstance().pinListener = null;
        traceView.scaleListener = null;
        traceView.updateListener = null;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so the scale visibility and calibration follow setting changes
        // made while the fragment was hidden.
        if (ArcherySettings.getInstance().isTraceScale()) {
            traceScale.setVisibility(View.VISIBLE);
        }
        else {
            traceScale.setVisibility(View.GONE);
        }

        // Apply calibration adjustments
        if (ArcheryController.getInstance().followGlobal) {
            traceView.setAbsoluteRollAdjust((float)ArcherySettings.getInstance().getCantAdjust());
            traceView.setAbsolutePitchAdjust((float)ArcherySettings.getInstance().getPitchAdjust());
        }
        else {
            traceView.setAbsoluteRollAdjust((float)ArcheryController.getInstance().getCantAdjust());
            traceView.setAbsolutePitchAdjust((float)ArcheryController.getInstance().getPitchAdjust());
        }

        onShotsCleared();

        traceView.scaleListener = this;
        traceView.updateListener = this;

        ArcheryController.getInstance().pinListener = this;
    }

    @Override
    public void onDone() {
        helpDialog = null;
    }

    @Override
    public void onShotsCleared() {
        // Reloads whichever end the controller now holds as current. Null clears the views.
        onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
    }

    @Override
    public void onPinChanged(Integer pin) {
        // A null pin ends the pinned state: the overlay hides, playback stops with the play icon
        // restored, and one tick redraws the trace.
        if (pin == null) {
            shakyView.setVisibility(View.GONE);
            timeView.invalidate();
            traceView.stop();
            playIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.play_btn));
            traceView.onTick();
        }
        else {
            // The shaky overlay appears only when no comparison shot is current.
            if (ShotComparisonManager.getInstance().getCurrent() == null) {
                shakyView.setVisibility(View.VISIBLE);
                shakyView.loadBasePoints();
            }
            timeView.invalidate();
            traceView.onTick();
        }
    }

    @Override
    public void onRecordingStopped() {
        super.onRecordingStopped();
        // Star visibility depends on the pending flag, so it is checked again when recording
        // stops.
        updateStarButton();
    }

    @Override
    public void onNotesSaved(ArcheryShot shot) {
        ArcherySession session = ArcheryController.getInstance().getSession();
        // Without a session nothing is saved and the star icon is left unchanged.
        if (session != null) {
            ShotComparisonManager.getInstance().saveShot(shot, session);
            shot.updateDatabase();
            starIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.star_24_red));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_compare:
                showCompareDialog();
                break;
            case R.id.button_help:
                showHelpDialog();
                break;
            case R.id.button_play:
                togglePlay();
                break;
            case R.id.button_star:
                toggleStar();
                break;
        }
    }

    public void updateCompareIcon() {
        // Red whenever any shot is saved for comparison, white otherwise.
        if (ShotComparisonManager.hasSavedShot()) {
            compareIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.compare_24_red));
        }
        else {
            compareIcon.setImageDrawable(ResourceUtils.getDrawable(requireContext(), R.drawable.compare_24_white));
        }
    }

    @Override
    public void onScaleChanged(float scale) {
        // This callback is the only place the height label gets a value; after each end change it
        // reads "--".
        heightLabel.setText(Utilities.oneDecimalFormat.format(scale) + "°");
    }
}
