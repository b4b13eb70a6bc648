/*
 * Opens a mail chooser through ACTION_SENDTO with a mailto URI, so only apps that handle mailto
 * links are offered. The recipient, subject, body and chooser title all come from string resources
 * read through the static game context.
 */
package com.valtavik.email;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.R;

public class MyEamil {
	private static String TAG="MyEamil";
	private static int LuaCallBack=0;
	public static void Action_sendto(String url){
		Log.e(TAG, "Action_sendto");
		String addressee=GameActivity.context.getResources().getString(R.string.email);
        Uri uri = Uri.parse("mailto:"+addressee);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT,GameActivity.context.getResources().getString(R.string.title));
        it.putExtra(Intent.EXTRA_TEXT,GameActivity.context.getResources().getString(R.string.content));
               
        String select=GameActivity.context.getResources().getString(R.string.select);
        GameActivity.activity.startActivity(Intent.createChooser(it,select));                
        
    }
}
