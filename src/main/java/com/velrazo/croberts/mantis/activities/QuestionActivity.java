/*
 * Shows the answers for one instruction step, chosen by the "section" and "index" extras that
 * InstructionsActivity sends. The section is rebuilt from its number, the step is found by
 * matching stepId, and its text becomes the screen title before the step is handed to
 * AnswersAdapter. If either extra is missing, the activity finishes.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.ui.AnswersAdapter;
import com.velrazo.croberts.mantis.R;

import instruction.Section;
import instruction.Step;

import java.util.ArrayList;

public class QuestionActivity extends BaseActivity {

		private Step currentQuestion;
	    private String logTag = "QuestionActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_question);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		Intent intent = getIntent();
		if (intent != null) {
			int sectionType = intent.getIntExtra("section", -1);
            int headerId = intent.getIntExtra("index", -1);
            // Either extra missing (read as -1) ends the activity before any lookup.
            if (sectionType == -1 || headerId == -1) {
				finish();
		        return;
			}

            Section chapter = Section.createForHeader(sectionType);
            // A linear search stops at the first step whose stepId matches. With no match,
            // currentQuestion stays null and the title is left unchanged.
            for (Step question : (ArrayList<Step>) chapter.steps) {
                if (question.stepId == headerId)
                {
                    currentQuestion = question;
                    break;
                }
            }

            if (currentQuestion != null)
                setTitle(getString(currentQuestion.textRes));
		}

        AnswersAdapter adapter = new AnswersAdapter(this);
        // The adapter receives currentQuestion even when it is null, which happens when there is
        // no intent or no step matches.
        adapter.setAnswers(currentQuestion);

		RecyclerView rv = (RecyclerView)this.findViewById(R.id.list_answers);
		rv.setLayoutManager(new GridLayoutManager(this, 1));
		rv.setAdapter(adapter);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    int id = item.getItemId();
	    
	    if (id == android.R.id.home)
	    	finish();
	    
		return super.onOptionsItemSelected(item);
	}
}
