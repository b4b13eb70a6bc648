/*
 * Keeps the user profile returned by a login SDK in static fields and reports the outcome of
 * login, share, invite and bind actions to a Lua callback. Callers fill uid, token, name, sex and
 * avatar through the setters and store the Lua function id with setFuncId. They then call
 * callbackHandle with one of the T_ codes. callbackHandle builds a JSON result, and callBackToLua
 * invokes the Lua function on the GL thread. All state is static and shared, so only one callback
 * id is held at a time.
 */
package com.valtavik.game;

import android.util.Log;

import com.valtavik.dummycasino.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBase {

	/** 成功 **/
	protected static final int T_LOGINOK = 0;
	/** 失败 **/
	protected static final int T_FAIL = 1;
	/** 取消 **/
	protected static final int T_CANCEL = 2;
	/** 切换账号 **/
	protected static final int T_CHANGEUSER = 3;
	/** 分享成功 **/
	protected static final int T_SHAREOK = 4;
	/** 邀请成功 **/
	protected static final int T_INVITEOK = 5;
	/** 绑定成功 **/
	protected static final int T_BIND = 6;

	/** SDK返回用户id **/
	static String _uid = "";
	/** SDK返回用户姓名 **/
	static String _name = "";
	/** SDK返回用户性别 **/
	static int _sex = 2;// 0男 1女 2未知
	/** SDK返回用户头像URL **/
	static String _avatar = "1";
	/** SDK返回用户token **/
	static String _token = null;
	/** lua传过来的回调函数id **/
	private static int luaFuncId = 0;
	/** SDK返回邀请列表字符串 **/
	protected static String inviteArrayString = "[]";
	/** 默认情况下，返回后立即释放函数ID **/
	protected static boolean isImmRealseFuncId = true;

	/** 获取用户token **/
	public static String getToken() {
		return _token;
	}

	/** 设置用户token **/
	public static void setToken(String token) {
		_token = token;
	}

	/**
	 * A token counts as present only when it is non-null and non-empty; isVaildUID applies the
	 * same test to the uid.
	 */
	protected static Boolean isVaildToken() {
		Boolean vaild = true;
		if (_token == null || _token.isEmpty()) {
			vaild = false;
		}
		return vaild;
	}

	/** 获取用户id **/
	public static String getUID() {
		return _uid;
	}

	/** 设置用户id **/
	public static void setUID(String userID) {
		_uid = userID;
	}

	protected static Boolean isVaildUID() {
		Boolean vaild = true;
		if (_uid == null || _uid.isEmpty()) {
			vaild = false;
		}
		return vaild;
	}

	/** 获取用户姓名 **/
	public static String getName() {
		return _name;
	}

	/** 设置用户姓名 **/
	public static void setName(String name) {
		_name = name;
	}

	/** 获取用户性别 **/
	public static int getSex() {
		return _sex;
	}

	/** 设置用户性别 **/
	public static void setSex(int sex) {
		_sex = sex;
	}

	/** 获取用户头像 **/
	public static String getAvatarURL() {
		return _avatar;
	}

	/** 设置用户头像 **/
	public static void setAvatarURL(String url) {
		_avatar = url;
	}

	public static void setFuncId(int funcID) {
		luaFuncId = funcID;
	}

	public static int getFuncId() {
		return luaFuncId;
	}

	/**
	 * Maps the type code to a result string, adds fields for that case, and always forwards the
	 * object to Lua. A code outside T_LOGINOK..T_BIND leaves the result empty, so Lua gets
	 * {"result":""}.
	 */
	protected static void callbackHandle(final int type) {
		String success = "";
		JSONObject jsonOut = new JSONObject();
		switch (type) {
		case T_LOGINOK:
			success = "success";
			// A login fails only when both uid and token are missing; either one alone is enough
			// for "success".
			if (!isVaildToken() && !isVaildUID()) {
				success = "fail";
			}
			break;
		case T_FAIL:
			success = "fail";
			break;
		case T_CANCEL:
			success = "cancel";
			break;
		case T_CHANGEUSER:
			success = "changeUser";
			break;
		case T_SHAREOK:
			success = "success";
			break;
		case T_INVITEOK:
			success = "success";
			break;
		case T_BIND:
			success = "success";
			break;
		default:
			break;
		}
		try {
			jsonOut.put("result", success);
			if (success == "success" && type == LoginBase.T_LOGINOK) {
				if (isVaildUID() && isVaildToken()) {
					jsonOut.put("uid", getUID());
					jsonOut.put("token", getToken());
				} else if (isVaildUID()) {
					jsonOut.put("uid", getUID());
				} else if (isVaildToken()) {
					jsonOut.put("uid", getToken());
				}
				jsonOut.put("name", getName());
				jsonOut.put("sex", getSex());
				jsonOut.put("avatar", getAvatarURL());
			} else if (success == "success"
					&& type == LoginBase.T_INVITEOK) {
				// inviteArrayString must parse as a JSON array. If it doesn't, the exception is
				// caught and Lua still gets "result" without "data".
				jsonOut.put("data", new JSONArray(inviteArrayString));
			} else if(success == "success"
					&& type == LoginBase.T_BIND) {
				jsonOut.put("fid", getUID());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("LoginBase", "====callbackHandle====" + success);
		callBackToLua(jsonOut);
	}

	/**
	 * The Lua bridge is called on the GL thread. luaFuncId is read when the runnable runs, not
	 * when it is posted, so a setFuncId in between changes the target.
	 */
	protected static void callBackToLua(final JSONObject json) {
		GameActivity.activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncId,
						json.toString());
				// In immediate mode the id is released right after the call and reset to 0. Lua
				// must register a new function before the next callback.
				if (isImmRealseFuncId) {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
					luaFuncId = 0;
				}
			}
		});
	}

	/**
	 * Acts only in deferred mode, on the GL thread. The greater-than-zero check skips an id that
	 * was already released and reset.
	 */
	protected static void realseFuncId() {
		if (!isImmRealseFuncId) {
			GameActivity.activity
					.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (luaFuncId > 0) {
								Cocos2dxLuaJavaBridge
										.releaseLuaFunction(luaFuncId);
								luaFuncId = 0;
							}
						}
					});
		}
	}
}
