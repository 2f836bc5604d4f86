package com.velrazo.croberts.mantis.activities;

import android.os.Bundle;
import android.view.MenuItem;

import app.activity.BaseActivity;
import app.camera.ProblemDescriptionFragment;
import app.training.ScoreLabel;
import com.velrazo.croberts.mantis.R;

/**
 * Explains one shot problem, named by the "problem" extra, with ProblemDescriptionFragment; the
 * link to the next problem replaces it with that one.
 */
public class DescriptionActivity extends BaseActivity implements ProblemDescriptionFragment.ProblemListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_description);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		String problem = getIntent().getStringExtra("problem");
		// Without a problem there is nothing to explain, so the activity closes.
		if (problem == null) {
			finish();
			return;
		}
		// After recreation the fragment manager restores the shown fragment, which may be a later
		// problem. Showing the extra's problem again would replace it.
		if (savedInstanceState == null) {
			showProblem(problem);
		}
	}

	private void showProblem(String problemKey) {
		// Replace keeps a single description in the container. With no back stack, back leaves the
		// activity instead of stepping to the previous problem.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.description_container, ProblemDescriptionFragment.newInstance(problemKey))
				.commit();
	}

	@Override
	public void onProblemSelected(ScoreLabel problem) {
		showProblem(problem.getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
