/*
 * Shows the training home list as one RecyclerView whose rows loadItems builds into the shared
 * items list, each DrillItem carrying one kind of content: a header title, a nudge, a drill, a
 * drill group, a course, or nothing for the battle banner and the course challenge card.
 * DrillAdapter maps each item to a view type and a nested ViewHolder. Those holders either edit
 * items in place (expanding groups, removing saved dailies) or change CourseManager state and call
 * loadItems again. onResume refreshes device and course state, and a local "bluetoothDidConnect"
 * broadcast, registered only while the view exists, rebuilds the list. The challenge card polls
 * through the fragment-level pollHandler until its views have a width, then animates, handing off
 * to ProgressAnimationRunnable and ProgressResetRunnable.
 */
package app.camera;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.activities.DrillLibrariesActivity;
import com.velrazo.croberts.mantis.customviews.ArgueBannerHolder;
import com.velrazo.croberts.mantis.customviews.ChallengeProgressView;
import com.velrazo.croberts.mantis.modules.reminders.ReminderSetupDialog;

import app.training.Account;
import app.training.AppSettings;
import app.training.BbxDrill;
import app.training.Course;
import app.training.CourseManager;
import app.training.CourseProgress;
import app.training.DailyLibrary;
import app.training.DailyStats;
import app.training.Drill;
import app.training.DrillCatalog;
import app.training.DrillLibrary;
import app.training.DrillQuery;
import app.training.DoubleActionDiligenceCourse;
import app.training.FilteredDrillBase;
import app.training.FilteredDrillList;
import app.training.IntroCourse;
import app.training.KonamiDrillBase;
import app.training.Nudge;
import app.training.ScoredDrill;
import app.training.Session;
import app.training.SessionFilter;
import app.training.ShotSeries;
import app.training.Simulator;
import app.training.TeamBattleManager;
import app.training.UsmcQualDrill;
import app.reminders.Reminder;
import app.bluetooth.BluetoothRegulator;
import app.bluetooth.MantisDevice;
import app.core.DataController;
import app.ui.MessageDialog;
import app.util.AnalyticsLogger;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.SwipeAction;
import app.util.ThemeViews;
import app.util.Utilities;
import training.BaseListFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class DrillListFragment extends BaseListFragment {

    /**
     * Tag passed to DebugLog for messages from this fragment and its holders.
     */
    private String logTag = "DrillListFragment";

    private ImageView arrowDown;
    /**
     * Created anew by ChallengeViewHolder.bindOptions on each bind and reused by
     * waitForLayoutThenBind for its 50 ms retries; it stays null until a challenge card has been
     * bound.
     */
    private Handler pollHandler;
    /**
     * Created with the fragment, so loadItems can notify it even before onCreateView attaches it
     * to the RecyclerView.
     */
    private DrillAdapter adapter = new DrillAdapter();
    /**
     * Backing list for the adapter, rebuilt by loadItems and edited in place by the view holders;
     * every change must be followed by the matching notify call, or the RecyclerView's positions
     * go out of step with the list.
     */
    private ArrayList<DrillItem> items = new ArrayList<>();
    /**
     * Refreshed in onResume from Drill.loadDrillIds; it is a raw list, so its elements are
     * unchecked.
     */
    protected ArrayList drills = new ArrayList<>();
    /**
     * Rebuilds the list whenever the local "bluetoothDidConnect" broadcast arrives, so
     * device-dependent sections such as the extended and BBX groups follow the connected device.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast unless isAdded() holds, so loadItems does not run while that is
            // false.
            if (!isAdded()) {
                return;
            }

            loadItems();
        }
    };

    /**
     * Opens the reminder dialog for the current course; the tag lookup returns early if one is
     * already showing, so calls from onResume and from the reminder button never stack dialogs.
     * The Reminder is fetched or created by the course's numeric id before the dialog is shown.
     */
    private void showNotificationSetup() {
        if (getChildFragmentManager().findFragmentByTag("notification_setup") != null) {
            return;
        }

        Course nextDrill = CourseManager.getCurrentDrill();
        Reminder reminder = Reminder.getOrCreateForCourse(nextDrill.getCourseIdNum());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ReminderSetupDialog newFragment = new ReminderSetupDialog();
        newFragment.reminder = reminder;
        newFragment.show(ft, "notification_setup");
    }

    /**
     * Shows a pulsing down arrow only when challenge number 4 is active and drill 0 is completed;
     * otherwise it stops any running pulse before hiding the arrow, so a hidden arrow does not
     * keep animating.
     */
    private void updateArrow() {
        if (arrowDown == null) {
            return;
        }

        boolean shouldShow = CourseManager.getChallengeNumber() == 4 && CourseManager.isDrillCompleted(0);
        if (shouldShow) {
            arrowDown.setImageResource(R.drawable.red_arrow_down);
            // Width of the whole device display, not of this fragment's view.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            RelativeLayout.LayoutParams arrowLayout = (RelativeLayout.LayoutParams)arrowDown.getLayoutParams();
            // The left margin is three eighths of the display width minus the pixel value
            // Utilities.dpToPxInt gives for 40; a 1080 px display with 120 px for that value puts
            // the arrow at 405 - 120 = 285 px.
            arrowLayout.setMargins((displayWidth*3)/8 - Utilities.dpToPxInt(40),0,0,0);
            arrowDown.setVisibility(View.VISIBLE);
            Utilities.pulseView(arrowDown, 0.5f, 1.0f);
        } else {
            if (arrowDown.getAnimation() != null) {
                arrowDown.getAnimation().cancel();
            }

            arrowDown.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any existing stats dialog in the same transaction and adds it to the back stack, so
     * only one copy is shown and Back dismisses it.
     */
    private void showDailyStats() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("daily_stats");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DailyStatsFragment newFragment = new DailyStatsFragment();
        newFragment.show(ft, "daily_stats");
    }

    /**
     * Inflates the list and attaches the adapter; the receiver registered here is removed again in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drill_list, container, false);
        recyclerView = view.findViewById(R.id.drills_list);
        arrowDown = view.findViewById(R.id.arrow_down);
        // A span count of 1 gives a single full-width column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);

        // Registered against getContext() with the same receiver instance, so only one registration exists
        // per created view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bluetoothReceiver, new IntentFilter("bluetoothDidConnect"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView, so the receiver does not outlive the view
        // it reloads.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bluetoothReceiver);
        super.onDestroyView();
    }

    /**
     * Runs on every return to the screen. It puts the Bluetooth regulator in packet mode "H",
     * restarts the current course, resets the intro course, opens the reminder dialog if
     * CourseManager asks for it, and confirms simulator status when the simulator is active but
     * not checked in. It does not call loadItems itself.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A locked drill started from this list switches this to "I", so resuming restores "H".
        BluetoothRegulator.getInstance().packetMode = "H";
        CourseManager.getCurrentDrill().onStart();
        IntroCourse.getInstance().reset();

        if (CourseManager.shouldShowReminder()) {
            showNotificationSetup();
        }

        Simulator sim = Simulator.getInstance();
        if (sim.isActive() && !sim.isCheckedIn()) {
            sim.confirmStatus(null);
        }

        drills = Drill.loadDrillIds();

        DailyStats stats = DailyStats.load();
        if (stats != null) {
            // A percentile result only triggers a full rebind, so the daily drill row can read
            // DailyStats again; errors are ignored and the list keeps its current text.
            stats.fetchPercentile(null, new DailyStats.Callback() {
                @Override
                public void onResult(int newPercentile) {
                    // Returns when getActivity is null, which means the fragment is detached by
                    // the time the result comes back.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // runOnUiThread runs the update at once if already on the main thread, or
                    // posts it there; adapter notifications belong on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    @Override
    public void loadItems() {
        items.clear();

        // Runs first because the arrow depends only on course state, not on the rows.
        updateArrow();

        // With a team battle active, the banner row comes first and the challenge card follows it.
        // Either way the card needs the challenge to be enabled and the current course id to equal
        // the configured gun type.
        if (TeamBattleManager.getTag().active) {
            DrillItem battleItem = new DrillItem();
            battleItem.isBattle = true;
            items.add(battleItem);

            if (CourseManager.isChallengeEnabled()) {
                if (CourseManager.getCurrentDrill().getCourseId() == AppSettings.getInstance().getGunType()) {
                    // A DrillItem with no content fields set is the challenge card;
                    // getItemViewType chooses the start-course or the progress layout for it.
                    DrillItem widdle = new DrillItem();
                    items.add(widdle);
                }
            }
        } else if (CourseManager.isChallengeEnabled()) {
            if (CourseManager.getCurrentDrill().getCourseId() == AppSettings.getInstance().getGunType()) {
                DrillItem challenge = new DrillItem();
                items.add(challenge);
            }
        }

        Nudge nudge = Nudge.getCurrent();
        if (nudge != null) {
            DrillItem nudgeItem = new DrillItem();
            nudgeItem.nudge = nudge;
            items.add(nudgeItem);
        }

        ArrayList<Drill> extendedDrills;
        // Only devices that report extended features get this section; other devices use an empty
        // list, so the header is skipped.
        if (MantisDevice.getCurrent().hasExtendedFeatures()) {
            extendedDrills = DrillCatalog.getAllowedDrills();

        } else {
            extendedDrills = new ArrayList<>();
        }

        if (extendedDrills.size() > 0) {
            DrillItem eliteHeader = new DrillItem();
            DebugLog.logInfo("ContainerFragment", MantisDevice.getCurrent().describe() + " is elite: " + MantisDevice.getCurrent().hasExtendedFeatures());
            eliteHeader.title = getString(R.string.x10_elite).toUpperCase();
            items.add(eliteHeader);

            // Labeled drills are skipped, so the header can appear with no drill rows if every
            // allowed drill has a label.
            for (Drill drill : extendedDrills) {
                DrillItem section = new DrillItem();
                if (drill.hasLabel()) {
                    continue;
                }
                section.drill = drill;
                items.add(section);

            }
        }

        ArrayList<Drill> bbxDrills;
        // Ungrouped BBX drills are listed one per row, and named groups follow as collapsible
        // category rows.
        if (MantisDevice.getCurrent().isBbx()) {
            bbxDrills = BbxDrill.findUngrouped();
        } else {
            bbxDrills = new ArrayList<>();
        }

        if (bbxDrills.size() > 0) {
            DrillItem bbxHeader = new DrillItem();
            bbxHeader.title = getString(R.string.BBX).toUpperCase();
            items.add(bbxHeader);

            for (Drill drill : bbxDrills) {
                DrillItem subtitle = new DrillItem();
                subtitle.drill = drill;
                items.add(subtitle);
            }

            ArrayList<ShotSeries> bbxSeries;
            if (MantisDevice.getCurrent().isBbx()) {
                bbxSeries = BbxDrill.groupByName();
            } else {
                bbxSeries = new ArrayList<>();
            }

            for (ShotSeries series : bbxSeries) {
                DrillItem section = new DrillItem();
                section.category = series;
                items.add(section);
            }
        }

        // The daily block goes after the device sections and before the drills header.
        addDailyChallenge();

        DrillItem headerLabel = new DrillItem();

        headerLabel.title = getString(R.string.drills);
        // Only this header can get the edit button, and only while DrillLibrary.defaultEnabled
        // holds.
        headerLabel.isEditable = true;
        items.add(headerLabel);
        // ISSF mode replaces the whole standard list, including quals, beta drills and courses,
        // with the eligible drills.
        if (AppSettings.getInstance().isIssfEnabled()) {
            ArrayList<Drill> spirit = FilteredDrillBase.getEligibleDrills();
            for (Drill spiritDrill : spirit) {
                DrillItem item = new DrillItem();
                item.drill = spiritDrill;
                items.add(item);
            }
        } else {
            ArrayList<Drill> konami = KonamiDrillBase.getKonamiDrills();
            // Konami drills are listed near the top until drill 8 is completed and near the bottom
            // afterwards; the two checks are opposite, so each of these drills appears once.
            if (!CourseManager.isDrillCompleted(8)) {
                for (Drill drill : konami) {
                    DrillItem item = new DrillItem();
                    item.drill = drill;
                    items.add(item);
                }
            }

            ArrayList<Drill> basicDrills = FilteredDrillList.getFilteredDrills();
            for (Drill drill : basicDrills) {
                DrillItem item = new DrillItem();
                item.drill = drill;
                items.add(item);
            }

            ArrayList<ShotSeries> designedDrills = FilteredDrillList.getFilteredGroups();
            for (ShotSeries drillGroup : designedDrills) {
                DrillItem item = new DrillItem();
                item.category = drillGroup;
                items.add(item);
            }

            // Army qualification needs both the setting and a rifle, and no row is added when
            // buildQualGroup returns null.
            if (AppSettings.getInstance().isArmyQualEnabled() && AppSettings.getInstance().isRifle()) {
                ShotSeries qual = ScoredDrill.buildQualGroup();
                if (qual != null) {
                    DrillItem item = new DrillItem();
                    item.category = qual;
                    items.add(item);
                }
            }

            if (AppSettings.getInstance().isUsmcQualEnabled()) {
                ShotSeries qual = UsmcQualDrill.buildGroup();
                if (qual != null) {
                    DrillItem item = new DrillItem();
                    item.category = qual;
                    items.add(item);
                }
            }

            if (CourseManager.isDrillCompleted(8)) {
                for (Drill drill : konami) {
                    DrillItem item = new DrillItem();
                    item.drill = drill;
                    items.add(item);
                }
            }

            // Beta drills get a fixed "BETA" header that does not come from string resources.
            ArrayList<Drill> betaDrills = Drill.getExtraDrills();
            if (betaDrills.size() > 0) {
                DrillItem betaHeader = new DrillItem();
                betaHeader.title = "BETA";
                items.add(betaHeader);

                for (Drill drill : betaDrills) {
                    DrillItem item = new DrillItem();
                    item.drill = drill;
                    items.add(item);
                }
            }

            // Courses come from the current account; each becomes a course row handled by
            // CourseViewHolder.
            ArrayList<Course> coursesDrills = CourseManager.getAvailableDrills(Account.getCurrent());
            if (coursesDrills.size() > 0) {
                DrillItem betaHeader = new DrillItem();
                betaHeader.title = getString(R.string.courses).toUpperCase();
                items.add(betaHeader);

                for (Course course : coursesDrills) {
                    DrillItem item = new DrillItem();
                    item.course = course;
                    items.add(item);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the daily challenge header, the daily drill, and the saved-dailies group if there is
     * one. Nothing is added for rifles, in ISSF mode, or when DailyLibrary has no daily drill.
     * loadItems calls it after clearing items, so it only appends.
     */
    public void addDailyChallenge() {
        if (AppSettings.getInstance().isRifle()) {
            return;
        }

        if (AppSettings.getInstance().isIssfEnabled()) {
            return;
        }

        Drill daily = DailyLibrary.getInstance().getDailyDrill();
        if (daily == null) {
            return;
        }

        DrillItem dailyHeader = new DrillItem();
        dailyHeader.title = getString(R.string.daily_challenge);
        items.add(dailyHeader);

        DrillItem item = new DrillItem();
        item.drill = daily;
        items.add(item);

        // A null result adds no collection row.
        ShotSeries collected = DailyLibrary.getInstance().buildSavedDrillsMenu(getContext());
        if (collected != null) {
            DrillItem collection = new DrillItem();
            collection.category = collected;
            items.add(collection);
        }
    }

    /**
     * Maps each DrillItem to a view type and binds it. The type is worked out from the item's
     * fields and CourseManager on every call, so a change in challenge state changes which layout
     * the challenge card uses on its next bind.
     */
    public class DrillAdapter extends RecyclerView.Adapter {

        /**
         * Codes returned by getItemViewType and read back in onCreateViewHolder and
         * onBindViewHolder.
         */
        private final int headerType = 0;
        private final int challengeType = 1;
        private final int drillType = 2;
        private final int courseType = 3;
        private final int battleType = 5;
        private final int nudgeType = 6;
        private final int startCourseType = 7;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            DrillItem current = items.get(position);

            if (current.title != null) {
                return headerType;
            }
            if (current.nudge != null) {
                return nudgeType;
            }
            if (current.drill == null && current.category == null) {
                if (current.isBattle) {
                    return battleType;
                }
                if (current.course != null) {
                    return courseType;
                }
                // Challenge number 0 selects the start-course card; any other number selects the
                // progress card.
                if (CourseManager.isChallengeEnabled()) {
                    if (CourseManager.getChallengeNumber() == 0) {
                        return startCourseType;
                    }
                    return challengeType;
                }
                return -1;
            }

            return drillType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DrillItem current = items.get(position);

            if (getItemViewType(position) == drillType) {
                DrillViewHolder drillHolder = (DrillViewHolder)holder;

                // A drill row holds either a single drill or a collapsible group; a group takes
                // the bindCategory path.
                if (current.category == null) {
                    drillHolder.bindDrill(current);
                } else {
                    drillHolder.bindCategory(current.category);
                }
            } else if (getItemViewType(position) == challengeType) {
                ChallengeViewHolder challengeHolder = (ChallengeViewHolder)holder;
                challengeHolder.bindOptions();
            } else if (getItemViewType(position) == startCourseType) {
                StartCourseViewHolder startCourseHolder = (StartCourseViewHolder)holder;
                startCourseHolder.bind();
            } else if (getItemViewType(position) == headerType) {
                HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
                headerHolder.bind(current);
            } else if (getItemViewType(position) == courseType) {
                CourseViewHolder courseHolder = (CourseViewHolder)holder;
                courseHolder.bind(current.course);
            } else if (getItemViewType(position) == battleType) {
                ArgueBannerHolder battleHolder = (ArgueBannerHolder)holder;
                battleHolder.bind();
            } else if (getItemViewType(position) == nudgeType) {
                NudgeViewHolder nudgeHolder = (NudgeViewHolder)holder;
                nudgeHolder.bind(current);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headerType) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drill_header, parent, false);
                return new HeaderViewHolder(headerView);
            }
            if (viewType == drillType) {
                View drillView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drill, parent, false);
                return new DrillViewHolder(drillView);
            }
            if (viewType == courseType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);
                return new CourseViewHolder(view);
            }
            if (viewType == battleType) {
                View battleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_battle_view, parent, false);
                // The battle banner is built with this fragment's context and a null third
                // argument.
                return new ArgueBannerHolder(battleView, getContext(), null);
            }
            if (viewType == nudgeType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nudge_card, parent, false);
                return new NudgeViewHolder(view);
            }
            if (viewType == startCourseType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_course, parent, false);
                return new StartCourseViewHolder(view);
            }

            // challenge type
            View challengeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge, parent, false);
            return new ChallengeViewHolder(challengeView);
        }

        /**
         * Makes the view visible and fades it from transparent to opaque over 1000 ms;
         * animateDescription uses it for the new stage text.
         */
        public void fadeIn(View view) {
            view.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            view.startAnimation(animation);
        }

        /**
         * Section title row; the edit button appears only on the editable drills header.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            private View editButton;
            private View editImage;
            private TextView titleLabel;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                titleLabel = itemView.findViewById(R.id.title);
                editButton = itemView.findViewById(R.id.drill_edit);
                editImage = itemView.findViewById(R.id.edit_image);
            }

            public void bind(DrillItem header) {
                titleLabel.setText(header.title);

                if (DrillLibrary.defaultEnabled && header.isEditable) {
                    editButton.setVisibility(View.VISIBLE);
                    // A red rounded border on the edit icon shows that at least one drill has been
                    // disabled in the library.
                    if (DrillLibrary.getInstance().getDisabledIds().size() > 0) {
                        editImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border_rounded_red));
                    } else {
                        editImage.setBackground(null);
                    }

                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), DrillLibrariesActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Row for a single drill or a collapsible drill group; onBindViewHolder picks bindDrill or
         * bindCategory by whether the item has a category.
         */
        public class DrillViewHolder extends RecyclerView.ViewHolder {

            public View drillDisplay;
            public View undoDrill;
            public View undoButton;
            public TextView drillNameLabel;
            private View historyButton;
            private View divider;
            private View drillButton;
            private ImageView x10Image;
            private CheckBox saveCheckBox;
            private TextView percentileLabel;
            private View viewStatsButton;
            private ImageView dailyImage;
            /**
             * Background pulse for the highlighted intro drill; it is kept on the holder so a
             * later bind or a click can stop it.
             */
            private ValueAnimator pulseAnimator;
            private TextView courseLabel;

            public DrillViewHolder(View itemView) {
                super(itemView);

                drillNameLabel = itemView.findViewById(R.id.label_drill_name);
                historyButton = itemView.findViewById(R.id.button_history);
                divider = itemView.findViewById(R.id.divider);
                drillButton = itemView.findViewById(R.id.drill_button);
                x10Image = itemView.findViewById(R.id.image_x10);
                viewStatsButton = itemView.findViewById(R.id.view_stats);
                percentileLabel = itemView.findViewById(R.id.label_percentile);
                dailyImage = itemView.findViewById(R.id.image_daily);
                saveCheckBox = itemView.findViewById(R.id.save_challenge);
                drillDisplay = itemView.findViewById(R.id.drill_display);
                undoDrill = itemView.findViewById(R.id.undo_drill);
                undoButton = itemView.findViewById(R.id.drill_undo_button);
                courseLabel = itemView.findViewById(R.id.label_course);
            }

            /**
             * When DailyLibrary has no room, shows a toast and unchecks the box, since the
             * CheckBox has already toggled itself on the click. Otherwise it saves the drill,
             * confirms with a toast, and logs a "daily_saved" event whose type is "daily_" plus
             * the drill sequence, for example "daily_42" for sequence 42.
             */
            private void saveDailyChallenge(Drill drill) {
                if (!DailyLibrary.getInstance().hasRoomForSaved()) {
                    Toast.makeText(getContext(), "You can save only 5 challenges ", Toast.LENGTH_LONG).show();
                    saveCheckBox.setChecked(false);
                } else {
                    DailyLibrary.getInstance().saveDrill(drill);
                    Toast.makeText(getContext(), "This daily will remain on your list!", Toast.LENGTH_LONG).show();

                    Bundle params = new Bundle();
                    params.putString("type", "daily_"+drill.sequence);
                    AnalyticsLogger.logEvent(getContext(), "daily_saved", params);
                }
            }

            /**
             * Today's daily is unsaved at once, because addDailyChallenge lists it anyway. Any
             * other saved daily needs confirmation: Cancel re-checks the box the click cleared,
             * and Delete unsaves it and removes its row from items with a matching
             * notifyItemRemoved.
             */
            private void removeDailySave(final Drill drill) {
                Drill daily = DailyLibrary.getInstance().getDailyDrill();
                if (drill.sequence == daily.sequence) {
                    DailyLibrary.getInstance().removeSaved(drill);
                } else {
                    MessageDialog.show2(getLayoutInflater(), getContext(),
                            getString(R.string.are_you_sure), getString(R.string.daily_remove_explain),
                            getString(R.string.cancel), getString(R.string.delete),
                            new Runnable() {
                                @Override
                                public void run() {
                                    saveCheckBox.setChecked(true);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    DailyLibrary.getInstance().removeSaved(drill);

                                    // The search compares sequence values through matchesDrillId
                                    // and stops at the first match.
                                    int removeIndex = 0;
                                    for (int i = 0; i < items.size(); i++) {
                                        DrillItem item = items.get(i);
                                        if (item.matchesDrillId(drill.sequence)) {
                                            removeIndex = i;
                                            break;
                                        }
                                    }

                                    items.remove(removeIndex);
                                    adapter.notifyItemRemoved(removeIndex);
                                }
                            });
                }
            }

            /**
             * Shows a group by its name and hides the drill-only widgets. The course label shows
             * the first challenge label found among the group's drills. A tap replaces the group
             * row with its drills in place.
             */
            public void bindCategory(final ShotSeries category) {
                drillNameLabel.setText(category.getName());
                historyButton.setVisibility(View.GONE);
                x10Image.setVisibility(View.GONE);
                dailyImage.setVisibility(View.GONE);
                saveCheckBox.setVisibility(View.GONE);
                percentileLabel.setVisibility(View.GONE);

                // Once drill 0 is completed with challenge number 1, groups are dimmed to 65%, and
                // the click handler below refuses to expand them.
                if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1) {
                    drillNameLabel.setAlpha(0.65f);
                } else {
                    drillNameLabel.setAlpha(1f);
                }

                courseLabel.setVisibility(View.GONE);
                ArrayList<Drill> drills = category.getShots();
                for (Drill drill : drills) {
                    String challengeLabel = CourseManager.getChallengeLabel(getContext(), drill);
                    if (challengeLabel != null) {
                        courseLabel.setVisibility(View.VISIBLE);
                        courseLabel.setText(challengeLabel);
                        break;
                    }
                }

                drillButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DebugLog.logInfo(logTag, "Expand Category");

                        if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1) {
                            return;
                        }

                        // Finds the group by equals, removes its row, then inserts its drills at
                        // that same index from last to first so they end up in their original
                        // order. For drills A, B, C at index 5 the inserts go C, B, A, and the
                        // rows read A, B, C at 5 to 7.
                        for (int i = 0; i < items.size(); i++) {
                            DrillItem current = items.get(i);

                            if (current.category == null) {
                                continue;
                            }

                            if (!current.category.equals(category)) {
                                continue;
                            }

                            items.remove(i);
                            adapter.notifyItemRemoved(i);

                            ArrayList<Drill> drills = category.getShots();
                            for (int c = drills.size() - 1; c >= 0; c--) {
                                Drill drill = drills.get(c);
                                DebugLog.logInfo(logTag,"Adding: " + drill.getTitle());
                                DrillItem drillItem = new DrillItem();
                                drillItem.drill = drill;
                                items.add(i, drillItem);
                                adapter.notifyItemInserted(i);
                            }

                            break;
                        }
                    }
                });
            }

            /**
             * Binds one drill row: the swipe undo overlay, coach icon, challenge label, intro
             * highlighting and, for repeating drills, the daily widgets.
             */
            public void bindDrill(final DrillItem item) {
                // item.ready chooses between the normal display and the undo overlay. Tapping the
                // overlay rebinds the row at its current index, found with indexOf because earlier
                // inserts or removals may have shifted it.
                if (item.ready) {
                    undoDrill.setVisibility(View.GONE);
                    drillDisplay.setVisibility(View.VISIBLE);
                } else {
                    undoDrill.setVisibility(View.VISIBLE);
                    drillDisplay.setVisibility(View.GONE);
                }
                undoDrill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.notifyItemChanged(items.indexOf(item));
                    }
                });
                final Drill drill = item.drill;

                // The x10 icon shows only for coached drills that are not hold-only.
                if (drill.isCoached()) {
                    if (drill.isHoldOnly()) {
                        x10Image.setVisibility(View.GONE);
                    } else {
                        x10Image.setVisibility(View.VISIBLE);
                    }
                } else {
                    x10Image.setVisibility(View.GONE);
                }
                String challengeLabel = CourseManager.getChallengeLabel(getContext(), drill);
                if (challengeLabel != null) {
                    courseLabel.setVisibility(View.VISIBLE);
                    courseLabel.setText(challengeLabel);
                } else {
                    courseLabel.setVisibility(View.GONE);
                }

                // A cyronor drill id in the activity intent starts that drill once. The extra is
                // then removed so later binds do not start it again.
                int cyronorStrike = getActivity().getIntent().getIntExtra("cyronor_drill_id", -1);
                if (cyronorStrike != -1) {
                    Drill cyronorDrill = Drill.getById(cyronorStrike);
                    DrillListFragment.this.listener.startDrill(cyronorDrill);
                    getActivity().getIntent().removeExtra("cyronor_drill_id");
                }

                // Click checks run in order. First the intro lock allows only drill 0 while
                // challenge 1 is active after drill 0 is completed. Then the drill must accept the
                // active packet mode. Then a listener must be set.
                drillButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CourseManager.isDrillCompleted(0) && CourseManager.getChallengeNumber() == 1) {
                            if (drill.drillId != 0) {
                                return;
                            }
                        }
                        // An incompatible drill shows a dialog built from its live-fire title and
                        // label and is not started.
                        if (!drill.acceptsShot(AppSettings.getInstance().getActivePacketMode())) {
                            MessageDialog.show2(getLayoutInflater(), getContext(),
                                    getString(drill.getLiveFireLabelId()),
                                    getString(drill.getLiveFireTitleId()),
                                    null, getString(R.string.okay), null, null);
                            return;
                        }

                        // The pulse is stopped and the gray background restored before the drill
                        // starts, so the highlight does not linger.
                        if (pulseAnimator != null) {
                            pulseAnimator.cancel();
                            itemView.setAnimation(null);
                            itemView.setBackgroundColor(ThemeViews.getThemeGray());
                        }

                        if (DrillListFragment.this.listener == null) {
                            return;
                        }
                        if (drill == null) {
                            return;
                        }
                        // Locked drills switch the regulator to packet mode "I"; onResume sets it
                        // back to "H".
                        if (drill.isLocked()) {
                            BluetoothRegulator.getInstance().packetMode = "I";
                        }
                        DrillListFragment.this.listener.startDrill(drill);
                    }
                });

                historyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The single-drill filter is set before onRetake so the navigation target
                        // can read it; nothing happens if no navigation callback is registered.
                        if (DataController.getInstance().navigationCallback != null) {
                            SessionFilter.singleDrillId = drill.drillId;
                            DataController.getInstance().navigationCallback.onRetake();
                        }
                    }
                });

                drillNameLabel.setText(drill.getTitle());
                divider.setVisibility(View.VISIBLE);
                boolean completed = false;

                // A recycled row may still be running the animation from its previous drill, so it
                // is stopped and the gray background restored before highlighting is decided.
                if (itemView.getAnimation() != null) {
                    itemView.getAnimation().cancel();
                    itemView.clearAnimation();
                    itemView.setBackgroundColor(ThemeViews.getThemeGray());
                }
                itemView.setAnimation(null);

                // Intro highlighting after drill 0 is completed: challenge 2 pulses drill 1,
                // challenge 3 pulses drill 14, and challenge 1 pulses drill 0 while dimming every
                // other drill to 65%. In other cases the row's alpha is left unchanged.
                if (CourseManager.isDrillCompleted(0)) {
                    if (drill.drillId == 1 && CourseManager.getChallengeNumber() == 2) {
                        completed = true;
                    } else if (CourseManager.getChallengeNumber() == 1) {
                        if (drill.drillId == 0) {
                            completed = true;
                            itemView.setAlpha(1f);
                        } else {
                            itemView.setAlpha(0.65f);
                        }
                    } else if (drill.drillId == 14 && CourseManager.getChallengeNumber() == 3) {
                        completed = true;
                    }
                }

                if (completed) {
                    // Pulses the background between the theme gray and a red color; the animator
                    // is kept so the click handler or the next bind can stop it.
                    pulseAnimator = Utilities.animateBackgroundColor(itemView, ThemeViews.getThemeGray(), getResources().getColor(R.color.mantisRed40));
                } else {
                    // end and then cancel settle the animator before the background is forced back
                    // to gray.
                    if (pulseAnimator != null) {
                        pulseAnimator.end();
                        pulseAnimator.cancel();
                        itemView.setBackgroundColor(ThemeViews.getThemeGray());
                    } else {
                        itemView.setBackgroundColor(ThemeViews.getThemeGray());
                    }
                }

                // Repeating drills get the daily widgets: history is hidden, and the daily icon
                // and the save box are shown.
                if (drill.isRepeating()) {
                    historyButton.setVisibility(View.GONE);
                    dailyImage.setVisibility(View.VISIBLE);
                    saveCheckBox.setVisibility(View.VISIBLE);
                    DailyStats stats = DailyStats.load();
                    Drill daily = DailyLibrary.getInstance().getDailyDrill();
                    // The stats button and percentile appear only for today's daily and only when
                    // DailyStats exist; bestPercentile is formatted into the percent string.
                    if (stats != null && drill.sequence == daily.sequence) {
                        viewStatsButton.setVisibility(View.VISIBLE);
                        percentileLabel.setText(String.format(getContext().getString(R.string.something_percent), stats.bestPercentile));
                    } else {
                        viewStatsButton.setVisibility(View.GONE);
                    }

                    viewStatsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stats are read again on click, so a tap does nothing once they no
                            // longer load.
                            DailyStats stats = DailyStats.load();
                            if (stats == null) {
                                return;
                            }
                            showDailyStats();
                        }
                    });

                    // The box state and its SAVE or SAVED text both come from DailyLibrary on each
                    // bind.
                    saveCheckBox.setChecked(DailyLibrary.getInstance().isSaved(drill));
                    saveCheckBox.setText(DailyLibrary.getInstance().isSaved(drill) ? "SAVED" : "SAVE");
                    saveCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Branches on the saved state as it was before this click.
                            if (DailyLibrary.getInstance().isSaved(drill)) {
                                removeDailySave(drill);
                                saveCheckBox.setText("SAVE");
                            } else {
                                saveDailyChallenge(drill);
                                saveCheckBox.setText("SAVED");
                            }

                        }
                    });
                } else {
                    viewStatsButton.setVisibility(View.GONE);
                    dailyImage.setVisibility(View.GONE);
                    saveCheckBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Course row with a status color, a round counter and a patch. A tap either shows the
         * course requirements or starts or restarts the course.
         */
        public class CourseViewHolder extends RecyclerView.ViewHolder {

            private View statusView;
            private TextView titleLabel;
            private TextView subtitleLabel;
            private ImageView patchImage;

            public CourseViewHolder(View itemView) {
                super(itemView);

                statusView = itemView.findViewById(R.id.view_status);
                titleLabel = itemView.findViewById(R.id.label_title);
                subtitleLabel = itemView.findViewById(R.id.label_subtitle);
                patchImage = itemView.findViewById(R.id.image_patch);
            }

            /**
             * Makes the course current, then reloads the list and scrolls to the top so its
             * challenge card is visible. Course 12 first needs a gun type, 0 or 8, taken from the
             * most recent matching session or chosen in a dialog.
             */
            public void startCourse(Course course) {
                CourseManager.setCurrentDrill(course.getCourseIdNum());

                if (course.getCourseIdNum() == 12) {
                    DrillQuery query = CourseManager.buildChallengeQuery();
                    // limit is a string here; "1" keeps only the first session in the query's
                    // order.
                    query.limit = "1";
                    ArrayList<Session> results = Session.queryByFilter(query);
                    Session previousSession = results.isEmpty() ? null : results.get(0);

                    if (previousSession != null) {
                        JSONObject extras = previousSession.extras;
                        // A missing key gives -2, which matches neither accepted value, so the
                        // dialog is shown.
                        int gunType = extras.optInt("dad_gun_type", -2);
                        if (gunType == 0 || gunType == 8) {
                            DoubleActionDiligenceCourse.getInstance().saveGunType(gunType);

                            loadItems();
                            recyclerView.smoothScrollToPosition(0);
                            return;
                        }
                    }

                    String title = getString(R.string.dad_gun_type_choice);
                    String message = String.format(getString(R.string.dad_gun_type_choice_explain));
                    try {
                        // The first action, labeled revolver, saves 8 and the second, labeled
                        // semi-auto, saves 0; both reload the list and scroll to the top.
                        MessageDialog.show2(getLayoutInflater(), getContext(), title, message, getString(R.string.revolver), getString(R.string.semi_auto), new Runnable() {
                            @Override
                            public void run() {
                                DoubleActionDiligenceCourse.getInstance().saveGunType(8);

                                loadItems();
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                DoubleActionDiligenceCourse.getInstance().saveGunType(0);

                                loadItems();
                                recyclerView.smoothScrollToPosition(0);
                            }
                        });
                    } catch (WindowManager.BadTokenException ex) {
                        DebugLog.logError(logTag, ""+ex, ex);
                    }
                } else {
                    loadItems();
                    recyclerView.smoothScrollToPosition(0);
                }
            }

            /**
             * Starts at once unless the account's active course is this course with a challenge
             * number above 0. In that case a dialog asks first, and confirming resets the
             * challenge before startCourse; cancelling does nothing.
             */
            public void confirmRestart(final Course course) {
                CourseProgress progress = Account.getCurrent().getActiveCourse();
                if (progress.challengeNumber <= 0 || progress.courseNumber != course.getCourseIdNum()) {
                    startCourse(course);
                } else {
                    String title = getString(R.string.restart_course);
                    String message = getString(R.string.abandon_course_progress);
                    try {
                        MessageDialog.show2(getLayoutInflater(), getContext(), title, message,
                                getString(R.string.cancel), getString(android.R.string.yes),
                                null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CourseManager.resetChallenge();
                                        startCourse(course);
                                    }
                                });
                    } catch (WindowManager.BadTokenException ex) {
                        DebugLog.logError(logTag, ""+ex, ex);
                    }
                }
            }

            /**
             * The round text is the challenge number minus one. Challenge 3 of a 5-round course
             * shows "[2 / 5]", challenge 1 hides the subtitle, and 0 or less shows the completed
             * label only when a completion date exists. Courses with requirements always take that
             * last path.
             */
            public void bind(final Course course) {
                Account acct = Account.getCurrent();
                CourseProgress progress = acct.getCourse(course.getCourseIdNum());
                int curRound = progress.challengeNumber - 1;
                // The red status bar marks the account's active course while its challenge number
                // is 0 or more; other courses are dark gray.
                boolean current = progress.challengeNumber >= 0 && course.getCourseIdNum() == acct.activeCourseId;

                titleLabel.setText(course.getName());
                statusView.setBackgroundColor(ContextCompat.getColor(getContext(),
                        current ? R.color.mantisRed : R.color.darkGray));

                if (course.getRequirements() != null) {
                    curRound = -1;
                }
                if (curRound < 0) {
                    if (progress.completedDate == null) {
                        subtitleLabel.setVisibility(View.GONE);
                    } else {
                        subtitleLabel.setVisibility(View.VISIBLE);
                        subtitleLabel.setText(R.string.course_completed);
                    }
                } else {
                    subtitleLabel.setVisibility(curRound == 0 ? View.GONE : View.VISIBLE);
                    subtitleLabel.setText("[" + curRound + " / " + course.getMaxRounds() + "]");
                }

                if (course.isAvailable()) {
                    patchImage.setVisibility(View.VISIBLE);
                    patchImage.setImageDrawable(ContextCompat.getDrawable(getContext(), course.getPatchDrawable()));
                    // Started courses get a completed border around the patch.
                    if (acct.isCourseStarted(course.getCourseIdNum())) {
                        patchImage.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.border_completed));
                    } else {
                        patchImage.setBackground(null);
                    }
                } else {
                    patchImage.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // requirements[0] becomes the dialog title and requirements[1] its
                        // message; a course with requirements is never started from here.
                        String[] requirements = course.getRequirements();
                        if (requirements != null) {
                            MessageDialog.show2(getLayoutInflater(), getContext(),
                                    requirements[0], requirements[1],
                                    null, getString(R.string.okay), null, null);
                            return;
                        }
                        confirmRestart(course);
                    }
                });
            }
        }


        /**
         * Card for the active course challenge, with stage text, a progress bar inside
         * progressContainer, a dot view and a marker. bindOptions sets up the buttons and starts
         * polling; bindProgress then shows a static view or one of two animations, chosen from the
         * progress JSON.
         */
        public class ChallengeViewHolder extends RecyclerView.ViewHolder {

            /**
             * Length of the bar animation; ProgressAnimationRunnable also waits this long before
             * the reset step.
             */
            long durationMs = 1600;
            /**
             * Offset between a challenge number and its dot index, so challenge 3 maps to dot 2.
             */
            int step = 1;

            private TextView descriptionLabel;
            private TextView courseLabel;
            private View progressContainer;
            private View progressBar;
            private ChallengeProgressView challengeProgress;
            private View currentMarker;
            private View skipButton;
            private View reminderButton;

            public ChallengeViewHolder(View itemView) {
                super(itemView);

                descriptionLabel = itemView.findViewById(R.id.challenge_description);
                courseLabel = itemView.findViewById(R.id.course_label);
                progressContainer = itemView.findViewById(R.id.challenge_progress_container);
                progressBar = itemView.findViewById(R.id.challenge_progress_bar);
                challengeProgress = itemView.findViewById(R.id.view_challenges);
                currentMarker = itemView.findViewById(R.id.view_current_challenge);
                skipButton = itemView.findViewById(R.id.button_skip);
                reminderButton = itemView.findViewById(R.id.button_reminder);
            }

            /**
             * Shows the text of the previous stage (newState - 1) and fades it out; when the fade
             * ends it swaps in the text for newState and fades that in.
             */
            final void animateDescription(final int newState) {
                descriptionLabel.setText(CourseManager.getCurrentDrill().getStageText(newState - 1));
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        descriptionLabel.setText(CourseManager.getCurrentDrill().getStageText(newState));
                        fadeIn(descriptionLabel);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                descriptionLabel.startAnimation(fadeOut);
            }

            /**
             * Animates the bar's width from its current width to the container width times
             * targetAlpha, a fraction of the container. For a 600 px container, 0.5 ends at 300 px
             * and 0 empties the bar. The run lasts durationMs.
             */
            final void animateProgressBar(float targetAlpha) {
                ValueAnimator slideAnimator = ValueAnimator.ofInt(progressBar.getWidth(), (int)(progressContainer.getWidth() * targetAlpha));
                TimeInterpolator punchInterpolator = PathInterpolatorCompat.create(0.42f, 0.25f, 0.21f, 0.93f);
                slideAnimator.setInterpolator(punchInterpolator);
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        View view = progressBar;
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.width = value;
                        view.setLayoutParams(layoutParams);
                    }
                });
                slideAnimator.setDuration(durationMs);
                slideAnimator.start();
            }

            /**
             * Puts the marker at the previous dot, then slides it to the dot for newState over
             * 2000 ms.
             */
            final void animateMarker(final int newState) {

                float startX = markerPosition(newState - 1);
                float endX = markerPosition(newState);

                currentMarker.setX(startX);
                currentMarker.animate().x(endX).setDuration(2000).start();
            }

            /**
             * Negative states clamp to dot 0. The x is the dot offset plus half the marker's
             * measured width, so an offset of 100 with a 24 px marker gives 112.
             */
            private float markerPosition(int newState) {
                if (newState < 0) {
                    newState = 0;
                }
                return challengeProgress.dotOffset(newState) + ((float)currentMarker.getMeasuredWidth()) / 2f;
            }

            /**
             * Same position as markerPosition, set without animation.
             */
            private void placeMarker(int state) {
                if (state < 0) {
                    state = 0;
                }
                float endX = markerPosition(state);

                currentMarker.setX(endX);
            }

            /**
             * Below 0.1 the bar gets a fixed width of dpToPx(20) minus twice dpToPx(3); otherwise
             * it is the container width times progress, so 0.4 of 500 px is 200 px. The -1 default
             * for a missing value falls in the first case.
             */
            private void setProgressWidth(float progress) {
                ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
                float w = Utilities.dpToPx(20);
                float margin = Utilities.dpToPx(3);
                if (progress < 0.1f) {
                    layoutParams.width = (int)(w - (margin*2));
                } else {
                    layoutParams.width = (int)(progressContainer.getWidth() * progress);
                }
                progressBar.setLayoutParams(layoutParams);
            }

            /**
             * Sets the dot count to the course's round count and the active dot, then recomputes
             * the layout and redraws. bindProgress calls it before placing the marker, which reads
             * dotOffset.
             */
            final void updateProgressView(int newState) {
                challengeProgress.dotCount = CourseManager.getCurrentDrill().getMaxRounds();
                challengeProgress.activeIndex = newState;
                challengeProgress.computeLayout();
                challengeProgress.invalidate();
            }

            /**
             * Reads the progress JSON from CourseManager before clearProgress is called, then
             * picks one of three cases. If the old and new fractions are both positive and differ,
             * the challenge is unchanged and the bar grows from the old width after 350 ms. If the
             * challenge id changed, the old stage is shown first and the two runnables animate the
             * move. Otherwise the current state is shown without animation.
             */
            public void bindProgress() {
                courseLabel.setText(CourseManager.getCurrentDrill().getName());


                JSONObject progress = CourseManager.getProgressJson();
                CourseManager.clearProgress();

                float oldAlpha = (float)progress.optDouble("last_progress", -1);
                float newAlpha = (float)progress.optDouble("current_progress", -1);
                // optInt gives 0 for a missing key, so two missing ids compare equal and lead to
                // the static case.
                int oldState = progress.optInt("last_challenge_id");
                int state = progress.optInt("current_challenge_id");

                if (oldAlpha > 0 && newAlpha > 0 && oldAlpha != newAlpha) {
                    int index = CourseManager.getChallengeNumber() - step;
                    updateProgressView(index);

                    descriptionLabel.setText(CourseManager.getCurrentDrill().getStageText(CourseManager.getChallengeNumber()));
                    setProgressWidth(oldAlpha);
                    placeMarker(index);

                    final float finalNewAlpha = newAlpha;
                    // Waits 350 ms after the starting width and marker are set, then grows the bar
                    // to the new fraction.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateProgressBar(finalNewAlpha);
                        }
                    }, 350);
                } else if (oldState != state) {
                    // The card starts at the old challenge: dot and marker at oldState - 1, with
                    // oldState's stage text.
                    int index = oldState - step;
                    descriptionLabel.setText(CourseManager.getCurrentDrill().getStageText(oldState));
                    setProgressWidth(oldAlpha);

                    updateProgressView(index);
                    placeMarker(index);

                    Handler handler = new Handler();
                    handler.postDelayed(new ProgressAnimationRunnable(this, handler, state), 350);
                } else {
                    // Static case: dot and marker at the current challenge number minus one, and
                    // the bar at CourseManager.getChallengeProgress().
                    int index = CourseManager.getChallengeNumber() - step;
                    updateProgressView(index);
                    placeMarker(index);

                    descriptionLabel.setText(CourseManager.getCurrentDrill().getStageText(CourseManager.getChallengeNumber()));
                    setProgressWidth(CourseManager.getChallengeProgress());
                }

            }

            /**
             * Checks again every 50 ms through pollHandler until the dot view is at least 50 px
             * wide, because bindProgress works out widths and marker positions from measured
             * sizes. It keeps polling for as long as the width stays below 50.
             */
            public void waitForLayoutThenBind() {
                if (challengeProgress.getWidth() < 50) {
                    // Layout still needed!
                    pollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitForLayoutThenBind();
                        }
                    }, 50);
                } else {
                    // View dimensions are known, proceed.
                    bindProgress();
                }
            }

            /**
             * Shows the reminder button when the current stage is complete, and the skip button
             * when CourseManager.pendingFlag and FeatureUnlocks.isSkip both hold; skipping
             * advances the challenge and rebuilds the list. It then creates a new pollHandler and
             * posts the first layout check.
             */
            public void bindOptions() {
                if (CourseManager.getCurrentDrill().isCurrentStageComplete()) {
                    reminderButton.setVisibility(View.VISIBLE);

                    reminderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNotificationSetup();
                        }
                    });
                } else {
                    reminderButton.setVisibility(View.GONE);
                }

                if (CourseManager.pendingFlag && FeatureUnlocks.isSkip()) {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CourseManager.advanceChallenge();
                            loadItems();
                        }
                    });
                } else {
                    skipButton.setVisibility(View.GONE);
                }

                pollHandler = new Handler();
                pollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        waitForLayoutThenBind();
                    }
                });
            }
        }

        /**
         * Start prompt shown while the challenge number is 0: start resets the course, and dismiss
         * resets the challenge and reloads the list.
         */
        public class StartCourseViewHolder extends RecyclerView.ViewHolder {

            private TextView welcomeText;
            private TextView dismissButton;
            private Button startButton;

            public StartCourseViewHolder(View itemView) {
                super(itemView);

                welcomeText = itemView.findViewById(R.id.text_welcome);
                dismissButton = itemView.findViewById(R.id.dismiss_btn);
                startButton = itemView.findViewById(R.id.start_course_btn);
            }

            public void bind() {
                startButton.setText(CourseManager.getCurrentDrill().getDescription());
                welcomeText.setText(CourseManager.getCurrentDrill().getHintRes());

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A timed course on a device without extended features shows a notice
                        // whose trade-in action opens a web page.
                        if (CourseManager.getCurrentDrill().isTimed() && !MantisDevice.getCurrent().hasExtendedFeatures()) {
                            MessageDialog.show2(getLayoutInflater(), getContext(), null,
                                getString(R.string.requires_HDA),
                                getString(R.string.trade_in), getString(R.string.okay),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/pages/trade-in-program?ref=app"));
                                        startActivity(browserIntent);
                                    }
                                },
                                null);

                        }
                        // Notifying after the reset rebinds the card, which then picks its view
                        // type from the new challenge number.
                        CourseManager.resetCourse();
                        adapter.notifyDataSetChanged();
                    }
                });

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CourseManager.resetChallenge();
                        loadItems();
                    }
                });
            }
        }

        /**
         * Card for the current nudge; close hides the card's content and dismisses the nudge, but
         * leaves its row in items.
         */
        public class NudgeViewHolder extends RecyclerView.ViewHolder {

            TextView nudgeText;
            TextView nudgeClose;
            RelativeLayout nudgeScreen;

            public NudgeViewHolder(View itemView) {
                super(itemView);

                nudgeText = itemView.findViewById(R.id.nudge_text);
                nudgeClose = itemView.findViewById(R.id.nudge_close);
                nudgeScreen = itemView.findViewById(R.id.nudge_screen);
            }

            public void bind(DrillItem nudgeHeader) {
                nudgeText.setText(nudgeHeader.nudge.message);
                nudgeClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nudgeScreen.setVisibility(View.GONE);
                        nudgeHeader.nudge.dismiss();
                    }
                });
            }
        }
    }

    /**
     * One list row; getItemViewType picks the layout from which of these fields are set. It
     * extends SwipeAction, whose ready flag bindDrill reads.
     */
    private class DrillItem extends SwipeAction {
        private Drill drill;
        private ShotSeries category;
        private String title;
        private Nudge nudge;
        private boolean isBattle = false;
        private Course course = null;
        private boolean isEditable = false;

        /**
         * Compares the drill's sequence, not its drillId, since removeDailySave passes a sequence.
         */
        public boolean matchesDrillId(int drillId) {
            return drill != null && drill.sequence == drillId;
        }
    }
}
