package training;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import model.Drill;

/**
 * This is a list fragment that reloads its items each time Z1 runs. The item listener is dropped
 * in M1 so a detached fragment does not keep it.
 */
public abstract class BaseListFragment extends Fragment {

    public interface ItemListener {
        void onItemSelected(Drill drill);
    }

    protected RecyclerView recyclerView;
    protected ItemListener listener;

    @Override
    public void M1() {
        super.M1();
        // Clearing the listener avoids holding the host after detachment. Callers must set it
        // again after reattaching.
        listener = null;
    }

    @Override
    public void Z1() {
        super.Z1();
        loadItems();
    }

    protected abstract void loadItems();

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
