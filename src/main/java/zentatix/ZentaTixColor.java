/*
 * Color task: the prompt fills the view with the palette color at goodColorId; the answer panel is
 * gray and, when the view allows answers, is covered by the palette color at displayColorId.
 * randomize sets the target to palette index 0, and generateDisplay shows that same index when
 * correct and index 1 otherwise. toJson and parseJson add both ids to the base fields.
 */
package zentatix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.noshoots.ZentaTixView;

import app.shotgun2.BoundingBox;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ResourceUtils;
import app.util.DebugLog;

public class ZentaTixColor extends ZentaTix {
    private String TAG = "ZentaTixColor";
    public int displayColorId;

    public ZentaTixColor() {
        this.type = ZentaTix.COLOR_TYPE;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        // Both ids default to 0 when absent.
        this.displayColorId = json.optInt("display_color_id", 0);
        this.goodColorId = json.optInt("good_color_id", 0);
    }

    @Override
    public void randomize() {
        // goodColorId is declared on the base class; this task always targets the first palette
        // entry.
        goodColorId = 0;
    }

    @Override
    public void generateDisplay() {

        if (correct) {
            displayColorId = goodColorId;
        } else {
            // A mismatch always shows palette index 1.
            displayColorId = 1;
        }
    }


    @Override
    public String getDescription() {
        return "When presented";
    }

    @Override
    public void drawQuestion(ZentaTixView view, Canvas canvas) {
        int viewWidth = view.viewWidth;
        int viewHeight = view.viewHeight;
        Paint paint = view.paint;
        Context context = view.getContext();

        BoundingBox area = new BoundingBox();
        area.addCoordinates(0, 0);
        area.addCoordinates(viewWidth, viewHeight);
        RectF rect = area.toRectF();
        if (rect != null) {
            paint.setStyle(Paint.Style.FILL);
            // getColor falls back to index 0 for ids past the end of the palette.
            paint.setColor(ResourceUtils.getColor(context, getColor(goodColorId)));
            canvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawAnswers(ZentaTixView view, Canvas canvas) {
        Paint paint = view.paint;
        Context context = view.getContext();
        int viewWidth = view.viewWidth;
        int viewHeight = view.viewHeight;

        BoundingBox area = new BoundingBox();
        area.addCoordinates(0, 0);
        area.addCoordinates(viewWidth, viewHeight);
        RectF rect = area.toRectF();
        if (rect != null) {
            // Gray is drawn first so the panel is filled even when the answer is hidden.
            paint.setColor(ResourceUtils.getColor(context, R.color.cellGray));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }

        if (!view.getDrawAnswer()) return;

        // Same full-view rect as the gray, so the answer color covers it completely.
        RectF fill_rect = area.toRectF();

        if (fill_rect != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ResourceUtils.getColor(context, getColor(displayColorId)));
            canvas.drawRect(fill_rect, paint);
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("display_color_id", this.displayColorId);
            json.put("good_color_id", this.goodColorId);

        } catch (JSONException e) {
            DebugLog.logError(TAG, "" + e, e);
        }

        return json;
    }
}
