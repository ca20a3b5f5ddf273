/*
 * Shows the cart held by the application, its total cost and two buttons. The trash button opens a
 * confirmation dialog, and the confirm button starts a login with the stored client name and
 * password. While that request runs, the confirm button is disabled and the progress bar is shown.
 * The reply comes back through onDataFetched, which restores both and either moves on to order
 * confirmation or opens the settings dialog. The cart list and the application are static, so
 * every instance shares them.
 */
package it.bratanix.library.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterCartList;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
* The fragment showing the cart, its total cost and the buttons to empty or confirm it.
*/
public class RestaurantFragmentCart extends SherlockFragment implements RestaurantHttpDataFetecher {

	private RestaurantFragmentsInterface listener;
	/**
	 * Static and shared by all instances; onCreateView reloads it from
	 * RestaurantApplication.getCart(), replacing anything set through setCartList.
	 */
	private static ArrayList<RestaurantCart> list;
	private DecimalFormat df;
	private TextView totalCost;
	private ImageButton btnTrash;
	private ImageButton btnConfirm;
	private static RestaurantApplication app;
	private static String TAG = "FragmentCart";
	private ListView lv;
	private ProgressBar bar;

	/**
	* @return returns the cart arraylist
	*/
	public ArrayList<RestaurantCart> getCartList(){
		return list;
	}

	/**
	* Set list of carts
	* @param l list of carts
	*/
	public void setCartList(ArrayList<RestaurantCart> l) {
		list = l;		
	}

	/**
	* @return getting the list view
	*/
	public ListView getListView() {
		return lv;
	}

	/**
	* Setting the list adapter
	* @param adapter  the list adapter to be set
	*/
	public void setListAdapter(RestaurantAdapterCartList adapter) {
		// lv is assigned only in onCreateView, so this needs the view to exist first.
		lv.setAdapter(adapter);
	}

	/**
	* Creating the view of the cart fragment
	* 
	* @param inflater LayoutInflater inflater
	* @param parent ViewGroup
	* @param savedInstanceState Bundle state
	* @return returns the view
	*
	*/
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)  {
		// The listener is assigned only when the activity implements the interface, yet it is used
		// unconditionally at the end, so the host activity has to implement it.
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface)getSherlockActivity();
		app = (RestaurantApplication) getSherlockActivity().getApplication();
		list = (RestaurantApplication.getCart());
		View v = inflater.inflate(R.layout.fragment_cart, parent, false);
		bar = (ProgressBar) v.findViewById(R.id.progress_bar);
		// The bar stays hidden until a confirm request is pending.
		bar.setVisibility(View.GONE);
		df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
		lv = (ListView) v.findViewById(R.id.cart_list);
		lv.setAdapter(new RestaurantAdapterCartList(this, list));
		totalCost = ((TextView) v.findViewById(R.id.total_cost));
		// This must run after totalCost and df are set, because setTotalCost uses both.
		setTotalCost(list);
		btnTrash = (ImageButton) v.findViewById(R.id.trash);
		btnConfirm = (ImageButton) v.findViewById(R.id.confirm);
		btnTrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On an empty cart the tap does nothing.
				if(list.size() != 0)
					RestaurantCreateDialogClass.showTrashDialog(RestaurantFragmentCart.this);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.size() != 0){
					// This fragment is handed to the login call, and onDataFetched is where the
					// button and bar are restored.
					RestaurantDAO.loginToAccount(RestaurantFragmentCart.this, RestaurantApplication.getClientName(), 
							RestaurantApplication.getClientPass(), (RestaurantApplication)getSherlockActivity().getApplication());
					// Disabling the button blocks a second submit while the login request is
					// pending.
					btnConfirm.setEnabled(false);
					bar.setVisibility(View.VISIBLE);
				}
			}
		});
		this.listener.setActionBarTitle(getString(R.string.actionbar_cart_title), false, false);
		return v;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}


	/**
	* Logs the messages it receives.
	*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Writes the text of the message object, prefixed with "handleMessage".
			Log.d(TAG, "handleMessage"+msg.obj.toString());
		}
	};

	/**
	* Setting the total cost of the order
	* @param c : Arraylist of RestaurantCarts
	*/
	public void setTotalCost(ArrayList<RestaurantCart> c){
		float cost = RestaurantAppHelper.getTotalCost(c);
		// For example, a helper total of 12.5 shows as "12.50 €".
		totalCost.setText(df.format(cost)+" €");
	}

	@Override
	public void onDataFetched(String httpResult, RestaurantConnParams params) {
		// The UI is restored before parsing, so a malformed reply still leaves the button usable.
		btnConfirm.setEnabled(true);
		bar.setVisibility(View.GONE);
		try {
			JSONObject obj = new JSONObject(httpResult);
			// Only a "status" value of "ok" advances to order confirmation, and any other value
			// opens the settings dialog. A missing field or invalid JSON throws, the trace is
			// printed and the screen does not change.
			if(obj.getString("status").equals("ok"))
				listener.switchFragment(new RestaurantFragmentConfirmOrder());
			else
				RestaurantCreateDialogClass.showSettingsDialog(this, listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataFetchFailed(Throwable error, RestaurantConnParams params) {
	}
	
	
}
