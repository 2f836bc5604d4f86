/*
 * Maps a seek bar to a par time, counted in tenths of a second above minValue. onCreateView sets
 * the range from the setting and the start position from the drill, each move of the bar updates
 * the label, and onClick reports the chosen time or 0 before closing.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;

import app.training.Drill;
import app.training.DrillSetting;
import app.util.Utilities;

/**
 * Picks a drill's par time in tenths of a second within the setting's range (0 means no par
 * time). Done hands the time to the listener; cancel leaves the drill as it was.
 */
public class ParTimeDialog extends DialogFragment implements View.OnClickListener {

    public interface TimeListener {
        void onTimeSet(float parTime);
    }

    public Drill drill;
    public DrillSetting setting;
    public TimeListener listener;

    /**
     * Range in seconds, used as is when no setting is given; the slider spans (maxValue -
     * minValue) * 10 steps.
     */
    private int minValue = 0;
    private int maxValue = 20;
    private SeekBar slider;
    private TextView valueText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_par_time, container, false);
        if (setting != null) {
            minValue = setting.minValue;
            maxValue = setting.maxValue;
        }

        valueText = view.findViewById(R.id.label_value);
        slider = view.findViewById(R.id.slider_value);
        slider.setMax((maxValue - minValue) * 10);

        float parTime = drill == null ? 0 : drill.getParTime();
        // A par time below minValue starts the bar at its left end; for example, min 0, max 20 and
        // par 3.5 give progress 35 of 200.
        slider.setProgress(Math.round((Math.max(parTime, minValue) - minValue) * 10));
        // The label starts from the drill's own par time, not from the slider position.
        showTime(parTime);

        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTime(currentTime());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        view.findViewById(R.id.button_none).setOnClickListener(this);
        view.findViewById(R.id.button_cancel).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);
        return view;
    }

    private float currentTime() {
        // For example, progress 35 with minValue 2 gives 2 + 3.5 = 5.5 seconds.
        return minValue + slider.getProgress() / 10f;
    }

    private void showTime(float parTime) {
        // A time of exactly 0 reads as none rather than 0s.
        if (parTime == 0) {
            valueText.setText(R.string.none);
        } else {
            valueText.setText(Utilities.twoDecimalFormat.format(parTime) + "s");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_done || id == R.id.button_none) {
            if (listener != null) {
                // None reports 0, and done reports the slider's time.
                listener.onTimeSet(id == R.id.button_none ? 0f : currentTime());
            }
        }
        // Every button, cancel included, closes the dialog; cancel calls no listener.
        dismiss();
    }
}
