/*
 * Explains one setting of the current detection algorithm, either its minimum score or its
 * detection delay, depending on minScoreMode. onCreateView fills the labels from
 * DetectionAlgorithm.getCurrent() and hides the example image of the setting not shown. Continue
 * moves the host to its next step. Adjust settings opens the false positives explanation dialog
 * without leaving this step.
 */
package app.belmenix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

import app.detection.DetectionAlgorithm;

public class BelmenixDetectionModeFragment extends Fragment implements View.OnClickListener {

    /**
     * Read only in onCreateView, so it must be set before the view is created; changing it
     * afterwards does not update the view.
     */
    public boolean minScoreMode = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View ui = inflater.inflate(R.layout.fragment_t_s_explain_detection_mode, container, false);

        // Read once per view creation, so the values shown belong to the algorithm that is current
        // at that moment.
        DetectionAlgorithm algorithm = DetectionAlgorithm.getCurrent();

        TextView detectionModeLabel = ui.findViewById(R.id.label_detection_mode);
        TextView explanationDetectionMode = ui.findViewById(R.id.label_explain_detection_mode);

        View detectionDelayExample = ui.findViewById(R.id.image_detection_delay);
        View minScoreExample = ui.findViewById(R.id.image_min_score);

        if(minScoreMode) {
            // The minimum score goes into the format string as it is, while the delay below is
            // turned into a String first.
            detectionModeLabel.setText(getString(R.string.min_score_set, algorithm.minScore));
            detectionDelayExample.setVisibility(View.GONE);
            TextView minScoreLabel = ui.findViewById(R.id.label_min_score);
            minScoreLabel.setText(String.valueOf(algorithm.minScore));
            explanationDetectionMode.setText(R.string.ts_min_score_set);
        } else {
            detectionModeLabel.setText(getString(R.string.detection_delay_set, String.valueOf(algorithm.detectionDelay)));
            minScoreExample.setVisibility(View.GONE);
            explanationDetectionMode.setText(R.string.ts_detection_delay_set);
        }

        ui.findViewById(R.id.button_continue).setOnClickListener(this);
        ui.findViewById(R.id.button_adjust_settings).setOnClickListener(this);

        return ui;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.button_adjust_settings) {
            openFalsePositivesExplanation();
        } else if(id == R.id.button_continue) {
            proceed();
        }
    }

    private void openFalsePositivesExplanation() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        BelmenixExplainDialogFragment falsePositivesDialog = new BelmenixExplainDialogFragment();
        // Set before show, since the dialog inflates this layout in its onCreateView.
        falsePositivesDialog.layoutResId = R.layout.fragment_t_s_explain_false_positives;
        falsePositivesDialog.show(transaction, "explain_false_positives");
    }

    private void proceed() {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        if(activity instanceof BelmeNixActivity) {
            ((BelmeNixActivity) activity).nextStep();
        }
    }
}
