package app.social;

import app.training.Account;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import org.json.JSONObject;

/**
 * Describes a subscription by object type, object id and reason, registered or unregistered
 * through the API.
 */
public class SocialTopic {

    private String logTag = "Topic";
    private int objectId;
    private String objectType;
    private String reason;

    public SocialTopic() {
    }

    public SocialTopic(String str, int i, String str2) {
        this.objectType = str;
        this.objectId = i;
        this.reason = str2;
    }

    public static SocialTopic fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        SocialTopic socialTopic = new SocialTopic();
        socialTopic.setObjectType(jSONObject.optString("object_type"));
        socialTopic.setObjectId(jSONObject.optInt("object_id"));
        socialTopic.setReason(jSONObject.optString("reason"));
        return socialTopic;
    }

    public int getObjectId() {
        return this.objectId;
    }

    public String getObjectType() {
        return this.objectType;
    }

    public String getReason() {
        return this.reason;
    }

    /**
     * Matches only topics of type GROUP with the group's primary key.
     */
    public boolean matchesGroup(Group group) {
        return this.objectType.equals("GROUP") && this.objectId == group.getPk();
    }

    /**
     * Two topics are equal when id, type and reason all match. A null type or reason on this topic
     * throws, and hashCode is not overridden, so hash-based collections do not use this equality.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SocialTopic)) {
            return false;
        }
        SocialTopic socialTopic = (SocialTopic) obj;
        if (socialTopic.getObjectId() != getObjectId() || !socialTopic.getObjectType().equals(getObjectType()) || !socialTopic.getReason().equals(getReason())) {
            return false;
        }
        return true;
    }

    /**
     * Guests get a sign-in error and no request is sent. The local topic list changes only after
     * the server reports success.
     */
    public void register(final TopicCallback topicCallback) {
        if (Account.getCurrent().isGuest()) {
            if (topicCallback != null) {
                topicCallback.onError(Utilities.getStringSafe(R.string.please_signin));
                return;
            }
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("object_type", this.objectType);
            jSONObject.put("object_id", this.objectId);
            jSONObject.put("reason", this.reason);
        } catch (Exception e) {
            DebugLog.logError("Topic", "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            public void onResponse(JSONObject jSONObject) {
                if (jSONObject.optBoolean("success")) {
                    TopicManager.getInstance().addTopic(SocialTopic.this);
                    TopicCallback callback = topicCallback;
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                    return;
                }
                TopicCallback topicCallback2 = topicCallback;
                if (topicCallback2 != null) {
                    topicCallback2.onError(jSONObject.optString("error"));
                }
            }
        };
        apiClient.request("register-topic", jSONObject);
    }

    public void setObjectId(int i) {
        this.objectId = i;
    }

    public void setObjectType(String str) {
        this.objectType = str;
    }

    public void setReason(String str) {
        this.reason = str;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("object_type", this.objectType);
            jSONObject.put("object_id", this.objectId);
            jSONObject.put("reason", this.reason);
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        return jSONObject;
    }

    /**
     * Same guest check as register; the topic is removed locally only after a successful response.
     */
    public void unregister(final TopicCallback topicCallback) {
        if (Account.getCurrent().isGuest()) {
            if (topicCallback != null) {
                topicCallback.onError(Utilities.getStringSafe(R.string.please_signin));
                return;
            }
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("object_type", this.objectType);
            jSONObject.put("object_id", this.objectId);
            jSONObject.put("reason", this.reason);
        } catch (Exception e) {
            DebugLog.logError("Topic", "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            public void onResponse(JSONObject jSONObject) {
                if (jSONObject.optBoolean("success")) {
                    TopicManager.getInstance().removeTopic(SocialTopic.this);
                    TopicCallback callback = topicCallback;
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                    return;
                }
                TopicCallback topicCallback2 = topicCallback;
                if (topicCallback2 != null) {
                    topicCallback2.onError(jSONObject.optString("error"));
                }
            }
        };
        apiClient.request("unregister-topic", jSONObject);
    }

    public interface TopicCallback {
        void onError(String str);

        void onSuccess();
    }
}
