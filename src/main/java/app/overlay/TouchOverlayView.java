/*
 * Wraps one shared DataStore with a renderer, an input handler and a pair finder. Touches,
 * drawing, gestures and listener registration go to the renderer, and initialization goes to the
 * input handler. The renderer and the input handler receive the store built in the constructor,
 * and findPair searches that same store.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import app.chart.ChartRenderer;
import app.chart.InputHandler;
import app.chart.PairFinder;
import app.chartgesture.ValueHolder;
import app.chartmodel.DataStore;

public class TouchOverlayView {
    private ChartRenderer chartRenderer;
    private InputHandler inputHandler;
    private PairFinder pairFinder;
    private DataStore dataStore;

    public TouchOverlayView() {
        this.dataStore = new DataStore();
        this.chartRenderer = new ChartRenderer(dataStore);
        this.pairFinder = new PairFinder();
        this.inputHandler = new InputHandler(dataStore);
    }

    public void init(Context context, AttributeSet attributeSet) {
        inputHandler.init(context, attributeSet);
    }

    public void onTouch(MotionEvent event) {
        chartRenderer.onTouch(event);
    }

    public void draw(Canvas canvas) {
        chartRenderer.draw(canvas);
    }

    public void addGesture(ValueHolder gesture) {
        chartRenderer.addGesture(gesture);
    }

    public void setListener(ChartRenderer.Listener listener) {
        chartRenderer.setListener(listener);
    }

    public DataStore getStore() {
        // A store created here is a different object from the one passed to the renderer and the
        // input handler in the constructor.
        if (dataStore == null) {
            dataStore = new DataStore();
        }
        return dataStore;
    }

    public Pair findPair(int start, int end) {
        return pairFinder.findPair(dataStore, start, end);
    }
}
