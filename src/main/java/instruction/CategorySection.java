/*
 * Fills a section with its steps for one of three section ids. The inherited title is set first;
 * then each step is made through Step.createStep, given its text resource and id with init, and
 * appended to the shared steps list. Across ids 0 to 2, every step id from 0 to 24 is used exactly
 * once. Any other section id leaves the list empty.
 */
package instruction;

import com.velrazo.croberts.mantis.R;

/**
 * A section holding a group of steps.
 */
public class CategorySection extends Section {

	//creates and adds all of the steps belonging to the section id
	@Override
	public void populate(int titleRes, int sectionId) {
		// Sets titleRes through the base class before any branch, so the title is set even when
		// sectionId matches none of them.
		super.populate(titleRes, sectionId);
		if (sectionId == 0) {
			Step step0 = Step.createStep();
			Step step1 = Step.createStep();
			Step step2_0 = Step.createStep();
			Step step2_1 = Step.createStep();
			Step step2_2 = Step.createStep();
			Step step3_0 = Step.createStep();
			Step step3_1 = Step.createStep();
			Step step3_2_0 = Step.createStep();
			Step step3_2_1 = Step.createStep();
			Step step3_2_2 = Step.createStep();
			Step step3_2_3 = Step.createStep();

			Step step4_0 = Step.createStep();
			Step step4_1 = Step.createStep();
			Step step4_2 = Step.createStep();
			Step step4_3 = Step.createStep();

			// Calling init is what attaches the answers, because createStep returns a DetailedStep
			// whose init picks answers by the id given here. The string and the id go in pairs, so
			// changing one without the other gives a step the text of one entry and the answers of
			// another.
			step0.init(R.string.instruction_0, 0);
			step1.init(R.string.instruction_1, 1);
			step2_0.init(R.string.instruction_2, 2);
			step2_1.init(R.string.instruction_17, 17);
			step2_2.init(R.string.instruction_3, 3);
			step3_0.init(R.string.instruction_4, 4);
			step3_1.init(R.string.instruction_5, 5);
			step3_2_0.init(R.string.instruction_19, 19);
			step3_2_1.init(R.string.instruction_6, 6);
			step3_2_2.init(R.string.instruction_7, 7);
			step3_2_3.init(R.string.instruction_18, 18);
			step4_0.init(R.string.instruction_20, 20);
			step4_1.init(R.string.instruction_22, 22);
			step4_2.init(R.string.instruction_23, 23);
			step4_3.init(R.string.instruction_24, 24);
			// The list keeps insertion order, so step4_3 (id 24) comes first, ahead of id 0; the
			// rest follow as ids 0, 1, 2, 17, 3, 4, 5, 19, 6, 7, 18, 20, 22, 23. Steps are only
			// appended, so calling populate twice on one section doubles them.
			steps.add(step4_3);
			steps.add(step0);
			steps.add(step1);
			steps.add(step2_0);
			steps.add(step2_1);
			steps.add(step2_2);
			steps.add(step3_0);
			steps.add(step3_1);
			steps.add(step3_2_0);
			steps.add(step3_2_1);
			steps.add(step3_2_2);
			steps.add(step3_2_3);
			steps.add(step4_0);
			steps.add(step4_1);
			steps.add(step4_2);
		} else if (sectionId == 1) {
			Step step0_0 = Step.createStep();
			Step step0_1 = Step.createStep();
			Step step0_2 = Step.createStep();
			Step step1_0 = Step.createStep();
			Step step1_1 = Step.createStep();
			Step step1_2 = Step.createStep();

			step0_0.init(R.string.instruction_8, 8);
			step0_1.init(R.string.instruction_9, 9);
			step0_2.init(R.string.instruction_10, 10);
			step1_0.init(R.string.instruction_11, 11);
			step1_1.init(R.string.instruction_12, 12);
			step1_2.init(R.string.instruction_13, 13);

			steps.add(step0_0);
			steps.add(step0_1);
			steps.add(step0_2);
			steps.add(step1_0);
			steps.add(step1_1);
			steps.add(step1_2);
		} else if (sectionId == 2) {
			Step step0 = Step.createStep();
			Step step1 = Step.createStep();
			Step step2 = Step.createStep();
			Step step3 = Step.createStep();
			step0.init(R.string.instruction_14, 14);
			step1.init(R.string.instruction_15, 15);
			step2.init(R.string.instruction_21, 21);
			step3.init(R.string.instruction_16, 16);
			// Added in the order 14, 15, 21, 16, so id 21 sits third, between 15 and 16.
			steps.add(step0);
			steps.add(step1);
			steps.add(step2);
			steps.add(step3);
		}
	}

}
