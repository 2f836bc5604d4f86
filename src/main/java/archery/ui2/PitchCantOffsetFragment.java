/*
 * Dialog for setting pitch and cant offsets against the live orientation drawn in an
 * ArcheryCantView. A caller feeds readings in through setRoll and setPitch and redraws with
 * refreshCant. Save, once the Calibrator reports calibration, sets the negated current readings as
 * absolute adjustments, with pitch forced to zero unless the pitch switch is on. Reset clears the
 * adjustments, and done reports the stored pitch and cant to the listener once before dismissing.
 * The visible flag is true between onResume and onPause.
 */
package archery.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryCantView;

import app.bluetooth.Calibrator;
import app.util.PrefsStore;
import app.util.Utilities;
import archery2.ArcherySettings;

public class PitchCantOffsetFragment extends DialogFragment {

    /**
     * Null until onCreateView, and setRoll, setPitch and refreshCant all dereference it, so they
     * need the view to exist first.
     */
    private ArcheryCantView cantView = null;
    private TextView label;
    private Switch pitchSwitch;

    private void updateLabel() {
        double cant = ArcherySettings.getInstance().getCantAdjust();
        double pitch = ArcherySettings.getInstance().getPitchAdjust();
        // Exact zero on both shows the no-adjustment text; otherwise both values are shown with
        // two decimals.
        if (cant == 0 && pitch == 0)  {
            label.setText("No Adjustments");
        } else {
            label.setText("Cant: " + Utilities.twoDecimalFormat.format(cant) + " Pitch: " + Utilities.twoDecimalFormat.format(pitch));
        }
    }

    public interface OffsetListener {
         void onOffsetChanged(float pitch, float cant);
    }

    public OffsetListener listener = null;

    public boolean visible = false;

    public void setRoll(float roll) {
        cantView.roll = roll;
    }

    public void setPitch(float pitch) {
        cantView.pitch = pitch;
    }

    public void refreshCant() {
        cantView.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_pitch_cant_offset, container, false);
        cantView = result.findViewById(R.id.view_adjuster);
        cantView.frozen = true;
        label = result.findViewById(R.id.label_adjust);
        pitchSwitch = result.findViewById(R.id.switch_pitch);
        // The switch state is stored under ADJUSTING_PITCH, so it survives reopening the dialog.
        pitchSwitch.setChecked(PrefsStore.getBoolean("ADJUSTING_PITCH", false));
        pitchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsStore.putBoolean2("ADJUSTING_PITCH", isChecked);
            }
        });
        result.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Calibrator.getInstance().isCalibrated()) {
                    // Adjustments are the negated readings: with roll 3.5 and pitch -2, the roll
                    // adjust becomes -3.5 and the pitch adjust becomes 2, or 0 when the switch is
                    // off.
                    cantView.setAbsoluteRollAdjust(-cantView.roll);
                    if (pitchSwitch.isChecked()) {
                        cantView.setAbsolutePitchAdjust(-cantView.pitch);
                    } else {
                        cantView.setAbsolutePitchAdjust(0);
                    }
                    updateLabel();
                }
            }
        });
        result.findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cantView.resetAdjustments();
                updateLabel();
            }
        });
        result.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener != null) {
                   // Passes pitch first and cant second, as the interface declares, narrowed from
                   // double to float.
                   listener.onOffsetChanged((float)ArcherySettings.getInstance().getPitchAdjust(), (float)ArcherySettings.getInstance().getCantAdjust());
               }
               // Cleared after one report, so the listener is not notified again from this dialog.
               listener = null;
               dismiss();
            }
        });
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored adjustments into the view on each resume, so the view matches
        // ArcherySettings.
        cantView.setAdjustments(ArcherySettings.getInstance().getCantAdjust(), ArcherySettings.getInstance().getPitchAdjust());
        updateLabel();
        visible = true;
    }
}
