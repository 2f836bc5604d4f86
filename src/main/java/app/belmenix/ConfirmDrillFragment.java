package app.belmenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.belmenix.BelmeNixActivity;

/**
 * Belmenix step asking which drill type was used; either choice moves to the next step.
 */
public class ConfirmDrillFragment extends Fragment implements View.OnClickListener {

  private void notifyActivity() {

    FragmentActivity activity = getActivity();
    // The click is ignored if the fragment has detached.
    if(activity == null) {
      return;
    }

    // Only BelmeNixActivity can advance the flow; another host ignores the choice.
    if(activity instanceof BelmeNixActivity) {
      ((BelmeNixActivity)activity).nextStep();
    }
  }

  private void selectHda() {
    // The flag is set before advancing so the next step can read it.
    BelmeNix.getInstance().hdaMode = true;
    notifyActivity();
  }

  /**
   * Standard leaves hdaMode as it is rather than clearing it.
   */
  private void selectStandard() {
    notifyActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_t_s_confirm_drill, container, false);

    view.findViewById(R.id.button_standard).setOnClickListener(this);
    view.findViewById(R.id.button_hda).setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_standard:
        selectStandard();
        break;
      case R.id.button_hda:
        selectHda();
        break;
    }
  }
}
