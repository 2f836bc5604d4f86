package app.camera;

import androidx.fragment.app.FragmentTabHost;

import com.velrazo.croberts.mantis.R;

import app.training.CourseManager;
import app.ui.MessageDialog;
import training.BaseTabFragment;

public class IntroCourseFragment extends BaseTabFragment {

    private void showCompletionDialog() {
        // Returns when getActivity() is null, so no dialog is shown then.
        if (getActivity() == null) return;

        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.congrats), getString(R.string.congratulations_you_completed_the_mantisx_intro_course), null, getString(R.string.done), null, null);
    }

    // Shows the completion dialog once after the intro course has been finished
    @Override
    public void onResume() {
        super.onResume();
        if (CourseManager.courseCompleted) {
            // The flag is cleared before showing so the dialog appears only once per completion,
            // even if onResume runs again.
            CourseManager.courseCompleted = false;
            showCompletionDialog();
        }
    }

    @Override
    protected void selectTrainTab() {
        // Index 1 is the "train" tab because setupTabs adds "select-drill" first and "train"
        // second; reordering those tabs breaks this.
        tabHost.setCurrentTab(1);
    }

    @Override
    protected boolean isTrainTabSelected() {
        return tabHost.getCurrentTab() == 1;
    }

    @Override
    protected void setupTabs() {
        tabHost.addTab(tabHost.newTabSpec("select-drill").setIndicator("select-drill"), DrillListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("train").setIndicator("train"), TrainFragment.class, null);
    }
}
