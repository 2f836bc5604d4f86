/*
 * Dialog listing the multi-target explanations, opened by the drill fragment's explain button
 * under the tag "explain". A hint label is shown only when no comparison is active, and the OK
 * button dismisses the dialog.
 */
package app.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.targets.MultipleTargetCompareController;

import com.velrazo.croberts.mantis.R;

public class MultipleTargetExplainListFragment extends DialogFragment implements View.OnClickListener {
    private TextView comparingHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_target_explain_list, container, false);
        comparingHint = (TextView) view.findViewById(R.id.label_if_comparing);
        view.findViewById(R.id.button_okay).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume rather than at creation, so the hint reflects the comparison state
        // each time the dialog comes back to the foreground.
        boolean showHint = !MultipleTargetCompareController.getInstance().hasActiveComparison();
        comparingHint.setVisibility(showHint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_okay) {
            dismiss();
        }
    }
}
