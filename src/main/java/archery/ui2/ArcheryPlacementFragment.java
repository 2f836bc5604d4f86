/*
 * Lets the user place the current shot on a target image by dragging a finger over a coordinate
 * view. The coordinate view reports finger moves back through the FingerListener callbacks, and
 * the fragment forwards them to the placement view, which selects target regions and moves the
 * shot. On resume, the target and lock state are pushed into both views and the listener is
 * attached; it is detached again in onPause. While a drag is running with the lock open, the shot
 * follows the finger. When the drag ends, the selected shot's landing point is saved through the
 * controller and the score labels are refreshed. End and session changes from the base class are
 * handed to the UI thread, where they redraw the shots and the labels.
 */
package archery.ui2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryCoordinateView;
import com.velrazo.croberts.mantis.customviews.archery.ArcheryPlacementView;

import app.scoring.Point2;
import app.training.Shot;
import app.util.DebugLog;
import archery.ui.ArcheryExplainPlacementDialog;
import archery2.ArcheryController;
import archery2.ArcheryShot;

public class ArcheryPlacementFragment extends BaseDetectionFragment implements View.OnClickListener, ArcheryExplainPlacementDialog.DoneListener, ArcheryCoordinateView.FingerListener {
    private ArcheryPlacementView placementView;
    private ArcheryCoordinateView coordinateView;

    private String logTag = "ArcheryPlacementFragment";
    private TextView shotLabel, scoreLabel;
    private ImageView lockButton;
    /**
     * Mirrors coordinateView.locked. While true, onPositionSet neither moves nor saves the shot.
     */
    private boolean locked = false;
    /**
     * Holds the open explanation dialog. A non-null value means one is showing; onDone clears it,
     * so repeated help taps do not stack dialogs.
     */
    private ArcheryExplainPlacementDialog saveTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_archery_placement, container, false);
        placementView = (ArcheryPlacementView) view.findViewById(R.id.view_placement);
        coordinateView = (ArcheryCoordinateView) view.findViewById(R.id.view_coordinate);

        shotLabel = (TextView) view.findViewById(R.id.label_shot);
        scoreLabel = (TextView) view.findViewById(R.id.label_score);
        lockButton = (ImageView) view.findViewById(R.id.button_lock);

        view.findViewById(R.id.button_help).setOnClickListener(this);
        lockButton.setOnClickListener(this);

        placementView.autoSelect = true;
        // The coordinate view has no size until it is laid out, so it gets the target and passes
        // back its zoom margin on the first layout pass. The listener removes itself first, so
        // later relayouts do not reset the view.
        final ViewTreeObserver observer = coordinateView.getViewTreeObserver();
        if(observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    coordinateView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    coordinateView.set(placementView.getTarget());
                    placementView.setZoomMargin(coordinateView.getResolutionZoomMargin());
                }
            });
        }

        return view;
    }

    @Override
    public void onSessionEnded() {
        // A null shot clears the score labels and removes every drawn shot.
        onEndChanged(null, false);
    }

    @Override
    public void onEndChanged(final ArcheryShot s, boolean remove) {
        // A detached fragment has no activity, so the update is dropped. Otherwise the work is
        // posted to the UI thread, so the views are touched on the main thread whichever thread
        // calls this.
        final Activity activity = getActivity();
        if(activity == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateScore(s);
                if(placementView != null) {
                    placementView.setShot(s);
                    // The zoom is recomputed only when the view is already zoomed in.
                    if(placementView.zoomPoint != null){
                        placementView.assignZoom();
                    }
                    // A null shot empties the drawn set; otherwise every shot of the controller's
                    // current session is drawn.
                    if(s == null) {
                        placementView.setShots(null);
                    }
                    else{
                        placementView.setShots(ArcheryController.getInstance().getSession().getShots());
                    }
                    placementView.onTick();
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops finger callbacks while paused; onResume attaches the listener again.
        coordinateView.listener = null;
    }

    public void updateScore(ArcheryShot s){
        if(s == null){
            DebugLog.logInfo(logTag, "SHOT IS Null cannot update score");
            shotLabel.setText(R.string.shot);
            scoreLabel.setText("");
        }
        else {
            DebugLog.logInfo(logTag, "SHOT update score");
            // The label shows the end index plus one, so index 0 is shown as "#1" followed by the
            // score string.
            int currentShotNumber = ArcheryController.getInstance().indexOfCurrentEnd();
            String scoreText =  getString(R.string.score);
            shotLabel.setText("#"+ (currentShotNumber+1) + " " + scoreText);
            DebugLog.logInfo(logTag, "SHOT update score " + (currentShotNumber+1) + " " + s.extras.optInt("target_score"));
            // A hit on the target shows "X" instead of the number. optInt gives 0 when
            // "target_score" is missing from the extras.
            if(s.isTargetHit()) {
                scoreLabel.setText("X");
            }else {
                scoreLabel.setText("" + s.extras.optInt("target_score"));
            }
        }
        DebugLog.logInfo(logTag, "update score done!");
    }

    @Override
    public void onReset() {}

    @Override
    public void onResume() {
        super.onResume();
        placementView.setTarget(ArcheryController.getInstance().getTargetModel());
        coordinateView.listener = this;

        // The lock is rebuilt from the controller's followGlobal flag on every resume, so a toggle
        // made before pausing is not kept: followGlobal true means unlocked.
        if(ArcheryController.getInstance().followGlobal) {
            locked = false;
            lockButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unlock_24_white));
        }
        else {
            locked = true;
            lockButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.lock_24_white));
        }
        coordinateView.locked = locked;

    }

    @Override
    public void onDone() {
        saveTask = null;
    }

    @Override
    public void onShotsCleared() {
        onEndChanged(ArcheryController.getInstance().getCurrentEnd(), false);
    }

    private void startSaveTask(){
        // Opens the dialog only while attached and only when no dialog from an earlier tap is
        // still open.
        if(getActivity() != null && saveTask == null) {
            saveTask = new ArcheryExplainPlacementDialog(this);
            saveTask.show(getActivity());
        }
    }
    private void toggleLock(){
        locked = !locked;
        // Clears the red "dragging while locked" highlight that onPositionSet may have set.
        lockButton.setBackgroundColor(0);
        if(!locked) {
            lockButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.unlock_24_white));
        }
        else {
            lockButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.lock_24_white));
        }

        coordinateView.locked = this.locked;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.button_help:
                startSaveTask();
                break;
            case R.id.button_lock:
                toggleLock();
                break;
        }
    }

    @Override
    public void onFingerChanged(Point2 p) {
        // A finger move clears the highlight and selects the target region under the point,
        // passing false where onPositionSet passes true.
        lockButton.setBackgroundColor(0);
        placementView.selectTargetAt(p, false);
    }

    @Override
    public void onPositionSet(Point2 p) {
        //visualizes if the lock is locked and the coordinate view is being moved
        if(coordinateView.isScrolling && locked) {
            lockButton.setBackgroundColor(getResources().getColor(R.color.heat_red));
        }
        else{
            lockButton.setBackgroundColor(0);
        }

        // A region is picked only when the target has child regions and the view is not zoomed.
        if(placementView.getTarget().children.size() > 0 && placementView.zoomPoint == null){
            placementView.selectTargetAt(p, true);
        }
        // Nothing is placed while the controller is pending or the lock is on.
        if(!ArcheryController.getInstance().pending && !locked) {
            Point2 nav = coordinateView.getFinger();
            // While scrolling, the shot follows the finger using the zoom frame and centre. On
            // release, the selected shot's landing point is saved first, then the shot is placed
            // with no centre and the finger is cleared.
            if(coordinateView.isScrolling) {
                placementView.zoomSize = coordinateView.imageFrame;
                placementView.placeShotAt(nav, coordinateView.getCenter());
            }
            else{
                Shot current = placementView.getSelected();
                if(current != null){
                    Point2 land = current.getLandPoint();
                    if(land != null){
                        DebugLog.logInfo(logTag, "Saving... " + land);
                        ArcheryController.getInstance().saveSessionExtras(land);
                    }
                }
                placementView.placeShotAt(nav, null);
                coordinateView.clearFinger();
            }
            // Reads the score back from the controller's current end, so the labels show the value
            // just saved.
            updateScore(ArcheryController.getInstance().getCurrentEnd());
        }
    }
}
