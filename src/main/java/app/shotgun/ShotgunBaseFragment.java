package app.shotgun;

import androidx.fragment.app.Fragment;

import app.training.Shot;

import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.core.DataController;

/**
 * Joins both controllers' listener lists while resumed and leaves them when paused; subclasses
 * that override onPause or onResume must call super to keep that pairing.
 */
public abstract class ShotgunBaseFragment
        extends Fragment
        implements  ShotgunController.SetListener,
                    DataController.DataListener{

    //
    // abstract methods
    //

    @Override
    public abstract void onSessionEnded();

    @Override
    public abstract void onSetChanged(ShotgunShot shot, boolean prev);

    //
    // listener methods
    //

    @Override
    public void onRecordingStarted(){

    }

    @Override
    public void onRecordingStopped(){

    }

    @Override
    public void onShotChanged(Shot shot){

    }

    //
    // Fragment lifecycle methods
    //

    @Override
    public void onPause() {

        super.onPause();

        // Removal mirrors the add in onResume, so a paused fragment gets no callbacks and is not held by
        // the controllers.
        DataController.getInstance().listeners.remove(this);
        ShotgunController.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        DataController.getInstance().listeners.add(this);
        ShotgunController.getInstance().addListener(this);
    }
}
