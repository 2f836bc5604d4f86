/*
 * Builds one flat list of instruction rows from three sections, numbered 0, 1 and 2, and shows it
 * as a single-column RecyclerView. Each section adds its header row and then one row per step. The
 * adapter picks a layout for each row from whether it is a header. Tapping a step row opens
 * QuestionActivity with that row's section number and step id, which QuestionActivity uses to
 * rebuild the section and find the same step. The Up button finishes the activity.
 */
package com.velrazo.croberts.mantis.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import com.velrazo.croberts.mantis.R;
import instruction.Section;
import instruction.Step;

import java.util.ArrayList;

public class InstructionsActivity extends BaseActivity
{

    /**
     * Holds InstructionItem objects in display order. It is a raw list, so the adapter casts each
     * element back to InstructionItem. It is filled completely in onCreate before the adapter is
     * attached.
     */
    private ArrayList items = new ArrayList();
    /**
     * The adapter reads the outer items list on demand and keeps no copy, so rows reflect whatever
     * the list holds when they are bound.
     */
    private InstructionsAdapter adapter = new InstructionsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.activity_instructions);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // These section numbers are stored with each step row and later sent to QuestionActivity
        // as the "section" extra, where createForHeader is called again with the same number.
        Section beforeInstructions = Section.createForHeader(0);
        Section afterInstructions = Section.createForHeader(1);
        Section generalInstructions = Section.createForHeader(2);

        // Header first, then its steps. For example, if section 0 has 3 steps, positions 0 to 3
        // are filled and the next header lands at position 4.
        items.add(new InstructionItem(beforeInstructions.titleRes));
        for (Step step : (ArrayList<Step>) beforeInstructions.steps)
            items.add(new InstructionItem(step, 0));
        items.add(new InstructionItem(afterInstructions.titleRes));
        for (Step step : (ArrayList<Step>) afterInstructions.steps)
            items.add(new InstructionItem(step, 1));
        items.add(new InstructionItem(generalInstructions.titleRes));
        for (Step step : (ArrayList<Step>) generalInstructions.steps)
            items.add(new InstructionItem(step, 2));

		RecyclerView rv = (RecyclerView)this.findViewById(R.id.list_questions);
		// A span count of 1 makes the grid a single-column list.
		rv.setLayoutManager(new GridLayoutManager(this, 1));
		// The list is already filled at this point, so the first item count is complete and no
		// change notification is needed.
		rv.setAdapter(adapter);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    int id = item.getItemId();
	    
	    // Finishing on the Up arrow returns to the previous screen; super is still called for
	    // every item.
	    if (id == android.R.id.home)
	    	finish();
	    
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A row is either a header, with a title resource and isHeader set, or a step, with its Step
	 * and section number; the fields of the other kind keep their defaults (0, null, false).
	 */
	public class InstructionItem
    {
	    private int titleRes;
	    private boolean isHeader;
	    private Step question;
	    private int section;

	    public InstructionItem(int titleRes)
        {
	        this.titleRes = titleRes;
	        this.isHeader = true;
        }

        public InstructionItem(Step question, int section)
        {
            this.question = question;
            this.section = section;
        }
	}

	private class InstructionsAdapter extends RecyclerView.Adapter
	{
		@Override
		public InstructionsAdapter.QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
            // View type 1 comes from getItemViewType for headers. Both layouts must contain
            // text_question, because QuestionHolder looks that view up in either case.
            int layoutRes = (viewType == 1) ? R.layout.item_instruction_header : R.layout.item_instruction;
            return new QuestionHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
		}

		@Override
		public int getItemCount()
		{
			return items.size();
		}

        @Override
        public int getItemViewType(int position)
        {
            InstructionItem item = (InstructionItem)items.get(position);
            // This must agree with onCreateViewHolder: 1 selects the header layout and 0 the step
            // layout.
            return item.isHeader ? 1 : 0;
        }

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			bindItem((QuestionHolder)holder, position);
		}
		
		public void bindItem(QuestionHolder holder, int position)
		{
			holder.bind((InstructionItem)items.get(position));
		}

        public class QuestionHolder extends RecyclerView.ViewHolder
        {
            private TextView questionText;

            public QuestionHolder(View itemView)
            {
                super(itemView);

                this.questionText = (TextView)itemView.findViewById(R.id.text_question);
            }

            public void bind(final InstructionItem item)
            {
                if (item.isHeader)
                {
                    this.questionText.setText(item.titleRes);
                    // Clears any click listener, so tapping a header row does nothing.
                    this.itemView.setOnClickListener(null);
                }
                else
                {
                    this.questionText.setText(item.question.textRes);
                    // A new listener is created on each bind and captures this item, so a reused
                    // holder opens the step it currently shows, not one bound earlier.
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(InstructionsActivity.this, QuestionActivity.class);
                            // QuestionActivity reads "section" and "index" with a default of -1
                            // and finishes if either is missing. "index" carries the step's
                            // stepId, not its list position.
                            intent.putExtra("section", item.section);
                            intent.putExtra("index", item.question.stepId);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
	}
}
