/*
 * Hosts the archery training screens: a row of tab cells, a FragmentTabHost whose child screens
 * follow the pages list, and a horizontal strip of ends read from the ArcheryController singleton.
 * applyConfig fills pages, onCreateView builds the views, and onActivityCreated then sizes the tab
 * grid and adds one host tab per page in the same order, so a tab cell's adapter position is also
 * its host tab index. Tapping a tab cell or receiving a preview goes through selectTab, which
 * switches the host and redraws the cells. Between onResume and onPause the fragment is registered
 * as the controller's series listener and the data preview listener, and those callbacks refresh
 * or scroll the end strip on the UI thread. Tapping an end cell makes it current, and a long press
 * offers to delete it.
 */
package com.velrazo.croberts.mantis.fragments.archery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.LiveTraceFragment;
import app.training.Drill;
import app.training.Shot;
import app.ui.MessageDialog;
import app.util.DebugLog;
import archery.ui2.ArcheryPlacementFragment;
import archery.ui2.ArcheryTimerFragment;
import archery.ui2.ArcheryTraceFragment;
import archery.ui2.ArcheryTraceStackFragment;
import archery2.ArcheryController;
import archery2.ArcheryShot;
import app.core.DataController;
import com.velrazo.croberts.mantis.R;

import training.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ArcheryScreensFragment extends BaseFragment implements ArcheryController.SeriesListener {
    /**
     * Log tag passed to every DebugLog call in this fragment.
     */
    private String tag = "ArcheryScreensFragment";
    private FragmentTabHost tabHost;
    private RecyclerView tabList;
    /**
     * Index of the highlighted tab cell, compared with each position in bindTabView; 0 highlights
     * the first page.
     */
    private int selectedTab = 0;

    private TabAdapter tabAdapter = new TabAdapter();

    private RecyclerView shotList;
    private ShotAdapter shotAdapter = new ShotAdapter();

    public class TabAdapter extends RecyclerView.Adapter {
        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View tabView = inflater.inflate(R.layout.item_training_tab, parent, false);
            TabViewHolder holder = new TabViewHolder(tabView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // pages is filled by applyConfig. Binding relies on it holding only the strings handled
            // in bindTabView.
            return pages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            TabViewHolder holder = (TabViewHolder) vh;
            bindTab(holder, position);
        }

        public void bindTab(TabViewHolder vh, int position) {
            // Cast because pages is read as holding plain strings; the string picks the label and
            // icon below.
            String tab = (String) pages.get(position);
            vh.bindTabView(tab, position);
        }

        public class TabViewHolder extends RecyclerView.ViewHolder {
            private TextView tabLabel;
            private ImageView tabIcon;

            public TabViewHolder(View v) {
                super(v);
                tabIcon = (ImageView) v.findViewById(R.id.image_tab);
                tabLabel = (TextView) v.findViewById(R.id.label_title);
            }

            public void bindTabView(final String tab, final int position) {
                // The listener is set again on each bind so it captures this bind's position;
                // selectTab then rebinds all cells so the highlight moves.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTab = position;
                        selectTab(position);
                    }
                });

                // A string with no case leaves the label and icon as inflated, or as a recycled
                // holder last showed them.
                switch (tab) {
                    case "TRACE":
                        tabLabel.setText(R.string.trace);
                        tabIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.trace));
                        break;
                    case "PITCHCANT":
                        tabLabel.setText(R.string.diagnosis);
                        tabIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.outline_donut_small_white_24));
                        break;
                    case "TIMER":
                        tabLabel.setText(R.string.timer);
                        tabIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.timer));
                        break;
                    case "PLACEMENT":
                        tabIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.target));
                        tabLabel.setText(R.string.placement);
                        break;
                    case "LIVETRACE":
                        tabIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.live_24_white));
                        tabLabel.setText(R.string.live);
                        break;
                }
                // Both branches set a colour so a recycled cell never keeps the old highlight;
                // with selectedTab 2 the TIMER cell is cellGray and the rest mantisGray.
                if (position == selectedTab) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.cellGray));
                }
                else {
                    itemView.setBackgroundColor(getResources().getColor(R.color.mantisGray));
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archery_screens, container, false);
        shotList = view.findViewById(R.id.shots);
        shotList.setAdapter(shotAdapter);
        // Ends are laid out left to right in one scrolling row.
        shotList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false));
        tabList = view.findViewById(R.id.tabs);
        // Its layout manager is set in onActivityCreated, once the number of pages is known.
        tabList.setAdapter(tabAdapter);

        tabHost = (FragmentTabHost) view.findViewById(R.id.tab_host);
        // setup must run before addTab in onActivityCreated; using the child fragment manager
        // makes the tab screens children of this fragment, which is what onAttachFragment sees.
        tabHost.setup(getContext(), getChildFragmentManager(), android.R.id.tabcontent);
        return view;
    }

    public class ShotAdapter extends RecyclerView.Adapter {

        @Override
        public ShotViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View shotView = inflater.inflate(R.layout.item_archery_shot_cell, parent, false);
            ShotViewHolder holder = new ShotViewHolder(shotView);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Read from the controller on every call, so notifyDataSetChanged alone picks up ends
            // added or deleted there.
            return ArcheryController.getInstance().getEndCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            ShotViewHolder holder = (ShotViewHolder) vh;
            bindShot(holder, position);
        }

        public void bindShot(ShotViewHolder vh, int position) {
            // Cells are labelled from 1, so position 0 shows "1".
            int pos = position + 1;
            ArcheryShot end = ArcheryController.getInstance().getEnd(position);
            vh.bindShotCell(end, pos);
        }

        public class ShotViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout shotCell;
            private TextView shotLabel;

            public ShotViewHolder(View v) {
                super(v);
                shotCell = v.findViewById(R.id.shot1);
                shotLabel = v.findViewById(R.id.label_shot_1);
            }

            public void bindShotCell(final ArcheryShot end, final int number) {
                Drawable selectedBackground = null;
                // The current end, found through ArcheryShot.equals, gets the selected border and
                // all others the plain one.
                if (end.equals(ArcheryController.getInstance().getCurrentEnd())) {
                    selectedBackground = ContextCompat.getDrawable(getContext(), R.drawable.border_selected_archery);
                }
                else {
                    selectedBackground = ContextCompat.getDrawable(getContext(),R.drawable.border_archery);
                }
                shotCell.setBackground(selectedBackground);
                // Concatenating with "" turns the number into text; passing the int itself to
                // setText would be taken as a string resource id.
                shotLabel.setText("" + number);
                shotCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only tells the controller which end is current; this cell's border
                        // changes when the strip is next rebound.
                        ArcheryController.getInstance().setCurrentEnd(end);
                    }
                });
                shotCell.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // An end can be deleted only while the session has more than one shot.
                        // Returning true consumes the long press so no click follows it.
                        if (ArcheryController.getInstance().getSession().hasMultipleShots()) {
                            confirmDeleteShot(end);
                        }
                        else {
                            showCannotDeleteDialog();
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Runs for each child attached through the child fragment manager, but only the app.camera
        // LiveTraceFragment type gets recording set.
        if (childFragment instanceof LiveTraceFragment) {
            DebugLog.logInfo(tag, "Attaching the live trace!");
            ((LiveTraceFragment) childFragment).recording = true;
        }
    }

    @Override
    public void applyConfig(Drill drill) {
        // Replaces pages on each call, with four fixed entries plus LIVETRACE in live mode, giving
        // 4 or 5 tabs; this order is the tab order everywhere else.
        pages = new ArrayList<>();
        pages.add("TRACE");
        pages.add("PITCHCANT");
        pages.add("TIMER");
        pages.add("PLACEMENT");
        if (isLiveMode()) {
            pages.add("LIVETRACE");
        }
    }

    @Override
    public void selectTab(int index) {
        selectedTab = index;
        // The tab index must match the order the tabs were added in onActivityCreated, which follows pages.
        tabHost.setCurrentTab(index);
        // Rebinds every tab cell so only the new index keeps the highlight colour.
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid span equals the page count so all tabs share one row, e.g. 5 columns in live
        // mode; the size check matters because GridLayoutManager rejects a span below 1.
        if (tabList != null && pages.size() > 0) {
            tabList.setLayoutManager(new GridLayoutManager(getContext(), pages.size()));
        }
        DebugLog.logInfo(tag, "Settings " + pages.size() + " pages");
        if (tabHost != null) {
            // Host tabs are added in pages order so index i in selectTab shows pages.get(i); a
            // string with no case adds no tab and would shift later indices against the tab cells.
            for (String page : (ArrayList<String>) pages) {
                switch (page) {
                    case "TRACE":
                        tabHost.addTab(tabHost.newTabSpec("trace").setIndicator("Trace"), ArcheryTraceStackFragment.class, null);
                        break;
                    case "PITCHCANT":
                        tabHost.addTab(tabHost.newTabSpec("diagnosis").setIndicator("Diagnosis"), ArcherySpiderFragment.class, null);
                        break;
                    case "TIMER":
                        tabHost.addTab(tabHost.newTabSpec("timer").setIndicator("Timer"), ArcheryTimerFragment.class, null);
                        break;
                    case "PLACEMENT":
                        tabHost.addTab(tabHost.newTabSpec("placement").setIndicator(getString(R.string.placement)), ArcheryPlacementFragment.class, null);
                        break;
                    case "LIVETRACE":
                        tabHost.addTab(tabHost.newTabSpec("live").setIndicator(getString(R.string.live)), archery.ui2.LiveTraceFragment.class, null);
                        break;
                }
            }
        }
    }

    public void showCannotDeleteDialog() {
        // Shown from a long press when the session has a single shot, so nothing is deleted.
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.cannot_delete), getString(R.string.session_cannot_delete_shot), null, getString(R.string.okay), null, null);
    }

    public void confirmDeleteShot(final ArcheryShot end) {
        // This dialog takes a Runnable that runs on YES, and that Runnable passes the end to
        // deleteEnd. NO takes no action.
        MessageDialog.show2(getLayoutInflater(), getContext(), getString(R.string.report_not_shot), null, getString(R.string.NO), getString(R.string.YES), null, new Runnable() {
            @Override
            public void run() {
                ArcheryController.getInstance().deleteEnd(end);
            }
        });
    }

    @Override
    public void onEndChanged(ArcheryShot end, boolean recorded) {

        // Scrolls to the controller's current end rather than the end passed in; a negative index
        // skips the scroll.
        final int pos = ArcheryController.getInstance().indexOfCurrentEnd();
        if (pos >= 0) {
            DebugLog.logInfo(tag, "SCROLL TO " + pos);
            Activity activity = getActivity();
            // A null activity means the fragment is detached, so there is no UI to update;
            // runOnUiThread lets this callback arrive on any thread.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shotList.scrollToPosition(pos);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addSeries and previewListener in onResume, so this fragment stops getting
        // controller and preview callbacks while paused.
        ArcheryController.getInstance().removeSeries(this);
        // Clears the preview listener outright, whichever listener was set at the time.
        DataController.getInstance().previewListener = null;
    }

    @Override
    public void onPreview(Shot shot) {
        // Go back to the first tab and hand the new shot to the trace screens
        selectTab(0);
        // Each attached child that is an ArcheryTraceFragment gets the shot, which must really be
        // an ArcheryShot or the cast throws.
        List<Fragment> frags = getChildFragmentManager().getFragments();
        for (Fragment f : frags) {
            if (f instanceof ArcheryTraceFragment) {
                ((ArcheryTraceFragment) f).onEndChanged((ArcheryShot)shot, false);
            }
        }
    }

    @Override
    public void onReset() {
        Activity activity = getActivity();
        // Controller callbacks can arrive after detaching, when there is no activity to post to.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebinds every end cell, refreshing the count, numbers and selected border.
                shotAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the strip first so changes made while paused show, then registers for further
        // callbacks.
        onReset();
        ArcheryController.getInstance().addSeries(this);
        DataController.getInstance().previewListener = this;
    }
}
