/*
 * Dialog that edits the notes of one shot. The caller sets shot and listener before showing it.
 * onResume fills the input with the existing notes and shows a label when the shot is unsaved.
 * Submit writes the text into the shot's extras and passes the shot to the listener, which takes
 * care of storing it.
 */
package archery.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrazo.croberts.mantis.R;

import org.json.JSONException;

import app.util.DebugLog;
import archery2.ArcheryShot;

public class ShotNotesFragment extends DialogFragment implements View.OnClickListener {
    private EditText notesInput;
    private TextView unsavedLabel;
    public ArcheryShot shot;

    private String logTag = "ArcheryShotNotesFragment";
    public NotesListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archery_shot_notes, container, false);

        notesInput = (EditText)view.findViewById(R.id.input_notes);
        unsavedLabel = (TextView)view.findViewById(R.id.label_unsaved_shot);
        view.findViewById(R.id.button_submit).setOnClickListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A shotId of zero or less counts as unsaved.
        unsavedLabel.setVisibility(shot.shotId <= 0 ? View.VISIBLE : View.GONE);
        notesInput.setText(shot.extras.optString("notes", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_submit:
                try {
                    // A JSONException is only logged, and the listener is still called with the
                    // shot.
                    shot.extras.put("notes", notesInput.getText().toString());
                } catch (JSONException e) {
                    DebugLog.logError(logTag, ""+e, e);
                }
                if(listener != null){
                    listener.onNotesSaved(shot);
                }
                dismiss();
                // The listener is cleared after dismissing, so a later tap cannot report the save
                // again.
                listener = null;
                break;
        }
    }

    public interface NotesListener{
        void onNotesSaved(ArcheryShot s);
    }
}
