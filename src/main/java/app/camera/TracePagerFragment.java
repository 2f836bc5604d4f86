package app.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.compare.MultipleTargetDrillFragment;
import app.compare.MultipleTargetLiveFragment;
import app.compare.MultipleTargetTraceFragment;
import app.compare.TimerFragment;
import app.core.DataController;
import app.cyronor.CyronorListFragment;
import app.cyronor.CyronorTraceFragment;
import app.hold.HoldAnalysisFragment;
import app.targets.MultipleTargetController;
import app.training.Drill;
import app.training.Session;
import app.training.Shot;
import app.ui.TabAdapter;
import app.util.DebugLog;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.ShotTraceFragment;
import com.velrazo.croberts.mantis.recoil.RecoilMeterFragment;
import rapid.RapidFragment;
import training.BaseFragment;

import java.util.List;

/**
 * Hosts one child page per mode name in pages, with an optional icon strip above the pager. pages
 * and showTabs are set in applyConfig, and both the adapter and the strip read them.
 */
public class TracePagerFragment extends BaseFragment
{
    /**
     * Reset to 0 each time the view is created.
     */
    public static int lastTabIndex = 0;

    private TabAdapter pageControlAdapter = new TabAdapter();
    private ModePagerAdapter pagerAdapter;

    private LiveTraceFragment liveTraceFragment;

    private boolean firstResume = true;

    private boolean showTabs;

    public ViewPager pager;

    private RecyclerView pageControl;

    /**
     * Builds the child pages in the order of pages, so an index in pages is also a pager position and a
     * strip position.
     */
    private class ModePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
    {
        private ModePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public Fragment getItem(int i)
        {
            // Any mode name not listed below leaves fragment null.
            ShotFragment fragment = null;

            switch (pages.get(i))
            {
                case "DRILL":
                    fragment = new ShotDrillFragment();
                    break;

                case "TRIGGER":
                    fragment = new ShotTriggerFragment();
                    break;

                case "TRACE":
                    fragment = new ShotTraceFragment();
                    break;

                case "RECOIL":
                    fragment = new RecoilMeterFragment();
                    break;

                case "SPIDER":
                    fragment = new ShotSpiderFragment();
                    break;

                case "PLACEMENT_LIST":
                    fragment = new ShotPlacementFragment();
                    break;

                // The live trace page is also kept in liveTraceFragment. Like MULTIPLE_LIVETRACE,
                // it returns early and never receives the session below.
                case "LIVETRACE":
                    liveTraceFragment = new LiveTraceFragment();
                    return liveTraceFragment;

                case "MULTIPLE_LIVETRACE":
                    return new MultipleTargetLiveFragment();

                case "MULTIPLE_TARGETS_DRILL":
                    fragment = new MultipleTargetDrillFragment();
                    break;

                case "MULTIPLE_TARGETS_TIMER":
                    fragment = new TimerFragment();
                    break;

                case "MULTIPLE_TARGETS_TRACE":
                    fragment = new MultipleTargetTraceFragment();
                    break;

                case "RAPID":
                    fragment = new RapidFragment();
                    break;

                case "HEATMAP":
                    fragment = new HoldAnalysisFragment();
                    break;

                case "CYRONOR_DRAW":
                    fragment = new CyronorListFragment();
                    break;

                case "CYRONOR_TRACE":
                    fragment = new CyronorTraceFragment();
                    break;

                case "DATA":
                    fragment = new CollectDataFragment();
                    break;
            }

            // The session is attached only if one exists when the page is built. A page created
            // before the session starts does not get it from here.
            if (hasSession())
            {
                fragment.setSession2(session);
            }

            return fragment;
        }
    }

    /**
     * Runs when the TRACE page becomes current. It does nothing unless this is live mode and pages
     * include SPIDER. It acts on every attached child of these types, not only the visible one.
     */
    private void activateTraceMode()
    {
        if (!isSpiderMode()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof ShotTriggerFragment)
            {
                ((ShotTriggerFragment) f).onSwipe();
            }

            if (f instanceof ShotTraceFragment)
            {
                ((ShotTraceFragment) f).markEntered();
            }
        }
    }

    /**
     * Runs when the TRIGGER page becomes current. It has the same live-plus-SPIDER condition and
     * reaches every matching child.
     */
    private void activateTriggerMode()
    {
        if (!isSpiderMode()) return;

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof ShotSpiderFragment)
            {
                ((ShotSpiderFragment) f).onSwipe();
            }

            if (f instanceof ShotTriggerFragment)
            {
                ((ShotTriggerFragment) f).markEntered();
            }
        }
    }

    /**
     * Clears recording on the first LiveTraceFragment found, then stops looking.
     */
    private void leaveLiveTrace()
    {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof LiveTraceFragment)
            {
                DebugLog.logInfo("LiveTrace", "Leaving live trace");
                ((LiveTraceFragment) f).recording = false;
                break;
            }
        }
    }

    /**
     * Sets recording on every LiveTraceFragment child, not just the first.
     */
    private void enterLiveTrace()
    {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments)
        {
            if (f instanceof LiveTraceFragment)
            {
                DebugLog.logInfo("LiveTrace", "Entering live trace");
                ((LiveTraceFragment) f).recording = true;
            }
        }
    }


    /**
     * Spider mode needs both live mode and a SPIDER entry in pages.
     */
    public boolean isSpiderMode()
    {
        return isLiveMode() && pages.contains("SPIDER");
    }

    public void setupPager()
    {
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                pageControlAdapter.setSelectedIndex(position);
                String tab = pages.get(position);

                // Recording is cleared on every page change before the switch. Leaving LIVETRACE
                // therefore stops recording, and only selecting LIVETRACE again restarts it.
                leaveLiveTrace();

                switch (tab)
                {
                    case "LIVETRACE":
                        enterLiveTrace();
                        break;
                    case "TRIGGER":
                        activateTriggerMode();
                        break;

                    case "TRACE":
                        activateTraceMode();
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    public void setupPageControl()
    {
        // With tabs turned off or no pages at all, the strip is hidden and gets no adapter.
        // Selection still works through the pager.
        if (!showTabs || pages.size() == 0)
        {
            if (pageControl != null)
            {
                pageControl.setVisibility(View.GONE);
            }
            return;
        }

        pageControl.setVisibility(View.VISIBLE);
        // A fresh adapter replaces the one created with the field, so its count always matches the
        // current pages.
        pageControlAdapter = new TabAdapter();
        pageControlAdapter.setCount(pages.size());
        pageControlAdapter.setProvider(new TabAdapter.TabProvider()
        {
            @Override
            public Context getContext()
            {
                return TracePagerFragment.this.getContext();
            }

            @Override
            public Drawable getIcon(int position)
            {
                return ShotFragment.getTypeIcon(TracePagerFragment.this.getContext(), pages.get(position));
            }

            @Override
            public String getTitle(int position)
            {
                // The strip shows icons only.
                return null;
            }

            @Override
            public void onTabClick(int position)
            {
                if (pager != null)
                {
                    pager.setCurrentItem(position);
                }
            }
        });

        // One grid column per tab keeps every tab in a single row.
        pageControl.setLayoutManager(new GridLayoutManager(getContext(), pages.size()));
        pageControl.setAdapter(pageControlAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_shot_screens, container, false);
        lastTabIndex = 0;

        pager = view.findViewById(R.id.pager);
        pageControl = view.findViewById(R.id.pageControl);

        // Pages go through the child fragment manager, so the getFragments() lookups elsewhere only see this
        // pager's pages.
        pagerAdapter = new ModePagerAdapter(getChildFragmentManager());

        setupPageControl();
        setupPager();

        return view;
    }

    /**
     * Timed drills jump to MULTIPLE_TARGETS_TRACE. Other drills jump to CYRONOR_TRACE for special
     * drills and TRACE otherwise. If that tab is not in pages, the shot changes neither the page
     * nor any child.
     */
    @Override
    public void onPreview(Shot s)
    {
        // Switch to the correct page if the trace available

        Drill det = isLiveMode() ? DataController.getInstance().getDetectionController() : getSession().getDrill();
        String tabName;
        int index;

        if (det.isTimed())
        {
            tabName = "MULTIPLE_TARGETS_TRACE";
            index = pages.indexOf(tabName);
            if (index >= 0)
            {
                selectTab(index);
                // The shot is selected on the controller first, because showTrace is passed the
                // target the controller reports after that selection.
                MultipleTargetController.getInstance().selectShot(s);
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment f : fragments)
                {
                    if (f instanceof MultipleTargetTraceFragment)
                    {
                        ((MultipleTargetTraceFragment) f).showTrace(MultipleTargetController.getInstance().getSelectedTarget());
                    }
                }
            }
        }
        else
        {
            tabName = det.isSpecialDrill() ? "CYRONOR_TRACE" : "TRACE";

            index = pages.indexOf(tabName);
            if (index >= 0)
            {
                selectTab(index);
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment f : fragments)
                {
                    if (det.isSpecialDrill())
                    {
                        if (f instanceof CyronorTraceFragment)
                        {
                            ((CyronorTraceFragment) f).onCurrentShotChanged(s);
                        }
                    }
                    else
                    {
                        if (f instanceof ShotTraceFragment)
                        {
                            ((ShotTraceFragment) f).onCurrentShotChanged(s);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shots picked on a child page come back through onPreview while this is resumed.
        DataController.getInstance().previewListener = this;
        Drill det = isLiveMode() ? DataController.getInstance().getDetectionController() : getSession().getDrill();
        // Only the first resume picks the starting tab, SPIDER when capture is enabled and DRILL
        // otherwise. Later resumes keep whatever page the user was on.
        if (firstResume)
        {
            firstResume = false;

            if (det.captureEnabled)
            {
                selectTab("SPIDER");
            }
            else
            {
                selectTab("DRILL");
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        DataController.getInstance().previewListener = null;
    }

    @Override
    public void selectTab(int index)
    {
        pager.setCurrentItem(index);
    }

    /**
     * Selects the page of the given mode name; a name not in pages changes nothing.
     */
    public void selectTab(String name)
    {
        int index = pages.indexOf(name);
        if (index >= 0)
        {
            selectTab(index);
        }
    }

    /**
     * A stored session's pages read the steps of its drill, so the drill takes the session's shots
     * first, as the live drill holds the recorded ones.
     */
    @Override
    public void setSession(Session session)
    {
        session.loadDrillWithShots();
        super.setSession(session);
    }

    @Override
    public void applyConfig(Drill config)
    {
        // The tab list depends on both the drill and live mode. The pager and strip read it when
        // the view is built.
        pages = config.getAvailableModes(isLiveMode());
        showTabs = config.hasBeeps;
    }

}
