/*
 * Handles push messages about existing orders and updates a shared message cache held by the
 * running activity. Each message names its kind in param0. A "state-change" message records the
 * order's new state and shows a notification with a localized state name. A "delay-set" message
 * pushes the order's expire date later by a number of minutes and shows a notification with the
 * new time. Registration stores the device id in the application.
 */
package it.bratanix.library;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantAppMessagesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GCMIntentService extends GCMBaseIntentService{
	
	private String TAG = "GCMIntentService";
	
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	
	/**
	 * Used both to stamp message dates and to parse and write expire dates, so what it writes can
	 * be read back later by the delay branch.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
	SimpleDateFormat in = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Hours and minutes only, for the new expiry time shown in the delay notification.
     */
    SimpleDateFormat out = new SimpleDateFormat("HH:mm");
	
	/**
	 * The sender id from the shared activity is handed to the base service.
	 */
	public GCMIntentService() {
		super(RestaurantActivity.SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.d(TAG, "on message method!");
		
		pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		edit =pref.edit();
		
		Log.d(TAG, "param0 "+intent.getStringExtra("param0"));
		Log.d(TAG, "param1 "+intent.getStringExtra("param1"));
		Log.d(TAG, "param2 "+intent.getStringExtra("param2"));
		
		
		// A missing param0 or any kind other than the two below is ignored.
		if(intent.getStringExtra("param0")!=null){
			
			if(intent.getStringExtra("param0").equals("state-change")){
				String order_id = intent.getStringExtra("param1");
				String order_state = intent.getStringExtra("param2");
				
				String dataString = sdf.format(Calendar.getInstance().getTime());
				
				//aggiungo il messaggio alla cache
			    RestaurantAppMessage am = 
			    		RestaurantApplication.getActivityInstance().getMessagesManager().getMessageById(order_id);
			    // The cached message for this order is reused: it is marked STATE_CHANGED, stamped
			    // with the current time and added back to the manager.
			    am.setMsgType(RestaurantAppMessagesManager.MSG_TYPE_ENUM.STATE_CHANGED.ordinal());
				am.setDate(dataString);
				am.setState(order_state);
				
				RestaurantApplication.getActivityInstance().getMessagesManager().addNewMessage(am);
				
				String msg = null;
				
				// A null or empty state leaves msg null, but a notification is still created
				// below.
				if(am.getState()== null || am.getState().equals("")){
					
					//do nothing
				}else{
					
					// States other than the three known ones keep aux empty, so the text names the
					// order with a blank state.
					String aux = "";
					
					if(am.getState().equals("production")){
						aux =  context.getString(R.string.state_production);
					}else if(am.getState().equals("done")){
						aux =  context.getString(R.string.state_done);
					}else if(am.getState().equals("rejected")){
						aux =  context.getString(R.string.state_rejected);
					}
					
					msg = context.getString(R.string.message_order_state_changed, am.getId(), aux);
				}
				
				
				RestaurantAppHelper.createNotification(context, msg, null, null);
				   
				   
				}
			else if(intent.getStringExtra("param0").equals("delay-set")){
				   
				   String order_id = intent.getStringExtra("param1");
				   // param2 is a count of minutes.
				   String delayTime = intent.getStringExtra("param2");
				   
				   RestaurantAppMessage am = 
				    		RestaurantApplication.getActivityInstance().getMessagesManager().getMessageById(order_id);
				   
				   //espando l'orario di attesa per ogni delay richiesto
				   Calendar c = Calendar.getInstance();
				    // If the stored expire date does not parse, c keeps the current time, so the
				    // delay is counted from now.
				    try {
						c.setTime(sdf.parse(am.getExpireDate()));
					} catch (ParseException e) {
				
						e.printStackTrace();
					}
				   // Example: an expire time of 12:30 with param2 "15" gives 12:45. Non-numeric
				   // text throws NumberFormatException here.
				   c.add(Calendar.MINUTE, Integer.parseInt(delayTime));
				    
				   // Only the first delay for an order is applied. Once setDelay has marked the
				   // message, later delay-set messages change nothing.
				   if(!am.getDelay()){
					   
					   am.setMsgType(RestaurantAppMessagesManager.MSG_TYPE_ENUM.DELAY.ordinal());
					   String dataString = sdf.format(Calendar.getInstance().getTime());
					   am.setDate(dataString);
					   am.setExpireDate(sdf.format(c.getTime()));
					   am.setDelay();
					   
					   RestaurantApplication.getActivityInstance().getMessagesManager().addNewMessage(am);
						
					   Log.d(TAG,"!!!!!!!!!!!!!!!!EXPIRE DATE "+sdf.format(c.getTime()));
					   RestaurantAppHelper.createNotification(context, null, order_id, out.format(c.getTime()));
					   
				   }
				}
		}
	}
	
	/**
	 * Passes C2DM RECEIVE broadcasts on to onMessage.
	 */
	class GCMBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"received Message!");
			
			if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
				onMessage(context, intent);
				Log.d(TAG,"received Message!");
			}
		}
	};

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(TAG, "registered!");
		// The id is kept in the application so other code can read it.
		RestaurantApplication.setRegId(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		
	}
	
	
}
