/*
 * Holds one course's progress for an account and converts it to and from JSON, storing dates as
 * whole seconds since the epoch. challengeNumber is -2 for never started and reset() sets it to
 * -1; CourseManager treats both as challenges off.
 */
package app.training;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.reminders.Reminder;
import app.util.DebugLog;

public class CourseProgress {

    private String courseTag = "CourseProgress";
    
    public int courseNumber = 0;
    public int challengeNumber = -2;
    public Date courseStartDate = new Date();
    public Date challengeDate = new Date();
    public Date completedDate = null;
    public Date patchSentDate = null;

    /**
     * Fields whose key is absent keep their current values; completed and patch dates are taken
     * only when above 0, while start and challenge dates are taken whenever present, so 0 gives
     * the epoch. A value of 1700000000 seconds becomes 1700000000000 ms.
     */
    public void readJson(JSONObject course) {
        this.courseNumber = course.optInt("course_number", 0);
        this.challengeNumber = course.optInt("challenge_number", -2);

        if (course.has("completed_date")) {
            long timestamp = course.optLong("completed_date", 0);
            if (timestamp > 0) {
                this.completedDate = new Date(timestamp * 1000L);
            }
        }

        if (course.has("patch_sent_date")) {
            long timestamp = course.optLong("patch_sent_date", 0);
            if (timestamp > 0) {
                this.patchSentDate = new Date(timestamp * 1000L);
            }
        }

        if (course.has("course_start_date")) {
            this.courseStartDate = new Date(course.optLong("course_start_date") * 1000);
        }

        if (course.has("challenge_date")) {
            this.challengeDate = new Date(course.optLong("challenge_date") * 1000);
        }
    }

    /**
     * A course counts as touched once its number leaves -2 or either date is set.
     */
    public boolean hasProgress() {
        return challengeNumber > -2 || completedDate != null || patchSentDate != null;
    }

    /**
     * Cancels this course's reminders and leaves completedDate and patchSentDate unchanged.
     */
    public void reset() {
        Reminder.cancelByCourseId(courseNumber);
        challengeNumber = -1;
        challengeDate = new Date();
        courseStartDate = new Date();
    }

    /**
     * Integer division drops the milliseconds, so a round trip through readJson truncates every
     * date to the second.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("course_number", courseNumber);
            json.put("challenge_number", challengeNumber);
            json.put("course_start_date", courseStartDate.getTime() / 1000);
            json.put("challenge_date", challengeDate.getTime() / 1000);
            if (this.completedDate != null) {
                json.put("completed_date", this.completedDate.getTime() / 1000);
            }
            if (this.patchSentDate != null) {
                json.put("patch_sent_date", this.patchSentDate.getTime() / 1000);
            }
        }
        catch (JSONException e) {
            DebugLog.logError(courseTag, "" + e, e);
        }
        return json;
    }
}
