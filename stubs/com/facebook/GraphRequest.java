// Stand-in for the Facebook SDK's GraphRequest: a Graph call over plain HTTP, answered on the main thread.
package com.facebook;

import android.os.*;
import android.util.Log;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }
    public interface GraphJSONObjectCallback { void onCompleted(JSONObject object, GraphResponse response); }

    private final AccessToken token;
    private final String path;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = graphPath;
        this.parameters = parameters;
        this.method = method != null ? method : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        // The SDK adds a Graph API version to the path; this does not.
        String url = "http://graph.facebook.com/" + path + "?";
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                // Parameters go in the query string even for POST; the SDK posts them in the body.
                url += encode(key) + "=" + encode(String.valueOf(parameters.get(key))) + "&";
            }
        }
        url += "access_token=" + encode(token.getToken());
        Log.i("FacebookSDK", "GraphRequest " + method + " " + url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            boolean failed = connection.getResponseCode() >= 400;
            try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream()) {
                return new GraphResponse(connection, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // The SDK reports failures as a FacebookRequestError, not as raw text.
            return new GraphResponse(connection, e.toString());
        }
    }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
