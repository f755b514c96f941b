package com.mirorix.sj.net;

import java.util.Map;

import nine.sky.wzol.net.KTCSCallBackNet;

import org.json.JSONObject;

/**
 * Sends POST requests; each returns the request id its result message carries.
 */
public interface SJHttpInterface {

    int sendRequest(String url, int reqTag, Map<String, String> params, KTCSCallBackNet call);

    int sendRequest(String url, int reqTag, JSONObject message, SJNetListener l,
            KTCSCallBackNet call);
}
