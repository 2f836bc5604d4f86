/*
 * Draws a top-down form plate for archery shots: a quadrant disc, red wedges toward each shot's
 * form tips, grey cant ticks on the rim for the other shots, the selected shot's trace with a
 * yellow cant label, and a pitch ruler in a left sidebar. onTick fits a 3 by 3 model box beside
 * the sidebar, derives baseScale and targetRadius, and pushes origin and scale into the traces.
 * onDraw uses those values and state passed between its helpers: drawShots sets greatShot and
 * drawShotMarkers refills pitchHistory, both read later in the same pass. Taps inside the plate go
 * back to model units and reach the listener as tips.
 */
package com.velrazo.croberts.mantis.customviews.archery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import archery2.ArcheryShot;
import archery2.ArcheryTrace;
import archery2.FormTip;
import archery2.HeatPoint;
import archery2.PointTrace;

import app.scoring.ColoredPath;
import app.scoring.Point2;
import app.scoring.Size;
import app.scoring.TracePoint;

import app.shotgun2.BoundingBox;

import app.util.DebugLog;
import app.util.Utilities;

import archery.ui.BaseTargetView;

import com.velrazo.croberts.mantis.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class ArcherySpiderView extends BaseTargetView {

	/**
	 * Receives the tips built from a tap; called only when the tap lands inside the plate radius
	 * and outside the 0.2-unit centre dot.
	 */
	public interface ShotListener {
		void onShotTapped(ArrayList<FormTip> tips);
	}

	/**
	 * Every sample is cast to ArcheryTrace in onTick and onDraw, so anything else added here would
	 * throw.
	 */
	public PointTrace shotModel = new PointTrace();
	/**
	 * Compared with equals against each trace's bow; the matching trace is drawn in full and its
	 * cant is labelled.
	 */
	public ArcheryShot selectedShot = null;

	protected Bitmap checkIcon;

	private String tag = "ArcherySpiderView";
	/**
	 * Plate radius in pixels, baseScale times ringSpacing; set in onTick and used to clamp wedges,
	 * place cant ticks and test taps, so it stays 0 until the first tick.
	 */
	private float targetRadius = 0;

	/**
	 * Degree offsets added to every shot's cant and pitch before drawing; set through the two
	 * setters below.
	 */
	private float absoluteRoll = 0;
	private float absolutePitch = 0;
	/**
	 * Set by drawShots during onDraw and read later in the same pass to show the check icon and
	 * hide the release marker.
	 */
	private boolean greatShot = false;

	/**
	 * FormTip entries; only the first one's direction is used by drawQuadrants.
	 */
	public ArrayList hitZones = new ArrayList();

	/**
	 * Float pitches collected by drawShotMarkers, with the selected shot added last so
	 * drawPitchScale shows it as the current value.
	 */
	private ArrayList pitchHistory = new ArrayList();

	public float sidebarWidth = Utilities.dpToPx(50);

	public boolean showAllShots = true;

	/**
	 * Model radius of the plate; with rings every 0.5 units, 1.5 gives three rings.
	 */
	private float ringSpacing = 1.5f;

	public ShotListener listener = null;
	public boolean hidePitchScale = false;

	public ArcherySpiderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//recompute scale and trace placement
	@Override
	public void onTick() {
		//establish current model
		Size rect = getMyRect();

		//calculate scale
		BoundingBox modelBounds = new BoundingBox();
		// The box spans twice the plate radius both ways so the whole plate fits; e.g. 1.5 gives a
		// 3 by 3 box, and if scaleFit returns 100, targetRadius becomes 150 px.
		modelBounds.addCoordinates(0, 0);
		modelBounds.addCoordinates(ringSpacing * 2, ringSpacing * 2);

		baseScale = scaleFit(rect, modelBounds);

		//* MODEL SPECIFICS *//
		float centerX = getCenterX(getMyRect());
		// The vertical centre ignores the sidebar, which spans the full height; onTap and onDraw
		// repeat this expression and must stay in step.
		float centerY = offsetY + (viewHeight / 2.0f);

		//model-preprocess
		targetRadius = baseScale * ringSpacing;

		for (Object item : shotModel.samples) {
			// Traces without bounds keep whatever origin and scale they last had and are not
			// rebuilt.
			if (((ArcheryTrace) item).bounds.isEmpty()) {
				continue; //must contain bounds
			}
			((ArcheryTrace) item).originX = centerX;
			((ArcheryTrace) item).originY = centerY;
			((ArcheryTrace) item).scaleX = baseScale;
			((ArcheryTrace) item).scaleY = baseScale;

			//determine the first point
			Point2 firstPoint = null;
			// An empty point list leaves centerX and centerY unchanged; otherwise the trace is
			// centred on its first sample.
			if (((ArcheryTrace) item).points.size() == 0) {
				firstPoint = null;
			} else {
				firstPoint = ((HeatPoint) ((ArcheryTrace) item).points.get(0));
			}

			if (firstPoint != null) {
				((ArcheryTrace) item).centerX = firstPoint.x;
				((ArcheryTrace) item).centerY = firstPoint.y;
			}

			((ArcheryTrace) item).buildStrokes();
		}

		//refresh
		invalidate();
	}

	@Override
	protected void onTap(MotionEvent event) {
		// Touch position relative to the plate centre in pixels, using the same centre as onTick
		// and onDraw.
		float touchX = event.getX() - getCenterX(getMyRect());
		float touchY = event.getY() - (viewHeight / 2.0f) - offsetY;

		Point2 originPoint = new Point2(0, 0);
		Point2 touchPoint = new Point2(touchX, touchY);

		float dist = (float) Utilities.pointDistance(originPoint, touchPoint);
		// Taps outside the plate or within 0.2 model units of the centre are dropped; e.g. at
		// baseScale 100 a tap 15 px out gives 0.15 and is ignored.
		if (dist < targetRadius) {
			//ignore taps close to the center
			if ((dist / baseScale) > 0.2f) {
				// Back to model units with y flipped so up is positive: 50 px right and 100 px
				// above centre at baseScale 100 becomes (0.5, 1.0).
				Point2 reversePoint = new Point2(touchPoint.x / baseScale, (-touchPoint.y) / baseScale);

				//be defensive
				if (listener != null) {
					listener.onShotTapped(FormTip.buildTips(reversePoint, originPoint));
				}
			}
		}
	}

	//model
	public Size getMyRect() {
		// Full height, width less the sidebar.
		return new Size((viewWidth - sidebarWidth), viewHeight);
	}

	//initialization
	@Override
	protected void invalidateContent() {
		//do nothing
	}

	@Override
	protected void initView() {
		super.initView();
		// The check icon is loaded once here and drawn over the plate centre whenever greatShot is
		// set.
		this.locked = true;

		//create icons
		checkIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_check_white_36dp);
	}

	@Override
	public void drawRings(Canvas g, Point2 centerPoint, double rawScale) {
		//rings will be assumed to start from the center at 0.5
		paint.setStrokeWidth(Utilities.dpToPxInt(1));
		paint.setColor(ContextCompat.getColor(getContext(), R.color.whiteSlight));
		paint.setStyle(Style.STROKE);

		// 1.5 / 0.5 gives 3 rings at radii 0.5, 1.0 and 1.5, the last on the plate edge when
		// rawScale is baseScale.
		int ringCount = (int) (ringSpacing / 0.5);
		float ringOpacity = 0.15f;
		for (int i = 1; i <= ringCount; i++) {
			paint.setAlpha((int) (255 * ringOpacity));
			g.drawCircle(centerPoint.x, centerPoint.y, (float) (i * 0.5f * rawScale), paint);
			// Each outer ring is drawn more opaque, starting at 15% alpha and rising about 5% per
			// ring.
			ringOpacity += 0.05f;
		}

		// Alpha lives on the shared paint, so it is restored before other helpers draw.
		paint.setAlpha((int) (255));
	}

	//actual drawing
	@Override
	protected void onDraw(Canvas g) {
		// Skip until the view has a size; hasDrawn is left as it was.
		if (viewHeight == 0 && viewWidth == 0) {
			return;
		}
		hasDrawn = true;

		//establish current model
		Size rect = getMyRect();

		//helper for map points
		float centerX = getCenterX(rect);
		float centerY = offsetY + (viewHeight / 2.0f);

		//* MODEL SPECIFICS *//
		Point2 adjustedOrigin = new Point2(centerX, centerY);

		//segregate traces so that they can be handled seprately
		ArrayList abandoned = new ArrayList();
		// If several traces match selectedShot, the last match wins and earlier matches are drawn
		// neither as selected nor as others.
		ArcheryTrace selectedTrace = null;

		paint.setColor(getResources().getColor(R.color.cellGray));
		for (Object item : shotModel.samples) {
			if (((ArcheryTrace) item).bow.equals(selectedShot)) {
				selectedTrace = (ArcheryTrace) item;
			} else {
				abandoned.add(item);
			}
		}

		//center point used by the drawing helpers
		this.selectedPoint = adjustedOrigin;

		//the plate must be drawn before accessory data. 
		drawQuadrants(g);
		// Must run before the greatShot checks below because it recomputes that flag.
		drawShots(g);

		if (selectedTrace != null) {
			// Refills pitchHistory; with no selected trace it is not called, so the sidebar keeps
			// the pitches from the last pass that had one.
			drawShotMarkers(g, selectedTrace, abandoned);

			//then draw inside circles
			drawRings(g, this.selectedPoint, baseScale);

			if (greatShot) {
				float iconBounds = Utilities.dpToPx(16);
				RectF iconRect = new RectF(selectedPoint.x - (iconBounds / 2), selectedPoint.y - (iconBounds / 2), selectedPoint.x + (iconBounds / 2), selectedPoint.y + (iconBounds / 2));
				g.drawBitmap(checkIcon, null, iconRect, paint);
			}

			//draw the trace.
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(thickStroke);
			for (ColoredPath path : selectedTrace.paths) {
				// Clear greyed so the selected shot's paths draw in their own colours.
				path.greyed = false;
				path.draw(g, paint, getResources());
			}

			paint.setStyle(Style.FILL);
			for (Object point : selectedTrace.points) {
				if (((TracePoint) point).isHidden) {
					continue; //skip this point explicitly
				}
				((TracePoint) point).draw(g, thickStroke * 0.75f, getResources(), paint);
			}

			//draw the release marker
			float iconSize = Utilities.dpToPx(9);

			if (!greatShot) {
				int releaseIndex = selectedTrace.findReleaseIndex();

				// Only indices above 0 get a marker, so a release at the first sample or a
				// negative result draws none.
				if (releaseIndex > 0) {
					//find index supplied by trace
					Point2 endPoint = ((HeatPoint) selectedTrace.points.get(releaseIndex)).getOrigin();
					RectF iconRect = new RectF(endPoint.x - (iconSize / 2), endPoint.y - (iconSize / 2), endPoint.x + (iconSize / 2), endPoint.y + (iconSize / 2));
					g.drawBitmap(grayXBitmap, null, iconRect, paint);
				}
			}
		} else {
			//draw rings
			drawRings(g, this.selectedPoint, baseScale);
		}

		// Drawn last so the sidebar covers anything drawn past the plate, and after
		// drawShotMarkers so pitchHistory is current.
		drawPitchScale(g);
	}

	/**
	 * Draws a grey rim tick at the cant of every other shot, then yellow ticks and an L/R degree
	 * label for the selected shot, collecting each pitch into pitchHistory on the way.
	 */
	public void drawShotMarkers(Canvas g, ArcheryTrace selectedTrace, ArrayList abandoned) {
		pitchHistory.clear();

		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setStrokeWidth(Utilities.dpToPx(3));

		float markerLength = Utilities.dpToPx(20);
		DebugLog.logInfo(tag, "marker_length: " + markerLength);

		//mark the cant of every other shot on the plate edge
		for (Object item : abandoned) {
			ArcheryTrace archeryTrace = (ArcheryTrace) item;

			if (archeryTrace.bow == null) {
				continue; // must have summary
			}
			// The map must hold Float values under cant and absolute_pitch; a missing key throws
			// when unboxed.
			Hashtable adjustedCant = archeryTrace.bow.computeCant();
			if (adjustedCant == null) {
				continue;
			}

			float cantIndicator = (Float) adjustedCant.get("cant") + absoluteRoll;
			float pitchIndicator = (Float) adjustedCant.get("absolute_pitch") + absolutePitch;
			pitchHistory.add(pitchIndicator);

			// Cants strictly between 135 and 180 fold to the matching negative angle, e.g. 170
			// becomes -10.
			if ((cantIndicator > 135) && (cantIndicator < 180)) {
				cantIndicator = -1 * (180 - cantIndicator);
			}
			// Negated so a positive cant moves the tick anticlockwise from the top of the plate.
			cantIndicator = -cantIndicator;

			double arrowAngleRad = (float) Math.toRadians(cantIndicator);
			float legLengthX = ((float) Math.sin(arrowAngleRad)) * targetRadius;
			float legLengthY = ((float) Math.cos(arrowAngleRad)) * targetRadius;

			//translate to proper junction point
			g.save();
			// Moves to the rim point at this angle clockwise from 12 o'clock; e.g. 90 puts it on
			// the right edge, and rotating by the same angle makes the tick point straight
			// outward.
			g.translate(selectedPoint.x + legLengthX, selectedPoint.y - legLengthY);
			g.rotate(cantIndicator);

			ColoredPath path = new ColoredPath(R.color.cellGray);
			path.addPoint(new Point2(0, 0));
			path.addPoint(new Point2(0, -markerLength));
			path.draw(g, paint, getResources());
			g.restore();
		}

		//draw the selected shot last, highlighted
		if (selectedTrace.bow != null) {
			Hashtable adjustedCant = selectedTrace.bow.computeCant();
			if (adjustedCant != null) {

				float cantIndicator = (Float) adjustedCant.get("cant") + absoluteRoll;
				float pitchIndicator = (Float) adjustedCant.get("absolute_pitch") + absolutePitch;
				pitchHistory.add(pitchIndicator);

				if ((cantIndicator > 135) && (cantIndicator < 180)) {
					cantIndicator = -1 * (180 - cantIndicator);
				}

				// After folding, a positive cant reads as L, zero or negative as R; rotating by
				// -cant below gives the same direction as the negated ticks, with marks just
				// outside both ends of that axis.
				String tilt = (cantIndicator > 0) ? "L" : "R";

				//translate to proper junction point
				g.save();
				g.translate(selectedPoint.x, selectedPoint.y);
				g.rotate(-cantIndicator);

				ColoredPath path = new ColoredPath(R.color.heat_yellow);
				path.addPoint(new Point2(0, targetRadius));
				path.addPoint(new Point2(0, targetRadius + markerLength));
				path.draw(g, paint, getResources());

				ColoredPath newPath = new ColoredPath(R.color.heat_yellow);
				newPath.addPoint(new Point2(0, -targetRadius));
				newPath.addPoint(new Point2(0, -targetRadius - markerLength));
				newPath.draw(g, paint, getResources());

				g.restore();

				float labelSize = Utilities.dpToPx(16);

				//draw a label
				String labelCant = tilt + " " + Utilities.oneDecimalFormat.format(Math.abs(cantIndicator)) + "\u00B0";

				paint.setColor(getResources().getColor(R.color.heat_yellow));
				paint.setStyle(Style.FILL);
				paint.setTextSize(labelSize);
				paint.setTextAlign(Align.CENTER);

				g.save();
				g.translate(selectedPoint.x, selectedPoint.y - (targetRadius));
				// The label sits inside the plate, its baseline 1.5 text heights below the top
				// edge.
				g.drawText(labelCant, 0, labelSize * (1.5f), paint);

				g.restore();
			} else {
				DebugLog.logDebug(tag, "Pitch/Cant is missing...");
			}
		}
	}

	/**
	 * Draws a sidebar pitch ruler, shades the range of the collected pitches, and marks the last
	 * one with a red line and its value.
	 */
	public void drawPitchScale(Canvas g) {
		if (hidePitchScale) {
			return;
		}

		paint.setStrokeWidth(Utilities.dpToPx(1));

		//fill the sidebar background
		paint.setColor(getResources().getColor(R.color.mantisGray));
		paint.setStyle(Style.FILL);
		g.drawRect(new RectF(0, 0, sidebarWidth, viewHeight), paint);

		BoundingBox scaleBounds = new BoundingBox();
		scaleBounds.includeX(0);
		scaleBounds.includeY(-30);
		scaleBounds.includeY(30);

		float scaleMargin = Utilities.dpToPx(10);
		// Pixels per unit: the height minus a 10 dp margin at each end, over the span from -30 to
		// 30.
		float scaleScale = (viewHeight - (2 * scaleMargin)) / scaleBounds.getHeight();

		paint.setColor(getResources().getColor(R.color.whiteSlight));

		//pre-calculate y coordnate before paint
		for (int i = 0; i <= 60; i++) {
			// i = 0 sits on the bottom margin and each step moves one unit up.
			float yModified = viewHeight - scaleMargin - (i * scaleScale);
			// Half-lengths: 15 dp at zero (i == 30, tested first), 8 dp every 15 steps, 5 dp every
			// 5, else 2 dp; e.g. i = 45 gives 8, i = 35 gives 5.
			float pxSize = Utilities.dpToPxInt(((i == 30) ? 15 : (0 == (i % 15)) ? 8 : (0 == (i % 5)) ? 5 : 2));
			float x = Utilities.dpToPx(25);
			if (i == 30) {
				DebugLog.logInfo(tag, "PITCH Y: " + yModified + " ZERO");
				paint.setStyle(Style.STROKE);
				g.drawCircle(x, yModified, Utilities.dpToPx(4), paint);
			}

			paint.setStyle(Style.FILL_AND_STROKE);
			ColoredPath path = new ColoredPath(R.color.whiteSlight);
			path.addPoint(new Point2(x - pxSize, yModified));
			path.addPoint(new Point2(x + pxSize, yModified));
			path.draw(g, paint, getResources());
		}

		float blockHeight = Utilities.dpToPx(2);

		//get last pitch
		if (pitchHistory.size() > 0) {
			Float pitch = (Float) pitchHistory.get(pitchHistory.size() - 1);
			float last = pitch;

			//translate to proper junction point
			g.save();
			// Here y = 0 is the vertical centre, level with the zero tick, and pitch is drawn
			// upward by negating y.
			g.translate(0, viewHeight / 2.0f);

			BoundingBox maxBounds = new BoundingBox();
			for (Object item : pitchHistory) {
				maxBounds.includeY(((Float) item) * scaleScale);
			}

			if (maxBounds.hasY()) {
				// The band covers every recorded pitch: at scale 10, pitches 2 and -1 give maxY 20
				// and minY -10, so the band runs from -20 down to 10.
				float mappedY = -maxBounds.maxY;
				RectF maxRect = new RectF(0, mappedY, sidebarWidth, mappedY + maxBounds.getHeight());

				paint.setColor(getResources().getColor(R.color.whiteSlight));
				// 76 of 255 is about 30% opacity.
				paint.setAlpha(76);
				paint.setStyle(Style.FILL);
				g.drawRect(maxRect, paint);

				paint.setAlpha(255);
			}

			float pxSize = Utilities.dpToPxInt(14);
			float yModified = -(last * scaleScale);

			paint.setStyle(Style.FILL);
			paint.setColor(getResources().getColor(R.color.mantisGray));
			// A sidebar-coloured block under the marker line hides the ticks behind the value
			// text.
			g.drawRect(new RectF(0, yModified, sidebarWidth, yModified + (pxSize * 1.2f)), paint);

			paint.setStyle(Style.STROKE);
			ColoredPath path = new ColoredPath(R.color.mantisRed);
			path.addPoint(new Point2(Utilities.dpToPx(10), -last * scaleScale));
			path.addPoint(new Point2(Utilities.dpToPx(40), -last * scaleScale));
			path.draw(g, paint, getResources());

			paint.setTextAlign(Align.CENTER);
			String pitchValue = Utilities.oneDecimalFormat.format(last) + "\u00B0";

			paint.setColor(getResources().getColor(R.color.whiteSlight));
			paint.setStyle(Style.FILL);
			paint.setTextSize(pxSize);
			g.drawText(pitchValue, sidebarWidth / 2, (-last * scaleScale) + pxSize, paint);

			g.restore();
		}

		//draw the sidebar border lines
		paint.setStrokeWidth(blockHeight);
		paint.setStyle(Style.FILL_AND_STROKE);
		ColoredPath scalePath = new ColoredPath(R.color.cellGray);
		scalePath.addPoint(new Point2(sidebarWidth, 0));
		scalePath.addPoint(new Point2(sidebarWidth, viewHeight));
		scalePath.draw(g, paint, getResources());

		ColoredPath scalePath2 = new ColoredPath(R.color.cellGray);
		// Offset by half the stroke width so the whole line stays inside the left edge.
		scalePath2.addPoint(new Point2(blockHeight / 2f, 0));
		scalePath2.addPoint(new Point2(blockHeight / 2f, viewHeight));
		scalePath2.draw(g, paint, getResources());
	}

	/**
	 * Shades the quadrants named by the first hit zone, or the whole plate when there is none or
	 * its direction is not recognised.
	 */
	public void drawQuadrants(Canvas g) {
		//quadrants indicate the location of the shot grouping, if any
		ArrayList quadIndices = new ArrayList();
		if (hitZones.size() > 0) {
			FormTip firstZone = (FormTip) hitZones.get(0);
			// Corners map to one index and edges to the two quadrants sharing them, e.g. Top gives
			// 2 and 3.
			if (firstZone.direction.equals("Bottom Right")) {
				quadIndices.add(0);
			} else if (firstZone.direction.equals("Bottom Left")) {
				quadIndices.add(1);
			} else if (firstZone.direction.equals("Top Left")) {
				quadIndices.add(2);
			} else if (firstZone.direction.equals("Top Right")) {
				quadIndices.add(3);
			} else if (firstZone.direction.equals("Top")) {
				quadIndices.add(2);
				quadIndices.add(3);
			} else if (firstZone.direction.equals("Bottom")) {
				quadIndices.add(0);
				quadIndices.add(1);
			} else if (firstZone.direction.equals("Left")) {
				quadIndices.add(1);
				quadIndices.add(2);
			} else if (firstZone.direction.equals("Right")) {
				quadIndices.add(0);
				quadIndices.add(3);
			}
		}

		g.save();
		g.translate(selectedPoint.x, selectedPoint.y);

		paint.setStyle(Style.FILL);
		RectF plateRect = new RectF(-targetRadius, -targetRadius, targetRadius, targetRadius);

		for (int quadrant = 0; quadrant < 4; quadrant++) {
			//0 - bottom right, 1- bottom left, 2- top left, 3- top right
			if ((quadIndices.size() <= 0)
					|| quadIndices.contains(quadrant)) {
				// Even and odd quadrants alternate shades so neighbours stay distinct.
				if ((quadrant % 2) == 0) {
					paint.setColor(getResources().getColor(R.color.cellGray));
				} else {
					paint.setColor(getResources().getColor(R.color.lightCellGray));
				}

				// drawArc starts at 3 o'clock and sweeps clockwise, so quadrant q covers 90q to
				// 90q + 90 degrees; with y downward, 0 to 90 is the bottom right.
				g.drawArc(plateRect, 90 * quadrant, 90, true, paint);
			}
		}

		g.restore();
	}

	//setters
	public void setAbsolutePitchAdjust(float value) {
		absolutePitch = value;
	}

	public void setAbsoluteRollAdjust(float value) {
		absoluteRoll = value;
	}

	/**
	 * replace the shots in the model with the supplied ones
	 *
	 * @param shots
	 */
	public void setShots(ArrayList<ArcheryShot> shots) {
		// Origin and scale of the new traces are set on the next onTick, not here.
		shotModel.reset();
		for (int i = 0; i < shots.size(); i++) {
			shotModel.addSample(shots.get(i));
		}
	}

	/**
	 * Collects the form tips of the shown shots, draws a red 45-degree wedge with a white outline
	 * toward each, and colours the centre dot for a great shot.
	 */
	public void drawShots(Canvas g) {
		// Reset every pass; only a tip on the selected shot can set it again.
		greatShot = false;
		ArrayList shots = new ArrayList();

		for (Object item : shotModel.samples) {
			ArcheryShot bow = ((ArcheryTrace) item).bow;

			if (bow == null) {
				continue;
			}

			if (!showAllShots && (!bow.equals(selectedShot))) {
				DebugLog.logInfo(tag, "NOT SELECTED");
				continue; // bow must be the selected shot
			}

			if (((ArcheryTrace) item).bow.problems.size() == 0) {
				DebugLog.logInfo(tag, "#" + ((ArcheryTrace) item).bow.sequence + " HAS NO PROBLEM");
			}

			for (Object problem : ((ArcheryTrace) item).bow.problems) {
				// A tip with offsetY below 0.2 on the selected shot marks it great instead of
				// drawing a wedge; on any other shot the same tip still gets a wedge.
				if ((((FormTip) problem).offsetY < 0.2) && ((ArcheryTrace) item).bow.equals(selectedShot)) {
					DebugLog.logInfo(tag, "GREAT SHOT");
					greatShot = true;
				} else {
					//anchor the tip at the trace's last point
					if (((ArcheryTrace) item).points.size() > 0) {
						((FormTip) problem).sourcePoint = ((HeatPoint) ((ArcheryTrace) item).points.get(((ArcheryTrace) item).points.size() - 1)).getOrigin();
						// Wedge length comes from the distance of the trace's last point to the
						// plate centre.
						shots.add(problem);
					} else {
						DebugLog.logInfo(tag, "NO POINTS");
					}
				}
			}
		}

		//draw a wedge toward each tip's source point, limited to the plate
		paint.setStrokeWidth(Utilities.dpToPx(1));
		paint.setColor(getResources().getColor(R.color.mantisRed));
		paint.setStyle(Style.FILL);

		for (Object shot : shots) {
			if (((FormTip) shot).sourcePoint == null) {
				continue;
			}

			float distance = (float) Utilities.pointDistance(selectedPoint, ((FormTip) shot).sourcePoint);
			// Wedges never reach past the plate edge.
			if (distance > targetRadius) {
				distance = targetRadius;
			}

			// Centres the wedge on 360 - offsetX: offsetX 90 starts at 247.5 and sweeps to 292.5,
			// centred straight up.
			float offset = 360 - (((FormTip) shot).offsetX) - 22.5f;
			RectF bounds = new RectF(selectedPoint.x - distance, selectedPoint.y - distance, selectedPoint.x + distance, selectedPoint.y + distance);

			g.drawArc(bounds, offset, 45, true, paint);
		}

		//and then again, but no fill
		paint.setColor(getResources().getColor(R.color.whiteSlight));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(Utilities.dpToPx(1));

		for (Object shot : shots) {
			if (((FormTip) shot).sourcePoint == null) {
				continue;
			}

			float distance = (float) Utilities.pointDistance(selectedPoint, ((FormTip) shot).sourcePoint);
			if (distance > targetRadius) {
				distance = targetRadius;
			}

			float offset = 360 - (((FormTip) shot).offsetX) - 22.5f;
			RectF bounds = new RectF(selectedPoint.x - distance, selectedPoint.y - distance, selectedPoint.x + distance, selectedPoint.y + distance);

			// useCenter false strokes only the arc, capping the wedge without its radial edges.
			g.drawArc(bounds, offset, 45, false, paint);
		}

		//use the centerpoint to distinguish a great shot
		paint.setStyle(Style.FILL);
		if (greatShot) {
			paint.setColor(getResources().getColor(R.color.green));
		} else {
			paint.setColor(getResources().getColor(R.color.mantisGray));
		}

		// Radius 0.2 model units, the same zone onTap ignores.
		g.drawCircle(selectedPoint.x, selectedPoint.y, (float) (0.2 * baseScale), paint);
	}

	public float getCenterX(Size rect) {
		// Centres the plate in the area right of the sidebar, shifted by offsetX.
		return (rect.width / 2.0f) + offsetX + sidebarWidth;
	}
}
