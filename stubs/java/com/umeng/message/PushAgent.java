// Stand-in for the Umeng push SDK (com.umeng.message), a service no registry here serves.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push switch. It keeps on/off in the app's SharedPreferences ("umeng_push", key
 * "enabled"); off until enable() is called, as with the SDK. No messages are pushed here.
 */
public class PushAgent {

	private static final String PREFS = "umeng_push";
	private static final String KEY_ENABLED = "enabled";

	private SharedPreferences prefs;

	private PushAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static PushAgent getInstance(Context context) {
		// the state lives in the preferences, so every instance sees the same switch
		return new PushAgent(context);
	}

	public boolean isEnabled() {
		return prefs.getBoolean(KEY_ENABLED, false);
	}

	public void enable() {
		prefs.edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public void disable() {
		prefs.edit().putBoolean(KEY_ENABLED, false).commit();
	}
}
