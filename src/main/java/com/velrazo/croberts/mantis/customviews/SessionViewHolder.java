/*
 * Abstract RecyclerView row holder that looks up a session row's views once in the constructor, so
 * binding does no view searches. Each row has two alternative views, the session content and an
 * undo view, and bind shows exactly one of them. bind fills the date and the notes; subclasses
 * receive all view references as protected fields.
 */
package com.velrazo.croberts.mantis.customviews;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.Session;

import app.util.Utilities;

public abstract class SessionViewHolder extends RecyclerView.ViewHolder {
    protected View undoView;

    protected View sessionView;

    protected TextView drillNameText;      // name of drill
    protected TextView dateText;            // date session was done
    protected TextView subtitleText;       // subtitle of the drill
    protected TextView notesText;           // notes associated with session

    public SessionViewHolder(View itemView) {
        super(itemView);

        undoView = itemView.findViewById(R.id.undo);

        sessionView = itemView.findViewById(R.id.session_view);

        drillNameText = itemView.findViewById(R.id.label_drill_name);
        dateText = itemView.findViewById(R.id.text_date_completed);
        subtitleText = itemView.findViewById(R.id.subtitle);
        notesText = itemView.findViewById(R.id.notes_text);
    }

    public void bind(Session session, boolean isLastSession) {
        // A true flag shows the session content and hides the undo view; every other row shows the
        // undo view instead.
        if(isLastSession) {
            sessionView.setVisibility(View.VISIBLE);
            undoView.setVisibility(View.GONE);
        } else {
            sessionView.setVisibility(View.GONE);
            undoView.setVisibility(View.VISIBLE);
        }

        String dateText = "";

        // Any failure formatting the timestamp is swallowed and leaves the date blank rather than
        // breaking the bind.
        try {
            dateText = Utilities.dateTimeFormat.format(session.getTimeStamp());
        } catch (Exception e) {
        }

        // The local string shadows the field of the same name, hence the this. prefix.
        this.dateText.setText(dateText);

        String notesText = session.buildDisplayText().toString();

        // Empty notes hide the view; VISIBLE is set again in the else branch because a recycled
        // holder may have been hidden by an earlier bind.
        if(notesText == null || notesText.isEmpty()) {
            this.notesText.setVisibility(View.GONE);
        } else {
            this.notesText.setText(notesText);
            this.notesText.setVisibility(View.VISIBLE);
        }
    }
}
