package it.bratanix.library;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * GCM broadcasts received here are handled by GCMIntentService, whose class name this receiver
 * returns.
 */
public class RestaurantBroadcastReceiver extends GCMBroadcastReceiver {
	
	  @Override
	  protected String getGCMIntentServiceClassName(Context context) {
	      return GCMIntentService.class.getName();
	  }

}
