/*
 * Builds one row per entry of items when the view is created and hands a tapped entry to listener;
 * the caller sets both public fields before the dialog is shown.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

/**
 * Lists the ready-position steps of a drill, the current one marked; a tap hands the step to the
 * listener, which applies it and dismisses the dialog.
 */
public class AddStepDialog extends DialogFragment {

    public interface StepListener {
        void onStepPicked(StepItem item);
    }

    public ArrayList<StepItem> items = new ArrayList<>();
    public StepListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_step, container, false);
        ViewGroup list = view.findViewById(R.id.list_steps);

        // Rows are made once here, so changes to items after the view exists are not shown.
        for (final StepItem item : items) {
            TextView row = (TextView) inflater.inflate(R.layout.item_step, list, false);
            row.setText(item.label);
            // The selected state marks the current step in the row's look.
            row.setSelected(item.selected);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a tap does nothing and the dialog stays open.
                    if (listener != null) {
                        listener.onStepPicked(item);
                    }
                }
            });
            list.addView(row);
        }

        // Cancel closes the dialog without calling the listener.
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
