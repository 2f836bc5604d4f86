/*
 * Models another user of the social features and holds the client calls that read and change
 * follow relations. Static loaders and instance actions share one pattern. Guests get a sign-in
 * error without any request. Otherwise a request body is built, and an ApiClient listener parses
 * the response and reports through a callback interface. Actions that succeed also update the
 * shared SocialManager before calling back. fromJson builds full users, including stats and
 * sessions, while the follower and request lists fill only the key and username.
 */
package app.social;

import com.velrazo.croberts.mantis.R;

import app.training.Account;
import app.training.Session;

import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.util.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialUser {

    /**
     * Log tag for instance methods; fromJson and loadProfile log under the same literal instead.
     */
    private String TAG = "User";
    private int primaryKey;
    private String username;
    private boolean isPrivate = false;
    private String profilePicUrl;
    private String description = "";
    private Date dateAccountCreated;
    private Date dateLastTrained;
    private boolean canFollowBack = false;
    private boolean admin = false;

    /**
     * Blank input or the literal text "null" clears the date. Text that fails to parse is logged
     * and leaves the current value in place, which for a new instance from fromJson stays null.
     */
    private void parseDateAccountCreated(String date) {
        if (date != null && !date.equals("") && !date.equals("null")) {
            try {
                this.dateAccountCreated = Utilities.fileStampFormat.parse(date);
            } catch (Exception ex) {
                DebugLog.logError(TAG, ex + "", ex);
            }
        } else {
            this.dateAccountCreated = null;
        }
    }

    /**
     * Same rules as parseDateAccountCreated, applied to the last training date.
     */
    private void parseDateLastTrained(String date) {
        if (date != null && !date.equals("") && !date.equals("null")) {
            try {
                this.dateLastTrained = Utilities.fileStampFormat.parse(date);
            } catch (Exception ex) {
                DebugLog.logError(TAG, ex + "", ex);
            }
        } else {
            this.dateLastTrained = null;
        }
    }

    /**
     * A null list gives an empty array. Each entry goes through toJson, so dates and sessions are
     * not carried over.
     */
    static JSONArray toJsonArray(ArrayList<SocialUser> users) {
        JSONArray jsonArray = new JSONArray();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                SocialUser user = users.get(i);
                JSONObject jsonObject = user.toJson();
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Missing fields take org.json defaults: pk 0, empty strings and false. Stats are attached
     * only when app_stats is an object, so the stat getters return 0 otherwise.
     */
    public static SocialUser fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {return null;}
        SocialUser socialUser = new SocialUser();
        socialUser.setPrimaryKey(jsonObject.optInt("pk"));
        socialUser.setUsername(jsonObject.optString("username"));
        socialUser.setPrivate(jsonObject.optBoolean("private"));
        socialUser.setProfilePicUrl(jsonObject.optString("profile_pic_url"));
        socialUser.setDescription(jsonObject.optString("description"));
        JSONObject jsonStats = jsonObject.optJSONObject("app_stats");
        if (jsonStats != null) {
            socialUser.stats = new GameStats(jsonStats);
        }
        socialUser.setAdmin(jsonObject.optBoolean("admin"));
        socialUser.parseDateAccountCreated(jsonObject.optString("date_account_created"));
        socialUser.parseDateLastTrained(jsonObject.optString("date_last_trained"));
        // Without a sessions array the user keeps its initial empty list.
        JSONArray sessionsArray = jsonObject.optJSONArray("sessions");
        if (sessionsArray != null) {
            ArrayList<Session> sessions = new ArrayList<>();
            for (int i = 0; i < sessionsArray.length(); i++) {
                JSONObject sessionJson = sessionsArray.optJSONObject(i);
                if (sessionJson != null) {
                    try {
                        // The gun type is stored on the session before readFromJson is given the
                        // rest of the object.
                        int gunType = sessionJson.optInt("gun_type");
                        Session session = Session.forGunType(gunType);
                        session.gunType = gunType;
                        session.readFromJson(sessionJson);
                        // Inserting at index 0 reverses the array order, so sessions A, B, C end
                        // up as C, B, A. A session whose parsing throws is logged and skipped, and
                        // the rest still load.
                        sessions.add(0, session);
                    } catch (Exception ex) {
                        DebugLog.logError("User", ex + "", ex);
                    }
                }
            }
            socialUser.setSessions(sessions);
        }
        return socialUser;
    }

    /**
     * Entries that are not objects yield null from optJSONObject and then from fromJson, and are
     * dropped, so the result can be shorter than the array.
     */
    static ArrayList<SocialUser> listFromJson(JSONArray jsonArray) {
        ArrayList<SocialUser> users = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SocialUser user = fromJson(jsonArray.optJSONObject(i));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Receives the outcome of the list loaders: for each response a loader calls either onError or
     * onUsers, and guests get onError at once.
     */
    public static interface UserListCallback {
        void onError(String errorMessage);
        void onUsers(ArrayList<SocialUser> users);
    }

    /**
     * Loads incoming follow requests with an empty body. Only "id" and "username" are read, so
     * these users have default stats, no dates and no sessions.
     */
    static void loadFollowRequests(final UserListCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject resultData) {
                // A missing success flag counts as false. The error text then comes from "error"
                // and is empty when that field is absent.
                if (resultData.optBoolean("success")) {
                    JSONArray usersArray = resultData.optJSONArray("incoming_requests");
                    // A success without the list reports an empty list rather than an error.
                    if (usersArray == null) {
                        usersArray = new JSONArray();
                    }

                    ArrayList<SocialUser> users = new ArrayList<SocialUser>();
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject userJson = usersArray.optJSONObject(i);
                        if (userJson != null) {
                            SocialUser user = new SocialUser();
                            user.setPrimaryKey(userJson.optInt("id"));
                            user.setUsername(userJson.optString("username"));
                            users.add(user);
                        }
                    }

                    if (callback != null) {callback.onUsers(users);}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("get-follow-requests", requestData);
    }

    /**
     * Same flow as loadFollowRequests for the "followers" list, again keeping only the id and
     * username of each entry.
     */
    public static void loadFollowers(final UserListCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    JSONArray usersArray = resultData.optJSONArray("followers");
                    if (usersArray == null) {
                        usersArray = new JSONArray();
                    }

                    ArrayList<SocialUser> results = new ArrayList<SocialUser>();
                    for (int i = 0; i < usersArray.length(); i++) {
                        JSONObject userJson = usersArray.optJSONObject(i);
                        if (userJson != null) {
                            SocialUser socUser = new SocialUser();
                            socUser.setPrimaryKey(userJson.optInt("id"));
                            socUser.setUsername(userJson.optString("username"));
                            results.add(socUser);
                        }
                    }

                    if (callback != null) {callback.onUsers(results);}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("get-followers", requestData);
    }

    /**
     * Unlike the other loaders, this one sends null as the body and parses every member fully with
     * fromJson, so followed users carry stats and sessions.
     */
    static void loadFollowing(final UserListCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    JSONObject followingJson = resultData.optJSONObject("following");
                    // The users sit under following.members. Each missing level is replaced with
                    // an empty value, so a bare success yields an empty list.
                    if (followingJson == null) {followingJson = new JSONObject();}
                    JSONArray membersArray = followingJson.optJSONArray("members");
                    if (membersArray == null) {
                        membersArray = new JSONArray();
                    }
                    ArrayList<SocialUser> users = new ArrayList<>();
                    for (int i = 0; i < membersArray.length(); i++) {
                        JSONObject userJson = membersArray.optJSONObject(i);
                        SocialUser socUser = SocialUser.fromJson(userJson);
                        if (socUser != null) {
                            users.add(socUser);
                        }
                    }
                    if (callback != null) {
                        callback.onUsers(users);
                    }
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("get-following", null);
    }

    /**
     * If adding the term throws, the error is logged and the request still goes out without a
     * search term.
     */
    public static void searchPeople(String searchTerm, final UserListCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("search_term", searchTerm);
        } catch (Exception ex) {
            DebugLog.logError("User", "" + ex, ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    JSONArray matchesArray = resultData.optJSONArray("matches");
                    // listFromJson turns a missing matches array into an empty list.
                    ArrayList<SocialUser> users = SocialUser.listFromJson(matchesArray);
                    if (callback != null) {callback.onUsers(users);}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("search-people/", requestData);
    }

    /**
     * A null URL, an empty URL and the literal "null" all count as no picture.
     */
    public boolean hasProfilePic() {
        if (profilePicUrl == null) {return false;}
        return profilePicUrl.length() != 0 && !profilePicUrl.equals("null");
    }

    public boolean isAdmin() {
        return admin;
    }

    public static interface SimpleCallback {
        void onError(String errorMessage);
        void onSuccess();
    }

    /**
     * Delegates entirely to removeFollower2.
     */
    public void removeFollower(final SimpleCallback callback) {
        removeFollower2(callback);
    }

    /**
     * Asks the server to drop this user as a follower of the current account, keyed by this user's
     * primary key.
     */
    public void removeFollower2(final SimpleCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("follower_pk", primaryKey);
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    // The manager receives this same instance, and it is updated before the
                    // callback runs.
                    SocialManager.getInstance().removeFollower(SocialUser.this);
                    if (callback != null) {callback.onSuccess();}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("remove-follower", requestData);
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setDescription(String description) {
        // Null becomes an empty string, so getDescription never returns null.
        this.description = description==null?"":description;
    }

    public void setCanFollowBack(boolean canFollowBack) {
        this.canFollowBack = canFollowBack;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setUsername(String username) {
        // Null becomes empty and surrounding whitespace is dropped, so " user1 " is stored as
        // "user1".
        username = username==null?"":username;
        username = username.trim();
        this.username = username;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setSessions(ArrayList<Session> sessions) {
        // Stores the list reference itself; loadProfile sorts the list returned by getSessions in
        // place.
        this.sessions = sessions;
    }

    /**
     * Writes the fields fromJson reads except the dates and sessions, so fromJson(toJson(u)) loses
     * those. app_stats is the full object given to GameStats, not only the section it chose.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pk", primaryKey);
            jsonObject.put("username", username);
            jsonObject.put("private", isPrivate);
            jsonObject.put("profile_pic_url", profilePicUrl);
            jsonObject.put("description", description);
            jsonObject.put("admin", admin);
            if (stats != null) {
                jsonObject.put("app_stats", stats.getJson());
            }
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        return jsonObject;
    }

    /**
     * Removes this user from the current account's follows. On success this instance goes to the
     * manager's removeFollowing before the callback runs.
     */
    public void unfollow(final SimpleCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("followee_pk", primaryKey);
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    SocialManager.getInstance().removeFollowing(SocialUser.this);
                    if (callback != null) {callback.onSuccess();}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("unfollow", requestData);
    }

    /**
     * Approves this user's follow request, keyed by follower_pk.
     */
    public void acceptFollower(final SimpleCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("follower_pk", primaryKey);
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                if (resultData.optBoolean("success")) {
                    // The manager gets the user parsed from the response, not this instance. A
                    // success without "user" still reports success but adds nobody.
                    SocialUser user = SocialUser.fromJson(resultData.optJSONObject("user"));
                    if (user != null) {
                        SocialManager.getInstance().addFollower(user);
                    }

                    if (callback != null) {callback.onSuccess();}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("accept-follower", requestData);
    }

    public boolean canFollowBack() {
        return canFollowBack;
    }

    /**
     * Fetches this user's full profile. The result list holds exactly one freshly parsed user, not
     * this instance.
     */
    public void loadProfile(final UserListCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("requested_user_pk", primaryKey);
            requestData.put("group_api", 2);
        } catch (Exception ex) {
            DebugLog.logError("User", ex + "", ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                // Success is judged by the presence of "user", not by a success flag. Any other
                // reply is logged and reported as the generic API error.
                JSONObject userJson = resultData.optJSONObject("user");
                if (userJson != null) {
                    SocialUser socUser = SocialUser.fromJson(userJson);
                    ArrayList<Session> orderedSessions = socUser.getSessions();
                    // Sorting newest first replaces the reversed order that fromJson produced. An
                    // empty list, from a missing sessions array, sorts without effect.
                    Collections.sort(orderedSessions, new SessionComparator());
                    ArrayList<SocialUser> user = new ArrayList<>();
                    user.add(socUser);
                    if (callback != null) {callback.onUsers(user);}
                } else {
                    DebugLog.logInfo(TAG, resultData.toString());
                    if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.api_error));}
                }
            }
        };
        apiClient.request("get-other-user-profile", requestData);
    }

    /**
     * Orders sessions by timestamp, newest first. For example, stamps 2000 and 1000 compare as -1,
     * so 2000 comes first. Equal stamps give 0 and keep their order, because Collections.sort is
     * stable.
     */
    public class SessionComparator implements Comparator<Session> {
        public int compareSessions(Session session1, Session session2) {
            if (session1.getTimeStamp().getTime() > session2.getTimeStamp().getTime()) {
                return -1;
            } else
            if (session1.getTimeStamp().getTime() < session2.getTimeStamp().getTime()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Session object1, Session object2) {
            return compareSessions(object1, object2);
        }
    }

    /**
     * onResult(false) means the follow is pending approval and true means it took effect. onError
     * covers every other reply and guests.
     */
    public static interface FollowCallback {
        void onError(String errorMessage);
        void onResult(boolean success);
    }

    public void follow(final FollowCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("followee_pk", primaryKey);
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex + "", ex);
        }
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject resultData) {
                // success is read as text and matched exactly against these two messages. Any
                // other value goes to onError, including a boolean true, which optString turns
                // into "true".
                if (resultData.optString("success").equals("Your follow request is pending")) {
                    if (callback != null) {callback.onResult(false);}
                } else
                if (resultData.optString("success").equals("Success!")) {
                    SocialUser socUser = SocialUser.fromJson(resultData.optJSONObject("user"));
                    if (socUser != null) {
                        // The user from the response is appended straight to the manager's
                        // following list, and notifyFollowing is called after the append. When
                        // "user" is missing the result is still true, but the list is unchanged.
                        SocialManager.getInstance().getFollowing().add(socUser);
                        SocialManager.getInstance().notifyFollowing();
                    }
                    if (callback != null) {callback.onResult(true);}
                } else {
                    if (callback != null) {callback.onError(resultData.optString("error"));}
                }
            }
        };
        apiClient.request("follow", requestData);
    }

    /**
     * This and the other stat getters return 0 when no app_stats object was parsed.
     */
    public double getAverageScore() {
        if (stats == null) {return 0;}
        return stats.getAverageScore();
    }

    public Date getDateAccountCreated() {
        return dateAccountCreated;
    }

    public String getDescription() {
        return description;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public int getSessionCount() {
        if (stats == null) {return 0;}
        return stats.getSessionCount();
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }

    public int getShotCount() {
        if (stats == null) {return 0;}
        return stats.getShotCount();
    }

    public double getWeeklyAverageScore() {
        if (stats == null) {return 0;}
        return stats.getWeeklyAverageScore();
    }

    public double getWeeklyBenchmarkScore() {
        if (stats == null) {return 0;}
        return stats.getWeeklyBenchmarkScore();
    }

    /**
     * Uses the benchmark unless it is exactly 0. Benchmark 0 with average 7.5 gives 7.5; benchmark
     * 8 gives 8.
     */
    public double getEffectiveWeeklyScore() {
        if (getWeeklyBenchmarkScore() == 0) {
            return getWeeklyAverageScore();
        } else {
            return getWeeklyBenchmarkScore();
        }
    }

    public int getWeeklySessionCount() {
        if (stats == null) {return 0;}
        return stats.getWeeklySessionCount();
    }

    /**
     * The weekly shot count divided by 200, with no cap: 50 shots give 0.25 and 300 give 1.5.
     */
    public double getWeeklyShotProgress() {
        return getWeeklyShotCount() / 200.0F;
    }

    public int getWeeklyShotCount() {
        if (stats == null) {return 0;}
        return stats.getWeeklyShotCount();
    }

    /**
     * Null unless fromJson found an app_stats object.
     */
    private GameStats stats = null;
    /**
     * Starts empty and is replaced wholesale by setSessions.
     */
    private ArrayList<Session> sessions = new ArrayList<>();
}
