/*
 * Draws a 3D animal target over a vector bitmap, with optional scoring groups switched on by the
 * bound name. The constructor sets flags for three groups and builds eleven rings whose indices
 * mark their group. drawRings skips disabled groups and draws the bitmap in the slot of index 1.
 * hitTest accepts a ring only if its group is enabled, then falls back to the base rings and
 * finally to the bitmap colour under the point. drawRings loads the bitmap lazily, so the colour
 * fallback applies only after the first draw.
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
import app.util.Utilities;
import archery2.ArrowScore;
import archery2.TargetTransform;

public class ThreeDTarget extends ArcheryTarget
{
    /**
     * Loaded on the first draw and shared with hitTest for pixel sampling.
     */
    private Bitmap backgroundBitmap;
    /**
     * Enables rings 3 to 6.
     */
    private boolean asaEnabled;
    /**
     * Enables rings 7 and 8.
     */
    private boolean asa14Enabled;
    /**
     * Enables rings 9 and 10.
     */
    private boolean iboEnabled;

    public ThreeDTarget(String boundName)
    {
        this.name = boundName;

        // An unknown name leaves all three flags false, so only rings 0 and 2 and the bitmap can
        // score.
        if (boundName.equals("3D ASA"))
        {
            spotCount = 15;
            asaEnabled = true;
        }
        else if (boundName.equals("3D ASA 14"))
        {
            spotCount = 16;
            asaEnabled = true;
            asa14Enabled = true;
        }
        else if (boundName.equals("3D IBO"))
        {
            spotCount = 17;
            iboEnabled = true;
        }
        else if (boundName.equals("3D NFAS"))
        {
            spotCount = 18;
            iboEnabled = true;
        }
        else if (boundName.equals("3D Dair"))
        {
            // This name enables all three groups.
            spotCount = 19;
            asaEnabled = true;
            iboEnabled = true;
            asa14Enabled = true;
        }

        float strokeWidth = 2;

        // Index 0 is the whole 1000-unit face centred at 500,500 and scores 0, so a hit on it
        // alone never ends the hitTest search.
        rings.add(new Ring(1000.0f, new Point2(500.0f, 500.0f), R.color.threed_brown, R.color.threed_black, strokeWidth, 0));

        // Index 1 is a placeholder with no size or centre; drawRings draws the bitmap in its
        // place.
        rings.add(new Ring(0, null, R.color.threed_yellow, R.color.black, strokeWidth, 8));
        // Each centre is the ring's top-left corner plus half its size; here 417.88 times 0.5 plus
        // 355.44 gives 564.38 on x.
        rings.add(new Ring(417.88f, new Point2(417.88f*0.5f+355.44, 417.88f*0.5f+368.88), R.color.threed_blue, R.color.black, strokeWidth, 10));
        // Indices 3 to 6 form two concentric pairs of a 124-unit ring scoring 11 and a 53.4-unit
        // ring scoring 12; 575.2 plus 62 and 610.5 plus 26.7 both give 637.2.
        rings.add(new Ring(124.0f, new Point2(124.0f*0.5f+575.2, 124.0f*0.5f+393.4), R.color.threed_yellow, R.color.black, strokeWidth, 11));
        rings.add(new Ring(53.4f, new Point2(53.4f*0.5f+610.5, 53.4f*0.5f+428.7), null, R.color.black, strokeWidth, 12));

        rings.add(new Ring(124.0f, new Point2(124.0f*0.5f+429.45, 124.0f*0.5f+637.9), R.color.threed_yellow, R.color.black, strokeWidth, 11));
        rings.add(new Ring(53.4f, new Point2(53.4f*0.5f+464.75, 53.4f*0.5f+673.2), null, R.color.black, strokeWidth, 12));

        // Indices 7 and 8 are the asa14 pair and 9 and 10 the ibo pair, with the same 11 and 12
        // layout.
        rings.add(new Ring(124.0f, new Point2(124.0f*0.5f+122.45, 124.0f*0.5f+188.57), R.color.threed_green, R.color.black, strokeWidth, 11));
        rings.add(new Ring(53.4f, new Point2(53.4f*0.5f+157.75, 53.4f*0.5f+223.87), null, R.color.black, strokeWidth, 12));

        rings.add(new Ring(124.0f, new Point2(124.0f*0.5f+501.45, 124.0f*0.5f+514.57), R.color.threed_red, R.color.black, strokeWidth, 11));
        rings.add(new Ring(53.4f, new Point2(53.4f*0.5f+536.75, 53.4f*0.5f+549.87), null, R.color.black, strokeWidth, 12));
    }

    @Override
    protected void drawRings(Context context, Canvas canvas, Paint paint, Resources res, RectF rect)
    {
        // The index decides both what is drawn and which flag governs it; rings 0 and 2 are always
        // drawn.
        for (int i = 0; i < rings.size(); i++)
        {
            if (i == 1)
            {
                RectF r = new RectF(0, 0, rect.width(), rect.height());

                if (backgroundBitmap == null)
                {
                    backgroundBitmap = Utilities.loadVectorAsBitmap(context, R.drawable.archery_three_d);
                }

                // Drawing here, after ring 0 and before ring 2, puts the bitmap over the brown
                // face and under every scoring ring.
                if (backgroundBitmap != null) canvas.drawBitmap(backgroundBitmap, null, r, paint);

                continue;
            }
            else if (i >= 3 && i <= 6 && !asaEnabled)
            {
                continue;
            }
            else if (i >= 7 && i <= 8 && !asa14Enabled)
            {
                continue;
            }
            else if (i >= 9 && i <= 10 && !iboEnabled)
            {
                continue;
            }

            Ring ring = rings.get(i);

            ring.scale = this.scale;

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
        if (origin != null) pt = new Point2(pt.x - size.width/2.0, pt.y - size.height/2.0);

        ArrowScore arrowScore = new ArrowScore(0, false);

        // Searching from the last ring back tries each 12 spot before its 11 ring, and the group
        // rings before ring 2.
        for (int i = rings.size() - 1; i >= 0; i--)
        {
            Ring r = rings.get(i);

            if (r.containsPoint(pt))
            {
                // A group ring counts only when its group is enabled; a hit on a disabled ring
                // leaves the score unchanged, and the search moves on.
                if (iboEnabled && (i >= 9 && i <= 10))
                {
                    arrowScore.score = r.score;
                }

                if (asa14Enabled && (i >= 7 && i <= 8))
                {
                    arrowScore.score = r.score;
                }

                if (asaEnabled && (i >= 3 && i <= 6))
                {
                    arrowScore.score = r.score;
                }

                // Ring 2 gives 10; ring 0 gives 0, so reaching it does not stop the loop.
                if (arrowScore.score == 0 && (i == 0 || i == 2))
                {
                    arrowScore.score = r.score;
                }

                // For example, with asa enabled, a point inside ring 4 stops at 12 before ring 3
                // or ring 2 is checked.
                if (arrowScore.score > 0) break;
            }
        }

        // Checked in target units after any origin shift.
        boolean inside = pt.x >= 0 && pt.y >= 0 && pt.x <= size.width && pt.y <= size.height;

        // a hit on the marked colour of the background scores 8
        if (arrowScore.score == 0 && inside)
        {
            if (backgroundBitmap != null)
            {
                // The bitmap's pixel size and the target size configure the transform that maps
                // the point to pixel coordinates for getPixel.
                TargetTransform tt = new TargetTransform(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());

                tt.scaleX = size.width;
                tt.scaleY = size.height;

                pt = tt.toNormalized(pt);

                int pixel = backgroundBitmap.getPixel((int)pt.x, (int)pt.y);

                // Only an exact match of this ARGB value changes the score; otherwise a score of 0
                // stays 0.
                if (pixel == 0xFFDBDBDA)
                {
                    arrowScore.score = 8;
                }
            }
        }

        return arrowScore;
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }
}
