/*
 * Quiz item built from coloured shapes. A target shape and colour are chosen, and 6 to 10 random
 * shapes are generated, with the target pair among them only when the item is correct.
 * drawQuestion paints the target alone, centred as a square. drawAnswers paints a grey background
 * and, when the view asks for it, each shape at its normalised position and size. parseJson and
 * toJson carry the target and the shape list to and from JSON.
 */
package zentatix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import java.util.ArrayList;
import java.util.Iterator;

import app.shotgun2.BoundingBox;
import app.util.DebugLog;
import app.util.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZentaTixShapesModule extends ZentaTix {
    private String logTag = "ZentaTixShapes";
    private int[] shapeResIds;
    /**
     * Index into shapeResIds that gives the target shape, paired with goodColorId as the target
     * colour.
     */
    public int goodShape = 0;
    public ArrayList shapes = new ArrayList();

    public ZentaTixShapesModule() {
        this.type = QUICK_IMAGES_TYPE;
        this.shapeResIds = new int[]{R.drawable.no_shoot_circle, R.drawable.no_shoot_triangle, R.drawable.no_shoot_star, R.drawable.no_shoot_square};
    }

    /**
     * IDs at or past the table length fall back to the first drawable, so a shape_id of 7 read
     * from JSON still draws.
     */
    private int getShapeResId(int shapeId) {
        if (shapeId < this.shapeResIds.length) {
            return this.shapeResIds[shapeId];
        }
        return this.shapeResIds[0];
    }

    @Override
    public void parseJson(JSONObject json) {
        // Parsed shapes are appended to the existing list rather than replacing it, and
        // goodColorId and goodShape keep their current values when their keys are missing.
        super.parseJson(json);
        JSONArray array = json.optJSONArray("shapes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                this.shapes.add(new Shape(array.optJSONObject(i)));
            }
        }
        this.goodColorId = json.optInt("good_color", this.goodColorId);
        this.goodShape = json.optInt("good_shape", this.goodShape);
    }

    @Override
    public void randomize() {
        // generateDisplay reads these two values to place or exclude the target.
        this.goodColorId = this.random.nextInt(this.colors.length);
        this.goodShape = this.random.nextInt(this.shapeResIds.length);
    }

    @Override
    public void generateDisplay() {
        this.shapes.clear();
        // nextInt(5) + 6 gives 6 to 10 shapes. A correct item reserves one slot for the target, so
        // its total also stays within 6 to 10.
        int numShapes = this.random.nextInt(5) + 6;
        if (this.correct) {
            numShapes--;
        }
        for (int i = 0; i < numShapes; i++) {
            Shape s = new Shape(this.random.nextInt(this.shapeResIds.length), this.random.nextInt(this.colors.length));
            // On an incorrect item, a random shape matching both the target shape and the target
            // colour is moved to a neighbouring shape index. Target 2 becomes 1 and target 0
            // becomes 1, so the exact target pair never appears.
            if (!this.correct && s.shapeId == this.goodShape && s.colorId == this.goodColorId) {
                s.shapeId = previousIndex(this.goodShape);
            }
            this.shapes.add(s);
        }

        if (this.correct) {
            // The target is appended last, so drawAnswers paints it after, and therefore over, the
            // other shapes.
            this.shapes.add(new Shape(this.goodShape, this.goodColorId));
        }
    }

    @Override
    public String getDescription() {
        return "When presented";
    }

    @Override
    public void drawQuestion(ZentaTixView view, Canvas canvas) {
        int w = view.viewWidth;
        int h = view.viewHeight;
        Context context = view.getContext();
        BoundingBox bb = new BoundingBox();
        bb.addCoordinates((float) 0, (float) 0);
        bb.addCoordinates(w, h);
        Drawable shapeDrawable = ContextCompat.getDrawable(context, getShapeResId(this.goodShape));
        // SRC_ATOP tints only the drawable's opaque pixels with the chosen colour, which keeps the
        // shape outline.
        shapeDrawable.setColorFilter(ContextCompat.getColor(context, getColor(this.goodColorId)), PorterDuff.Mode.SRC_ATOP);
        RectF bounds = bb.toRectF();
        if (bounds != null) {
            // Half of the shorter side gives a centred square. For a box from 0,0 to 1080,1920 the
            // half-size is 540 and the rect runs from 0,420 to 1080,1500.
            float baseSize = Math.min(bb.getWidth(), bb.getHeight()) / ((float) 2);
            int left = (int) (bb.getCenterX() - baseSize);
            int top = (int) (bb.getCenterY() - baseSize);
            int right = (int) (bb.getCenterX() + baseSize);
            int bottom = (int) (bb.getCenterY() + baseSize);
            Rect rect = new Rect(left, top, right, bottom);
            shapeDrawable.setBounds(rect);
            shapeDrawable.draw(canvas);
        }
    }

    @Override
    public void drawAnswers(ZentaTixView view, Canvas canvas) {
        Paint paint = view.paint;
        Context context = view.getContext();
        int w = view.viewWidth;
        int h = view.viewHeight;
        BoundingBox bb = new BoundingBox();
        bb.addCoordinates((float) 0, (float) 0);
        bb.addCoordinates(w, h);
        RectF fullRect = bb.toRectF();
        if (fullRect != null) {
            paint.setColor(ContextCompat.getColor(context, R.color.cellGray));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(fullRect, paint);
        }
        float minDimen = Math.min(bb.getWidth(), bb.getHeight());
        // Sizes scale with the shorter side against a 1080 px reference, so a 1080 px side gives a
        // 25 px border and a 100 px base, and a 540 px side gives 12.5 and 50.
        float borderSize = (((float) 25) * minDimen) / ((float) 1080);
        float iconBaseSize = (((float) 100) * minDimen) / ((float) 1080);
        BoundingBox availableRegion = new BoundingBox();
        // When the view does not ask for answers, only the grey background is drawn.
        if (view.getDrawAnswer()) {
            Iterator it = this.shapes.iterator();
            while (it.hasNext()) {
                Shape shape = (Shape) it.next();
                // Half-side of the icon is the base size times normSize in [0,1), plus the border.
                // normSize 0.5 on a 1080 px side gives 75.
                int iconRadius = (int) ((float) (iconBaseSize * shape.normSize) + borderSize);
                availableRegion.reset();
                // The region is inset by iconRadius on every side, so any centre placed inside it
                // keeps the whole icon within the view.
                availableRegion.addCoordinates((float) iconRadius, (float) iconRadius);
                availableRegion.addCoordinates(w - iconRadius, h - iconRadius);
                Drawable shapeDrawable = ContextCompat.getDrawable(context, getShapeResId(shape.shapeId));
                shapeDrawable.setColorFilter(ContextCompat.getColor(context, getColor(shape.colorId)), PorterDuff.Mode.SRC_ATOP);
                // normX and normY place the centre across the inset region, and subtracting
                // iconRadius gives the corner. With w 1080, radius 75 and normX 0.5, the region
                // spans 75..1005, the centre is 540 and left is 465.
                int left = ((int) (availableRegion.minX.floatValue() + (shape.normX * ((double) availableRegion.getWidth())))) - iconRadius;
                int top = ((int) (availableRegion.minY.floatValue() + (shape.normY * ((double) availableRegion.getHeight())))) - iconRadius;
                int right = left + 2 * iconRadius;
                int bottom = top + 2 * iconRadius;
                Rect rect = new Rect(left, top, right, bottom);
                shapeDrawable.setBounds(rect);
                shapeDrawable.draw(canvas);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        // Uses the same keys that parseJson reads, so the output can be parsed back into an
        // equivalent item.
        JSONObject result = super.toJson();
        try {
            JSONArray states = new JSONArray();
            Iterator it = this.shapes.iterator();
            while (it.hasNext()) {
                states.put(((Shape) it.next()).toJson());
            }
            result.put("shapes", states);
            result.put("good_shape", this.goodShape);
            result.put("good_color", this.goodColorId);
        } catch (JSONException e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        return result;
    }

    /**
     * Returns the index below, or 1 when the index is 0, so it differs from the input and stays in
     * range whenever there are at least two shapes.
     */
    public int previousIndex(int index) {
        int prev = index - 1;
        if (prev < 0) {
            return index + 1;
        }
        return prev;
    }

    /**
     * One placed shape. Position and size are fractions from the outer module's random source, and
     * they are only turned into pixels at draw time.
     */
    public class Shape {
        public int colorId;
        public double normSize;
        public double normX;
        public double normY;
        public int shapeId;

        public Shape(int shapeId, int colorId) {
            this.normX = ZentaTixShapesModule.this.random.nextDouble();
            this.normY = ZentaTixShapesModule.this.random.nextDouble();
            this.normSize = ZentaTixShapesModule.this.random.nextDouble();
            this.colorId = colorId;
            this.shapeId = shapeId;
        }

        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                result.put("x", this.normX);
                result.put("y", this.normY);
                result.put("size", this.normSize);
                result.put("color_id", this.colorId);
                result.put("shape_id", this.shapeId);
            } catch (JSONException e) {
                DebugLog.logError(ZentaTixShapesModule.this.logTag, "" + e, e);
            }
            return result;
        }

        public Shape(JSONObject json) {
            // Missing keys fall back to the org.json defaults: NaN for the doubles and 0 for the
            // IDs.
            this.normX = json.optDouble("x");
            this.normY = json.optDouble("y");
            this.normSize = json.optDouble("size");
            this.colorId = json.optInt("color_id");
            this.shapeId = json.optInt("shape_id");
        }
    }
}
