/*
 * Re-arms a repeating alarm on each broadcast: it cancels the old one, sends
 * RestaurantOnStartReceiver a broadcast at once, then repeats it roughly every 30 seconds,
 * starting 10 seconds out.
 */
package it.bratanix.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class RestaurantScheduleDataReceiver extends BroadcastReceiver {

	private String			TAG	= "ScheduleDataReceiver";
	/**
	 * Static so a later receiver instance or stopService can cancel an alarm set earlier.
	 */
	private static AlarmManager	am;
	private static PendingIntent pending;
	private Calendar			cal;
	/**
	 * Repeat interval in milliseconds: 1000 * 30 = 30 seconds.
	 */
	private final int delay = 1000 * 30;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (am != null)
			am.cancel(pending);
		
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, RestaurantOnStartReceiver.class);
		pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, 10);

		Intent serv = new Intent(context, RestaurantOrdersStatesService.class);
		context.sendBroadcast(i);
		Log.d(TAG, "startService");
		
		am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis(), delay, pending);
	}

	public static void stopService() {
		if (am != null)
			am.cancel(pending);
	}
}
