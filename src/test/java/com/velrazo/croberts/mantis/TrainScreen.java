package com.velrazo.croberts.mantis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import app.training.Drill;
import com.velrazo.croberts.mantis.activities.MainActivity;
import org.robolectric.Robolectric;
import training.BaseTabFragment;

/** Test fixture: the main screen's train tab with a drill picked, as the drill list picks one. */
public final class TrainScreen {
  public final MainActivity main;
  public final BaseTabFragment trainTab;

  public TrainScreen(int drillId) {
    SessionData.soundsPlay();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Runs the posted work so the tab fragments are attached before one is looked up by tag.
    idle();
    trainTab = (BaseTabFragment) main.getSupportFragmentManager().findFragmentByTag("train");
    trainTab.startDrill(Drill.getById(drillId)); // the drill list's ItemListener call
    // Lets the fragment work posted by startDrill finish, so trainPage and panel find their
    // fragments.
    idle();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The train page (TrainFragment) of the train tab. */
  public Fragment trainPage() {
    return trainTab.getChildFragmentManager().findFragmentByTag("train");
  }

  /** The control panel that fragment_train declares. */
  public Fragment panel() {
    return trainPage().getChildFragmentManager().findFragmentById(R.id.fragment_train_settings);
  }

  public View panelView(int id) {
    return panel().getView().findViewById(id);
  }

  public void tap(int id) {
    panelView(id).performClick();
    idle();
  }
}
