/*
 * Shows a fixed-scale preview of one ArcheryTarget, drawn at the view centre through the base
 * class's drawOverlay; the target comes from setTarget, which marks it enabled.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import archery.target.ArcheryTarget;

import app.scoring.Point2;

import archery.ui.BaseTargetView;

public class ArcheryTargetPreview extends BaseTargetView {

	private ArcheryTarget target;
	private String tag = "ArcheryPlacementView";

	public ArcheryTargetPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs here so applyScale and locked are set before the first draw.
		initView();
	}

	//fixed scale
	@Override
	public void onTick() {
		// Scale stays 1 whatever the view size; only a redraw is requested.
		baseScale = 1;
		invalidate();
	}

	//initialization
	@Override
	protected void invalidateContent() {
		//do nothing
	}

	public ArcheryTarget getTarget() {
		return target;
	}

	@Override
	protected void initView() {
		super.initView();
		this.applyScale = false;
		this.locked = true;
	}

	//actual drawing
	@Override
	protected void onDraw(Canvas g) {
		super.onDraw(g);

		if (viewHeight == 0 && viewWidth == 0) {
			return;
		}
		hasDrawn = true;

		//establish current model
		int plateLength = getTargetFrameSize();

		//calculate origin - this will center
		Point2 adjustedOrigin = new Point2((float) (viewWidth / 2.0), (float) (viewHeight / 2.0));

		g.save();
		// The overlay is drawn with the canvas moved to the view centre; restore undoes the move.
		g.translate(adjustedOrigin.x, adjustedOrigin.y);
		drawOverlay(g, target, plateLength, adjustedOrigin, false);
		g.restore();
	}

	public void setTarget(ArcheryTarget suppliedTarget) {
		// Marks the caller's own target enabled before keeping it; a null target throws here.
		suppliedTarget.enabled = true;
		this.target = suppliedTarget;
	}
}
