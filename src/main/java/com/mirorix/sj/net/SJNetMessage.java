/*
 * Mutable carrier for one request's outcome. The request fills in the type, parsed result, code,
 * message and its own id, and the handler side reads them back through the m-prefixed getters.
 */
package com.mirorix.sj.net;

import nine.sky.wzol.net.KTCSBaseBean;

/**
 * The outcome of one request, posted by the request to its callback handler.
 */
public class SJNetMessage {

    public enum CLNetMessageType {
        /**
         * Only two outcomes exist. A message whose type was never set returns null from
         * getmMessageType.
         */
        NetSuccess, NetFailure
    }

    private CLNetMessageType mMessageType;
    private KTCSBaseBean mResult;
    /**
     * The result code is a String, not an int, so comparisons must use equals.
     */
    private String mResultcode;
    private String mResultmsg;
    /**
     * Matches the id that SJHttpInterface.sendRequest returned, which ties this message to its
     * call. It reads 0 when never set.
     */
    private int mRequestId;

    public CLNetMessageType getmMessageType() {
        return mMessageType;
    }

    public void setmMessageType(CLNetMessageType mMessageType) {
        this.mMessageType = mMessageType;
    }

    public KTCSBaseBean getmResult() {
        return mResult;
    }

    public void setmResult(KTCSBaseBean mResult) {
        this.mResult = mResult;
    }

    public String getmResultcode() {
        return mResultcode;
    }

    public void setmResultcode(String mResultcode) {
        this.mResultcode = mResultcode;
    }

    public String getmResultmsg() {
        return mResultmsg;
    }

    public void setmResultmsg(String mResultmsg) {
        this.mResultmsg = mResultmsg;
    }

    public int getmRequestId() {
        return mRequestId;
    }

    public void setmRequestId(int mRequestId) {
        this.mRequestId = mRequestId;
    }
}
