package training;

import androidx.fragment.app.Fragment;

import app.training.Session;

/**
 * Base of the session screens that ReviewSessionActivity hosts: the session is handed over with
 * setSession before the fragment is added, and the pages built from it read it here.
 */
public abstract class BaseFragment extends Fragment {

    protected Session session;

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public boolean hasSession() {
        return session != null;
    }
}
