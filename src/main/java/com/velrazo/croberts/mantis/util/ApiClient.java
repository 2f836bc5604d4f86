/*
 * Builds JSON POST requests to the API and resolves relative paths against the inherited base URL.
 * Each request first checks connectivity, then adds the account credentials, app version and
 * organization to the params. It then hands an OkHttp request to the inherited send. Failures
 * before sending reach the same callback as normal responses.
 */
package com.velrazo.croberts.mantis.util;

import app.training.Account;
import app.training.Simulator;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.util.DebugLog;

public class ApiClient extends ApiCallback {

    /**
     * Overwrites baseUrl on this client, so later relative requests made through it also resolve
     * against the new root.
     */
    public void requestRoot(String url, JSONObject params) {
        this.baseUrl = url;
        this.request("", params);
    }

    /**
     * With no connection and no simulator allowance, the callback gets a no-connection result and
     * nothing is sent.
     */
    public void request(String url, JSONObject params) {
        if (!Simulator.getInstance().isAllowed() && !ApiCallback.hasConnection()) {
            if (this.callback != null) {
                this.callback.onResponse(this.noConnectionResult());
            }

            return;
        }

        // Relative paths are resolved against the base URL, absolute ones are used as given
        String fullUrl = this.baseUrl + url;
        // Any url containing "http" anywhere counts as absolute. For example, "register-GCM"
        // becomes the base URL plus that path, while an address beginning with https is used as
        // given.
        if (!url.contains("http")) {
            url = fullUrl;
        }

        // A null params gets a fresh object. A caller's object is changed in place by the keys
        // added below.
        if (params == null) {
            params = new JSONObject();
        }

        Account currentUser = Account.getCurrent();

        // Guest accounts send no credentials.
        if (!currentUser.isGuest()) {
            try {
                params.put("user_pk", currentUser.getUserPk());
                params.put("user_secret_key", currentUser.getSecretKey());
            } catch (Exception e) {
                DebugLog.logError("User", "" + e, e);
            }
        }

        try {
            params.put("app_version", "a6.10.7");
            if (currentUser.organization != null) {
                params.put("organization_id", currentUser.username);
                params.put("organization", currentUser.organization.toLowerCase());
            }
        } catch (Exception e) {
            DebugLog.logError("API", "" + e, e);
        }

        // For historylines the params are also appended to the URL as an unencoded query string,
        // for example "?a=1&b=2", all but the user's id and secret key, which go in the body
        // alone; only the part before "?" is logged.
        if (url.contains("historylines")) {
            Iterator iter = params.keys();
            StringBuilder fillerParams = new StringBuilder();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (key.equals("user_pk") || key.equals("user_secret_key")) {
                    continue;
                }
                String value = params.optString(key);

                if (fillerParams.length() == 0) {
                    fillerParams.append("?");
                } else {
                    fillerParams.append("&");
                }

                fillerParams.append(key + "=" + value);
            }

            url += fillerParams.toString();
            DebugLog.logInfo("API", "Going to: " + url.split("\\?")[0]);
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body;

        // An OutOfMemoryError while serializing large params is reported to the callback as a
        // failure result instead of escaping.
        try {
            body = RequestBody.create(JSON, params.toString());
        } catch (OutOfMemoryError error) {
            DebugLog.logInfo("API", "" + error);
            if (this.callback != null) {
                this.callback.onResponse(this.failureResult());
            }

            return;
        }

        Request request = new Request.Builder().url(url).post(body).build();
        // A new client is built for every request, with 30-second connect, read and write
        // timeouts.
        OkHttpClient client = (new OkHttpClient.Builder())
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();

        this.send(client, request);
    }
}
