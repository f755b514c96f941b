/*
 * Holds the outcome of SJVerify.auth: the no-argument constructor gives an unsuccessful token with
 * 0 and null fields, the full constructor a successful one. The fields are private and have no
 * setters, so a token never changes after it is built.
 */
package com.mirorix.sj.verify;

/**
 * The platform's answer to a login verification. A failed verification gives an empty,
 * unsuccessful token.
 */
public class UToken {

    /**
     * suc is the only sign of success; on a failed token userID is 0 and the strings are null, so
     * check isSuc before using them.
     */
    private boolean suc;
    private int userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;

    public UToken() {
        this.suc = false;
    }

    public UToken(int userID, String sdkUserID, String username, String sdkUsername, String token,
            String extension) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
    }

    public boolean isSuc() {
        return suc;
    }

    public int getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        return "UToken{suc=" + suc
                + ", userID=" + userID
                + ", sdkUserID=" + sdkUserID
                + ", username=" + username
                + ", sdkUsername=" + sdkUsername
                + ", token=" + token
                + ", extension=" + extension + "}";
    }
}
