/*
 * Addition task: the prompt is one target number, and the answer panel is a 2×2 grid of four
 * numbers whose sum equals the target when correct and is off by exactly one otherwise.
 * generateDisplay picks that sum, splits it into four non-negative parts with splitIntoFour, gives
 * each part a random light-or-dark colouring and shuffles them. drawAnswers then fills one
 * quadrant per part. toJson and parseJson carry the parts and the target alongside the base
 * fields.
 */
package zentatix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import java.util.ArrayList;
import java.util.Collections;

import app.shotgun2.BoundingBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ResourceUtils;
import app.util.DebugLog;
import app.util.Utilities;

public class ZentaTixAddition extends ZentaTix {
    private String TAG = "ZentaTixAddition";
    public int goodNumber = 10;
    /**
     * Holds DisplayNumber items; drawAnswers draws only when it holds exactly four.
     */
    public ArrayList displayNumbers = new ArrayList();

    public ZentaTixAddition() {
        this.type = ZentaTix.ADD_NUMBERS_TYPE;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        // Parsed entries are appended to whatever the list already holds.
        JSONArray numbers = json.optJSONArray("display_numbers");
        if (numbers != null) {
            for (int i = 0; i<numbers.length(); i++) {
                JSONObject display_data = numbers.optJSONObject(i);
                displayNumbers.add(new DisplayNumber(display_data));
            }
        }

        // Unlike the base fields, a missing good_number becomes 0 rather than keeping the current
        // value.
        goodNumber = json.optInt("good_number");
    }

    @Override
    public void randomize() {
        // nextInt(10) is 0..9, so the target is 4..13.
        goodNumber = random.nextInt(10) + 4;
    }

    @Override
    public void generateDisplay() {
        displayNumbers.clear();

        int trueSum = goodNumber;
        int lie = 1;

        if (random.nextInt(2) == 1) {
            lie = -1;
        }

        if (!correct) {
            // Wrong sums: a target of 9 with lie -1 gives 10, and with lie 1 gives 8.
            trueSum = goodNumber - lie;
        }

        // splitIntoFour needs a sum of at least 1; from randomize's range the smallest possible is
        // 3 (target 4, lie 1).
        int[] gen_numbers = splitIntoFour(trueSum);
        for (int i=0; i<gen_numbers.length; i++) {
            int bg = random.nextInt(2);
            int text = 0;
            // The text state is always the opposite of the background state, so each number
            // contrasts with its cell.
            if (bg == 0) {
                text = 1;
            }

            DisplayNumber dn = new DisplayNumber(gen_numbers[i], text, bg);
            displayNumbers.add(dn);
        }

        Collections.shuffle(displayNumbers);
    }

    @Override
    public String getDescription() {
        return "The sum equals";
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

        String label = "" + goodNumber;

        paint.setStyle(Paint.Style.FILL);
        // Size scales with width: the value passed to dpToPx is 52 at width 780 and 26 at 390,
        // truncated by integer division.
        paint.setTextSize(Utilities.dpToPx((52 * viewWidth) / 780));
        paint.setTextAlign(Paint.Align.CENTER);
        // Style 3 is Typeface.BOLD_ITALIC.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 3));
        paint.setColor(ResourceUtils.getColor(context, R.color.whiteSlight));

        canvas.drawText(label, questionQrea.getCenterX(), questionQrea.getCenterY(), paint);
    }

    @Override
    public void drawAnswers(ZentaTixView view, Canvas canvas) {
        Paint paint = view.paint;
        Context context = view.getContext();
        int viewWidth = view.viewWidth;
        int viewHeight = view.viewHeight;
        float cellWidth = viewWidth / 2f;
        float cellHeight = viewHeight / 2f;

        BoundingBox fullArea = new BoundingBox();
        fullArea.addCoordinates(0, 0);
        // One cell at the origin; each quadrant reuses it by translating the canvas.
        fullArea.addCoordinates(cellWidth, cellHeight);

        if (displayNumbers.size() != 4) return;

        RectF fullAreaRect = fullArea.toRectF();
        if (fullAreaRect == null) return;

        for (int x=0; x<2; x++) {
            for (int y=0; y<2; y++) {
                canvas.save();
                canvas.translate(x * cellWidth, y * cellHeight);
                // x*2+y is column-major: index 0 is top-left, 1 bottom-left, 2 top-right, 3
                // bottom-right.
                DisplayNumber dn = (DisplayNumber) displayNumbers.get(x * 2 + y);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ResourceUtils.getColor(context, dn.getBackgroundColor()));
                canvas.drawRect(fullAreaRect, paint);

                paint.setColor(ResourceUtils.getColor(context, dn.getTextColor()));
                // 64 at a smaller cell side of 540, scaled linearly.
                paint.setTextSize(Utilities.dpToPx((64 * Math.min(fullArea.getWidth(), fullArea.getHeight())) / 540));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 3));

                // Backgrounds are always drawn; the numbers only when the view allows answers.
                if (view.getDrawAnswer()) {
                    canvas.drawText("" + dn.value, fullAreaRect.centerX(), fullAreaRect.centerY(), paint);
                }
                // Pairs with save so each quadrant's translation starts from the untranslated
                // canvas.
                canvas.restore();
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            JSONArray jsonNumbers = new JSONArray();
            for (DisplayNumber dn : (ArrayList<DisplayNumber>) displayNumbers) {
                jsonNumbers.put(dn.toJson());
            }
            json.put("display_numbers", jsonNumbers);

            json.put("good_number", goodNumber);
        } catch (JSONException e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        return json;
    }


    /**
     * Picks three cut points in 0..sum-1 and returns the gaps between 0, the sorted cuts and sum,
     * so the four parts are non-negative, add up to sum exactly, and the last is at least 1.
     * Example: sum 10 with cuts 7, 2, 5 gives 2, 3, 2, 3. A sum of 0 or less makes nextInt throw.
     */
    public int[] splitIntoFour(int sum) {
        int[] output = new int[4];

        //make 3 random numbers and sort them to break
        //the sum into 4 parts.
        int[] randomNumbers = new int[3];

        for (int i=0; i<3; i++) {
            randomNumbers[i] = random.nextInt(sum);
        }

        int smallest = Math.min(randomNumbers[0], Math.min(randomNumbers[1], randomNumbers[2]));
        int biggest = Math.max(randomNumbers[0], Math.max(randomNumbers[1], randomNumbers[2]));
        // Removing the minimum and maximum from the total leaves the middle value even with ties:
        // 3, 3, 5 gives 3.
        int middle = randomNumbers[0] + randomNumbers[1] + randomNumbers[2] - smallest - biggest;

        output[0] = 0 + smallest;
        output[1] = middle - smallest;
        output[2] = biggest - middle;
        output[3] = sum - biggest;

        return output;
    }

    /**
     * One grid cell: a value plus 0/1 states for text and background; colorFor maps 1 to
     * mantisGray and every other value to whiteSlight.
     */
    public class DisplayNumber {
        private int STATE_OFF = 0;
        private int STATE_ON = 1;

        public int value;
        private int textColorId;
        private int backgroundColorId;

        public DisplayNumber(int value, int textColorId, int backgroundColorId) {
            this.value = value;
            this.textColorId = textColorId;
            this.backgroundColorId = backgroundColorId;
        }

        /**
         * Missing keys become 0, which for the two states means whiteSlight.
         */
        public DisplayNumber(JSONObject json) {
            this.value = json.optInt("value");
            this.textColorId = json.optInt("text_color_id");
            this.backgroundColorId = json.optInt("background_color_id");
        }

        private int colorFor(int state) {
            if (state == STATE_ON) {
                return R.color.mantisGray;
            }
            return R.color.whiteSlight;
        }

        public int getBackgroundColor() {
            return colorFor(backgroundColorId);
        }

        public int getTextColor() {
            return colorFor(textColorId);
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("value", this.value);
                json.put("text_color_id", this.textColorId);
                json.put("background_color_id", this.backgroundColorId);
            } catch (JSONException e) {
                DebugLog.logError(TAG, "" + e, e);
            }

            return json;
        }
    }
}
