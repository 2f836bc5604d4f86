/*
 * Hosts the problem-type choice in the Belmenix flow: the false-positives button opens an
 * explanation dialog and stays on this step, while the failed-detections button asks the host
 * activity to advance.
 */
package app.belmenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

/**
 * Belmenix step where the user names the problem: false positives show an explanation,
 * failed detections advance the flow.
 */
public class ProblemTypeFragment extends Fragment implements View.OnClickListener {

  private void notifyActivity() {

    FragmentActivity activity = getActivity();
    if(activity == null) {
      return;
    }

    // Advancing only works when hosted by BelmeNixActivity.
    if(activity instanceof BelmeNixActivity) {
      ((BelmeNixActivity)activity).nextStep();
    }
  }

  /**
   * This choice records no data and only advances the flow through notifyActivity.
   */
  private void onFailedDetections() {
    notifyActivity();
  }

  private void showFalsePositivesExplanation() {

    // The child fragment manager makes the dialog belong to this fragment; layoutResId selects the
    // false-positives layout and is set before show is called.
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    BelmenixExplainDialogFragment dialog = new BelmenixExplainDialogFragment();
    dialog.layoutResId = R.layout.fragment_t_s_explain_false_positives;
    dialog.show(transaction, "explain_false_positives");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_t_s_confirm_problem_type, container, false);

    // Both buttons route to onClick, which dispatches on the view id.
    view.findViewById(R.id.button_false_positives).setOnClickListener(this);
    view.findViewById(R.id.button_failed_detections).setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_false_positives:
        showFalsePositivesExplanation();
        break;
      case R.id.button_failed_detections:
        onFailedDetections();
        break;
    }
  }
}
