/*
 * Runs the ordering app's single screen: onCreate builds a hidden custom action bar, copies the
 * device id, server address and stored credentials into the application's static state, shows a
 * progress dialog, asks RestaurantDAO for the menu and place list, registers with GCM and starts
 * TestFlight. Fetch results return through onDataFetched or onDataFetchFailed, which parse them
 * into the application and cache or reload a file copy. Loader messages reach the handler, which
 * dismisses the progress dialog and then starts location updates or shows an error. Fragments
 * share one container, fragmentsList tracks them so getCurrentFragment can find the added one, and
 * the orders service is bound only between onStart and onStop.
 */
package it.bratanix.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.LayoutParams;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.testflightapp.lib.TestFlight;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.DAO.RestaurantDAO.WEBSRVID;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.fragment.RestaurantFragmentMain;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.fragment.RestaurantFragmentOrderDetail;
import it.bratanix.library.fragment.RestaurantFragmentSettings;
import it.bratanix.library.fragment.RestaurantFragmentTitle;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantAppMessagesManager;
import it.bratanix.library.widget.RestaurantCreateDialogClass;
import it.bratanix.library.widget.RestaurantWebServiceData;

import java.util.ArrayList;

@SuppressLint("HandlerLeak") public class RestaurantActivity extends SherlockFragmentActivity implements RestaurantFragmentsInterface, LocationListener, RestaurantHttpDataFetecher{

	/**
	 * Set from the SENDER_ID string resource each time createRestaurantActivity runs.
	 */
	public static String SENDER_ID;
	private String TAG = "MainActivity";
	
	private AlertDialog alert;
	private LocationManager lm;
	private TelephonyManager tm;
	private FragmentManager fm;
	/**
	 * False when no GCM registration id was stored at startup, true when one was; setRegistered
	 * can change it later.
	 */
	private boolean isRegistered = false;
	private String devID;
	private RestaurantAppMessagesManager amm;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected.
	 */
	private RestaurantOrdersStatesService service;
	private RestaurantFragmentMain fragmentMain;
	private RestaurantFragmentSettings fragmentSettings;
	/**
	 * setCurrentFragment replaces an entry of the same class instead of adding a second one, and
	 * getCurrentFragment returns the first entry whose fragment is added.
	 */
	private ArrayList<SherlockFragment> fragmentsList;
	private RestaurantFragmentTitle fragmentTitle;
	private RestaurantFragmentMessage fragmentMsg;
	private View actionBarView;
	private TextView actionBarTv;
	private ActionBar actionBar;
	/**
	 * Kept so setActionBarTitle can reattach the custom view with the same layout.
	 */
	private LayoutParams params;
	private RestaurantAppHelper ah;
	private MenuItem actionBarSettings;
	private ImageButton actionBarCart;
	private TextView actionBarCartAmount;

	// connection to the service used to manage orders progress received from
	// server
	private ServiceConnection myConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {

			// The binder is cast to the service's own MyBinder, so this connection only works with
			// RestaurantOrdersStatesService.
			service = ((RestaurantOrdersStatesService.MyBinder) binder)
					.getService();
			Log.d(TAG, "service connected!");
			
			// Sent once the service is bound; onCreate sends the same broadcast before binding.
			Intent i = new Intent(RestaurantActivity.this, RestaurantScheduleDataReceiver.class);
			sendBroadcast(i);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			service = null;
		}
	};

	// shows dialogs for the messages sent by the web service data loader
	private Handler handler = new Handler() {
		// Counts arg1 == 4 messages over the handler's whole life and is never reset, so only the
		// second such message acts: the first raises count to 1 and is ignored, the second reaches
		// 2, and a third reaches 3 and is ignored.
		int count = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// arg1 and what are tested separately, so one message can trigger both branches.
			if (msg.arg1 == 4 ) {
				count++;
				/*Take location after the second message of this kind*/
				if(count == 2 && alert != null){
				// Location updates start only if the progress dialog is still open when the second
				// message arrives.
				if (alert.isShowing()) {
					alert.dismiss();
					// Best provider with enabledOnly false, minimum time 0 and distance 0, so
					// every fix is delivered to onLocationChanged until onDestroy removes the
					// listener; the chosen provider may be disabled, hence the check below.
					lm.requestLocationUpdates(
							lm.getBestProvider(new Criteria(), false), 0, 0,
							RestaurantActivity.this);
					/*Controllliamo che almeno un provider sia attivo*/
					if (!lm
							.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						RestaurantCreateDialogClass.showEnableProviderDialog(
								RestaurantActivity.this,
								getString(R.string.dialog_enable_location));
					}
					}
				}
			}

			// msg.obj is logged through toString, so an error message must carry a non-null obj.
			if (msg.what == 3) {
				Log.d(TAG, msg.obj.toString());
				if (alert != null) {
					if (alert.isShowing()) {
						alert.dismiss();
					}
				}
				RestaurantCreateDialogClass
						.showLoadingDataErrorDialog(RestaurantActivity.this);
			}
		}
	};

	// show progress dialog
	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void showProgress() {
		
		// Inflated with no parent because the dialog supplies the container.
		View v = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
		// Stored in alert so the handler can dismiss it once loading reports back.
		alert = RestaurantCreateDialogClass.createCustomViewDialog(
				RestaurantActivity.this, v,
				getString(R.string.dialog_parsing_data));
		alert.show();
	}

	private void initActionBar() {

		this.actionBarView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout, null);
		actionBarTv = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);
		actionBarCart = (ImageButton) actionBarView.findViewById(R.id.cart_btn);
		actionBarCartAmount = (TextView) actionBarView
				.findViewById(R.id.cart_amount);
		actionBarCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The cart list is created in createRestaurantActivity; with zero items a dialog
				// opens, otherwise the cart fragment is pushed with a back-stack entry.
				if (((RestaurantApplication) getApplication()).getCart()
						.size() == 0) {

					alert = RestaurantCreateDialogClass.createDialog(
							RestaurantActivity.this,
							getString(R.string.dialog_cart_is_empty));

					RestaurantCreateDialogClass.setSimpleOkButton(RestaurantActivity.this, alert);

					alert.show();

				} else {

					switchFragment(new RestaurantFragmentCart());
				}

			}
		});

		// Fills the action bar in both directions, centered.
		params = new LayoutParams(

		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBar = getSupportActionBar();
		// Only the custom view is shown; the title and home icon are turned off below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.t2e_topbar));
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		// Stays hidden until a fragment calls setActionBarTitle, which shows it.
		actionBar.hide();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The receiver's static stopService is called when the activity is destroyed.
		RestaurantScheduleDataReceiver.stopService();
		// Removes the listener registered by the handler's location request.
		lm.removeUpdates(this);
		

	}
	
	public RestaurantAppMessagesManager getMessagesManager(){
		
		return amm;
	}
	
	public void setTestFlight(final String appId){
		
		Log.d(TAG,"TestFlight takeOff");

		// takeOff runs on a new thread so onCreate does not wait for it.
		new Thread(){
			public void run(){
				TestFlight.takeOff(getApplication(), appId);
			}
		}.start();
	}
	
	/**
	 * GCM registration: checkDevice and checkManifest run before any registration call. A stored
	 * id is copied into the application and marks the activity registered; an empty id starts an
	 * asynchronous register call whose result is not recorded here.
	 */
	public void setCloudMessages(String senderId){
		// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(this);

				// Make sure the manifest was properly set
				GCMRegistrar.checkManifest(this);

				// Get GCM registration id
				String regID = GCMRegistrar.getRegistrationId(this);

				// Check if regid already presents
				if (regID.equals("")) {

					// Registration is not present, register now with GCM
					isRegistered = false;
					// regID is the empty string on this branch.
					Log.d(TAG,"register, Id: " + regID);

					GCMRegistrar.register(this, senderId);
				} else {
					Log.d(TAG,"already registred " + regID);

					((RestaurantApplication) getApplication())
							.setRegId(regID);
					isRegistered = true;

				}
				
				
	}
	
	/**
	 * Needs tm and ah, which onCreate sets before calling this; the order below also matters,
	 * since handler, cart and progress dialog must exist before the requests can report back.
	 */
	public void createRestaurantActivity(String serverAddress){
		
		SENDER_ID = getString(R.string.SENDER_ID);

		// save server address
		((RestaurantApplication) getApplication())
				.setServerAddress(serverAddress);

		// Stored on the activity and in the application.
		devID = tm.getDeviceId();

		((RestaurantApplication) getApplication()).setDevId(devID);

		// The messages manager reads from the same preferences as the stored client name and
		// password below.
		amm = new RestaurantAppMessagesManager(ah.getPref(),
				((RestaurantApplication) getApplication()));

		
		((RestaurantApplication) getApplication()).setClientName(ah.getPref()
					.getString("client_name", ""));
		((RestaurantApplication) getApplication()).setClientPass(ah.getPref()
					.getString("client_pass", ""));

		

		amm.refreshMessagesList();
		
		// Registered before the requests so loader messages reach this activity's handler.
		RestaurantWebServiceData.setHandler(handler);

		((RestaurantApplication) getApplication()).setCart(new ArrayList<RestaurantCart>());

		// Shown before the requests, so the handler has a dialog to dismiss.
		showProgress();
		// The menu is requested in the resource language; the result arrives in onDataFetched or
		// onDataFetchFailed with the GET_MENU id.
		RestaurantDAO.getMenu(this, getString(R.string.lang_code),((RestaurantApplication) getApplication()));
		
		/*Download list of the restaurants*/
		RestaurantDAO.getRestaurants(this, ((RestaurantApplication) getApplication()));
		
		Log.d(TAG, "address: " + ((RestaurantApplication) getApplication()).getServerAddress());
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs first so the action bar views exist before any fragment sets a title.
		initActionBar();

		// ah is created before createRestaurantActivity, which reads its preferences.
		ah = new RestaurantAppHelper(
				(RestaurantApplication) getApplication());

		((RestaurantApplication) getApplication())
				.setActivityInstance(this);

		// lm must be set before the handler can request location updates.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		fm = getSupportFragmentManager();

		fragmentMain = new RestaurantFragmentMain();

		fragmentSettings = new RestaurantFragmentSettings();

		// Left empty here; the first fragment is added in onCreateOptionsMenu.
		fragmentsList = new ArrayList<SherlockFragment>();
		
		Intent i = new Intent(this, RestaurantScheduleDataReceiver.class);
		sendBroadcast(i);

		createRestaurantActivity(getString(R.string.SERVER_ADDRESS));
		setCloudMessages(getString(R.string.SENDER_ID));
		setTestFlight(getString(R.string.APP_KEY));
		

	}

	@Override
	public void onStart() {

		super.onStart();

		// BIND_AUTO_CREATE creates the service if needed; unbindService in onStop balances this
		// call.
		Intent im = new Intent(this, RestaurantOrdersStatesService.class);

		bindService(im, myConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {

		super.onStop();
		unbindService(myConnection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_main, menu);

		// Stays null until the menu is created, which is why setActionBarTitle checks it.
		actionBarSettings = menu.findItem(R.id.settings);

		/**Without intent extras the title fragment is shown, otherwise the message fragment*/
		if(getIntent().getExtras() == null){
		
		fragmentTitle = new RestaurantFragmentTitle();

		// commitAllowingStateLoss lets the commit run even after the state has been saved.
		fm.beginTransaction().add(R.id.fragment_container, fragmentTitle)
				.commitAllowingStateLoss();
		
		fragmentsList.add(fragmentTitle);
		}

		else{
		
		fragmentMsg = new RestaurantFragmentMessage();

		fm.beginTransaction().add(R.id.fragment_container, fragmentMsg)
						.commitAllowingStateLoss();
		
		fragmentsList.add(fragmentMsg);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the dropdown_settings item opens settings; every item is reported handled by
		// returning true.
		if (item.getItemId() == R.id.dropdown_settings)

			switchFragment(fragmentSettings);

		return true;

	}

	@Override
	public void onNewIntent(Intent i) {

		Log.d(TAG, "new Intent");
		// A message extra shows a plain dialog; without one, id and time are passed to the
		// delay-order dialog.
		String msg = i.getStringExtra("message");
		String id = i.getStringExtra("id");
		String time = i.getStringExtra("time");
		
		if(msg != null){
			
			AlertDialog a = RestaurantCreateDialogClass.createDialog(this, msg);
			 RestaurantCreateDialogClass.setSimpleOkButton(this, a);
			 a.show();
			 
		}
		
		else{
		
		RestaurantCreateDialogClass.showDelayOrderDialog((RestaurantApplication) getApplication(), this, id, time);
		}
	}

	/**
	 * Shows the cart item count, for example "3" for three items, without changing the label's
	 * visibility.
	 */
	public void refreshCartOrdersAmount() {

		actionBarCartAmount.setText(Integer
				.toString(((RestaurantApplication) getApplication())
						.getCart().size()));
	}

	

	@Override
	public void setCurrentFragment(SherlockFragment fragment) {

		// Example: with [Title, Main], passing a new Main gives [Title, Main'], and then passing a
		// Cart gives [Title, Main', Cart].
		for (int i = 0; i < this.fragmentsList.size(); i++) {

			if (fragment.getClass() == fragmentsList.get(i).getClass()) {
				
					fragmentsList.remove(i);
					fragmentsList.add(fragment);
					return;
				
			}
		}
		Log.d(TAG, "new Fragment added to list");
		fragmentsList.add(fragment);

	}

	@Override
	public SherlockFragment getCurrentFragment() {

		// Returns the first added fragment in list order, or null when none is added.
		for (int i = 0; i < fragmentsList.size(); i++) {

			if (fragmentsList.get(i).isAdded()) {

				Log.d(TAG, "setted currentFragment");
				return fragmentsList.get(i);
			}
		}

		return null;
	}

	@Override
	public void switchFragment(SherlockFragment fragment) {
		SherlockFragment oldFragment = getCurrentFragment();
			
		// Added to the back stack, so Back reverses the swap using the last two (pop) animations.
		fm.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left, android.R.anim.slide_in_left,
						android.R.anim.slide_out_right).remove(oldFragment)
				.add(R.id.fragment_container, fragment).addToBackStack(null)
				.commitAllowingStateLoss();
		setCurrentFragment(fragment);
	}

	@Override
	public void switchTitleFragment(SherlockFragment fragment) {
		SherlockFragment oldFragment = getCurrentFragment();
		// No back-stack entry, so Back does not return to the removed fragment.
		fm.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left).remove(oldFragment)
				.add(R.id.fragment_container, fragment)
				.commitAllowingStateLoss();
		setCurrentFragment(fragment);
	}

	public void switchMessageFragment(SherlockFragment fragment) {
		SherlockFragment oldFragment = getCurrentFragment();
		// Slides in from the left with no back-stack entry; onBackPressed uses it to go from
		// messages to fragmentMain.
		fm.beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).remove(oldFragment)
				.add(R.id.fragment_container, fragment)
				.commitAllowingStateLoss();
		setCurrentFragment(fragment);
	}
	
	@Override
	public void onBackPressed() {

		try {

			// Leaving the order detail clears the current cart and deselects every extra in every
			// list before the normal back step.
			if (getCurrentFragment().getClass() == RestaurantFragmentOrderDetail.class) {

				((RestaurantApplication) getApplication())
						.setCurrentCart(null);

				for (int i = 0; i < ((RestaurantApplication) getApplication())
						.getExtrasLists().size(); i++) {

					for (int j = 0; j < ((RestaurantApplication) getApplication())
							.getExtrasLists().get(i).getList().size(); j++) {

						((RestaurantApplication) getApplication())
								.getExtrasLists().get(i).getList().get(j)
								.setSelected(false);
					}
				}

				super.onBackPressed();

			} 

			else if (getCurrentFragment().getClass() == RestaurantFragmentMain.class) {

				// Back on the main fragment closes the activity instead of popping the back stack.
				finish();

			} 
			
			else if(getCurrentFragment().getClass() ==  RestaurantFragmentMessage.class){
				
				switchMessageFragment(fragmentMain);
			}
			
			else {
				
				super.onBackPressed();
			
			}

		}

		catch (Throwable t) {
			Log.d(TAG, "backPressed exception");
		}

	}

	@Override
	public void setActionBarTitle(String title, boolean cartFlag, boolean settingsFlag) {
		
		actionBarTv.setText(title);
		// The custom view is reattached each time before the title is used.
		actionBar.setCustomView(actionBarView, params);
		if(actionBarCart != null){
			// The amount label is only made visible here when the cart has items; it is hidden
			// together with the cart button.
			if (cartFlag) {
				actionBarCart.setVisibility(View.VISIBLE);
			
				/*show the cart amount if cart is not empty*/
				if (((RestaurantApplication) getApplication()).getCart()
						.size() > 0) {
					actionBarCartAmount.setVisibility(View.VISIBLE);
				}
			} else { 
				actionBarCart.setVisibility(View.GONE);
				actionBarCartAmount.setVisibility(View.GONE);
			}
		}
		if (actionBarSettings != null) {
			actionBarSettings.setVisible(settingsFlag);
		}

		// This is where the action bar hidden in initActionBar first appears.
		actionBar.show();
	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {

			double lat, lon, distance;

			lat = location.getLatitude();
			lon = location.getLongitude();

			// Straight-line size of the coordinate pair in degrees: latitude 3 and longitude 4
			// give 5.
			distance = Math.sqrt((lat * lat) + (lon * lon));

			((RestaurantApplication) getApplication())
					.setDistance(distance);
		}
	}

	public void setRegistered(boolean isRegistered) {

		this.isRegistered = isRegistered;
	}
	
	public boolean getRegistered(){
		return isRegistered;
	}

	/**
	 * The three empty provider callbacks are required by LocationListener.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onDataFetched(String data, RestaurantConnParams params) {
		// Requests are matched by the ordinal of the WEBSRVID constant; other ids are ignored.
		if(params.getWebserviceId() == WEBSRVID.GET_MENU.ordinal()){
			
			RestaurantWebServiceData.parseData(data,
					((RestaurantApplication) getApplication()));
			// Each successful fetch overwrites the cached copy that onDataFetchFailed reads back.
			RestaurantWebServiceData.saveDataToFile(getApplicationContext(), data, "client_menu");
		}
		
		else if(params.getWebserviceId() == WEBSRVID.GET_PLACES.ordinal()){
			
			RestaurantWebServiceData.parsePlaces(data,
					((RestaurantApplication) getApplication()));
			
			RestaurantWebServiceData.saveDataToFile(getApplicationContext(), data, "client_places");
		}
		
	}

	@Override
	public void onDataFetchFailed(Throwable error, RestaurantConnParams params) {
		
		// On failure the last saved copy is parsed instead, so the menu and places come from the
		// previous successful fetch.
		if(params.getWebserviceId() == WEBSRVID.GET_MENU.ordinal()){
			
			String data = RestaurantWebServiceData.readDataFromFile(getApplicationContext(), "client_menu");
			
			RestaurantWebServiceData.parseData(data,
					((RestaurantApplication) getApplication()));
		}
		
		else if(params.getWebserviceId() == WEBSRVID.GET_PLACES.ordinal()){
			
			String data = RestaurantWebServiceData.readDataFromFile(getApplicationContext(), "client_places");
			
			RestaurantWebServiceData.parsePlaces(data,
					((RestaurantApplication) getApplication()));
		}
		
	}

	@Override
	public Handler getHandler() {

		return handler;
	}
	
}
