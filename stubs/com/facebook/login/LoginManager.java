// Stand-in for the Facebook SDK's LoginManager: starts the login screen and turns its result into a token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import java.util.*;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private volatile Set<String> permissions = new LinkedHashSet<>();

    public static LoginManager getInstance() { return INSTANCE; }
    public void setLoginBehavior(LoginBehavior behavior) { this.behavior = behavior; }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.register(manager, CallbackManagerImpl.LOGIN_REQUEST_CODE, callback, data -> {
            String token = data.getStringExtra("access_token"), userId = data.getStringExtra("user_id");
            if (token == null || userId == null) {
                return null;
            }
            long expiresIn = data.getLongExtra("expires_in", 60L * 24 * 3600);
            AccessToken accessToken = new AccessToken(token, userId, new Date(System.currentTimeMillis() + expiresIn * 1000));
            AccessToken.setCurrentAccessToken(accessToken);
            // Every requested permission is reported as granted; the SDK lists only those the user
            // granted.
            return new LoginResult(accessToken, permissions);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new LinkedHashSet<>(permissions);
        Intent intent = new Intent("com.facebook.LOGIN").putExtra("login_behavior", behavior.name())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        CallbackManagerImpl.start(activity, intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
