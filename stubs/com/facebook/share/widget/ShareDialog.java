// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for a link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import com.facebook.*;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import java.util.Objects;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public static boolean canShow(Class<?> contentType) {
        // Only ShareLinkContent gives true; the SDK can also show photo or video content when the
        // Facebook app is present.
        return FacebookSdk.isInitialized() && contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.register(manager, CallbackManagerImpl.SHARE_REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent("com.facebook.SHARE")
                .putExtra("url", Objects.toString(content.getContentUrl(), null))
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("image_url", Objects.toString(content.getImageUrl(), null));
        CallbackManagerImpl.start(activity, intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
