// Stand-in for the Facebook SDK's LoginResult: the new token and the permissions granted.
package com.facebook.login;

import com.facebook.AccessToken;
import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> permissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.accessToken = accessToken;
        this.permissions = grantedPermissions;
    }

    public AccessToken getAccessToken() { return accessToken; }
    @Override public String toString() { return "LoginResult{user=" + accessToken.getUserId() + ", " + permissions + "}"; }
}
