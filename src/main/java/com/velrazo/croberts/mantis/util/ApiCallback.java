package com.velrazo.croberts.mantis.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.velrazo.croberts.mantis.R;

import java.io.IOException;

import org.json.JSONObject;

import app.core.DataController;
import app.util.DebugLog;
import app.util.Utilities;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the backend clients (ApiClient, ImageUploader): the base URL, the one response
 * listener, the connection check and the sending of a built request.
 */
public abstract class ApiCallback {

    /** Gets the JSON reply of a request; failures arrive as {"error": text}. */
    public interface ResponseListener {
        void onResponse(JSONObject response);
    }

    /**
     * Base URL of the backend; the system property "mantis.api.url", read for each request object,
     * points it at another server, e.g. one on this machine for tests and the start command.
     */
    public String baseUrl = System.getProperty("mantis.api.url", "https://api.example/");
    public ResponseListener callback;

    /**
     * Without a context yet, this counts as offline. With no active network, getActiveNetworkInfo
     * gives null, which also counts as offline.
     */
    public static boolean hasConnection() {
        Context context = DataController.getInstance().context;
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected JSONObject noConnectionResult() {
        return errorResult(Utilities.getStringSafe(R.string.no_internet));
    }

    protected JSONObject failureResult() {
        return errorResult(Utilities.getStringSafe(R.string.api_error));
    }

    /**
     * The result always holds "error" unless put fails. A failure there is only logged, and the
     * object goes back empty.
     */
    private static JSONObject errorResult(String error) {
        JSONObject result = new JSONObject();
        try {
            // no "success" key: some callers take its mere presence for success
            result.put("error", error);
        } catch (Exception e) {
            DebugLog.logError("API", "" + e, e);
        }
        return result;
    }

    /**
     * Sends the request off the calling thread; the listener gets the parsed JSON reply. With the
     * system property "mantis.api.sync" true (tests, the start command) the request is made on the
     * calling thread and the reply is handed to the listener from the main thread's queue.
     */
    protected void send(OkHttpClient client, Request request) {
        // True only when the property is the text "true", in any case.
        if (Boolean.getBoolean("mantis.api.sync")) {
            JSONObject result;
            // try-with-resources closes the response, which releases the connection.
            try (Response response = client.newCall(request).execute()) {
                // A missing or non-JSON body ends in the catch and gives the failure result. A
                // JSON body sent with an HTTP error status is passed on as it is.
                result = new JSONObject(response.body().string());
            } catch (Exception e) {
                DebugLog.logError("API", "" + e, e);
                result = failureResult();
            }
            final JSONObject reply = result;
            // Posting makes the listener run on the main thread, after send has returned, as the
            // async path never does.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // callback is read when the reply is delivered, so a listener set or cleared
                    // after send takes effect.
                    if (callback != null) {
                        callback.onResponse(reply);
                    }
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError("API", "" + e, e);
                if (callback != null) {
                    callback.onResponse(failureResult());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject result;
                try {
                    result = new JSONObject(response.body().string());
                } catch (Exception e) {
                    DebugLog.logError("API", "" + e, e);
                    result = failureResult();
                } finally {
                    // The response is closed even when reading or parsing fails.
                    response.close();
                }
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }
}
