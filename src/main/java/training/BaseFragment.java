package training;

import androidx.fragment.app.Fragment;

import app.core.DataController;
import app.training.Drill;
import app.training.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens fragments that hold one page per mode name: TrainFragment configures one
 * for live training with applyConfig, ReviewSessionActivity hands a stored session over with
 * setSession before the fragment is added, and the pages are built from that session's drill.
 * A shot forwarded with DataController.forwardPreview reaches onPreview.
 */
public abstract class BaseFragment extends Fragment implements DataController.PreviewListener {

    /**
     * Null in live training; isLiveMode reads its absence.
     */
    protected Session session;

    /**
     * Page names from the drill's available modes, in tab order.
     */
    protected List<String> pages = new ArrayList<>();

    /**
     * The session is stored before applyConfig runs, so the pages are built for a reviewed session
     * rather than a live one.
     */
    public void setSession(Session session) {
        this.session = session;
        // The pages come from the session's own drill.
        applyConfig(session.getDrill());
    }

    public Session getSession() {
        return session;
    }

    public boolean hasSession() {
        return session != null;
    }

    /**
     * Live training has no session of its own; a reviewed one has.
     */
    public boolean isLiveMode() {
        return !hasSession();
    }

    /**
     * Builds pages for the drill.
     */
    public abstract void applyConfig(Drill drill);

    public abstract void selectTab(int index);
}
