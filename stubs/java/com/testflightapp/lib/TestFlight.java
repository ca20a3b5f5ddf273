/*
 * Stand-in for the TestFlight SDK, which no registry serves: takeOff does nothing.
 */
package com.testflightapp.lib;

import android.app.Application;

public class TestFlight {

	public static void takeOff(Application application, String appToken) {
	}
}
