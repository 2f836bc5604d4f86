/*
 * Plots the shared shot history as a polar target: seven faint concentric rings, then, once at
 * least 50 shots exist, one dot per shot placed by its angle, at a distance from center set by its
 * score. A double tap zooms in and a confirmed single tap zooms out, in steps of 0.5 between 1 and
 * 8. Each tap redraws with the canvas scaled by zoom.
 */
package com.velrazo.croberts.mantis.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velrazo.croberts.mantis.R;

import app.training.AppSettings;
import app.training.Shot;
import app.training.ShotHistory;

import java.util.ArrayList;

import app.util.Utilities;

public class GalaxyView extends View {
    private Paint paint;
    private float centerX, centerY;
    private String tag = "GalaxyView";
    private int padding = 0;
    private GestureDetector gestureDetector;
    private float usableWidth, usableHeight;
    public float zoom = 1F;


    public GalaxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //double-tap to zoom in, single tap to zoom out
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // onDown returns true so the detector reports the down event as handled and the view
            // keeps receiving the events needed to recognise taps.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom += 0.5;
                if(zoom > 8f) zoom = 8f;
                invalidate();
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                zoom -= 0.5;
                if(zoom < 1f) zoom = 1;
                invalidate();
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ArrayList shotList = ShotHistory.getInstance().getShots();
        if (shotList == null) return; //nothing to draw

        float sx = zoom, sy = zoom;
        float dx = usableWidth / 2, dy = usableHeight / 2;
        // Scales both axes by zoom about the middle of the padded area, so rings and dots grow
        // around that point.
        canvas.scale(sx, sy, dx, dy);

        float radius = Math.min(usableWidth, usableHeight) / 2;
        paint.setStrokeWidth(3);

        paint.setStyle(Paint.Style.STROKE);
        if(AppSettings.getInstance().isLightTheme()) {
            paint.setColor(getResources().getColor(R.color.black));
        } else {
            paint.setColor(getResources().getColor(R.color.white));
        }

        float r = 0;

        // Seven rings for i = 0, 5, ..., 30, with r growing by radius / 6 from 0, so the last ring
        // has the full radius. Alpha fades from 60 to 30 going outward, and the zero-radius first
        // ring keeps the color's own alpha.
        for(int i=0; i<=30; i+=5) {
            if(i==5) {
                paint.setAlpha(60);
            }
            else if(i==10) {
                paint.setAlpha(55);
            }
            else if(i==15) {
                paint.setAlpha(50);
            }
            else if(i==20) {
                paint.setAlpha(45);
            }
            else if(i==25) {
                paint.setAlpha(40);
            }
            else if(i==30) {
                paint.setAlpha(30);
            }

            canvas.drawCircle(centerX, centerY, r, paint);
            r += radius/6;
        }

        //draw a dot on a line from center, at shot's coordinates (from polar -> rectangular)

        paint.setStyle(Paint.Style.FILL);

        if (shotList.size() < 50) return; //start showing things after 50

        int markerRadius = Utilities.dpToPxInt(2.5f);

        for (int i = 0; i < shotList.size(); i++) {
            Shot s = (Shot) shotList.get(i);

            // Fraction of the list that comes before this shot, used to shade the first fifth
            // mantisRed90 through the last fifth mantisRed40, e.g. shot 30 of 100 gives 0.3 and
            // mantisRed80.
            double iterLocation = (float) i / shotList.size();

            if(iterLocation <= 0.2) {
                paint.setColor(getResources().getColor(R.color.mantisRed90));
            }
            else if(iterLocation  <= 0.4) {
                paint.setColor(getResources().getColor(R.color.mantisRed80));
            }
            else if(iterLocation  <= 0.6) {
                paint.setColor(getResources().getColor(R.color.mantisRed60));
            }
            else if(iterLocation  <= 0.8) {
                paint.setColor(getResources().getColor(R.color.mantisRed50));
            }
            else if(iterLocation  <= 1.0) {
                paint.setColor(getResources().getColor(R.color.mantisRed40));
            }

            double hyp = radius;

            // Scores above 70 move linearly toward the center: 100 lands at 0, and 85 at 3.333 *
            // 0.15, about half the radius. A score of 70 or below stays on the outer ring.
            if (s.score > 70) {
                hyp = radius * (3.333) * ((100 - s.score) / 100.0);
            }

            if (hyp > radius) {
                hyp = radius;
            }

            // Angles are rounded to whole degrees, and 360 folds to 0.
            double angle = Math.round(s.angle);
            if (angle == 360) angle = 0;
            double angleRad = Math.toRadians(angle);

            int xOffset = (int) (Math.cos(angleRad) * hyp);
            int yOffset = (int) (Math.sin(angleRad) * hyp);


            // The y offset is subtracted because screen y grows downward, so 90 degrees plots
            // straight above center.
            canvas.drawCircle(centerX + xOffset, centerY - yOffset, markerRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Padding is 2 percent of the width, e.g. 500 pixels gives 10 and a usable width of 480.
        padding = w / 50;

        usableWidth = w - (padding * 2);
        usableHeight = h - (padding * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first, and the view reports it handled if either the
        // base class or the detector did.
        boolean result = gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev) || result;
    }
}
