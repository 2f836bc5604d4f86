package com.velrazo.croberts.mantis.util;

import training.Account;
import app.training.Simulator;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import wa.t_2;
import wa.v_2;
import wa.y_2;
import wa.z_2;

import app.util.DebugLog;

public class ApiClient extends ApiCallback {

    /**
     * Sets the base URL, so it also applies to any later request made on this client.
     */
    public void requestRoot(String url, JSONObject params) {
        this.baseUrl = url;
        this.request("", params);
    }

    public void request(String url, JSONObject params) {
        // Without a connection the listener gets the no-connection result at once and nothing is
        // sent, unless the Simulator allows it.
        if (!Simulator.getInstance().isAllowed() && !ApiCallback.hasConnection()) {
            if (this.listener != null) {
                this.listener.onResponse(this.noConnectionResult());
            }

            return;
        }

        // Relative paths are resolved against the base URL, absolute ones are used as given
        String fullUrl = this.baseUrl + url;
        // Any url containing "http" is used as given, without the base URL.
        if (!url.contains("http")) {
            url = fullUrl;
        }

        if (params == null) {
            params = new JSONObject();
        }

        Account currentUser = Account.getCurrent();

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
                // organization_id is sent as the username, and the organization name is
                // lower-cased.
                params.put("organization_id", currentUser.username);
                params.put("organization", currentUser.organization.toLowerCase());
            }
        } catch (Exception e) {
            DebugLog.logError("API", "" + e, e);
        }

        // For historylines the params are also appended to the URL as an unencoded query string,
        // for example "?a=1&b=2"; only the part before "?" is logged.
        if (url.contains("historylines")) {
            Iterator iter = params.keys();
            StringBuilder fillerParams = new StringBuilder();

            while (iter.hasNext()) {
                String key = (String) iter.next();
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

        t_2 JSON = t_2.d("application/json; charset=utf-8");

        z_2 body;

        try {
            body = z_2.d(JSON, params.toString());
        } catch (OutOfMemoryError error) {
            DebugLog.logInfo("API", "" + error);
            if (this.listener != null) {
                this.listener.onResponse(this.failureResult());
            }

            return;
        }

        y_2 request = new y_2.a_2().h(url).f(body).a();
        // 30-second timeouts for connect, read and write.
        v_2 client = (new v_2.b_2())
                .c(30L, TimeUnit.SECONDS)
                .d(30L, TimeUnit.SECONDS)
                .e(30L, TimeUnit.SECONDS)
                .a();

        this.send(client, request);
    }
}
