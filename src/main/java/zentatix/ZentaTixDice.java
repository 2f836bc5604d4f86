/*
 * Dice comparison task: the prompt shows a two-dice target roll and the task's comparison (equal,
 * less or greater). The answer panel shows a second roll whose sum meets the comparison against
 * the target sum when correct and fails it otherwise. randomize must run before generateDisplay:
 * it picks the target sum and comparison, sorts all 36 ordered outcomes of two dice into
 * winningRolls and losingRolls, and picks a target roll with that sum; generateDisplay then draws
 * the answer roll from one list. Each die carries a random position that drawAnswers uses to place
 * it inside its half of the panel, and JSON keeps both rolls and the comparison but not the two
 * lists.
 */
package zentatix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import java.util.ArrayList;

import app.shotgun2.BoundingBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ResourceUtils;
import app.util.DebugLog;

public class ZentaTixDice extends ZentaTix {
    private String TAG = "ZentaTixDice";

    /**
     * Values match random.nextInt(3) in randomize and the strings in getDescription.
     */
    private int COMPARISON_EQUAL = 0;
    private int COMPARISON_LESS = 1;
    private int COMPARISON_GREATER = 2;

    private int comparison = COMPARISON_EQUAL;
    public DiceRoll targetRoll = new DiceRoll();
    public DiceRoll myRoll = new DiceRoll();

    public ArrayList winningRolls = new ArrayList();
    public ArrayList losingRolls = new ArrayList();

    /**
     * Collects every ordered pair of faces with the given sum and picks one uniformly; target 4
     * yields (1,3), (2,2) and (3,1). A target outside 2..12 leaves the list empty and nextInt(0)
     * throws IllegalArgumentException.
     */
    private DiceRoll pickRoll(int target) {
        ArrayList rolls = new ArrayList();

        for (int die1 = 1; die1<=6; die1++) {
            for (int die2 = 1; die2<=6; die2++) {
                int sum = die1 + die2;
                if (target == sum) {
                    DiceRoll gr = new DiceRoll(new int[] {die1, die2});
                    rolls.add(gr);
                }
            }
        }

        return (DiceRoll) rolls.get(random.nextInt(rolls.size()));
    }

    /**
     * Any comparison value other than equal or less is treated as greater, including other values
     * read from JSON.
     */
    private boolean matchesComparison(int target, int die1, int die2) {
        int sum = die1 + die2;
        if (comparison == COMPARISON_EQUAL) {
            if (sum == target) return true;
        } else if (comparison == COMPARISON_LESS) {
            if (sum < target) return true;
        } else {
            if (sum > target) return true;
        }

        return false;
    }

    /**
     * Outcomes are ordered pairs, so a sum appears as often as it can be rolled: equal to 7 gives
     * 6 winning and 30 losing rolls.
     */
    private void computeRolls(int target) {
        winningRolls.clear();
        losingRolls.clear();

        for (int die1 = 1; die1<= 6; die1++) {
            for (int die2 = 1; die2<=6; die2++) {

                if (matchesComparison(target, die1, die2)) {
                    winningRolls.add(new DiceRoll(new int[] { die1, die2 }));
                } else {
                    losingRolls.add(new DiceRoll(new int[] { die1, die2}));
                }
            }
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        JSONObject target_roll_object = json.optJSONObject("target_roll");
        if (target_roll_object != null) {
            targetRoll = new DiceRoll(target_roll_object);
        }

        JSONObject my_roll_object = json.optJSONObject("my_roll");
        if (my_roll_object != null) {
            myRoll = new DiceRoll(my_roll_object);
        }

        // Keeps the current comparison when absent; parseJson leaves winningRolls and losingRolls
        // untouched.
        comparison = json.optInt("comparison", comparison);
    }

    @Override
    public void randomize() {
        //generate a random number from 2 to 10
        int wantNum = random.nextInt(9) + 2;
        // Picks 0, 1 or 2 for equal, less or greater.
        comparison = random.nextInt(3);

        // No sum is below 2, so less-than-2 would have no winning roll; raising the target to 3
        // leaves (1,1) as the one winner.
        if (wantNum == 2 && comparison == COMPARISON_LESS) {
            wantNum++;
        }

        if (wantNum == 12 && comparison == COMPARISON_GREATER) {
            wantNum--;
        }

        // For every reachable target 2..10 and comparison, both lists are non-empty: (1,1) and
        // (6,6) sit on opposite sides of any less or greater target, and an equal target has both
        // matching and non-matching rolls.
        computeRolls(wantNum);
        // The target roll always sums exactly to wantNum, so it shows the compared value.
        targetRoll = pickRoll(wantNum);
    }

    @Override
    public void generateDisplay() {
        ArrayList search;
        if (correct) {
            search = winningRolls;
        } else {
            search = losingRolls;
        }

        // Throws if the chosen list is empty, as both are before the first randomize.
        myRoll = (DiceRoll) search.get(random.nextInt(search.size()));
    }

    @Override
    public String getDescription() {
        if (comparison == COMPARISON_EQUAL) {
            return "Equal to";
        } else if (comparison == COMPARISON_LESS) {
            return "Less than";
        }

        return "Greater than";
    }

    @Override
    public void drawQuestion(ZentaTixView view, Canvas canvas) {
        int viewWidth = view.viewWidth;
        int viewHeight = view.viewHeight;
        Paint paint = view.paint;
        Context context = view.getContext();

        BoundingBox questionQrea = new BoundingBox();
        questionQrea.addCoordinates(0, 0);
        questionQrea.addCoordinates(viewWidth, viewHeight);

        DiceRoll roll = targetRoll;
        // Half the side of each die's square: 50/280 of the view's smaller side, e.g. 50 for a
        // 560×280 view.
        float dieSize = (50 * Math.min(questionQrea.getWidth(), questionQrea.getHeight())) / 280;
        for (int i = 0; i<roll.size(); i++) {
            Die die = roll.getDie(i);

            // The box is reused as this die's own half of the view: left half for die 0, right
            // half for die 1.
            questionQrea.reset();
            questionQrea.addCoordinates(i * (viewWidth / 2f), 0);
            questionQrea.addCoordinates((i + 1) * (viewWidth / 2f), viewHeight);

            Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), die.getDrawable());
            RectF destRect = new RectF(
                    questionQrea.getCenterX() - dieSize,
                    questionQrea.getCenterY() - dieSize,
                    questionQrea.getCenterX() + dieSize,
                    questionQrea.getCenterY() + dieSize
            );

            canvas.drawBitmap(originalBitmap, null, destRect, paint);
        }

    }

    @Override
    public void drawAnswers(ZentaTixView view, Canvas canvas) {
        Paint paint = view.paint;
        Context context = view.getContext();
        int viewWidth = view.viewWidth;
        int viewHeight = view.viewHeight;
        float cellWidth = viewWidth / 2f;
        // Two side-by-side cells, each half the width and the full height.
        float cellHeight = viewHeight;

        BoundingBox fullArea = new BoundingBox();
        fullArea.addCoordinates(0, 0);
        fullArea.addCoordinates(cellWidth, cellHeight);

        // Half-size is 50/540 of the cell's smaller side.
        float dieSize = (50 * Math.min(fullArea.getWidth(), fullArea.getHeight())) / 540;

        RectF fullAreaRect = fullArea.toRectF();
        if (fullAreaRect == null) return;

        DiceRoll roll = myRoll;
        for (int i = 0; i<roll.size(); i++) {
            Die die = roll.getDie(i);

            canvas.save();
            canvas.translate(i * cellWidth, 0);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ResourceUtils.getColor(context, R.color.mantisGray));
            canvas.drawRect(fullAreaRect, paint);

            // Moves to the die's center: die.x and die.y in [0,1) map onto a span that keeps the
            // whole die inside the cell. Example: cellWidth 300, dieSize 25, x 0.5 gives 25 + 0.5
            // × 250 = 150.
            canvas.translate(
                    (float) (dieSize + die.x * (cellWidth - dieSize*2)),
                    (float) (dieSize + die.y * (cellHeight - dieSize*2))
            );

            // The gray cell is drawn regardless; the die only when the view allows answers.
            if (view.getDrawAnswer()) {
                Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), die.getDrawable());
                // Square centered on the translated origin.
                RectF destRect = new RectF(
                        -dieSize,
                        -dieSize,
                        dieSize,
                        dieSize
                );

                canvas.drawBitmap(originalBitmap, null, destRect, paint);
            }

            canvas.restore();

        }

    }

    /**
     * A list of Die; the no-argument form holds two dice showing 2, so rolls can be drawn and
     * serialized before randomize.
     */
    public class DiceRoll {
        ArrayList dice;

        public DiceRoll() {
            dice = new ArrayList();
            dice.add(new Die(2));
            dice.add(new Die(2));
        }
        public Die getDie(int i) {
            return (Die) dice.get(i);
        }

        public int size() {
            return dice.size();
        }

        public DiceRoll(int[] rollValues) {
            dice = new ArrayList();

            for (int i = 0; i<rollValues.length; i++) {
                dice.add(new Die( rollValues[i] ));
            }
        }

        /**
         * Requires a dice array; without one optJSONArray returns null and length() throws
         * NullPointerException.
         */
        public DiceRoll(JSONObject json) {
            dice = new ArrayList();
            JSONArray dice_array = json.optJSONArray("dice");
            for (int i = 0; i<dice_array.length(); i++) {
                Die die = new Die(dice_array.optJSONObject(i));
                dice.add(die);
            }
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                JSONArray dice_array = new JSONArray();
                for (Die die : (ArrayList<Die>) dice) {
                    dice_array.put(die.toJson());
                }
                json.put("dice", dice_array);

            } catch (JSONException e) {
                DebugLog.logError(TAG, "" + e, e);
            }

            return json;
        }
    }

    /**
     * A face value plus a position as fractions in [0,1), drawn from the enclosing task's random
     * generator when built from a value.
     */
    public class Die {
        public int value;
        public double x = 0;
        public double y = 0;

        public Die(int value) {
            this.value = value;
            x = random.nextDouble();
            y = random.nextDouble();
        }

        /**
         * Faces 1 to 5 map to their images; any other value, including 0 from missing JSON, shows
         * six.
         */
        public int getDrawable() {
            if (value == 1) {
                return R.drawable.dice_1;
            } else if (value == 2) {
                return R.drawable.dice_2;
            } else if (value == 3) {
                return R.drawable.dice_3;
            } else if (value == 4) {
                return R.drawable.dice_4;
            } else if (value == 5) {
                return R.drawable.dice_5;
            }

            return R.drawable.dice_6;
        }

        public Die(JSONObject json) {
            this.value = json.optInt("num");
            // optDouble returns NaN for a missing key.
            this.x = json.optDouble("x");
            this.y = json.optDouble("y");
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("num", value);
                json.put("x", x);
                json.put("y", y);

            } catch (JSONException e) {
                DebugLog.logError(TAG, "" + e, e);
            }

            return json;
        }
    }


    public ZentaTixDice() {
        this.type = ZentaTix.DICE_TYPE;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("target_roll", targetRoll.toJson());
            json.put("my_roll", myRoll.toJson());
            json.put("comparison", comparison);

        } catch (JSONException e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        return json;
    }
}
