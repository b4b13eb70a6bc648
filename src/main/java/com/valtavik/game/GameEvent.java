package com.valtavik.game;

import com.valtavik.dummycasino.GameActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Numbered events for the Lua side, e.g. 1 location ready, 3 and 4 image picked or not, 14 and
 * 15 purchase done or failed. Each goes to the global Lua function onGameEvent on the GL thread,
 * with the id as its string.
 */
public class GameEvent {
	public static void send(final int id) {
		GameActivity.activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGameEvent", String.valueOf(id));
			}
		});
	}
}
