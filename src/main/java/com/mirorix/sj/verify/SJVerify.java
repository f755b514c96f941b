/*
 * Sends form-encoded POSTs to the platform address that SJSDK holds and turns the answers into
 * strings or a UToken. Each public call builds an ordered parameter map and hands it to post,
 * which joins the base URL with a path, sends the form through a client from SJHttpClientHelper
 * and returns the body only for HTTP 200. auth also parses that body: state 1 with a data object
 * becomes a successful UToken, any other state or malformed JSON an unsuccessful one, and no
 * answer at all stays null.
 */
package com.mirorix.sj.verify;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.net.SJHttpClientHelper;
import com.mirorix.sj.platform.SJSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking requests to the SJ platform (SDK param SJ_SERVER_URL). Call them off the main thread.
 */
public class SJVerify {

    private static final String TAG = "SJSDK";

    /**
     * Demo channel sign-in. Returns the platform's JSON answer, or null when it could not be had.
     */
    public static String authSimpleLogin(String username, String password) {
        // LinkedHashMap keeps insertion order, so the form fields go out in the order they are put
        // here.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        return post("/user/simpleLogin", params);
    }

    /**
     * Demo channel payment of an order. Returns the platform's JSON answer, or null when it could
     * not be had.
     */
    public static String authSimplePay(String orderId, String money) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("orderID", orderId);
        params.put("money", money);
        return post("/pay/simplePay", params);
    }

    /**
     * Verifies a channel login (the data the channel reported with login code 3) with the platform.
     * Returns null when the platform could not be reached, an unsuccessful token when it refused.
     */
    public static UToken auth(String extension) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Concatenating with the empty string turns the numeric app id into text for the form.
        params.put("appID", "" + SJSDK.getInstance().getAppID());
        params.put("channelID", SJSDK.getInstance().getCurrChannel());
        params.put("extension", extension);
        String result = post("/user/getToken", params);
        if (result == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            // A missing state reads as 0 and so counts as a refusal.
            int state = json.optInt("state", 0);
            if (state != 1) {
                Log.d(TAG, "auth failed. the state is " + state + " msg=" + json.optString("msg"));
                return new UToken();
            }
            // getJSONObject and getInt throw JSONException when data or userID is absent, which
            // the catch turns into an unsuccessful token; the other fields fall back to empty
            // strings through optString.
            JSONObject data = json.getJSONObject("data");
            return new UToken(data.getInt("userID"), data.optString("sdkUserID"),
                    data.optString("username"), data.optString("sdkUserName"),
                    data.optString("token"), data.optString("extension"));
        } catch (JSONException e) {
            Log.e(TAG, "auth: bad answer " + result + " : " + e);
            return new UToken();
        }
    }

    /**
     * Gives null when no server URL is set, on an IOException or on any status other than 200;
     * otherwise the body decoded as UTF-8, or an empty string when the response has no entity.
     */
    private static String post(String path, Map<String, String> params) {
        String base = SJSDK.getInstance().getServerURL();
        if (base == null || base.isEmpty()) {
            Log.e(TAG, "SJ_SERVER_URL is not set, cannot post " + path);
            return null;
        }
        String url = base + path;
        HttpClient client = SJHttpClientHelper.getHttpClient();
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field rather than dropped, so the server
                // receives every key.
                pairs.add(new BasicNameValuePair(entry.getKey(),
                        entry.getValue() == null ? "" : entry.getValue()));
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse resp = client.execute(post);
            int status = resp.getStatusLine().getStatusCode();
            HttpEntity entity = resp.getEntity();
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            Log.d(TAG, "POST " + url + " -> " + status + " " + body);
            if (status != 200) {
                return null;
            }
            return body;
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            // Runs after success, failure and non-200 answers alike, so the client's connections
            // are released on every path out of this method.
            client.getConnectionManager().shutdown();
        }
    }
}
