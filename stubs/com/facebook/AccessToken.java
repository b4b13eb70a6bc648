// Stand-in for the Facebook SDK's AccessToken: token, user id and expiry, plus the current token.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static volatile AccessToken current;
    private final String token, userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public boolean isExpired() { return new Date().after(expires); }
    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
}
