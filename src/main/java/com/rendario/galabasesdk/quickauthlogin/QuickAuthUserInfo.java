/*
 * Mutable holder for a quick-auth user's server id, nickname, uid, whitelist flag and auth token.
 * The fields start as null or false and are set one at a time through setters.
 */
package com.rendario.galabasesdk.quickauthlogin;

/**
 * 快速授权的用户信息。toString 不输出授权码。
 */
public class QuickAuthUserInfo {
    private String serverId;
    private String nickname;
    private String uid;
    private boolean whitelistEnabled;
    private String authToken;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }

    public void setWhitelistEnabled(boolean whitelistEnabled) {
        this.whitelistEnabled = whitelistEnabled;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public String toString() {
        // Unset string fields print as 'null' inside their quotes; the token is not part of the
        // output.
        return "QuickAuthUserInfo{serverId='" + serverId + "', nickname='" + nickname + "', uid='" + uid
                + "', whitelistEnabled=" + whitelistEnabled + "}";
    }
}
