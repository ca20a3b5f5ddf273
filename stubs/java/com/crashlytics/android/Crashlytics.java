/*
 * Stand-in for the Crashlytics SDK, which no registry serves: start does nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
