package it.bratanix.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts RestaurantOrdersStatesService on every broadcast it receives; the intent's action is not
 * checked, so any broadcast routed here starts the service.
 */
public class RestaurantOnStartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("OnStartReceiver", "start receiver");
		Intent i = new Intent(context, RestaurantOrdersStatesService.class);
		context.startService(i);
	
	}
		
}
