/*
 * Connects the game to Facebook login, link sharing, game requests, friend name and avatar
 * lookups, and purchase logging, and reports outcomes through callbackHandle and callBackToLua
 * under the id saved by setFuncId. initFaceBook must run first, because it creates the shared
 * CallbackManager and GameRequestDialog and registers the login callback. The activity must pass
 * its results to onActivityResult so the SDK callbacks fire. Login checks the current token,
 * fetches the profile with a Graph me request, then resolves the avatar redirect on a background
 * thread. A share that needs a login keeps its content in shareLinkContent until the login
 * succeeds.
 */
package com.valtavik.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook extends LoginBase {

	private static String TAG = "Facebook";
	/**
	 * Shared by the login, share and game request callbacks; onActivityResult feeds it the
	 * activity results.
	 */
	private static CallbackManager fbCallBackManager;
	private static GameRequestDialog requestDialog;
	/**
	 * Created once by initfbShare; while it is still null, share logs in first.
	 */
	private static ShareDialog fbShareDialog = null;
	/**
	 * Content waiting to be shared. It is built only when null, and it is cleared once the dialog
	 * shows it or when login is cancelled or fails, so a later login cannot show stale content.
	 */
	private static ShareLinkContent shareLinkContent = null;
	/**
	 * Request code of the Messenger send; its result reports share success (4) in onActivityResult.
	 */
	private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1000000;
	private static boolean mPicking = false;
	/**
	 * When 1, getUserInfo reports T_BIND after storing the id instead of fetching name and avatar;
	 * the login started by share passes 1.
	 */
	private static int loginType = 0;
	public static AppEventsLogger fbLogger;
	/**
	 * Token read by getUserInfo, taken either from the current token in login or from the login
	 * result.
	 */
	private static AccessToken loginToken = null;

	public static void initFaceBook() {
		// Initialize the SDK before executing any other operations,
		FacebookSdk.sdkInitialize(GameActivity.context);
		// fbLogger stays null until this point, and logPurchase checks for that.
		AppEventsLogger.activateApp(GameActivity.activity.getApplication());
		fbLogger = AppEventsLogger.newLogger(GameActivity.activity);

		fbCallBackManager = CallbackManager.Factory.create();
		requestDialog = new GameRequestDialog(GameActivity.activity);
		initfbLogin(fbCallBackManager);
		if (Intent.ACTION_PICK.equals(GameActivity.activity.getIntent().getAction())) 
        {            
            // mPicking records whether the activity was launched with ACTION_PICK.
            mPicking = true;                
        } 
	}

	// if show login activity
	public static void login(int callback, int type) {
		setFuncId(callback);
		loginType = type;
		loginToken = AccessToken.getCurrentAccessToken();
		// A missing or expired token starts the read-permission login on the activity handler; the
		// result returns through the callback registered in initfbLogin.
		if (loginToken == null || loginToken.isExpired()) {
			GameActivity.activity.getHandler().post(new Runnable()
			{								
				@Override
				public void run() 
				{
					List<String> permissions = new ArrayList<String>();
					permissions.add("public_profile");
					permissions.add("email");
					LoginManager loginManager=LoginManager.getInstance();
					loginManager.logInWithReadPermissions(GameActivity.activity, permissions);
					loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
				}
	    	});

		} else {
			// With a valid token no login screen is shown: a pending share is shown directly,
			// otherwise the profile is fetched.
			if(shareLinkContent != null)
			{
				initfbShare(fbCallBackManager);
				// The null arguments are never read, because shareLinkContent is already set and
				// share builds content only when it is null; passing getFuncId keeps the same
				// callback id.
				share(null, null, null, getFuncId());
			}
			else
			{
				getUserInfo();
			}
		}
	}

	static void getUserInfo() {
		// Nothing is requested and nothing is reported without a token.
		if (loginToken != null) {
			GraphRequest request = GraphRequest.newMeRequest(loginToken,
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object,
								GraphResponse response) {
							try {
								Log.e(TAG, "==onSuccess==" + object.toString());
								// A status other than 200 reports T_FAIL even when a JSON object
								// came back.
								if (response.getConnection().getResponseCode() != HttpURLConnection.HTTP_OK) {
									callbackHandle(T_FAIL);
								} else {
									// getString throws JSONException when the field is missing,
									// and that is reported as T_FAIL below.
									String facebookId = object.getString("id");
									setUID(facebookId);
									if(loginType == 1)
									{
										callbackHandle(T_BIND);
									}
									else
									{
										setName(object.getString("name"));
										// With isMy true, the login finishes in getHeadUrl once
										// the avatar URL is known.
										getHeadUrl(facebookId, true, "");
									}
								}
							} catch (JSONException e) {
								callbackHandle(T_FAIL);
								e.printStackTrace();
							} catch (Exception e) {
								callbackHandle(T_FAIL);
								e.printStackTrace();
							}
						}
					});

			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,email,gender, birthday");
			request.setParameters(parameters);
			request.executeAsync();
		}
	}

	public static void initfbLogin(final CallbackManager callback) {

		// Callback registration
		LoginManager.getInstance().registerCallback(callback,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						Log.e(TAG, "==onSuccess loginResult== "
								+ loginResult.toString());
						// 分享注册
						initfbShare(callback);
						// A share that was waiting on this login is shown now instead of fetching
						// the profile; in that case loginToken is not updated from this result.
						if(shareLinkContent != null)
						{
							share(null, null, null, getFuncId());
						}
						else
						{
							loginToken = loginResult.getAccessToken();
							getUserInfo();
						}
					}

					@Override
					public void onCancel() {
						// The pending share is dropped so that a later login does not show it.
						shareLinkContent = null;
						callbackHandle(T_CANCEL);
					}

					@Override
					public void onError(FacebookException exception) {
						Log.e(TAG, "" + exception.toString());
						shareLinkContent = null;
						callbackHandle(T_FAIL);

					}
				});

	}

	public static void initfbShare(final CallbackManager callback) {
		// The dialog and its callback are registered only once; later calls do nothing.
		if(fbShareDialog == null)
		{
			fbShareDialog = new ShareDialog(GameActivity.activity);
			fbShareDialog.registerCallback(callback, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onCancel()
				{
					callbackHandle(T_CANCEL);
				}

				@Override
				public void onError(FacebookException error) {
					callbackHandle(T_FAIL);
				}

				@Override
				public void onSuccess(Sharer.Result result) {
					callbackHandle(T_SHAREOK);
				}
			});
		}

	}

	public static void share(String desc, String url, String imageurl, int callback) {
		setFuncId(callback);
		Log.e(TAG, "====share===="+url);
		// When link content cannot be shown at all, T_FAIL is reported and nothing is stored.
		if(ShareDialog.canShow(ShareLinkContent.class))
		{
			if(shareLinkContent == null)
			{
				String title = ApplicationUtil.getApplicationName();
				shareLinkContent = new ShareLinkContent.Builder()
				.setContentTitle(title)
			    .setContentUrl(Uri.parse(url))
			    .setImageUrl(Uri.parse(imageurl))
			    .setContentDescription(desc)
			    .build();
			}

			if(fbShareDialog == null)
			{
				// With no dialog yet, login with type 1 runs first. It shows the pending content
				// directly when the token is valid, or from the login callback otherwise.
				login(getFuncId(), 1);
			}
			else
			{
				fbShareDialog.show(shareLinkContent);
				// Cleared after showing so that the next share builds fresh content.
				shareLinkContent = null;
			}
		}
		else
		{
			callbackHandle(T_FAIL);
		}
	}

	public static void shareToMessenger(String url, int funcId)
	{
		setFuncId(funcId);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage("com.facebook.orca");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		// The result arrives in onActivityResult under REQUEST_CODE_SHARE_TO_MESSENGER.
		GameActivity.activity.startActivityForResult(intent, REQUEST_CODE_SHARE_TO_MESSENGER);
	}

	public static void invite(int funcId) {
		setFuncId(funcId);
		// Reset so that getInviteArrayString returns an empty JSON array until a request succeeds.
		inviteArrayString = "[]";

		requestDialog.registerCallback(fbCallBackManager,
				new FacebookCallback<GameRequestDialog.Result>() {
					public void onSuccess(GameRequestDialog.Result result) {
						List<String> toArray = result.getRequestRecipients();
						// An empty recipient list counts as a cancel.
						if (toArray.size() <= 0) {
							callbackHandle(T_CANCEL);
						} else {
							JSONArray targetArray = new JSONArray();
							// Each recipient id becomes a JSON string; for example, ids 11 and 22
							// give ["11","22"].
							for (String fid : toArray) {
								targetArray.put("" + fid);
							}
							if (targetArray.length() > 0) {
								inviteArrayString = targetArray.toString();
								Log.e(TAG, "====inviteArrayString===" + inviteArrayString);
								callbackHandle(T_INVITEOK);

							} else {
								callbackHandle(T_FAIL);
							}
						}
					}

					public void onCancel() {
						callbackHandle(T_CANCEL);
					}

					public void onError(FacebookException error) {
						callbackHandle(T_FAIL);
					}
				});

		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("和我一起來雲頂德撲玩大的！").setTitle("歡迎來到雲頂POKER")
				.build();

		requestDialog.show(content);

	}

	public static void getUserName(final String fid, int callback) {
		setFuncId(callback);
		// Runs on the activity handler. With no valid current token, nothing is requested and no
		// callback is made.
		GameActivity.activity.getHandler().post(new Runnable() {
			@Override
			public void run() {   
				final AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken != null && !accessToken.isExpired())
				{
					Bundle parameters = new Bundle();
		        	parameters.putString("fields", "name");
		        	// A Graph GET on the path fid that asks only for name. On success it chains
		        	// into getHeadUrl with isMy false, which returns the name together with the
		        	// avatar.
		        	GraphRequest request = new GraphRequest(accessToken, fid, null, HttpMethod.GET, new GraphRequest.Callback() {
			            public void onCompleted(GraphResponse response) {
			            	Log.i(TAG, "Get UserName success." + response.toString());
			    			try
			    			{
			    				String name = response.getJSONObject().getString("name");
			    				Log.e(TAG, "====name====" + name);
			    				getHeadUrl(fid, false, name);
			    			} 
			    			catch(Exception ex)
			    			{
			    			    //处理json格式错误
			    				callbackHandle(T_FAIL);
			    			    Log.e(TAG, "Parse user info error, content:" + response.getRawResponse());
			    			}
			            }
			        });
			        request.setParameters(parameters);
			        request.executeAsync();
				}
			 }
		});	
	}

	public static String getInviteArrayString() {
		return inviteArrayString;
	}

	/**
	 * Blocking network I/O, so it runs on a new thread. An exception reports 1. isMy true stores
	 * the URL and reports 0. false sends result, name and avatar through callBackToLua.
	 */
	public static void getHeadUrl(final String fid, final boolean isMy, final String name) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL profilePicUrl = new URL(
							"http://graph.facebook.com/" + fid
									+ "/picture?type=large");
					Log.i(TAG, "" + profilePicUrl);
					HttpURLConnection urlConn = (HttpURLConnection) profilePicUrl
							.openConnection();
					// 5 seconds, converted to the 5000 milliseconds that setConnectTimeout
					// expects.
					int timeout = 5;
					urlConn.setConnectTimeout(timeout * 1000);
					urlConn.connect();
					// Only a 302 redirect yields an avatar, taken from its Location header; any
					// other status reports T_FAIL.
					int responseCode = urlConn.getResponseCode();

					Log.i(TAG, "responseCode: " + responseCode);
					if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode) { // 获取跳转后的URL OK
						// 要获得的真实地址
						String avatarURL = urlConn.getHeaderField("Location");
						Log.e(TAG, "====avatarURL====" + avatarURL);
						if (isMy) {
							setAvatarURL(avatarURL);
							callbackHandle(T_LOGINOK);
						} else {
							JSONObject param = new JSONObject();
							param.put("result", "success");
							param.put("name", name);
							param.put("avatar", avatarURL);
							callBackToLua(param);
						}
					} else {
						callbackHandle(T_FAIL);
					}
					urlConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					callbackHandle(T_FAIL);
				}
			}
		}.start();

	}

	public static void logout() {
		// Clearing the current token makes the next login call show the login screen.
		AccessToken.setCurrentAccessToken(null);
		realseFuncId();
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwarded first so that the login, share and request callbacks registered on
		// fbCallBackManager run.
		fbCallBackManager.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "====onActivityResult====" + requestCode + "||" + resultCode);
		 // The send is reported as T_SHAREOK whatever the resultCode is.
		 if (requestCode == REQUEST_CODE_SHARE_TO_MESSENGER)
		 {
			callbackHandle(T_SHAREOK);
		 }

	}

	public static void logPurchase(float price) {
		// Skipped until initFaceBook creates fbLogger; the price is logged in USD.
		if (fbLogger != null) {
			fbLogger.logPurchase(BigDecimal.valueOf(price),
					Currency.getInstance("USD"));
		}
	}

}
