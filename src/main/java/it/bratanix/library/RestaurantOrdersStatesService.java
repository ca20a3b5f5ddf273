/*
 * Checks order states in the background through two chained requests. It first logs in with the
 * stored client name and password. This service is its own receiver, so on a login status of "ok"
 * onDataFetched asks for the order states and hands that reply to
 * RestaurantAppHelper.parseOrdersStates.
 */
package it.bratanix.library;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.widget.RestaurantAppHelper;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantOrdersStatesService extends Service implements RestaurantHttpDataFetecher {

	private String TAG = "RestaurantOrdersStatesService";

	private SharedPreferences.Editor	edit;
	private SimpleDateFormat	in		= new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private SimpleDateFormat	out		= new SimpleDateFormat("HH:mm");
	private SimpleDateFormat	sdf		= new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");

	public class MyBinder extends Binder {
		public RestaurantOrdersStatesService getService() {
			return RestaurantOrdersStatesService.this;
		}
	}

	/**
	 * Lets a client bound through MyBinder start the same login-then-states chain on demand.
	 */
	public void invokeStatesCheck() {
		RestaurantDAO.loginToAccount(this, RestaurantApplication.getClientName(),
				RestaurantApplication.getClientPass(), (RestaurantApplication) getApplication());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "on start command");

		RestaurantDAO.loginToAccount(this, RestaurantApplication.getClientName(),
				RestaurantApplication.getClientPass(), (RestaurantApplication) getApplication());

		// If the system kills the service it is not restarted on its own.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new MyBinder();
	}

	@Override
	public void onDataFetched(String data, RestaurantConnParams cp) {
		// Replies are told apart by the WEBSRVID ordinal each request was built with in
		// RestaurantDAO.
		if (cp.getWebserviceId() == RestaurantDAO.WEBSRVID.LOGIN_TO_ACC.ordinal()) {
			try {
				JSONObject jobj = new JSONObject(data);
				// Any other status ends the chain; a reply without "status" throws JSONException,
				// caught below.
				if (jobj.getString("status").equals("ok"))
					RestaurantDAO.checkOrdersStates(this, (RestaurantApplication) getApplication());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cp.getWebserviceId() == RestaurantDAO.WEBSRVID.CHECK_ORDERS_STATES.ordinal()) {
			try {
				JSONObject resp = new JSONObject(data);
				// Every failure while parsing or applying states is caught and logged, not just
				// JSON errors.
				RestaurantAppHelper.parseOrdersStates(this, resp);
			} catch (Throwable t) {
				Log.d(TAG, t.toString());
			}

			Log.d(TAG, data);
		}

	}

	@Override
	public void onDataFetchFailed(Throwable e, RestaurantConnParams cp) {
	}

	private Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
								}
							};

	@Override
	public Handler getHandler() {
		return handler;
	}
}
