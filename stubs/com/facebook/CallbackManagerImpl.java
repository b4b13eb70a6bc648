// Stand-in for the Facebook SDK's CallbackManagerImpl: request codes and the result handling all dialogs share.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Decides each dialog's outcome from the extras of the returned intent rather than from Facebook's
 * own result protocol, and keeps one callback per request code, so registering a code again
 * replaces the earlier callback.
 */
public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int GAME_REQUEST_CODE = 64213;

    interface Callback { void onActivityResult(int resultCode, Intent data); }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
        return callback != null;
    }

    // "error" extra -> onError; RESULT_OK -> onSuccess(toResult(data)) unless that is null; else onCancel.
    public static <R> void register(CallbackManager manager, int requestCode, FacebookCallback<R> callback,
            Function<Intent, R> toResult) {
        ((CallbackManagerImpl) manager).callbacks.put(requestCode, (resultCode, data) -> {
            Intent in = data != null ? data : new Intent();
            R result;
            if (in.hasExtra("error")) {
                callback.onError(new FacebookException(in.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && (result = toResult.apply(in)) != null) {
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
        });
    }

    public static void start(Activity activity, Intent intent, int requestCode) {
        Log.i("FacebookSDK", intent.getAction() + " " + requestCode + " " + intent.getExtras());
        activity.startActivityForResult(intent, requestCode);
    }
}
