/*
 * Dialog explaining how multi-target scores and trace colours are read. timerMode switches the
 * dialog to a timer title and hides the trace-related explanations. Otherwise, for isIndexTwo or
 * isIndexOne, the dashed-line note is appended to the over-travel or transition text. The heat
 * colour legend is shown only outside timer mode and while MultipleTargetController.enabled is
 * set, and the OK button dismisses the dialog.
 */
package app.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.targets.MultipleTargetController;

import com.velrazo.croberts.mantis.R;

public class MultipleTargetExplainFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Read only in onCreateView, so it must be set before the dialog's view is created.
     */
    public boolean timerMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_target_explain, container, false);

        view.findViewById(R.id.button_okay).setOnClickListener(this);

        if (timerMode) {
            ((TextView) view.findViewById(R.id.label_title)).setText(R.string.timer);
            view.findViewById(R.id.view_explain_trace_options).setVisibility(View.GONE);
            view.findViewById(R.id.label_explain_delay).setVisibility(View.GONE);
            view.findViewById(R.id.label_explain_on_target).setVisibility(View.GONE);
            view.findViewById(R.id.label_explain_transition).setVisibility(View.GONE);
        } else if (MultipleTargetController.isIndexTwo()) {
            // The highlight string is appended after a space to the existing explanation, so the
            // label carries both sentences.
            String existing = getString(R.string.over_travel_score_explain);
            String hidden = getString(R.string.dashed_line_highlight);
            ((TextView) view.findViewById(R.id.label_explain_on_target)).setText(existing + " " + hidden);
        } else if (MultipleTargetController.isIndexOne()) {
            String existing = getString(R.string.transition_score_explain);
            String hidden = getString(R.string.dashed_line_highlight);
            ((TextView) view.findViewById(R.id.label_explain_transition)).setText(existing + " " + hidden);
        }

        // The heat and default legends are mutually exclusive: exactly one of the two is visible.
        if (timerMode || !MultipleTargetController.enabled) {
            view.findViewById(R.id.view_trace_colors_heat).setVisibility(View.GONE);
            view.findViewById(R.id.view_trace_colors_default).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.view_trace_colors_heat).setVisibility(View.VISIBLE);
            view.findViewById(R.id.view_trace_colors_default).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_okay) {
            dismiss();
        }
    }
}
