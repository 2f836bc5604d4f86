/*
 * Lets the user edit the transition, overtravel and delay values of the BbxDrill placed in
 * `settings` before the dialog is shown. Each slider writes its value straight into the drill on
 * every progress change and refreshes its label. onResume then pushes the drill's current values
 * into the labels and sliders. Done reports the three slider positions to `listener`, and Reset
 * reports zeros. Both clear `listener` and dismiss. If `settings` is still null when the view is
 * created, the dialog closes at once.
 */
package app.compare;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.training.BbxDrill;

import com.velrazo.croberts.mantis.R;

/**
 * Dialog for adjusting the transition, overtravel and delay pars of a BBX drill.
 */
public class BbxParamsDialog extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * Receives the chosen values. It is set to null after Done or Reset, so later clicks cannot
     * call it again.
     */
    public BbxListener listener;
    // If set the UI to display will reflect the drill settings and allow changes
    // to be applied to this
    public BbxDrill settings;

    private TextView transitionLabel;
    private TextView overtravelLabel;
    private TextView delayLabel;

    private SeekBar transitionSlider;
    private SeekBar overtravelSlider;
    private SeekBar delaySlider;

    /**
     * SRC_IN keeps the shape of the track and thumb drawables but replaces their colour with
     * mantisRed.
     */
    private void tintSlider(SeekBar slider) {
        slider.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);

        slider.getThumb().setColorFilter(
                getResources().getColor(R.color.mantisRed), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b_b_x_settings, container, false);

        // Without a drill, the slider callbacks would have nothing to write into. The dialog
        // dismisses and returns the bare view with no listeners wired.
        if(settings == null) {
            dismiss();

            return view;
        }

        transitionLabel = view.findViewById(R.id.label_transition);
        overtravelLabel = view.findViewById(R.id.label_overtravel);
        delayLabel = view.findViewById(R.id.label_delay);

        transitionSlider = view.findViewById(R.id.slider_transition);
        overtravelSlider = view.findViewById(R.id.slider_overtravel);
        delaySlider = view.findViewById(R.id.slider_delay);

        tintSlider(transitionSlider);
        tintSlider(overtravelSlider);
        tintSlider(delaySlider);

        transitionSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This runs for user drags and also for setProgress calls from onResume, so the
                // drill changes at once even if Done is never pressed. Passing null keeps the
                // label refresh from setting the progress of the slider that just moved.
                settings.setTransitionPar(i);

                updateTransitionLabel(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        overtravelSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                settings.setOvertravelPar(i);

                updateOvertravelLabel(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        delaySlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                settings.setDelayPar(i);

                updateDelayLabel(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.button_reset).setOnClickListener(this);
        view.findViewById(R.id.button_done).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Matches the early exit in onCreateView, where the sliders and labels were never looked
        // up.
        if(settings == null) {
            return;
        }

        // Passing each slider moves it to the drill's value. SeekBar clamps a value outside its
        // range, and the change callback then writes that clamped value back into the drill.
        updateTransitionLabel(transitionSlider);
        updateOvertravelLabel(overtravelSlider);
        updateDelayLabel(delaySlider);
    }

    private void onDoneClick() {
        if(listener != null) {
            // The slider callbacks keep the drill and the sliders in step, so these positions
            // equal the drill's current values.
            listener.onValuesChosen(transitionSlider.getProgress(), overtravelSlider.getProgress(), delaySlider.getProgress());
        }

        listener = null;
        dismiss();
    }

    private void onResetClick() {
        if(listener != null) {
            // Reports zeros only; this method leaves the drill's fields unchanged and lets the
            // listener act on them.
            listener.onValuesChosen(0,0,0);
        }

        listener = null;
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_reset:
                onResetClick();
                break;
            case R.id.button_done:
                onDoneClick();
                break;
        }
    }

    /**
     * Sets the label from the drill's stored value and, when a slider is given, moves that slider
     * to match. The same pattern is used for overtravel and delay below.
     */
    public void updateTransitionLabel(SeekBar changedSlider) {
        int transitionPar = settings.getTransitionPar();

        transitionLabel.setText(String.valueOf(transitionPar));

        if (changedSlider != null) {
            changedSlider.setProgress(transitionPar);
        }
    }

    public void updateOvertravelLabel(SeekBar changedSlider) {
        int overtravelPar = settings.getOvertravelPar();

        overtravelLabel.setText(String.valueOf(overtravelPar));

        if (changedSlider != null) {
            changedSlider.setProgress(overtravelPar);
        }
    }

    public void updateDelayLabel(SeekBar changedSlider) {
        int delayPar = settings.getDelayPar();

        delayLabel.setText(String.valueOf(delayPar));

        if (changedSlider != null) {
            changedSlider.setProgress(delayPar);
        }
    }

    public interface BbxListener {

        void onValuesChosen(int transition, int overtravel, int delay);
    }

}
