/*
 * Copies text to and from the Android clipboard through the activity that UnityPlayer currently
 * holds: setText replaces the primary clip with a plain-text clip, and getText reads the first
 * item of the primary clip.
 */
package com.callalin.wander.ccclipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class CCClipBoard {
	public static void setText(String text) {
		Activity activity = UnityPlayer.currentActivity;
		
		ClipData cd = ClipData.newPlainText("data", text);	 
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

		cm.setPrimaryClip(cd);	
	}
	public static String getText() {
		ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		
	    // The literal string "null", not a null reference, is returned when there is no clipboard
	    // service or the primary clip has no plain-text type.
	    String pasteData ="null";
	    if (cm!=null)
	    if (cm.hasPrimaryClip() && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
	    {
	        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
	        pasteData = item.getText().toString();
	    }
	    return pasteData;
	}


	public static String getSampleText(){
		return "testest hello";
	}
}
