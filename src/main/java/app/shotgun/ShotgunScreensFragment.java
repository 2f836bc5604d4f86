/*
 * Builds the session screen: a horizontal strip of shot pairs taken from the controller's
 * aggregate.sets, a row of tab buttons, and a FragmentTabHost whose child fragments are picked
 * from the drill's pages. applyConfig loads pages from the drill and addTabs turns each recognised
 * page name into a tagged host tab, while the tab buttons call selectTab to keep the highlighted
 * button and the host in step. Set changes reported by the controller refresh the strip, scroll it
 * to the current set and pass the change to the visible child if it is a ShotgunBaseFragment.
 * Previews from DataController switch to the first tab and push the shot into the heat and trace
 * children. Tapping a shell makes that shot the controller's current motion.
 */
package app.shotgun;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import training.BaseFragment;
import app.core.DataController;
import app.camera.LiveTraceFragment;
import app.shotgun2.ShotgunController;
import app.shotgun2.ShotgunShot;
import app.shotgun2.ShotgunShotPair;
import app.training.Drill;
import app.training.Shot;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.fragments.ShotTraceFragment;
import app.util.ResourceUtils;
import app.util.DebugLog;

import java.util.List;

/**
 * Tab strip and shell strip for a shotgun session; registers as a ShotgunController set listener
 * while resumed, in onResume, and unregisters in onPause.
 */
public class ShotgunScreensFragment extends BaseFragment implements ShotgunController.SetListener {

    private String logTag = "ShotgunScreensFragment";

    private RecyclerView tabsView;
    private FragmentTabHost tabHost;
    /**
     * Index of the highlighted tab button; it starts at the first tab and is written by button
     * taps and selectTab.
     */
    private int selectedTab = 0;
    private TabAdapter tabAdapter = new TabAdapter();
    private RecyclerView shellsView;
    private ShotPairAdapter shotAdapter = new ShotPairAdapter();

    /**
     * One button per entry in pages; getItemCount reads pages directly, so pages has to be set
     * before the tab strip is laid out.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        public class TabViewHolder extends RecyclerView.ViewHolder {
            private TextView tabLabel;
            private ImageView tabImage;

            public TabViewHolder(View itemView) {
                super(itemView);

                this.tabImage = (ImageView) itemView.findViewById(R.id.image_tab);
                this.tabLabel = (TextView) itemView.findViewById(R.id.label_title);
            }

            /**
             * Page names outside the five handled cases leave the icon and label from whatever
             * page this recycled view showed before.
             */
            public void bind(String page, int i) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedTab = i;

                        selectTab(i);
                    }
                });

                switch (page) {
                    case "COMPARISON":
                        tabImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.compare_24_white));
                        tabLabel.setText(R.string.compare);
                        break;
                    case "LIST":
                        tabLabel.setText(R.string.score);
                        tabImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.list_24_white));
                        break;
                    case "TRACE":
                        tabLabel.setText(R.string.trace);
                        tabImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.heat_24_white));
                        break;
                    case "LIVETRACE":
                        tabImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.live_24_white));
                        tabLabel.setText(R.string.live);
                        break;
                    case "VELOCITY_BREAKDOWN":
                        tabImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.chart_24_white));
                        tabLabel.setText(R.string.velocity);
                        break;
                }

                // Highlighting is decided at bind time, which is why selectTab calls
                // notifyDataSetChanged to recolour every button.
                if (i == selectedTab) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray));
                } else {
                    itemView.setBackgroundColor(getResources().getColor(R.color.mantisGray));
                }
            }
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_training_tab, parent, false);

            return new TabViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            bindTab(holder, position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * Button position i selects host tab i, which lines up only while every page name is one
         * that addTabs turns into a host tab.
         */
        public void bindTab(TabViewHolder holder, int position) {
            holder.bind(pages.get(position), position);
        }
    }

    /**
     * Registers one tab host tab per page; it runs both from onActivityCreated and from
     * applyConfig, whichever happens once the fragment is ready and pages are known.
     */
    private void addTabs() {
        // isAdded() gates the work, so nothing is added when it returns false.
        if (!isAdded()) {
            return;
        }

        // GridLayoutManager rejects a span count below one, so an empty page list must return
        // before the strip is given a layout manager.
        if (pages.size() == 0) {
            return;
        }

        // One span per page puts all the tab buttons in a single row of equal width.
        tabsView.setLayoutManager(new GridLayoutManager(getContext(), pages.size()));

        // The tags given here ("heat", "list", "compare", "live", "velocity") are the keys that
        // findFragmentByTag uses in onTabChanged and onPreview.
        for (String page : pages) {
            DebugLog.logInfo(logTag, "ADD PAGE: " + page);

            if (page.equals("TRACE")) {
                tabHost.addTab(tabHost.newTabSpec("heat").setIndicator(getString(R.string.trace)),
                        ShotgunHeatFragment.class, null);
            } else if (page.equals("LIST")) {
                tabHost.addTab(tabHost.newTabSpec("list").setIndicator(getString(R.string.score)),
                        ShotgunListFragment.class, null);
            } else if (page.equals("COMPARISON")) {
                tabHost.addTab(tabHost.newTabSpec("compare").setIndicator(getString(R.string.compare)),
                        ComparisonFragment.class, null);
            } else if (page.equals("LIVETRACE")) {
                tabHost.addTab(tabHost.newTabSpec("live").setIndicator(getString(R.string.live)),
                        ShotgunLiveFragment.class, null);
            } else if (page.equals("VELOCITY_BREAKDOWN")) {
                tabHost.addTab(tabHost.newTabSpec("velocity").setIndicator(getString(R.string.velocity)),
                        ShotgunVelocityBreakDownFragment.class, null);
            }
        }
    }

    /**
     * Items are read live from the controller's aggregate.sets, so the list is only redrawn when
     * notifyDataSetChanged runs in onSetChanged.
     */
    public class ShotPairAdapter extends RecyclerView.Adapter<ShotPairAdapter.ShotPairViewHolder> {

        public class ShotPairViewHolder extends RecyclerView.ViewHolder {
            private TextView shot1Label;
            private TextView shot2Label;
            private TextView position1Label;
            private TextView position2Label;
            private RelativeLayout shot1Layout;
            private RelativeLayout shot2Layout;

            public ShotPairViewHolder(View itemView) {
                super(itemView);

                shot1Layout = (RelativeLayout) itemView.findViewById(R.id.shot1);
                shot2Layout = (RelativeLayout) itemView.findViewById(R.id.shot2);

                shot1Label = (TextView) itemView.findViewById(R.id.label_shot_1);
                shot2Label = (TextView) itemView.findViewById(R.id.label_shot_2);
                position1Label = (TextView) itemView.findViewById(R.id.label_position_1);
                position2Label = (TextView) itemView.findViewById(R.id.label_position_2);
            }

            /**
             * A hitFlag of 0 picks the miss border and any other value the hit border; the
             * selected flag picks the highlighted variant of either.
             */
            private Drawable shotBorder(boolean selected, int hitFlag) {
                if (selected) {
                    if (hitFlag == 0) {
                        return ResourceUtils.getDrawable(getContext(), R.drawable.shotgun_miss_border_selected);
                    } else {
                        return ResourceUtils.getDrawable(getContext(), R.drawable.shotgun_hit_border_selected);
                    }
                } else {
                    if (hitFlag == 0) {
                        return ResourceUtils.getDrawable(getContext(), R.drawable.shotgun_miss_border);
                    } else {
                        return ResourceUtils.getDrawable(getContext(), R.drawable.shotgun_hit_border);
                    }
                }

            }

            /**
             * Each pair must hold at least one shot, since the first is read without a check; the
             * second shot is optional.
             */
            public void bind(final ShotgunShotPair pair) {
                final ShotgunShot shot1 = pair.shots.get(0);

                ShotgunShot shot2 = null;

                if (pair.shots.size() > 1) {
                    shot2 = pair.shots.get(1);
                }

                // A shell counts as selected when its shot equals the controller's currentMotion,
                // so changing the current motion needs a rebind to move the highlight.
                shot1Layout.setBackground(shotBorder(shot1.equals(ShotgunController.getInstance().currentMotion), shot1.hitFlag));
                shot1Label.setText("" + shot1.sequence);
                position1Label.setText(shot1.getPositionText());

                if (shot2 == null) {
                    // A pair with only one shot hides the second shell, and a view that is GONE
                    // cannot be tapped even though its listener is still set below.
                    shot2Layout.setVisibility(View.GONE);
                } else {
                    shot2Layout.setBackground(shotBorder(shot2.equals(ShotgunController.getInstance().currentMotion), shot2.hitFlag));
                    shot2Label.setText("" + shot2.sequence);
                    position2Label.setText(shot2.getPositionText());
                    shot2Layout.setVisibility(View.VISIBLE);
                }

                shot1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads pair.shots when it happens rather than the shot captured
                        // at bind time.
                        ShotgunController.getInstance().setCurrentMotion(pair.shots.get(0));
                    }
                });

                shot2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShotgunController.getInstance().setCurrentMotion(pair.shots.get(1));
                    }
                });
            }
        }

        @Override
        public ShotPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shotgun_set, parent, false);

            return new ShotPairViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ShotPairViewHolder holder, int position) {
            bindShotPair(holder, position);
        }

        @Override
        public int getItemCount() {
            // The item count comes from the same aggregate.sets list that bindShotPair indexes by
            // position.
            return ShotgunController.getInstance().aggregate.sets.size();
        }

        public void bindShotPair(ShotPairViewHolder holder, int position) {
            holder.bind(ShotgunController.getInstance().aggregate.sets.get(position));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_shotgun_screens, container, false);

        shellsView = (RecyclerView) layout.findViewById(R.id.shells);
        // The strip scrolls sideways, one item per shot pair, and onSetChanged scrolls it to the
        // current set.
        shellsView.setAdapter(shotAdapter);
        shellsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        tabsView = (RecyclerView) layout.findViewById(R.id.tabs);
        // Only the adapter is set here; the grid layout manager is added in addTabs once the page
        // count is known.
        tabsView.setAdapter(tabAdapter);

        tabHost = (FragmentTabHost) layout.findViewById(R.id.tab_host);
        // Child tab fragments live in this fragment's child manager and go into
        // android.R.id.tabcontent.
        tabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // Until the live tab's fragment has been created there is nothing to enable or
                // disable, so the listener returns early.
                Fragment live = getChildFragmentManager().findFragmentByTag("live");

                if (live == null) {
                    return;
                }

                DebugLog.logInfo(logTag, "onTabChanged " + tag);

                // The live fragment is only active while its own tab is shown
                boolean enabled = false;

                if (tag.equals("live")) {
                    enabled = true;
                }

                ((ShotgunLiveFragment)live).enabled = enabled;
            }
        });

        return layout;
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Each LiveTraceFragment child is put into recording mode as it attaches to this fragment.
        if (fragment instanceof LiveTraceFragment) {

            DebugLog.logInfo(logTag, "Attaching the live trace!");

            ((LiveTraceFragment) fragment).recording = true;
        }
    }

    /**
     * Runs from setSession; ReviewSessionActivity hands the session over before the fragment is
     * added, so the tabs themselves are added in onActivityCreated.
     */
    @Override
    public void applyConfig(Drill drill) {
        DebugLog.logInfo(logTag, "SET PAGES FOR " + drill.getTitle());

        // isLiveMode is passed so the drill can offer a different set of pages for live and for
        // reviewed sessions.
        pages = drill.getAvailableModes(isLiveMode());

        addTabs();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both hooks are removed so controller and preview callbacks stop reaching this fragment
        // while it is paused; onResume restores them.
        ShotgunController.getInstance().removeListener(this);

        DataController.getInstance().previewListener = null;
    }

    @Override
    public void onPreview(Shot shot) {
        // Index 0 is whatever page the drill lists first, which need not be the heat tab found
        // below.
        selectTab(0);

        // The preview shot is cast to ShotgunShot, so only ShotgunShot instances can be previewed
        // while a heat tab exists.
        Fragment heatFragment = getChildFragmentManager().findFragmentByTag("heat");
        if (heatFragment != null && heatFragment instanceof ShotgunHeatFragment) {
            ((ShotgunHeatFragment) heatFragment).onSetChanged((ShotgunShot) shot, false);
        }

        List<Fragment> fragments = getChildFragmentManager().getFragments();

        // Every ShotTraceFragment child gets the shot, whether or not its tab is the one shown.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ShotTraceFragment) {
                ((ShotTraceFragment) fragment).onCurrentShotChanged(shot);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ShotgunController.getInstance().addListener(this);

        DataController.getInstance().previewListener = this;
    }

    @Override
    public void selectTab(int i) {
        // The field is stored before the host switches tabs, so the recolouring triggered by
        // notifyDataSetChanged highlights the new button.
        selectedTab = i;

        tabHost.setCurrentTab(i);

        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSetChanged(final ShotgunShot shot, final boolean reload) {
        // Controller callbacks are posted to the UI thread; with no activity attached the change
        // is dropped.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shotAdapter.notifyDataSetChanged();
                // A null index means the controller has no current set, and the strip keeps its
                // scroll position.
                Integer index = ShotgunController.getInstance().findCurrentSetIndex();
                if (index != null) {
                    DebugLog.logInfo(logTag, "SCROLL TO " + index);
                    shellsView.scrollToPosition(index);
                } else {
                    DebugLog.logInfo(logTag, "SCROLL TO NULL");
                }

                // Only the fragment under the visible tab is told about the change; a null shot is
                // passed on as the end of the session rather than as a set change.
                String tag = tabHost.getCurrentTabTag();

                Fragment current = getChildFragmentManager().findFragmentByTag(tag);

                if (current != null && current instanceof ShotgunBaseFragment) {
                    if (shot == null) {
                        ((ShotgunBaseFragment) current).onSessionEnded();
                    } else {
                        ((ShotgunBaseFragment) current).onSetChanged(shot, reload);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // This second call to addTabs covers the case where applyConfig ran while isAdded was
        // still false and added nothing.
        addTabs();
    }
}
