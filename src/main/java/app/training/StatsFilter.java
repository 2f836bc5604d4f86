/*
 * Adds date range, firearm and drill filters to the session filter and keeps the choices in
 * preferences. A persisted index picks an entry from dateRanges, given in days: 0 means all time
 * and -1 a custom range from "FROM_DATE" and "TO_DATE". getFromTimestamp and getToTimestamp turn
 * the choice into a window in epoch seconds. buildQuery adds SQL-style where clauses for firearm,
 * drills and time, while buildLabels and buildHistorySummary describe the same choices as text.
 */
package app.training;

import android.content.Context;

import app.core.DataController;
import app.util.PrefsStore;
import app.util.Utilities;
import com.velrazo.croberts.mantis.R;

import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StatsFilter extends SessionFilter {

    private final int oneDay2 = 1;
    private final int oneWeek2 = 7;
    private final int twoWeeks2 = 14;
    private final int oneMonth2 = 31;
    private final int threeMonths2 = 92;
    private final int sixMonths2 = 184;
    private final int oneYear2 = 365;
    private final int allTime = 0;
    private final int customRange = -1;
    /**
     * The position in this array is the stored "DATE_INDEX"; index 3 (31 days) is the default in
     * getDateIndex and resetToDefaults.
     */
    protected int[] dateRanges = new int[]{oneDay2, oneWeek2, twoWeeks2, oneMonth2, threeMonths2, sixMonths2, oneYear2, allTime,  customRange};


    public int getDateIndex() {
        return PrefsStore.getInt("DATE_INDEX", 3);
    }

    public int[] getDateRanges() {
            return dateRanges;
    }

    /**
     * Returns an empty string when no context is available or the index is out of range, and
     * buildLabels then adds no date label.
     */
    public String getDateLabel(int index) {
        String label = "";
        Context context = DataController.getInstance().context;
        if(context == null)
        {
            return label;
        }
        if(index >= 0 && index < dateRanges.length)
        {
            switch (dateRanges[index])
            {
                case oneDay2:
                    label = context.getString(R.string.last_day);
                    break;
                case oneWeek2:
                    label = context.getString(R.string.last_week);
                    break;
                case twoWeeks2:
                    label = context.getString(R.string.last_two_weeks);
                    break;
                case oneMonth2:
                    label = context.getString(R.string.last_month);
                    break;
                case threeMonths2:
                    label = context.getString(R.string.last_three_months);
                    break;
                case sixMonths2:
                    label = context.getString(R.string.last_six_months);
                    break;
                case oneYear2:
                    label = context.getString(R.string.last_year);
                    break;
                case allTime:
                    label = context.getString(R.string.all_time);
                    break;
                case customRange:
                    label = getDateRangeText();
                    break;
                default:
                    label = context.getString(R.string.all_time);
                    break;
            }
        }
        return label;
    }

    /**
     * Any out-of-range stored index is treated as 0, the all-time value.
     */
    public int getDateRange() {
        int index = getDateIndex();

        if(index >= 0 && index < dateRanges.length)
        {
            return dateRanges[index];
        }

        return 0;
    }

    /**
     * Returns epoch seconds. A custom range reads "TO_DATE", stored in milliseconds, with today as
     * cleared by Utilities.clearTimeOfDay as the default; every other range ends now.
     */
    public long getToTimestamp() {

            if(getDateRange() == -1)
            {
                // this is custom date range
                Calendar toDate = Calendar.getInstance();
                Calendar defaultTo = Utilities.clearTimeOfDay(toDate);
                return PrefsStore.getLong("TO_DATE",defaultTo.getTimeInMillis()) / 1000;
            }
            else
            {
                return new Date().getTime() / 1000;
            }


    }

    public String getDateRangeText() {

        // lets see if we have the to date

        long substractTime = getFromTimestamp() * 1000;
        // Both bounds come back in seconds, so they are scaled back to milliseconds for the
        // formatter.
        long currentTime = getToTimestamp() * 1000;

        Format formatter = Utilities.shortDateFormat;

        return formatter.format(substractTime) + " - " +
                formatter.format(currentTime);

    }

    /**
     * Returns epoch seconds: "FROM_DATE" for a custom range, 0 for all time, and otherwise the
     * calendar moved back (range - 1) days and passed through Utilities.clearTimeOfDay. For
     * example, a 7-day range moves the calendar back 6 days, so the window covers today and the
     * six days before it.
     */
    public long getFromTimestamp() {

        int selectedDateRange = getDateRange();


        if(selectedDateRange == -1)
        {
            // this is custom date range
            Calendar fromDate = Calendar.getInstance();

            Calendar defaultFrom = Utilities.clearTimeOfDay(fromDate);
            return PrefsStore.getLong("FROM_DATE", defaultFrom.getTimeInMillis()) / 1000;
        }


        if(selectedDateRange == 0)
        {
            return 0; // since the beginning of time
        }
        // subtract # of days from calendar
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, 1 - selectedDateRange);

        Calendar substractCalendar = Utilities.clearTimeOfDay(calendar);

        return substractCalendar.getTimeInMillis() / 1000;
    }

    public boolean hasData() {

        boolean rValue = false;
        int index = getDateIndex();
        // The clause count that counts as having data is more than three with index 3 selected and
        // more than one with any other index.
        if(index == 3)
        {
            rValue = query().whereClauses.size() > 3;
        }
        else
        {
            rValue = query().whereClauses.size() > 1;
        }

        return rValue;
    }

    public void setDateIndex(int index)
    {
        PrefsStore.putInt2("DATE_INDEX", index);
    }

    public void setToDate(long timeInMillis)
    {
        PrefsStore.putLong2("TO_DATE", timeInMillis);
    }

    public void setPistolFilter(Firearm firearm)
    {
        PrefsStore.putString2("FILTER_SELECTED_PISTOL", firearm == null? null: firearm.toString());
    }

    public void setRifleFilter(Firearm firearm)
    {
        PrefsStore.putString2("FILTER_SELECTED_RIFLE", firearm == null? null: firearm.toString());
    }

    public void setFromDate(long timeInMillis)
    {
        PrefsStore.putLong2("FROM_DATE", timeInMillis);
    }

    @Override
    public StringBuilder buildHistorySummary() {
        StringBuilder summary = super.buildHistorySummary();

        int type = getGunType();
        // Gun type 1 is rifle and 0 is pistol; any other value adds no line.
        if(type == 1) // rifle
        {
            summary.append("    GunType: Rifle\n");
        }
        else if(type == 0)
        {
            summary.append("    GunType: Pistol\n");
        }

        Firearm gun = getSelectedGun();

        if(gun != null)
        {
            summary.append("    Firearm: " + gun.make + " " + gun.model + " " + gun.caliber + "\n");
        }

        int fireType = getFireType();
        // Fire type 1 is live, 2 dry and 3 CO2; other values add no line.
        if(fireType == 1)
        {
            summary.append("    FireType: Live\n");
        }
        else if(fireType == 3)
        {
            summary.append("    FireType: Co2\n");
        }
        else if(fireType == 2)
        {
            summary.append("    FireType: Dry\n");
        }

        ArrayList drills = getDrillIds();
        if(drills.size() > 0)
        {
            StringBuilder drillText = new StringBuilder();
            for(Object drillIdObject : drills)
            {
                int drillId = (int) drillIdObject;
                if(drillText.length() > 0)
                {
                    drillText.append(", ");
                }
                drillText.append(Drill.getById(drillId).title);
            }
            summary.append("    Drill: " + drillText + "\n" );
        }
        int dateRange = getDateRange();

        if(dateRange == 0)
        {
            summary.append("    Time: all\n");
        }
        else if(dateRange == -1)
        {
            Date fromDate = new Date(getFromTimestamp() * 1000);
            Date toDate = new Date(getToTimestamp() * 1000);
            DateFormat formatter = Utilities.dateTimeFormat;
            summary.append("    Time: " + formatter.format(fromDate) + " TO " +
                    formatter.format(toDate) + "\n");

        }
        else
        {
            summary.append("    Time: " + dateRange + " days ago\n");
        }

        return summary;
    }

    @Override
    protected ArrayList buildLabels(Context context) {
        ArrayList labels = super.buildLabels(context);

        int type = getGunType();

        Firearm gun = getSelectedGun();

        // A gun label is added only for pistol or rifle types; it uses the selected gun's name
        // when there is one, and otherwise the generic type name.
        if(type == 0)
        {
            if(gun == null)
            {
                labels.add(context.getString(R.string.Pistol));
            }
            else {
                labels.add(gun.getDisplayName());
            }

        }
        else if(type == 1)
        {

            if(gun == null)
            {
                labels.add(context.getString(R.string.Rifle));
            }
            else {
                labels.add(gun.getDisplayName());
            }
        }


        ArrayList drills = getDrillIds();
        if(drills.size() > 0)
        {
            for(Object drillIdObject : drills)
            {
                int drillId = (int) drillIdObject;
                labels.add(Drill.getById(drillId).getTitle());
            }
        }

        String dateLabel = getDateLabel(getDateIndex());

        if(!dateLabel.isEmpty())
        {
            labels.add(dateLabel);
        }

        return labels;
    }

    @Override
    public DrillQuery buildQuery(boolean scoredSessions) {
        DrillQuery rValue = super.buildQuery(scoredSessions);

        Firearm firearm = getSelectedGun();

        if(firearm != null)
        {
            rValue.whereClauses.add("firearm_id=" + firearm.id);
        }

        ArrayList<String> ors = new ArrayList<>();
        ArrayList drillIds = getDrillIds(); // get what drills we're filtering on if we're filtering on anything.

        // With scoredSessions set, chosen drills that are unscored are left out of the OR list.
        for(Object drillIdObject : drillIds)
        {
            int drillId = (Integer)drillIdObject;
            Drill drill = Drill.getById(drillId);

            if(scoredSessions && !drill.isScored())
            {
                // skip unscored drills
                continue;
            }
            ors.add("drill_id=" + drillId);
        }


        if(drillIds.size() > 0)
        {
            // If every chosen drill was left out, a clause that matches no drill id is added, so
            // the query returns nothing rather than every drill.
            if (ors.size() == 0) {
                // we should filter everything out we dont have a drill to match
                rValue.whereClauses.add("drill_id = -1");
            } else {
                rValue.whereClauses.add(String.join(" OR ", ors));
            }
        }
        else if(scoredSessions)
        {
            // exclude all drills that are not scored

            for(Drill drill : (ArrayList<Drill>) Drill.getAllDrills())
            {
                if(!drill.isScored())
                {
                    rValue.whereClauses.add("drill_id != " + drill.drillId);
                }
            }

        }



        long fromDate = getFromTimestamp();// this is in seconds

        long toDate = getToTimestamp();

        // All time gives a from-timestamp of 0, so no time clauses are added; otherwise both
        // bounds are exclusive and in seconds.
        if(fromDate != 0)
        {
            rValue.whereClauses.add("time_stamp > " + fromDate);
            rValue.whereClauses.add("time_stamp < " + toDate);
        }

        return rValue;
    }

    /**
     * Returns to the 31-day range, clears both firearm selections and clears the drill list after
     * the base class reset.
     */
    @Override
    public void resetToDefaults() {
        super.resetToDefaults();
        int statsIndex = 3; // one month
        setDateIndex(statsIndex);

        PrefsStore.putString2("FILTER_SELECTED_PISTOL", null);
        PrefsStore.putString2("FILTER_SELECTED_RIFLE", null);

        clearDrills();
    }

}
