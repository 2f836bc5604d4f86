/*
 * Shows the shot galaxy chart and keeps the chart square: once the view is first laid out, its
 * height is set to its measured width. A warning stays visible until ShotHistory holds at least 50
 * shots. The fragment listens to ShotHistory between onResume and onPause, and each shot load
 * refreshes the warning and redraws the chart.
 */
package app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.customviews.GalaxyView;

import app.training.ShotHistory;

public class GalaxyFragment extends Fragment implements ShotHistory.ShotsListener
{
    private View warningView;
    private GalaxyView galaxyView;

    @Override
    public void onShotsLoaded()
    {
        updateWarningVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View galaxyPage = inflater.inflate(R.layout.fragment_galaxy, container, false);
        galaxyView = galaxyPage.findViewById(R.id.galaxyView);
        warningView = galaxyPage.findViewById(R.id.chart_warning);
        ViewTreeObserver vto = galaxyView.getViewTreeObserver();
        // Listeners can only be added to a live ViewTreeObserver. If it is not alive, the view
        // keeps its layout height.
        if (vto.isAlive())
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = galaxyView.getViewTreeObserver();
                    // The listener removes itself so the height is set only once and does not
                    // trigger itself again through requestLayout.
                    obs.removeOnGlobalLayoutListener(this);
                    // Setting height to width makes the chart square at whatever width the layout
                    // gives it.
                    galaxyView.getLayoutParams().height = galaxyView.getWidth();
                    galaxyView.requestLayout();
                    updateWarningVisibility();
                }
            });
        }
        return galaxyPage;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the addListener call in onResume, so the fragment stops receiving shot callbacks after
        // it is left.
        ShotHistory.getInstance().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ShotHistory.getInstance().addListener(this);
        // Refreshes right after registering, which picks up any shots loaded while the fragment
        // was paused.
        updateWarningVisibility();
    }

    public void updateWarningVisibility()
    {
        // At 49 shots the warning shows; at 50 or more it is hidden. The invalidate call redraws
        // the chart with the current data.
        warningView.setVisibility(ShotHistory.getInstance().shotCount >= 50 ? View.GONE : View.VISIBLE);
        galaxyView.invalidate();
    }
}
