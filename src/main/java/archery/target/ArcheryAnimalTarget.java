/*
 * Describes an animal-style target whose zones score 1 to 3, with the points awarded depending on
 * which arrow hit. The constructor picks one of three per-arrow score tables from the bound name
 * and builds three rings: a full-size background ring, a placeholder at index 1 whose slot
 * drawRings fills with a vector bitmap, and a small inner ring. hitTest returns a zone number,
 * taken from the rings or from the bitmap colour under the point. onHit then replaces that zone
 * number with the points for the first, second or third arrow. drawRings loads the bitmap lazily,
 * so the colour check in hitTest only works after the target has been drawn once.
 */
package archery.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velrazo.croberts.mantis.R;

import app.scoring.Point2;
import app.util.DebugLog;
import app.util.Utilities;
import archery2.ArrowScore;
import archery2.TargetTransform;

import java.util.Hashtable;

public class ArcheryAnimalTarget extends ArcheryTarget
{
    /**
     * Zone-to-points table for a shot number that leaves remainder 1 when divided by 3; its keys
     * are the zone scores 1 to 3 from hitTest.
     */
    private Hashtable shot1Scores;
    /**
     * Same table for remainder 2.
     */
    private Hashtable shot2Scores;
    /**
     * Table for remainder 0, so it serves shots 3, 6 and so on.
     */
    private Hashtable shot3Scores;

    /**
     * Created on the first drawRings call and reused there; hitTest samples its pixels.
     */
    private Bitmap backgroundBitmap;

    public ArcheryAnimalTarget(String boundName)
    {
        shot1Scores = new Hashtable();
        shot2Scores = new Hashtable();
        shot3Scores = new Hashtable();

        this.name = boundName;

        // Only these three names fill the tables and set spotCount; any other name leaves all
        // three tables empty.
        if (boundName.equals("IFAA Animal"))
        {
            spotCount = 20;

            shot1Scores.put((Integer)1, (Integer)18);
            shot1Scores.put((Integer)2, (Integer)20);
            shot1Scores.put((Integer)3, (Integer)20);

            shot2Scores.put((Integer)1, (Integer)14);
            shot2Scores.put((Integer)2, (Integer)16);
            shot2Scores.put((Integer)3, (Integer)16);

            shot3Scores.put((Integer)1, (Integer)10);
            shot3Scores.put((Integer)2, (Integer)12);
            shot3Scores.put((Integer)3, (Integer)12);
        }
        else if (boundName.equals("NFAA Animal"))
        {
            spotCount = 21;

            // With this name, a zone 3 hit scores 21 on the first arrow, 17 on the second and 13
            // on the third.
            shot1Scores.put((Integer)1, (Integer)18);
            shot1Scores.put((Integer)2, (Integer)20);
            shot1Scores.put((Integer)3, (Integer)21);

            shot2Scores.put((Integer)1, (Integer)14);
            shot2Scores.put((Integer)2, (Integer)16);
            shot2Scores.put((Integer)3, (Integer)17);

            shot3Scores.put((Integer)1, (Integer)10);
            shot3Scores.put((Integer)2, (Integer)12);
            shot3Scores.put((Integer)3, (Integer)13);
        }
        else if (boundName.equals("NFAS Field"))
        {
            spotCount = 22;

            shot1Scores.put((Integer)1, (Integer)16);
            shot1Scores.put((Integer)2, (Integer)20);
            shot1Scores.put((Integer)3, (Integer)24);

            shot2Scores.put((Integer)1, (Integer)10);
            shot2Scores.put((Integer)2, (Integer)14);
            shot2Scores.put((Integer)3, (Integer)14);

            shot3Scores.put((Integer)1, (Integer)4);
            shot3Scores.put((Integer)2, (Integer)8);
            shot3Scores.put((Integer)3, (Integer)8);
        }

        float strokeWidth = 2;

        // Index 0 covers the whole 1000-unit face centred at 500,500 and scores 1.
        rings.add(new Ring(1000.0f, new Point2(500.0f, 500.0f), R.color.nfas_gray, R.color.black, strokeWidth, 1));

        // Index 1 has no size or centre; drawRings draws the background bitmap in its place
        // instead of this ring.
        rings.add(new Ring(0, null, R.color.nfas_yellow, R.color.black, strokeWidth, 2));
        // Index 2 is the inner ring scoring 3; its centre is its top-left corner plus half its
        // size, 80.7 plus 419.3, giving 500.0 on each axis.
        rings.add(new Ring(161.4f, new Point2(161.4f*0.5f+419.3, 161.4f*0.5f+419.3), R.color.nfas_yellow, R.color.black, strokeWidth, 3));
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        // The loop index decides each ring's role, so the order set up in the constructor must be
        // kept.
        for (int i = 0; i < rings.size(); i++)
        {
            if (i == 1)
            {
                // The bitmap fills the whole drawing rectangle from its origin, not the ring's own
                // bounds.
                RectF r = new RectF(0, 0, rect.width(), rect.height());

                if (backgroundBitmap == null)
                {
                    backgroundBitmap = Utilities.loadVectorAsBitmap(context, R.drawable.archery_rounded_rect);
                }

                if (backgroundBitmap != null) canvas.drawBitmap(backgroundBitmap, null, r, paint);

                continue;
            }
            else if (i == 2)
            {
                // IFAA targets do not draw the inner ring.
                if (name.equals("IFAA Animal"))
                {
                    continue;
                }
            }

            Ring ring = rings.get(i);

            // Copies the target's current scale into the ring before it draws.
            ring.scale = this.scale;

            // Rings with a null fill get only an outline; filled rings are painted twice, fill
            // first and then stroke.
            if (ring.fillColor != null)
            {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(res.getColor(ring.fillColor));
                paint.setAlpha(alpha);

                ring.draw(canvas, paint);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(res.getColor(ring.strokeColor));
            paint.setStrokeWidth(ring.strokeWidth * scale);
            paint.setAlpha(alpha);

            ring.draw(canvas, paint);
        }
    }

    @Override
    public ArrowScore hitTest(Point2 pt)
    {
        // When an origin is set, the point is shifted back by half the target size before testing.
        if (origin != null) pt = new Point2(pt.x - size.width/2.0, pt.y - size.height/2.0);

        ArrowScore arrowScore = new ArrowScore(0, false);

        // Rings are tried from the innermost outward, and the first hit with a positive score ends
        // the search, so zone 3 wins over zone 1.
        for (int i = rings.size() - 1; i >= 0; i--)
        {
            Ring r = rings.get(i);

            if (r.containsPoint(pt))
            {
                if (i == 3 && !name.equals("IFAA Animal"))
                {
                    arrowScore.score = r.score;
                }
                else
                {
                    arrowScore.score = r.score;
                }

                if (arrowScore.score > 0) break;
            }
        }

        // Judged in target units after any origin shift, not in bitmap pixels.
        boolean inside = pt.x >= 0 && pt.y >= 0 && pt.x <= size.width && pt.y <= size.height;

        // outside the innermost ring, a hit on the marked colour of the background scores 2
        if (arrowScore.score != 3 && inside)
        {
            if (backgroundBitmap != null)
            {
                // The transform takes the bitmap's pixel dimensions and the target size as its
                // scale, and converts the point for the getPixel lookup.
                TargetTransform tt = new TargetTransform(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

                tt.scaleX = size.width;
                tt.scaleY = size.height;

                pt = tt.toNormalized(pt);

                int pixel = backgroundBitmap.getPixel((int)pt.x, (int)pt.y);

                DebugLog.logInfo("NFAS", "Pixel: " + pixel);

                // The colour must match this ARGB value exactly; any other colour keeps the score
                // found from the rings.
                if (pixel == 0xFFFFA663)
                {
                    arrowScore.score = 2;
                }
            }
        }

        return arrowScore;
    }

    @Override
    public void onHit(ArrowScore score, int shotNumber)
    {
        // maps the zone hit to the points for the first, second or third arrow
        if (score.score > 0)
        {
            // Shot 1 uses the first table and shot 2 the second; shot 3 leaves remainder 0 and
            // uses the third, and shot 4 goes back to the first.
            int round = shotNumber % 3;

            if (round == 1)
            {
                // Replaces the score in place; for example, a zone 2 hit on the first IFAA arrow
                // becomes 20.
                score.score = (Integer)shot1Scores.get(score.score);
            }
            else if (round == 2)
            {
                score.score = (Integer)shot2Scores.get(score.score);
            }
            else
            {
                score.score = (Integer)shot3Scores.get(score.score);
            }
        }
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }
}
