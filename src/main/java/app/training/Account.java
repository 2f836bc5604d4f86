package app.training;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import app.detection.DetectionAlgorithm;
import app.device.DeviceInfo;
import app.social.SocialManager;
import app.social.User;
import app.subusers.SubuserManager;
import app.users.UserDirectory;
import app.util.BuildFlags;
import app.util.DebugLog;
import app.util.FeatureUnlocks;
import app.util.IdGenerator;
import app.util.PrefsStore;
import app.util.Utilities;

import archery2.BowArsenal;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.AmazonMessaging;
import com.velrazo.croberts.mantis.util.ApiCallback;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.FirebaseInstanceIdService;
import com.velrazo.croberts.mantis.util.ImageUploader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

///static

    public static interface AccountCallback {
        void onError(String error);
        void onSuccess();
    }

    public static interface SyncListener {
        void onAccountChanged();
    }

    public static SyncListener syncListener;

    private static Account currentAccount;

    /**
     * The guest account is stored under user pk 0, so the key is "0_account". It is created and
     * saved on first use.
     */
    public static Account loadOrCreateGuest() {
        JSONObject json = PrefsStore.getJsonObject("0_account");
        if (json != null) {
            return fromJson(json);
        }
        Account account = new Account();
        account.userPk = 0;
        account.username = Utilities.getStringSafe(R.string.guest);
        account.save();
        return account;
    }

    /**
     * Per-account prefix for preference keys, for example "42_" for user pk 42.
     */
    public static String getAccountPrefix() {
        return getCurrent().getUserPk() + "_";
    }

    public static void clearCurrent() {
        currentAccount = null;
    }

    /**
     * Cached after the first lookup; clearCurrent or logOut forces a fresh lookup.
     */
    public static Account getCurrent() {
        if (currentAccount == null) {
            currentAccount = AccountLibrary.getInstance().getSelectedAccount();
        }
        return currentAccount;
    }

    public static void syncNow() {
        syncIfIdle(null);
    }

    /**
     * Guests get the device uuid attached before sync. sync itself still rejects guests, so only
     * the uuid is set.
     */
    public static void syncIfIdle(AccountCallback callback) {
        Account account = Account.getCurrent();
        if (account.isGuest()) {
            account.setUuid(getUserUuid());
        }
        if (account.isSyncing()) {
            DebugLog.logInfo("Account", "syncUp is already happening");
            return;
        }
        account.sync(callback);
    }

    /**
     * Creates and persists the uuid once, then reuses it. createUserUuid always replaces it.
     */
    public static String getUserUuid() {
        String uuid = PrefsStore.getString("user_uuid", null);
        if (uuid == null) {
            uuid = IdGenerator.generateId();
            PrefsStore.putString("user_uuid",uuid);
        }
        return uuid;
    }

    public static String createUserUuid() {

        String uuid = IdGenerator.generateId();
        PrefsStore.putString("user_uuid",uuid);
        return uuid;
    }

    /**
     * Returns an account only when it is a non-guest whose username contains "leaderboard" in any
     * case.
     */
    public static Account getLeaderboardAccount() {

        Account account = getCurrent();
        if (account.isGuest()) {
            return null;
        }
        if (! account.getUsername().toLowerCase().contains("leaderboard")) {
            return null;
        }
        return account;
    }

    ///dynamic

    private int userPk;
    private String secretKey;
    public String username;

    private String description;
    private String profilePicUrl;
    private String lastSyncedToken;
    private long lastSyncedTime;
    private boolean syncing = false;
    private String privacy = "public";
    public boolean debugRecord;

    private Hashtable courses = new Hashtable();
    public String organization = null;

    public int activeCourseId = 0;
    private String uuid;

    /**
     * Starts pending so the first sync after launch always sends settings.
     */
    private boolean settingsSyncPending = true;

    /**
     * Marking pending also stamps the local change time in seconds, which the server compares
     * against.
     */
    public void setSettingsSyncPending(boolean pending) {
        this.settingsSyncPending = pending;
        if (pending) {
            long now = Calendar.getInstance().getTimeInMillis() / 1000;
            PrefsStore.putLong("last_sync", now);
        }
    }

    private JSONObject buildSettingsData() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("saved_daily_drills", DailyLibrary.getInstance().loadSavedArray());
        return result;
    }

    private void applySettings(JSONObject data) {
        if (data == null) {
            return;
        }
        DailyLibrary.saveSavedDrills(data.optJSONArray("saved_daily_drills"));
    }

    /**
     * The pending flag is cleared before the request, not on success, so a failed request is not
     * retried until it is marked pending again.
     */
    private void syncSettings() {
        if (isGuest()) {
            return;
        }
        if (! settingsSyncPending) {
            return;
        }
        ApiClient client = new ApiClient();
        JSONObject data = new JSONObject();
        try {
            data.put("now_time", Calendar.getInstance().getTimeInMillis() / 1000);
            data.put("last_sync", PrefsStore.getLong("last_sync", 0));
            data.put("settings_data", buildSettingsData());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        DebugLog.logInfo("AccountSettings", "sync: " + data);
        settingsSyncPending = false;
        client.callback = new ApiCallback.Listener() {
            @Override
            public void onResponse(JSONObject response) {
                // Keeps the server's last_sync value so the next request reports the server's
                // clock, not the device's.
                if (!response.has("error")) {
                    try {
                        PrefsStore.putLong("last_sync", response.getLong("last_sync"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    applySettings(response.optJSONObject("settings_data"));
                }
            }
        };
        client.request("user-settings-sync", data);
    }

    /**
     * Missing fields fall back to pk 0, an empty secret, token "0" and course 0. A null
     * organization keeps isGuest on the pk-only rule.
     */
    public static Account fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Account result = new Account();
        result.setUserPk(json.optInt("user_pk",0));
        result.setSecretKey(json.optString("user_secret_key",""));
        result.setUsername(json.optString("username"));
        result.setPrivacy(json.optString("privacy"));
        result.setDescription(json.optString("description"));
        result.setProfilePicUrl(json.optString("profile_pic_url"));
        result.organization = json.optString("organization", null);
        result.lastSyncedToken = json.optString("last_synced_token", "0");
        result.lastSyncedTime = json.optLong("last_synced_time", 0);
        result.debugRecord = json.optBoolean("debug_record", false);
        result.activeCourseId = json.optInt("active_course_id", 0);
        result.loadCourses(json);
        return result;

    }

    public Uri buildRedirectUri(String token) {
         Uri.Builder uriBuilder = Uri.parse("https://portal.example/app-redirect").buildUpon();
         uriBuilder.appendQueryParameter("token", token);
         uriBuilder.appendQueryParameter("user_pk", Integer.toString(userPk));
         return uriBuilder.build();
    }


    public void markPatchReceived(Course course) {
        CourseProgress progress = getCourse(course.getCourseIdNum());
        progress.patchSentDate = new Date();
        putCourse(progress);
        save();
        PrefsStore.putBoolean("received_" + course.getCourseIdNum() + "_patch", true);
    }

    public void markPatchStarted(Course course) {
        CourseProgress progress = getCourse(course.getCourseIdNum());
        if (progress.completedDate == null) {
            progress.completedDate = new Date();
            putCourse(progress);
        }
    }

    /**
     * The first three courses also honour older per-course flag names. All courses honour the
     * "received_<id>_patch" flag that markPatchReceived sets.
     */
    public boolean needsPatch(Course course) {
        if (! course.isAvailable()) {
            return false;
        }
        CourseProgress progress = this.getCourse(course.getCourseIdNum());
        if (progress.patchSentDate != null) {
            return false;
        }
        if (course.getCourseIdNum() == 1) {
            if (PrefsStore.getBoolean("received_basic_training_patch", false)) {
                return false;
            }
        }
        else if (course.getCourseIdNum() == 2) {
            if (PrefsStore.getBoolean("received_advanced_marksmanship_patch", false)) {
                return false;
            }
        }
        else if (course.getCourseIdNum() == 3) {
            if (PrefsStore.getBoolean("received_elite_marksmanship_patch", false)) {
                return false;
            }
        }
        return ! PrefsStore.getBoolean("received_" + course.getCourseIdNum() + "_patch", false);


    }

    /**
     * Accounts with pk 0 or less but a username filter by organization_id bound to the username.
     * Positive pks go into the clause as a number.
     */
    public DrillQuery getSessionFilter() {
        DrillQuery result = new DrillQuery();
        if (this.isGuest()) {
            result.whereClauses.add("(user_pk IS NULL or user_pk=0)");
        }
        else {
            if (getUserPk() <= 0) {
                result.whereClauses.add("organization_id=?");
                result.selectionArgs.add(getUsername());
            }
            else {
                result.whereClauses.add("user_pk=" + getUserPk());
            }
        }
        return result;
    }

    public boolean hasUserPk() {
        return userPk > 0;
    }

    public boolean isCourseStarted(int id) {

        CourseProgress progress = getCourse(id);
        return (progress.completedDate != null);

    }

    public boolean hasProfilePic() {
        return (profilePicUrl != null && profilePicUrl.length() > 0);
    }

    /**
     * Only guests are wiped. This is used after merging a guest's progress into a real account.
     */
    private void clearCourses() {

        if (! this.isGuest()) {
            return;
        }
        this.courses = new Hashtable();
    }

    public void logCrashlyticsUser() {
        FirebaseCrashlytics.getInstance().setUserId(userPk + "");
    }

    /**
     * With an organization set, pk 0 counts as a guest only when the username is also empty, so
     * organization logins with pk 0 are not guests.
     */
    public boolean isGuest() {
        if (organization != null) {
            return (userPk == 0 && (username == null || username.isEmpty()));
        }
        return (userPk == 0);

    }

    public boolean hasOrganization() {
        if (this.organization == null || this.organization.isEmpty()) {
            return false;
        }
        return true;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public long getLastSyncedTime() {
        return lastSyncedTime;
    }


    /**
     * Also stamps the local sync time and saves, so the token survives a restart.
     */
    private void setLastSyncedToken(String token) {
        this.lastSyncedToken = token;
        this.lastSyncedTime = System.currentTimeMillis();
        this.save();
        if (syncListener != null) {
            syncListener.onAccountChanged();
        }
    }

    /**
     * Sets the current account before syncing, because sync and uploads read getCurrent.
     */
    public void activate() {
        currentAccount = this;
        PrefsStore.putInt("selected_user_pk", this.userPk);
        SocialManager.getInstance().refresh(true);
        // Challenge progress is synced whether or not the account sync succeeds.
        this.sync(new AccountCallback() {
            @Override
            public void onError(String error) {
                CourseManager.syncChallengeProgress();
            }

            @Override
            public void onSuccess() {
                CourseManager.syncChallengeProgress();
            }
        });
        FirebaseInstanceIdService.registerToken();
        if (BuildFlags.amazonBuild) {
            AmazonMessaging.registerToken(BuildFlags.amazonToken);
        }
        DetectionAlgorithm.fetchCustomAlgorithms(null);
        logCrashlyticsUser();
    }

    public void logOut() {

        SocialManager.getInstance().clear();
        SubuserManager.getInstance().clear();
        FirebaseInstanceIdService.unregisterToken();
        if (BuildFlags.amazonBuild) {
            AmazonMessaging.unregisterToken(BuildFlags.amazonToken);
        }
        SharedPreferences preferences = PrefsStore.getPreferences();
        // Clears the preference that identifies the login kind: user_pk for real users,
        // organization otherwise.
        if (this.userPk > 0) {
            preferences.edit().putInt("user_pk", 0).apply();
        }
        else {
            preferences.edit().putString("organization", null).apply();
        }
        preferences.edit().putString("last_synced_token", "0").apply();
        preferences.edit().putString("privacy", "public").apply();
        currentAccount = null;
    }

    /**
     * recur is 0 for the first batch. Later batches come from the response handler while syncing
     * is still set, so they must bypass the busy check.
     */
    private void uploadSessions(final AccountCallback callback, final int recur) {

        if (isSyncing() && recur == 0) {
            return;
        }
        setSyncing(true);

        int count = 0;
        int shots = 0;
        JSONArray jsonSessions = new JSONArray();
        final ArrayList<Session> sentSessions = new ArrayList<Session>();
        ArrayList<Session> sessions = Session.findUnsynced();
        for (Session session : sessions) {

            JSONObject json = session.toJson();
            try {
                int jShots = json.getJSONArray("shots").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonSessions.put(json);
            sentSessions.add(session);
            shots += session.getShotCount();
            ++count;
            // A batch holds at most 5 sessions, or ends after the session that brings the total to
            // 60 shots or more. For example, sessions of 40 and 30 shots end the batch at 2.
            if (shots >= 60) {
                break;
            }
            if (count >= 5) {
                break;
            }
        }
        // Any unsent sessions trigger another batch once this one succeeds.
        final boolean moreLeft = sentSessions.size() != sessions.size();
        JSONObject setData;
        Account account = Account.getCurrent();
        if (account.isGuest()) {
            setData = new JSONObject();
        }
        else {
            setData = account.toJson();
        }
        try {
            setData.put("secret_key", "YOUR_SYNC_SECRET_KEY");
            setData.put("sessions", jsonSessions);
            if (uuid != null) {
                setData.put("uuid", uuid);
            }
            setData.put("app", "1");
            setData.put("phone_type", "android");
            setData.put("device_info", DeviceInfo.getDeviceInfo());
            // The server relies on last_synced_token, so the local timestamp is kept out of the
            // payload.
            if (setData.has("last_synced_time")) { //remove and not sync
                setData.remove("last_synced_time");
            }

        } catch (Exception e) {
            DebugLog.logError("Account", e + "", e);
        }

        ApiClient apiclient = new ApiClient();
        apiclient.callback = new ApiCallback.Listener() {
            @Override
            public void onResponse(JSONObject map) {
                if (map.has("error")) {
                    syncing = false;
                    if (callback != null) {
                        callback.onError(map.optString("error"));
                    }
                }
                else {

                    // Server session pks line up by index with sentSessions, so the send order
                    // must be kept.
                    markSessionsSynced(sentSessions, map);
                    Session.importSessions(map.optJSONArray("sessions"));
                    // Course progress from the server is applied only on the first batch.
                    if (recur == 0 && ! isGuest()) {
                        loadCourses(map);
                        save();
                    }
                    setLastSyncedToken(map.optString("last_synced_token"));
                    syncing = false;
                    // The token is stored before the next batch, so each request carries the
                    // newest token. The callback fires only after the last batch.
                    if (moreLeft) {
                        uploadSessions(callback, recur + 1);
                    }
                    else {
                        if (BuildFlags.isEnabled()) {
                            BowArsenal.getInstance().reload();
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }
            }
        };
        apiclient.request("magic-sync/", setData);
    }

    /**
     * Only sessions with no pk yet are updated. When the server returns no pk and the user has
     * full access, the session is marked -1.
     */
    private void markSessionsSynced(ArrayList<Session> sentSessions, JSONObject map) {


        JSONArray jsessionPks = map.optJSONArray("session_pks");
        if (jsessionPks == null) {
            jsessionPks = new JSONArray();
        }
        UserDirectory.getInstance().updateUsers(map.optJSONArray("update_users"));
        DebugLog.logInfo("Account", "Uploading back success..." + jsessionPks.toString());
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        boolean hasAccess = FeatureUnlocks.hasFullAccess();
        for (int i = 0; i < sentSessions.size(); ++i) {
            Session session = sentSessions.get(i);
            int pk = jsessionPks.optInt(i);
            if (session.pk == 0) {
                if (pk == 0 && hasAccess) {
                    pk = -1;
                }
                session.updatePk(db, pk);
            }
        }
    }

    /**
     * Pending deletions are queued before uploading; guests get an error callback and nothing is
     * sent.
     */
    public void sync(final AccountCallback callback) {
        if (isGuest()) {
            if (callback != null) {
                callback.onError("Not Logged In");
            }
            return;
        }
        Session.queueDeletion(null);
        uploadSessions(callback, 0);
        syncSettings();
    }

    /**
     * Fills in missing dates from the other account and takes its challenge state when it is
     * further ahead. The other account's courses are then cleared. clearCourses only empties
     * guests.
     */
    public void mergeFrom(Account account) {

        ArrayList<Course> allCourses = CourseManager.getAllDrills();
        for (Course course: allCourses) {
            CourseProgress theirProgress = account.getCourse(course.getCourseIdNum());
            CourseProgress myProgress = this.getCourse(course.getCourseIdNum());
            if (theirProgress.completedDate != null && myProgress.completedDate == null) {
                myProgress.completedDate = theirProgress.completedDate;
            }
            if (theirProgress.patchSentDate != null && myProgress.patchSentDate == null) {
                myProgress.patchSentDate = theirProgress.patchSentDate;
            }
            if (theirProgress.challengeNumber > myProgress.challengeNumber) {
                myProgress.challengeDate = theirProgress.challengeDate;
                myProgress.courseNumber = theirProgress.courseNumber;
                myProgress.challengeNumber = theirProgress.challengeNumber;
                myProgress.courseStartDate = theirProgress.courseStartDate;
            }
            this.putCourse(myProgress);
        }
        this.save();
        account.clearCourses();
        account.save();
    }

    public void save() {
        PrefsStore.putJsonObject(this.userPk + "_account", toJson());
    }

    /**
     * Keyed by courseNumber, so a later put for the same course replaces the earlier one.
     */
    public void putCourse(CourseProgress course) {
        courses.put(course.courseNumber, course);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserPk(int userPk) {
        this.userPk = userPk;
    }

    public void setUsername(String username) {
        if (username == null) {
            username = "";
        }
        this.username = username.trim();
    }

    /**
     * Anything other than "public" or "private" becomes "public". A null argument throws.
     */
    public void setPrivacy(String privacy) {
        if (! privacy.equals("public") && ! privacy.equals("private")) {
            privacy = "public";
        }
        this.privacy = privacy;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
        if (syncListener != null) {
            syncListener.onAccountChanged();
        }
    }

    /**
     * An argument with pk 0 is compared by username; otherwise accounts are equal by pk. hashCode
     * is not overridden to match.
     */
    @Override
    public boolean equals(Object other){
        if (other == null) return false;
        if (other == this) return true;
        if (!(other instanceof Account))return false;
        Account otherMyClass = (Account)other;
        if (otherMyClass.getUserPk() == 0) {
            return otherMyClass.getUsername().equals(this.getUsername());
        }
        return (otherMyClass.userPk == this.userPk);
    }

    /**
     * Starting a course only raises a negative challengeNumber to 0; existing progress is kept.
     */
    public void autoStartCourse(int i) {

        if (i != 1) { //only enable for Basic Marksmanship
            DebugLog.logDebug("Account", "auto start only enabled for BasicMarksmanship");
            return;
        }
        this.activeCourseId = i;
        CourseProgress pr = this.getCourse(i);
        if (pr.challengeNumber < 0) {
            pr.challengeNumber = 0;
            putCourse(pr);
        }

    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_pk", userPk);
            json.put("user_secret_key", secretKey);
            json.put("username", username);
            json.put("privacy", privacy);
            json.put("description", description);
            json.put("profile_pic_url", profilePicUrl);
            json.put("active_course_id", activeCourseId);
            Enumeration e = courses.keys();
            JSONArray jsonArray = new JSONArray();
            while(e.hasMoreElements()){
                Integer key = (Integer)e.nextElement();
                CourseProgress course = (CourseProgress) courses.get(key);
                // Courses with no progress are left out, so a save and reload drops them.
                if (! course.hasProgress()) {
                    continue;
                }
                jsonArray.put(course.toJson());
            }
            json.put("courses",jsonArray);
            json.put("organization",organization);

            json.put("last_synced_token", lastSyncedToken);
            json.put("last_synced_time", lastSyncedTime);
            json.put("debug_record", debugRecord);
        } catch (JSONException e) {
            DebugLog.logError("Account",e+"",e);
        }
        return json;
    }

    public void fetchAccount(final AccountCallback callback) {

        JSONObject accountData = new JSONObject();
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.Listener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result.has("success")) {
                    Account account = Account.this;
                    account.setUsername(result.optString("username"));
                    account.setPrivacy(result.optString("privacy"));
                    account.setDescription(result.optString("description"));
                    account.setProfilePicUrl(result.optString("profile_picture"));
                    account.save();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                else {
                    if (callback != null) {
                        callback.onError(result.optString("error"));
                    }
                }
            }
        };
        apiClient.request("get-account", accountData);
    }

    public User toSummary() {

        User user = new User();
        user.setPrimaryKey(this.userPk);
        user.setUsername(this.username);
        user.setProfilePicUrl(this.profilePicUrl);
        return user;
    }

    public void requestManageToken(final ApiCallback.Listener callback) {

        ApiClient apiClient = new ApiClient();
        JSONObject data = new JSONObject();
        apiClient.callback = callback;
        apiClient.request("manage-account-token", data);
    }

    public void updateAccount(final boolean updePicture, final AccountCallback callback) {
        JSONObject accountData = new JSONObject();
        try {
            accountData.put("description", getDescription());
            accountData.put("username", getUsername());
            accountData.put("privacy", getPrivacy());
            if (updePicture) {
                accountData.put("remove_picture", true);
            }

        } catch (Exception e) {
            DebugLog.logError("Account",e+"",e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.Listener() {
            @Override
            public void onResponse(JSONObject result) {
                if (result.has("success")) {
                    if (updePicture) {
                        setProfilePicUrl("");
                    }
                    save();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                else {
                    if (callback != null) {
                        callback.onError(result.optString("error"));
                    }
                }
            }
        };
        apiClient.request("update-account/", accountData);
    }

    /**
     * An empty string or the literal "null" from the server is stored as null, which hasProfilePic
     * relies on.
     */
    private void setProfilePicUrl(String url) {
        if (url != null && url.length() == 0) {
            url = null;
        }
        this.profilePicUrl = url;
        if (this.profilePicUrl != null && this.profilePicUrl.equals("null")) {
            this.profilePicUrl = null;
        }
    }

    public ArrayList getStartedCourses() {

        ArrayList result = new ArrayList();
        Enumeration<Integer> keys = courses.keys();

        while(keys.hasMoreElements()) {
            Integer key = keys.nextElement();
            // Key 0 is skipped, since an unset activeCourseId is 0.
            if (key == 0) {
                continue;
            }
            CourseProgress course = (CourseProgress) courses.get(key);
            if (course.completedDate != null) {
                result.add(CourseManager.getDrillById(key));
            }
        }
        return result;
    }

    public void loadCourses(JSONObject map) {
        JSONArray jcourses = map.optJSONArray("courses");
        if (jcourses != null) {

            for (int i = 0; i < jcourses.length(); ++i) {
                JSONObject jCourse = jcourses.optJSONObject(i);
                if (jCourse == null) {
                    continue;
                }
                CourseProgress course = new CourseProgress();
                course.readJson(jCourse);
                this.courses.put(course.courseNumber, course);
            }
        }
    }

    public CourseProgress getActiveCourse() {
        return getCourse(this.activeCourseId);
    }

    /**
     * Returns a fresh, unstored progress object for unknown ids; callers must putCourse to keep
     * changes.
     */
    public CourseProgress getCourse(int i) {
        CourseProgress course = ((CourseProgress) courses.get(i));
        if (course == null) {
            course = new CourseProgress();
            course.courseNumber = i;
        }
        return course;
    }

    public void uploadProfilePic(Bitmap bitmap, final AccountCallback callback) {

        JSONObject accountData = new JSONObject();

        ImageUploader uploader = new ImageUploader();
        uploader.setFieldName("profile_pic");
        uploader.setBitmap(bitmap);
        uploader.callback = new ApiCallback.Listener() {
            @Override
            public void onResponse(JSONObject result) {

                // The URL is applied even on failure; a missing url clears the picture.
                setProfilePicUrl(result.optString("url"));
                if (result.has("success")) {
                    save();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.optString("error"));
                    }
                }
            }
        };
        uploader.uploadImage("update-profile-pic", accountData);
    }

    public String getDescription() {
        return description;
    }

    public int getUserPk() {
        return userPk;
    }

    public String getUsername() {
        return username;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getSecretKey() {
        return secretKey;
    }

}
