package training;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.training.Drill;

/**
 * This is a list fragment that reloads its items each time onResume runs. The item listener is dropped
 * in onDetach so a detached fragment does not keep it.
 */
public abstract class BaseListFragment extends Fragment {

    public interface ItemListener {
        void startDrill(Drill drill);
    }

    protected RecyclerView recyclerView;
    protected ItemListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener avoids holding the host after detachment. Callers must set it
        // again after reattaching.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    protected abstract void loadItems();

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
