/*
 * Describes a subscription topic as an object type, object id and reason, and converts it to and
 * from JSON with those three keys. register and unregister send the same three fields to
 * register-topic or unregister-topic. When the response has success true, they add or remove this
 * topic in TopicManager before calling onSuccess; otherwise they pass the response's error text to
 * onError. Guests get a sign-in error and no request is sent.
 */
package app.social;

import app.training.Account;
import app.util.DebugLog;
import app.util.Utilities;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.util.ApiClient;
import com.velrazo.croberts.mantis.util.ApiCallback;

import org.json.JSONObject;

public class SocialTopic {

    private String logTag = "Topic";
    private int objectId;
    private String objectType;
    private String reason;

    public SocialTopic() {
    }

    public SocialTopic(String objectType, int objectId, String reason) {
        this.objectType = objectType;
        this.objectId = objectId;
        this.reason = reason;
    }

    /**
     * A null JSON gives null; missing keys give "" for the strings and 0 for the id, following
     * org.json's opt defaults.
     */
    public static SocialTopic fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SocialTopic topic = new SocialTopic();
        topic.setObjectType(json.optString("object_type"));
        topic.setObjectId(json.optInt("object_id"));
        topic.setReason(json.optString("reason"));
        return topic;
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

    public boolean matchesGroup(Group group) {
        // The type check is case-sensitive and needs a non-null objectType; the no-argument
        // constructor leaves it null until setObjectType is called.
        return this.objectType.equals("GROUP") && this.objectId == group.getPk();
    }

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
        SocialTopic other = (SocialTopic) obj;
        // Equal only when id, type and reason all match; the other topic's type and reason must be
        // non-null because equals is called on them.
        if (other.getObjectId() != getObjectId() || !other.getObjectType().equals(getObjectType()) || !other.getReason().equals(getReason())) {
            return false;
        }
        return true;
    }

    public void register(final TopicCallback topicCallback) {
        // A guest gets the please_signin text through onError; with a null callback the call does
        // nothing.
        if (Account.getCurrent().isGuest()) {
            if (topicCallback != null) {
                topicCallback.onError(Utilities.getStringSafe(R.string.please_signin));
                return;
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("object_type", this.objectType);
            request.put("object_id", this.objectId);
            request.put("reason", this.reason);
        } catch (Exception e) {
            // A failed put is logged and the request is still sent with the fields that were
            // added.
            DebugLog.logError("Topic", "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            public void onResponse(JSONObject response) {
                // The topic joins TopicManager only after the server reports success, so the local
                // list reflects confirmed registrations; any other response passes its error
                // string to onError.
                if (response.optBoolean("success")) {
                    TopicManager.getInstance().addTopic(SocialTopic.this);
                    TopicCallback callback = topicCallback;
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                    return;
                }
                TopicCallback callback = topicCallback;
                if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        apiClient.request("register-topic", request);
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("object_type", this.objectType);
            json.put("object_id", this.objectId);
            json.put("reason", this.reason);
        } catch (Exception e) {
            DebugLog.logError(this.logTag, "" + e, e);
        }
        return json;
    }

    public void unregister(final TopicCallback topicCallback) {
        // Same guest handling as register.
        if (Account.getCurrent().isGuest()) {
            if (topicCallback != null) {
                topicCallback.onError(Utilities.getStringSafe(R.string.please_signin));
                return;
            }
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("object_type", this.objectType);
            request.put("object_id", this.objectId);
            request.put("reason", this.reason);
        } catch (Exception e) {
            DebugLog.logError("Topic", "" + e, e);
        }
        ApiClient apiClient = new ApiClient();
        apiClient.callback = new ApiCallback.ResponseListener() {
            public void onResponse(JSONObject response) {
                // The topic leaves TopicManager only on a success response; any other response
                // leaves it in place and passes the error string to onError.
                if (response.optBoolean("success")) {
                    TopicManager.getInstance().removeTopic(SocialTopic.this);
                    TopicCallback callback = topicCallback;
                    if (callback != null) {
                        callback.onSuccess();
                        return;
                    }
                    return;
                }
                TopicCallback callback = topicCallback;
                if (callback != null) {
                    callback.onError(response.optString("error"));
                }
            }
        };
        apiClient.request("unregister-topic", request);
    }

    public interface TopicCallback {
        void onError(String message);

        void onSuccess();
    }
}
