/*
 * A preview of a drill's sensor layout. bindTarget takes the drill's sensor config and starts it.
 * onTick fits baseScale to the config's bounds with a 3dp margin, passes that scale to the config
 * and lays it out. onDraw draws the extra plates, the plates, the current plate with rings, and a
 * red X for each collected point. Nothing is drawn until a config is bound.
 */
package com.velrazo.croberts.mantis.modules.multitarget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.util.ResourceUtils;

import app.scoring.Point2;

import app.targets.Plate;
import app.targets.PreviewBase;

import app.training.Drill;

import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;

import ui.board.BaseScalableView;

public class MultipleTargetPreview extends BaseScalableView implements PreviewBase.Listener
{
	private String tag = MultipleTargetPreview.class.getSimpleName();
	/**
	 * onDraw returns without drawing on the first frame after the view has a size.
	 */
	private boolean skipFirstFrame = true;

	private PreviewBase target = null;

	@Override
	protected void invalidateContent()
	{
		// noop
	}

	@Override
	public void initView()
	{
		super.initView();
		locked = true;
	}

	public MultipleTargetPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void drawRings(Canvas canvas, Point2 center, double scale)
	{
		paint.setColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));
		paint.setStrokeWidth(Utilities.dpToPx(1));
		paint.setStyle(Paint.Style.STROKE);

		for (int i = 4; i < 7; i++)
		{
			int a = (9 - i) * 245 / 5;

			// The radii are 0.5625, 0.6875 and 0.8125 times scale times 50, with alphas of 245,
			// 196 and 147.
			float rad = (i / 8.0f) + 0.125f/2;
			float rAs = (float) (rad * scale * 50);

			paint.setAlpha(a);
			canvas.drawCircle(center.x, center.y, rAs, paint);
		}
	}

	public void bindTarget(Drill selectedDrill)
	{
		// A drill without a sensor config clears any earlier target, which leaves the view blank.
		target = selectedDrill.getSensorConfig();
		if (target == null) return;

		target.listener = this;
		target.start();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only a view with both sides zero is treated as unsized.
		if (viewHeight == 0 && viewWidth == 0)
		{
			DebugLog.logInfo(tag, "Not sized to draw yet...");
			return;
		}

		hasDrawn = true;

		if (skipFirstFrame)
		{
			skipFirstFrame = false;
			return;
		}

		if (target == null) return;

		DebugLog.logInfo(tag, "FRAME: " + viewWidth + " x " + viewHeight + " unit: " + baseScale + " box: " + target.bounds.getWidth() + " x " + target.bounds.getHeight());

		float sh = target.bounds.getHeight();
		float sw = target.bounds.getWidth();
		// This is the top-left corner that centres the scaled bounds. For example, a view width of
		// 400, a bounds width of 100 and a baseScale of 2 give x = 200 - 100 = 100, plus offsetX.
		float x = (viewWidth / 2.0f) + offsetX - (sw * 0.5f * baseScale);
		float y = (viewHeight / 2.0f) + offsetY - (sh * 0.5f * baseScale);

		canvas.save();
		canvas.translate(x, y);

		for (Plate extra : target.extraPlates)
		{
			extra.draw(canvas, getContext(), paint, false);
		}

		for (Plate plate : target.plates)
		{
			plate.draw(canvas, getContext(), paint, false);
		}

		// The current plate is drawn after the others with the highlight flag, so it sits on top,
		// and the rings centre on its first point.
		if (target.current != null)
		{
			target.current.draw(canvas, getContext(), paint, true);

			Point2 center = target.current.firstPoint();
			if (center != null)
			{
				drawRings(canvas, center, baseScale);
			}
		}

		ArrayList points = target.collectPoints();
		for (Point2 shot : (ArrayList<Point2>) points)
		{
			float diam = Utilities.dpToPx(10);
			float sxA = shot.x;
			float syA = shot.y;
			RectF target = new RectF(sxA - diam / 2f, syA - diam / 2f, sxA + diam / 2f, syA + diam / 2f);

			canvas.drawBitmap(redXBitmap, null, target, paint);
		}

		canvas.restore();
	}

	@Override
	public void onTick()
	{
		if (target == null) return;

		// The scale is stored on the target before layout(), so layout() can use the new value.
		baseScale = scaleWithMargin(target.bounds, Utilities.dpToPx(3));
		target.scale = baseScale;
		target.layout();

		invalidate();
	}
}
