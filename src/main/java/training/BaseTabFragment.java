package training;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTabHost;

import com.velrazo.croberts.mantis.R;

import app.core.DataController;
import app.training.Drill;
import app.util.BuildFlags;

/**
 * Tab of MainActivity that holds its own tabs (the drill list and the train screen) in a nested
 * FragmentTabHost. A drill picked in a list fragment becomes the current drill and its train tab
 * is shown; back from the train tab returns to the list.
 */
public abstract class BaseTabFragment extends Fragment implements BaseListFragment.ItemListener {

    protected FragmentTabHost tabHost;

    protected abstract void setupTabs();

    protected abstract void selectTrainTab();

    protected abstract boolean isTrainTabSelected();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);
        tabHost = (FragmentTabHost) view.findViewById(R.id.tab_host);
        // The host needs the child manager and the content container before any tab is added.
        tabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        // List fragments lose their listener on detach, so it is set again on every attach.
        getChildFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof BaseListFragment) {
                    ((BaseListFragment) fragment).setListener(BaseTabFragment.this);
                }
            }
        });
        // Tabs are added only after the attach listener is registered, so the first list fragment
        // attached also gets its listener.
        setupTabs();
        // The shotgun app trains the mode it starts with (Drill.createDefault): no list of the
        // shotgun modes comes with it, so its train tab opens on the train page.
        if (BuildFlags.isShotgun()) {
            selectTrainTab();
        }
        return view;
    }

    @Override
    public void startDrill(Drill drill) {
        // The picked drill becomes current and the session starts empty before the train tab shows
        // it.
        DataController.getInstance().setDetectionController(drill);
        DataController.getInstance().resetSession();
        selectTrainTab();
    }

    /**
     * Back on the train tab returns to the first tab and is consumed; elsewhere, and in the
     * shotgun app, it is left to the activity.
     */
    public boolean handleBackPressed() {
        // tabHost is null until onCreateView runs, and then the press is left to the activity.
        if (tabHost != null && isTrainTabSelected() && !BuildFlags.isShotgun()) {
            // Tab 0 is the drill list.
            tabHost.setCurrentTab(0);
            return true;
        }
        return false;
    }
}
