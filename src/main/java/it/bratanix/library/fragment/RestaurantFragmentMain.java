/*
 * Builds the home menu from the main_menu_entries string array, hides the rows listed in
 * disabled_menu_options, and on a tap swaps in the fragment for that row through the host
 * activity's RestaurantFragmentsInterface. onCreateView checks connectivity, inflates the layout,
 * calls setupMenu and sets the action bar title. If the activity instance is not yet registered,
 * it also asks RestaurantDAO to register the device. setupMenu fills menuItems and arrayList, and
 * menuListener reads both of them. The listener maps the tapped view back to its original entry
 * index and rechecks connectivity. It then updates the reservation and take-away flags on
 * RestaurantApplication before switching.
 */
package it.bratanix.library.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main menu fragment: builds the list of menu entries and opens the
 * fragment matching the selected entry.
 */
public class RestaurantFragmentMain extends SherlockFragment implements RestaurantHttpDataFetecher{

	private String TAG = "FragmentMain";
	private RestaurantFragmentsInterface listener;
	private LinearLayout list;
	/**
	 * Every inflated row in original entry order, disabled ones included; menuListener searches it
	 * by identity, so its indexes line up with arrayList.
	 */
	private View[] menuItems;
	/**
	 * Menu labels in resource order; the label at a tapped row's index is sent to the next
	 * fragment as order_type.
	 */
	private List<String> arrayList;
	private RestaurantFragmentConfirmOrder confirmOrderFragment;
	private RestaurantFragmentOrder deliveryFragment;
	private RestaurantFragmentInfo infoFragment;
	private RestaurantFragmentMessage msgFragment;
	private RestaurantFragmentNews newsFragment;
	private AlertDialog alert;
	private ConnectivityManager cm;
	private NetworkInfo niWifi;
	private NetworkInfo niMobile;
	private boolean connection = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Reports a connection when either the mobile or the Wi-Fi network is connected; a null
	 * NetworkInfo counts as not connected. The result is also kept in the connection field.
	 */
	public boolean checkConnection(){
		cm = (ConnectivityManager)getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if((niMobile != null && niMobile.isConnected())
				|| (niWifi != null && niWifi.isConnected())){
			connection = true;

		}else{
			connection = false;	
		}

		return connection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// listener stays null unless the host activity implements RestaurantFragmentsInterface,
		// yet it is called unconditionally below and in menuListener, so the host must implement
		// it.
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface) getSherlockActivity();


		// Being offline only shows a dialog; the view is still built and returned.
		if(!checkConnection()){
			alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(), 
					getString(R.string.dialog_no_internet_connection));
			RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
			alert.show();
		}
		View v = inflater.inflate(R.layout.fragment_main, parent, false);
		list = (LinearLayout) v.findViewById(R.id.main_list);
		// Created once per view and reused each time the info entry is tapped.
		infoFragment = new RestaurantFragmentInfo();
		setupMenu();
		listener.setActionBarTitle(getResources()
				.getString(R.string.actionbar_main_title), false, true);
//		if we are not yet registered we have to register the device	
		if(!((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance().getRegistered()){
			// The registered flag is set right after regDevice returns, not from a callback:
			// onDataFetched and onDataFetchFailed below are empty.
			RestaurantDAO.regDevice(this, 
					((RestaurantApplication)getSherlockActivity().getApplication()).getDevId(), 
					((RestaurantApplication)getSherlockActivity().getApplication()).getRegId(),
					(RestaurantApplication)getSherlockActivity().getApplication());
			((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance().setRegistered(true);
		}
		
		return v;
	}

	/**
	 * Inflates one row per entry, then removes disabled rows from the layout while keeping them in
	 * menuItems, then gives the remaining rows backgrounds by visible position. Example: six
	 * entries with disabled index 1 leave visible rows for entries 0, 2, 3, 4 and 5, and entry 2
	 * gets the second background.
	 */
	private void setupMenu(){

		arrayList = new ArrayList<String>(Arrays.asList(getResources().
				getStringArray(R.array.main_menu_entries)));

		// Each value is a zero-based entry index and must be below the entry count, since it is
		// passed to arrayList.get in the loop below.
		int[] disabledIndex = getSherlockActivity().getResources().
				getIntArray(R.array.disabled_menu_options);
		List<String> li = new ArrayList<String>();
		arrayList.removeAll(li);	
		menuItems = new View[arrayList.size()];

		Context context = getSherlockActivity();
		for(int i=0; i < arrayList.size(); i++) {
			for(int j = 0; j < disabledIndex.length;j++){
				li.add(arrayList.get(disabledIndex[j]));
			}
			View row = LayoutInflater.from(context).inflate(R.layout.row_main_list, null);
			TextView tv=(TextView)row.findViewById(R.id.label);
			tv.setText(arrayList.get(i)); 
			ImageView iv = (ImageView)row.findViewById(R.id.icon);

			// Icons follow the original entry index, so a row keeps its icon when earlier rows are
			// disabled; entries past the sixth get no icon.
			if(i == 0){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_reservation));
			}else if(i==1){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_delivery));
			}else if(i==2){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_cart));
			}else if(i==3){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_messages));
			}else if(i==4){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_news));
			}else if(i==5){
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.t2e_menu_btn_info));
			}
			// Zero height with weight 1 makes the visible rows split the list's height evenly.
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			menuItems[i] = row;
			menuItems[i].setOnClickListener(menuListener);
			list.addView(menuItems[i]);
		}
		// Removing a child shifts the later children down, so the rows are walked from the last
		// one and each disabled index still names its own row.
		for(int i = list.getChildCount()-1; i>=0; i--){
			for(int j=0;j<disabledIndex.length;j++){
				if(disabledIndex[j] == i){
					list.removeViewAt(i);
					break;
				}
			}
		}	

		// Backgrounds follow visible position, unlike the icons; positions 4 and 5 share the fifth
		// background and any later rows keep the layout's own.
		for(int i=0; i < list.getChildCount(); i++) {
			if(i == 0){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_one_background));
			}else if(i==1){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_two_background));
			}else if(i==2){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_three_background));
			}else if(i==3){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_four_background));
			}else if(i==4){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_five_background));
			}else if(i==5){
				list.getChildAt(i).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.t2e_main_five_background));
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	public void onDataFetched(String data, RestaurantConnParams params){
	}

	public void onDataFetchFailed(Throwable throwable, RestaurantConnParams params){
	}

	/**
	 * The row's position in menuItems, not in the visible list, picks the action. This keeps
	 * entries tied to their original index when rows before them are disabled. index stays 0 if the
	 * view is not found.
	 */
	View.OnClickListener menuListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int index = 0;
			Bundle arg = null;

			for(int j = 0; j<arrayList.size(); j++){
				if(menuItems[j] == view){
					index=j;
					break;
				}
			}
			// Checked on every tap after the index is found, so going offline after the menu was
			// built still blocks navigation.
			if(!checkConnection()){
				RestaurantCreateDialogClass.showNoConnectionDialog(getSherlockActivity());
				return;
			}

			// With an empty menu in RestaurantApplication a tap does nothing.
			if(((RestaurantApplication)getSherlockActivity().getApplication()).getMenu().size()!=0){			
				arg = new Bundle();
				arg.putString("order_type", arrayList.get(index));
				Log.d(TAG, "menu listener " + Integer.toString(index));
				// Reservation is marked true after the switch is requested; the other order
				// entries set it false first.
				if(index == 0){
					confirmOrderFragment = new RestaurantFragmentConfirmOrder();
					confirmOrderFragment.setArguments(arg);
					listener.switchFragment(confirmOrderFragment);
					((RestaurantApplication)getSherlockActivity().getApplication()).setReservation(true);
				}
				if(index==1){
					((RestaurantApplication)getSherlockActivity().getApplication()).setReservation(false);
					// A non-empty cart that was started as take-away opens the
					// delete-current-order dialog instead of switching, passing false for the
					// delivery mode; otherwise take-away is cleared and the order fragment opens.
					// Entry 2 mirrors this with the flags reversed.
					if(((RestaurantApplication)getSherlockActivity().getApplication()).getCart().size()>0 
							&& ((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()){
						RestaurantCreateDialogClass.showDeleteCurrentOrderDialog(((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance(), arg, listener, false);
					}else{
						((RestaurantApplication)getSherlockActivity().getApplication()).setTakeAway(false);
						deliveryFragment = new RestaurantFragmentOrder();
						deliveryFragment.setArguments(arg);
						listener.switchFragment(deliveryFragment);
					}
				}
				else if(index == 2){
					((RestaurantApplication)getSherlockActivity().getApplication()).setReservation(false);
					if(((RestaurantApplication)getSherlockActivity().getApplication()).getCart().size()>0 
							&& !((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()){
						RestaurantCreateDialogClass.showDeleteCurrentOrderDialog(((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance(), arg, listener, true);
					}else{
						((RestaurantApplication)getSherlockActivity().getApplication()).setTakeAway(true);
						deliveryFragment = new RestaurantFragmentOrder();
						deliveryFragment.setArguments(arg);
						listener.switchFragment(deliveryFragment);
					}
				}
				else if(index == 3){
					msgFragment = new RestaurantFragmentMessage();					
					listener.switchFragment(msgFragment);
				}
				else if(index == 4){
					newsFragment = new RestaurantFragmentNews();					
					listener.switchFragment(newsFragment);
				}
				else if(index==5){
					// Reuses the instance made in onCreateView rather than creating a new one.
					listener.switchFragment(infoFragment);					
				}
			}
		}
	};

	@Override
	public Handler getHandler() {
		return null;
	}
}
