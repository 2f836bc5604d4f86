/*
 * Edits the notes of one training session and manages a list of quick tags, stored in preferences
 * under "tags" as a JSON array string. Tags show in a horizontal list: tapping one appends it to
 * the notes as a new line, and its remove button deletes it from the list and from preferences.
 * Submitting turns each short note line into a tag, stores the text on the session, saves the
 * session locally if it has a database id, syncs the account and finishes. The session is found
 * from saved state or the "session" intent extra, falling back to DataController's current
 * session.
 */
package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.core.DataController;
import app.training.Account;
import app.training.Session;
import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

import app.util.PrefsStore;

public class NotesActivity extends BaseActivity implements View.OnClickListener
{
	private EditText notesField;
	/**
	 * Shared by the adapter, addTags and removeTag. Index 0 is the first tag shown, and each
	 * change is written back to preferences as the whole list.
	 */
	private ArrayList tags;
	private TagAdapter tagAdapter;
	
	public Session session;

    /**
     * A missing array yields an empty list, and empty entries are skipped.
     */
    private ArrayList loadTags()
    {
        ArrayList tags = new ArrayList();

        JSONArray jsonTags = PrefsStore.getJsonArray("tags");

        if (jsonTags != null) {
            for (int i = 0; i < jsonTags.length(); i++) {
                String tag = jsonTags.optString(i);
                if (tag != null && tag.length() != 0) {
                    tags.add(tag);
                }
            }
        }

        return tags;
    }

    private void removeTag(String name, ArrayList list)
    {
        // Removes the first entry equal to the name, then rewrites the full remaining list to
        // preferences.
        list.remove(name);

        JSONArray tagsArray = new JSONArray(list);

        PrefsStore.putString2("tags", tagsArray.toString());
    }

	private void saveNote()
    {
		String text = notesField.getText().toString().trim();

        addTags(text, tags);
		
		session.notes = text;
		
		// A session with sqlId 0 is not saved locally, but the account sync below still runs.
		if (session.sqlId != 0)
			session.updateLocal(true);
		
		Account.getCurrent().sync(null);
		
		finish();
	}

    private void addTags(String text, ArrayList list)
    {
        // Update the quick tags
        String[] lines = text.split("\n");

        ArrayList<String> newTags = new ArrayList<>(Arrays.asList(lines));
        // An empty note adds no tags and leaves the stored list untouched.
        if (text.length() > 0 && newTags.size() != 0)
        {
            for (String hashTag : newTags)
            {
                hashTag = hashTag.trim();

                // Candidates are trimmed, must be under 20 characters and must not already be in
                // the list. Each is inserted at index 0, so later lines end up first: ["Good
                // group", "Windy", ...].
                if (hashTag.length() < 20 && !list.contains(hashTag))
                    list.add(0, hashTag);
            }

            JSONArray tagsArray = new JSONArray(list);

            PrefsStore.putString2("tags", tagsArray.toString());
        }
    }
	
	@Override
	public void onClick(View view)
    {
		// Submit saves and finishes; cancel only finishes, discarding edits.
		if (view.getId() == R.id.submit_btn)
			saveNote();

		if (view.getId() == R.id.cancel_btn)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_notes);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tags are loaded before the adapter is attached, so the first layout already shows them.
        tags = loadTags();
        tagAdapter = new TagAdapter();

		RecyclerView rv = (RecyclerView)findViewById(R.id.note_tags);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv.setAdapter(tagAdapter);
		
		findViewById(R.id.submit_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

        // After recreation, the session id comes from saved state. A missing key reads as 0, and
        // the fallback below covers a lookup that finds nothing.
        if (savedInstanceState != null)
        {
            int sessionId = savedInstanceState.getInt("session");
            session = Session.findById(sessionId);
        }

        else
        {
            session = Session.findById(getIntent().getIntExtra("session", -1));
        }
		
		if (session == null)
			session = DataController.getInstance().session;
		
		// Without a session there is nothing to edit, so the activity finishes before notesField
		// is assigned or read.
		if (session == null) {
			finish();
			return;
		}
		
		notesField = (EditText)findViewById(R.id.notes_field);
		notesField.setText(session.notes);
		notesField.requestFocus();
		// Places the cursor at the end of the existing notes.
		notesField.setSelection(session.notes.length());
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    int id = item.getItemId();
	    
	    if (id == android.R.id.home)
	    	finish();
	    
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only a session with a positive database id is saved for recreation; other sessions rely
        // on the DataController fallback.
        if (session != null && session.sqlId > 0)
            outState.putInt("session", session.sqlId);
    }

    private class TagAdapter extends RecyclerView.Adapter
    {
        @Override
        public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_tag, parent, false));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTag((TagHolder)holder, position);
        }

        public void bindTag(TagHolder holder, int pos)
        {
            holder.bind((String)tags.get(pos));
        }

        public class TagHolder extends RecyclerView.ViewHolder
        {
            private TextView tagName;
            private TextView removeButton;

            public TagHolder(View itemView)
            {
                super(itemView);

                tagName = (TextView)itemView.findViewById(R.id.tag_name);
                removeButton = (TextView)itemView.findViewById(R.id.button_remove);
            }

            public void bind(final String tag)
            {
                tagName.setText(tag);

                tagName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = notesField.getText().toString().trim();
                        // The tag goes on a new line; trimming and adding a newline leave the
                        // cursor on a fresh line. For example, an empty field with "Windy" gives
                        // "Windy\n".
                        text = text + "\n" + tag;
                        text = text.trim() + "\n";

                        notesField.setText(text);
                        notesField.setSelection(text.length());
                    }
                });

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is taken before removal because notifyItemRemoved needs the
                        // old index; it is found by tag text rather than by the holder's position.
                        int pos = tags.indexOf(tag);
                        removeTag(tag, tags);
                        tagAdapter.notifyItemRemoved(pos);
                    }
                });
            }
        }
    }
}
