// Stand-in for the Facebook SDK's GameRequestDialog: starts the game request screen.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.*;
import com.facebook.share.model.GameRequestContent;
import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(Activity activity) { this.activity = activity; }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        CallbackManagerImpl.register(manager, CallbackManagerImpl.GAME_REQUEST_CODE, callback,
                data -> new Result(data.getStringArrayListExtra("to")));
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage()).putExtra("title", content.getTitle());
        CallbackManagerImpl.start(activity, intent, CallbackManagerImpl.GAME_REQUEST_CODE);
    }

    /**
     * Only the recipients are kept; the SDK's Result also gives the request id through
     * getRequestId.
     */
    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients != null ? recipients : new ArrayList<>();
        }

        public List<String> getRequestRecipients() { return recipients; }
    }
}
