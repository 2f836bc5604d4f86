/*
 * Holds one step's text resource, its id and its ordered answers, and builds the answer groups
 * that several step ids share. createStep always returns a DetailedStep. Its init calls the base
 * init and then either adds answers itself or calls addAnswers with the same id.
 */
package instruction;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

/**
 * A step of a section, with its text and the answers listed under it.
 *
 */
public abstract class Step {
	public int textRes;
	public int stepId;
	/**
	 * Kept in insertion order. A sub item is linked to its lead answer only by coming right after
	 * it in this list, so the order of add calls decides the grouping.
	 */
	public ArrayList<Answer> answers = new ArrayList<Answer>();


	/**
	 * @return a new step whose answers are filled in by init
	 */
	public static Step createStep() {
		// The only concrete type made here, so any Step from this factory picks its answers by id
		// in DetailedStep.init.
		Step step = new DetailedStep();
		return step;
	}

	/**
	 * Sets the step text and id.
	 */
	public void init(int instructionTextRes, int stepId) {
		this.textRes = instructionTextRes;
		this.stepId = stepId;
	}

	/**
	 * Populates potential answer subsets so they don't have
	 * to be handled one off
	 * 
	 * @param stepId
	 */
	public void addAnswers(int stepId) {
		// For id 1, the two sub items come first because the caller has already added answer_1_0
		// ahead of them; calling this for id 1 alone would leave them at the head of the list. Ids
		// not matched by any branch, such as 0, 4 or 24, add nothing, and each call appends, so
		// repeating it duplicates answers.
		if (stepId == 1) {
			Answer cat1 = new Answer(R.string.answer_1_0_sub1);
			Answer cat2 = new Answer(R.string.answer_1_0_sub2);

			cat1.subItem = true;
			cat2.subItem = true;

			answers.add(cat1);
			answers.add(cat2);
			answers.add(new Answer(R.string.answer_1_1));
			answers.add(new Answer(R.string.answer_1_2));
			answers.add(new Answer(R.string.answer_1_3));
			answers.add(new Answer(R.string.answer_1_4));
		} 
		else if (stepId == 2) {
			answers.add(new Answer(R.string.answer_2_0));
			answers.add(new Answer(R.string.answer_2_1));
			answers.add(new Answer(R.string.answer_2_2));
		} 
		else if (stepId == 3) {
			answers.add(new Answer(R.string.answer_3_0));
			answers.add(new Answer(R.string.answer_3_1));
			Answer ans3_1_sub1 = new Answer(R.string.answer_3_1_sub1);
			Answer ans3_1_sub2 = new Answer(R.string.answer_3_1_sub2);
			Answer ans3_1_sub3 = new Answer(R.string.answer_3_1_sub3);
			Answer ans3_2_sub1 = new Answer(R.string.answer_3_2_sub1);
			ans3_1_sub1.subItem = true;
			ans3_1_sub2.subItem = true;
			ans3_1_sub3.subItem = true;
			ans3_2_sub1.subItem = true;
			answers.add(ans3_1_sub1);
			answers.add(ans3_1_sub2);
			answers.add(ans3_1_sub3);
			// answer_3_2 is added between the two groups, so the first three sub items follow
			// answer_3_1 and ans3_2_sub1 follows answer_3_2.
			answers.add(new Answer(R.string.answer_3_2));
			answers.add(ans3_2_sub1);
		} else if (stepId == 21) {
			answers.add(new Answer(R.string.answer_21));
		} else if (stepId == 17) {
			answers.add(new Answer(R.string.answer_17));
		} 
		else if (stepId == 16) {
			// Ids 16, 15, 14 and 12 each get two plain answers with no sub items or images.
			answers.add(new Answer(R.string.answer_16_0));	
			answers.add(new Answer(R.string.answer_16_1));
		} 
		else if (stepId == 15) {
			answers.add(new Answer(R.string.answer_15_0));
			answers.add(new Answer(R.string.answer_15_1));
		} 
		else if (stepId == 14) {
			answers.add(new Answer(R.string.answer_14_0));
			answers.add(new Answer(R.string.answer_14_1));
		} 
		else if (stepId == 12) {
			answers.add(new Answer(R.string.answer_12_0));
			answers.add(new Answer(R.string.answer_12_1));
		} else if (stepId == 11) {
			answers.add(new Answer(R.string.answer_11));
		} else if (stepId == 9) {
			answers.add(new Answer(R.string.answer_9));
		}
	}
}
