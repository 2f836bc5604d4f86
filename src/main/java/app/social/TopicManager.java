/*
 * Keeps the current account's topic list as a lazily created singleton that mirrors it into
 * preferences under "topics_array". The first getInstance call loads the saved copy, then starts a
 * server fetch that replaces the list and saves it again when a success arrives. addTopic,
 * removeTopic and fetchTopics write the whole list back after each change.
 */
package app.social;

import com.velrazo.croberts.mantis.R;

import app.training.Account;
import app.util.DebugLog;
import app.util.PrefsStore;
import app.util.Utilities;

import com.velrazo.croberts.mantis.util.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicManager {

    private static String TAG = "Topics";
    private ArrayList<SocialTopic> topics = new ArrayList<>();

    /**
     * Entries that fail to parse are skipped, and a null array gives an empty list.
     */
    private static ArrayList<SocialTopic> parseTopics(JSONArray jsonArray) {
        ArrayList<SocialTopic> parsedTopics = new ArrayList<SocialTopic>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SocialTopic socialTopic = SocialTopic.fromJson(jsonArray.optJSONObject(i));
                if (socialTopic != null) {
                    parsedTopics.add(socialTopic);
                }
            }
        }
        return parsedTopics;
    }

    private static TopicManager instance;

    public static TopicManager getInstance() {
        if (instance == null) {
            instance = new TopicManager();
            // The saved copy serves callers until the fetch below answers. For a guest the fetch
            // fails at once and only logs.
            instance.topics = parseTopics(PrefsStore.getJsonArray("topics_array"));
            // Refresh the stored topics from the server.
            instance.fetchTopics(new SocialTopic.TopicCallback() {
                @Override
                public void onSuccess() {
                    DebugLog.logInfo(TAG, "Success getting topics");
                }

                @Override
                public void onError(String errorMessage) {
                    DebugLog.logInfo(TAG, "Error getting topics");
                }
            });
        }
        return instance;
    }

    private void saveTopics() {
        JSONArray jsonArray = new JSONArray();
        // The full list is rewritten each time, under the same key that getInstance reads.
        for (SocialTopic topic : topics) {
            jsonArray.put(topic.toJson());
        }
        PrefsStore.putString2("topics_array", jsonArray.toString());
    }

    public void addTopic(SocialTopic topic) {
        // Duplicates are rejected through the list's contains check, so equality follows
        // SocialTopic.equals.
        if (containsTopic(topic)) {
            return;
        }
        topics.add(topic);
        saveTopics();
    }

    public boolean containsTopic(SocialTopic topic) {
        return topics.contains(topic);
    }

    public void fetchTopics(SocialTopic.TopicCallback callback) {
        if (Account.getCurrent().isGuest()) {
            if (callback != null) {callback.onError(Utilities.getStringSafe(R.string.please_signin));}
            return;
        }
        JSONObject jsonObject = new JSONObject();
        com.velrazo.croberts.mantis.util.ApiClient apiClient = new com.velrazo.croberts.mantis.util.ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.optBoolean("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("topics");
                    // A success without a topics array empties the list and saves it.
                    topics = parseTopics(jsonArray);
                    saveTopics();
                    if (callback != null) {callback.onSuccess();}
                } else {
                    if (callback != null) {callback.onError(jsonObject.optString("error"));}
                }
            }
        };
        apiClient.request("get-topics", jsonObject);
    }

    public void removeTopicsMatching(Group groupFilter) {
        for (int i = 0; i < topics.size(); i++) {
            SocialTopic topic = topics.get(i);
            if (topic.matchesGroup(groupFilter)) {
                // Stepping i back rechecks the element that shifted into this slot. The list is
                // not saved here, so removals persist only when another method next saves.
                topics.remove(i);
                i--;
            }
        }
    }

    public void removeTopic(SocialTopic topic) {
        topics.remove(topic);
        saveTopics();
    }
}
