/*
 * Shows a popup dialog whose body text comes from the public helpText field, which has to be set
 * before the view is created because onCreateView reads it only once. The popup background is
 * themed through ThemeViews, and tapping the got-it button closes the dialog.
 */
package app.cyronor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;

import app.util.ThemeViews;

public class CyronorHelpFragment extends DialogFragment implements
        View.OnClickListener {

    private View helpView;

    /**
     * Defaults to empty, so a dialog shown without setting it first displays no text.
     */
    public String helpText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cyronor_help, container, false);

        helpView = view.findViewById(R.id.help_dialog);
        ThemeViews.applyPopupBackground(helpView);

        TextView help = (TextView) view.findViewById(R.id.help_dialog_text);
        help.setText(helpText);

        view.findViewById(R.id.got_it).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.got_it) {
            dismiss();
        }
    }

}
