/*
 * Writes each message to Android's debug log under the given tag.
 */
package com.daldavel.hub.internal;

import android.util.Log;

public class CSHubInternal {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
