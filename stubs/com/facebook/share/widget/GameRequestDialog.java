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
                data -> new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage()).putExtra("title", content.getTitle());
        CallbackManagerImpl.start(activity, intent, CallbackManagerImpl.GAME_REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients != null ? recipients : new ArrayList<>();
        }

        public String getRequestId() { return requestId; }
        public List<String> getRequestRecipients() { return recipients; }
    }
}
