/*
 * Attaches the answers for each step id after the base init has stored the step's text and id.
 * Answers are appended to the inherited answers list in order, and sub items, marked with subItem,
 * are added right after the answer they follow. Some ids build their answers here, others hand the
 * work to Step.addAnswers, and id 1 does both, adding its lead answer before the shared ones.
 */
package instruction;

import com.velrazo.croberts.mantis.R;

public class DetailedStep extends Step {
	@Override
	public void init(int instructionTextId, int stepId) {
		// The base init runs first so textRes and stepId are set whatever branch follows. An id
		// outside 0 to 24 matches no branch and the step gets no answers. Answers are only
		// appended, so calling init twice on one step duplicates them.
		super.init(instructionTextId, stepId);
		if (stepId == 0) {
			answers.add(new Answer(R.string.answer_0));
		} else if (stepId == 1) {
			// answer_1_0 has to be added before addAnswers, because addAnswers starts id 1 with
			// two sub items that must come after it; swapping the two calls would put those sub
			// items first in the list.
			answers.add(new Answer(R.string.answer_1_0));
			addAnswers(stepId);
		} else if (stepId == 2) {
			// Ids 2, 3, 9, 11, 12, 14, 15, 16, 17 and 21 get all their answers from addAnswers, so
			// removing one of those ids there leaves its step with no answers.
			addAnswers(stepId);
		} else if (stepId == 3) {
			addAnswers(stepId);
		} else if (stepId == 4) {
			answers.add(new Answer(R.string.answer_4));
		} else if (stepId == 5) {
			Answer ans5 = new Answer(R.string.answer_5);
			// Images attach to an answer through drawableIds, which keeps them in the order added.
			ans5.drawableIds.add(R.drawable.instruct_drill_1);
			answers.add(ans5);
		} else if (stepId == 6) {
			answers.add(new Answer(R.string.answer_6));
			// The lead answer_6 comes first, then four sub items that each carry one image, five
			// answers in all.
			Answer ans6_1_0 = new Answer(R.string.answer_6_sub1);
			Answer ans6_1_1 = new Answer(R.string.answer_6_sub2);
			Answer ans6_1_2 = new Answer(R.string.answer_6_sub3);
			Answer ans6_1_3 = new Answer(R.string.answer_6_sub4);
			ans6_1_0.subItem = true;
			ans6_1_0.drawableIds.add(R.drawable.instruct_drill_2);
			ans6_1_1.subItem = true;
			ans6_1_1.drawableIds.add(R.drawable.instruct_spider);
			ans6_1_2.subItem = true;
			ans6_1_2.drawableIds.add(R.drawable.instruct_trigger);
			ans6_1_3.subItem = true;
			ans6_1_3.drawableIds.add(R.drawable.instruct_trace);

			answers.add(ans6_1_0);
			answers.add(ans6_1_1);
			answers.add(ans6_1_2);
			answers.add(ans6_1_3);
		} else if (stepId == 7) {
			Answer ans7 = new Answer(R.string.answer_7);
			// Both images go on the same answer, in this order.
			ans7.drawableIds.add(R.drawable.instruct_hist_1);
			ans7.drawableIds.add(R.drawable.instruct_hist_2);
			answers.add(ans7);
		} else if (stepId == 8) {
			answers.add(new Answer(R.string.answer_8));
			Answer ans8_0 = new Answer(R.string.answer_8_sub1);
			Answer ans8_1 = new Answer(R.string.answer_8_sub2);
			ans8_0.subItem = true;
			ans8_1.subItem = true;
			answers.add(ans8_0);
			answers.add(ans8_1);
		} else if (stepId == 9) {
			addAnswers(stepId);
		} else if (stepId == 10) {
			answers.add(new Answer(R.string.answer_10));
		} else if (stepId == 11) {
			addAnswers(stepId);
		} else if (stepId == 12) {
			addAnswers(stepId);
		} else if (stepId == 13) {
			answers.add(new Answer(R.string.answer_13));
		} else if (stepId == 14) {
			addAnswers(stepId);
		} else if (stepId == 15) {
			addAnswers(stepId);
		} else if (stepId == 16) {
			addAnswers(stepId);
		} else if (stepId == 17) {
			addAnswers(stepId);
		} else if (stepId == 18) {
			// Step 18 holds 18 answers: answer_18_1 to answer_18_6, five sub items after
			// answer_18_6, answer_18_7 and answer_18_8, four sub items after answer_18_8, then
			// answer_18_9.
			answers.add(new Answer(R.string.answer_18_1));
			answers.add(new Answer(R.string.answer_18_2));
			answers.add(new Answer(R.string.answer_18_3));
			answers.add(new Answer(R.string.answer_18_4));
			answers.add(new Answer(R.string.answer_18_5));
			answers.add(new Answer(R.string.answer_18_6));

			Answer ans18_6_1 = new Answer(R.string.answer_18_6_sub_1);
			Answer ans18_6_2 = new Answer(R.string.answer_18_6_sub_2);
			Answer ans18_6_3 = new Answer(R.string.answer_18_6_sub_3);
			Answer ans18_6_4 = new Answer(R.string.answer_18_6_sub_4);
			Answer ans18_6_5 = new Answer(R.string.answer_18_6_sub_5);
			ans18_6_1.subItem = true;
			ans18_6_2.subItem = true;
			ans18_6_3.subItem = true;
			ans18_6_4.subItem = true;
			ans18_6_5.subItem = true;
			answers.add(ans18_6_1);
			answers.add(ans18_6_2);
			answers.add(ans18_6_3);
			answers.add(ans18_6_4);
			answers.add(ans18_6_5);

			answers.add(new Answer(R.string.answer_18_7));
			answers.add(new Answer(R.string.answer_18_8));

			Answer ans18_8_1 = new Answer(R.string.answer_18_8_sub_1);
			// The variable names skip numbers, but they hold sub_2 to sub_4 and are added in that
			// order.
			Answer ans18_8_4 = new Answer(R.string.answer_18_8_sub_2);
			Answer ans18_8_5 = new Answer(R.string.answer_18_8_sub_3);
			Answer ans18_8_6 = new Answer(R.string.answer_18_8_sub_4);
			ans18_8_1.subItem = true;
			ans18_8_4.subItem = true;
			ans18_8_5.subItem = true;
			ans18_8_6.subItem = true;
			answers.add(ans18_8_1);
			answers.add(ans18_8_4);
			answers.add(ans18_8_5);
			answers.add(ans18_8_6);

			answers.add(new Answer(R.string.answer_18_9));
		} else if (stepId == 19) {
			answers.add(new Answer(R.string.answer_19));
		} else if (stepId == 20) {
			answers.add(new Answer(R.string.answer_20));
		} else if (stepId == 21) {
			addAnswers(stepId);
		} else if (stepId == 22) {
			Answer ans22_1 = new Answer(R.string.answer_22_1);
			Answer ans22_2 = new Answer(R.string.answer_22_2);
			Answer ans22_2_1 = new Answer(R.string.answer_22_2_sub1);
			Answer ans22_2_2 = new Answer(R.string.answer_22_2_sub2);
			Answer ans22_2_3 = new Answer(R.string.answer_22_2_sub3);
			Answer ans22_2_4 = new Answer(R.string.answer_22_2_sub4);
			Answer ans22_3 = new Answer(R.string.answer_22_3);
			ans22_2_1.subItem = true;
			ans22_2_2.subItem = true;
			ans22_2_3.subItem = true;
			ans22_2_4.subItem = true;
			// Only ans22_3 carries images. The four sub items land between answer_22_2 and
			// answer_22_3 because they are added right after answer_22_2.
			ans22_3.drawableIds.add(R.drawable.instruct_recoil_1);
			ans22_3.drawableIds.add(R.drawable.instruct_recoil_2);
			answers.add(ans22_1);
			answers.add(ans22_2);
			answers.add(ans22_2_1);
			answers.add(ans22_2_2);
			answers.add(ans22_2_3);
			answers.add(ans22_2_4);
			answers.add(ans22_3);
		} else if (stepId == 23) {
			Answer ans23_1 = new Answer(R.string.answer_23_1);
			Answer ans23_2 = new Answer(R.string.answer_23_2);
			Answer ans23_2_1 = new Answer(R.string.answer_23_2_sub1);
			Answer ans23_2_2 = new Answer(R.string.answer_23_2_sub2);
			Answer ans23_2_3 = new Answer(R.string.answer_23_2_sub3);
			Answer ans23_3 = new Answer(R.string.answer_23_3);
			Answer ans23_4 = new Answer(R.string.answer_23_4);
			Answer ans23_5 = new Answer(R.string.answer_23_5);
			// The three sub items follow answer_23_2, and the two images go on the last answer,
			// answer_23_5, for eight answers in all.
			ans23_2_1.subItem = true;
			ans23_2_2.subItem = true;
			ans23_2_3.subItem = true;
			ans23_5.drawableIds.add(R.drawable.instruct_cyronor_1);
			ans23_5.drawableIds.add(R.drawable.instruct_cyronor_2);
			answers.add(ans23_1);
			answers.add(ans23_2);
			answers.add(ans23_2_1);
			answers.add(ans23_2_2);
			answers.add(ans23_2_3);
			answers.add(ans23_3);
			answers.add(ans23_4);
			answers.add(ans23_5);
		} else if (stepId == 24) {
			// The answer for step 24 uses the empty_string text resource, so its content is the
			// videoUrl; it is the only answer in these branches with videoUrl set.
			Answer stepOfVideo = new Answer(R.string.empty_string);
			stepOfVideo.videoUrl = "https://www.youtube.com/embed/lHO0ya1N4DE";
			answers.add(stepOfVideo);
		}
		
	}

}
