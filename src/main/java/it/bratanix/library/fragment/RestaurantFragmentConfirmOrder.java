/*
 * Drives the order confirmation screen for three modes (delivery, take-away and reservation),
 * picked from flags on the application object. onCreateView binds the form, hides fields per mode
 * and picks a restaurant from preferences or the first known place. The date and time pickers all
 * edit one shared Calendar. Confirming checks the fields, logs in, and on the login reply
 * onDataFetched posts the JSON from createPostParam. A successful post clears the cart and records
 * a message whose text comes from createOrderDetail. onResume reloads saved addresses from indexed
 * preference keys and, after the first resume, copies the application's favourite address into the
 * form.
 */
package it.bratanix.library.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterDeliveryAddress;
import it.bratanix.library.adapter.RestaurantAdapterRestaurantsList;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppFavAddress;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantExtra;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.model_send.RestaurantSendExtra;
import it.bratanix.library.model_send.RestaurantSendItem;
import it.bratanix.library.model_send.RestaurantSendOrder;
import it.bratanix.library.model_send.RestaurantSendParam;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantAppMessagesManager;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields that the listeners share, so every field below is set in
 * onCreateView and must not be read before it has run.
 */
@SuppressLint("SimpleDateFormat")
public class RestaurantFragmentConfirmOrder extends SherlockFragment  implements RestaurantHttpDataFetecher {

	private String TAG  = "FragmentConfirmOrder";
	
	/**
	 * Created in onCreateView and used for every preference read and write, both for the favourite
	 * restaurant and for the saved addresses.
	 */
	private RestaurantAppHelper ah;
	/**
	 * Created once per view and handed this fragment; btnSelectFromFav shows it through
	 * listener.switchFragment.
	 */
	private RestaurantFragmentFavourite fragmentFavourite;
	private TextView tvDeliveryTime, tvAddress, tvSelectedRestaurant, tvPaymentMethodLabel, tvReservationDate, tvReservationTime;
	private AutoCompleteTextView deliveryAddress;
	private EditText name, note, people, area, city;
	private Spinner paymentMethod;
	private ImageButton btnConfirm, btnAddToFav, btnSelectFromFav;
	private LinearLayout orderTimeLayout, reservationDateLayout, reservationAreaLayout, cityLayout;
	private RelativeLayout deliveryAddressLayout;
	private ArrayAdapter<String> hintAdapter;
	/**
	 * The single time source for the order. It starts one hour ahead, every picker edits it in
	 * place, and createPostParam and the message in onDataFetched both format it.
	 */
	private Calendar c;
	/**
	 * sdf is the wire format with a numeric zone offset; sdfClock gives 24-hour labels such as
	 * 15:05; sdfReservationDate labels the date only.
	 */
	private SimpleDateFormat sdf, sdfClock, sdfReservationDate;
	/**
	 * Taken from the application's getCart in onCreateView and read by createPostParam and
	 * createOrderDetail.
	 */
	private ArrayList<RestaurantCart> list;
	/**
	 * Rebuilt from preferences on each onResume; btnAddToFav appends to it and persists the new
	 * entry at index size-1.
	 */
	private ArrayList<RestaurantAppFavAddress> addresses;
	private AlertDialog alert;
	/**
	 * Stays 1 only when there is no stored favourite and the application has no places; otherwise
	 * onCreateView or the restaurants dialog replaces it.
	 */
	private int favRestId = 1;
	/**
	 * Spinner position, used as the payment method code in the order and as the index into
	 * payment_method_entries in createOrderDetail.
	 */
	private int selectedPayment = 0;
	/**
	 * True until the first onResume, so the favourite address is copied into the form only on
	 * later resumes, such as on return from the favourites fragment.
	 */
	private boolean newOrder = true;
	/**
	 * Set only when the hosting activity implements RestaurantFragmentsInterface.
	 */
	private RestaurantFragmentsInterface listener;
	private ProgressBar bar;

	/**
	 * Maps every cart entry to a RestaurantSendItem and wraps them in a RestaurantSendOrder inside
	 * a RestaurantSendParam, then serializes it with Gson. For example, an entry with count 2 and
	 * extras A and B becomes an item with amount 2 and two extras, each with amount 1.
	 */
	public String createPostParam() {
		Gson gson = new Gson();
		RestaurantSendParam param = new RestaurantSendParam();
		RestaurantSendOrder sendOrder = new RestaurantSendOrder();
		ArrayList<RestaurantSendItem> items = new ArrayList<RestaurantSendItem>();
		
		sendOrder.setTakeAway(((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway());

		for(int i = 0; i < list.size(); i++) {
			RestaurantSendItem sendItem = new RestaurantSendItem();
			sendItem.setId(list.get(i).getType().getId());
			sendItem.setAmount(list.get(i).getCount());
			sendItem.setNote(list.get(i).getNote());

			ArrayList<RestaurantSendExtra> sendExtraList = new ArrayList<RestaurantSendExtra>();
			for(int j = 0; j < list.get(i).getExtras().size(); j++) {
				RestaurantExtra e = list.get(i).getExtras().get(j);

				RestaurantSendExtra sendExtra = new RestaurantSendExtra();

				// Each extra is sent with amount 1, whatever the item's count.
				sendExtra.setAmount(1);
				sendExtra.setId(e.getId());
				sendExtraList.add(sendExtra);
			}
			sendItem.setExtras(sendExtraList);

			items.add(sendItem);
		}

		sendOrder.setClientLang(getString(R.string.lang_code));
        // An empty name field falls back to the client name held by the application.
        if (name.getText().toString().equals("")) {
            sendOrder.setClientName(((RestaurantApplication) getSherlockActivity().getApplication()).getClientName());
        } else {
            sendOrder.setClientName(name.getText().toString());
        }
        sendOrder.setClientSidePrice(RestaurantAppHelper.getTotalCost(list));
		
		// The delivery date is the shared Calendar in the sdf pattern, so a time picked in either
		// time label or a reservation date flows into the order.
		sendOrder.setDeliveryDate(sdf.format(c.getTime()));
		Log.d(TAG, sdf.format(c.getTime()));
		sendOrder.setDeliveryAddress(deliveryAddress.getText().toString());
		sendOrder.setNote(note.getText().toString());
		sendOrder.setRestaurantId(favRestId);
		// Boolean.toString sends the reservation flag as the text "true" or "false".
		sendOrder.setReservation(Boolean.toString(((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()));
		// An empty people field is sent as 0; other text goes through Integer.parseInt, which
		// throws NumberFormatException if the text is not a whole number.
		if (!people.getText().toString().equals("")) {
			sendOrder.setPeople(Integer.parseInt(people.getText().toString()));
		} else {
			sendOrder.setPeople(0);
		}
		sendOrder.setArea(area.getText().toString());
		sendOrder.setPaymentMethod(selectedPayment);
		sendOrder.setItems(items);

		param.setOrder(sendOrder);

		// The JSON is logged, then the same object is serialized again for the return value.
		Log.d(TAG, gson.toJson(param));
		return gson.toJson(param);

	}
	
	/**
	 * Builds the readable order summary stored with the sent-order message, uppercased at the end.
	 * Outside reservations, each cart entry gives a line "count name (type)", one "  +extra" line
	 * per extra and a note line even when the note is empty, followed by a blank line. For
	 * example, 2 of X of type Y with extra Z gives "2 X (Y)", "  +Z", then the note line.
	 */
	public String createOrderDetail() {
		String result = "";
		if (!((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) {
			for(int i = 0; i < list.size(); i++) {
				result += Integer.toString(list.get(i).getCount()) + " ";
				result += list.get(i).getName() + " ";
				result += "(" + list.get(i).getType().getName() + ")\n";
				for(int j = 0; j < list.get(i).getExtras().size(); j++) {
					result += "  +" + list.get(i).getExtras().get(j).getName() + "\n";
				}
				result += getString(R.string.confirm_note) + ": " + list.get(i).getNote() + "\n";
				result += "\n";
			}
			// The order-wide note is added only when non-empty, unlike the per-entry note lines
			// above.
			if (!note.getText().toString().equals("")) {
				result += getString(R.string.confirm_note) + ": " + note.getText().toString() + "\n";
				result += "\n";
			}
			// The payment method name is left out for take-away, matching the hidden spinner in
			// that mode.
			if (!((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()) {
				result += getResources().getStringArray(R.array.payment_method_entries)[selectedPayment];
			}
		} else {
			// Assumes people holds a number; confirming fills "1" when it is left empty.
			if (Integer.parseInt(people.getText().toString()) == 1) {
				// A count of exactly 1 takes the singular label after a space; any other count
				// takes the plural label after ": ", e.g. "4: " followed by the plural label.
				result += people.getText().toString() + " " + getString(R.string.reservation_person_box) + "\n";
			} else {
				result += people.getText().toString() + ": " + getString(R.string.reservation_people_box) + "\n";
			}
			if (!area.getText().toString().equals("")) {
				result += getString(R.string.confirm_area) + ": " + area.getText().toString() + "\n";
			}
			if (!note.getText().toString().equals("")) {
				result += getString(R.string.confirm_note) + ": " + note.getText().toString();
			}
		}
		// toUpperCase with no Locale uses the device's default locale.
		return result.toUpperCase();
	}
	
	/**
	 * Keeps the dialog in the shared alert field, the same field that the restaurants dialog's
	 * item click dismisses.
	 */
	public void showOkButtonDialog(String text) {
		alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(), text);
	     RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
	     alert.show();
	}
	
	public ArrayList<RestaurantAppFavAddress> getAddresses() {
		return addresses;
	}
	
	public void setAddresses(ArrayList<RestaurantAppFavAddress> addresses) {
		this.addresses = addresses;
	}
	
	/**
	 * Shows the places in the order returned by ah.sortPlaces. A tap copies that place's name and
	 * id into the form, closes the dialog and, if the id differs from the stored favourite, offers
	 * to make it the favourite.
	 */
	public void initRestaurantsDialog(LayoutInflater inflater) {		
		View v = inflater.inflate(R.layout.dialog_restaurants, null);
		
		ListView restaurantsList = (ListView) v.findViewById(R.id.dialog_list);
     	// Final so the click listener indexes the same list the adapter shows, which lets position
     	// map straight to a place.
     	final ArrayList<RestaurantRestaurant> sortedPlaces = ah.sortPlaces();       		
     	restaurantsList.setAdapter(new RestaurantAdapterRestaurantsList(getSherlockActivity(), sortedPlaces));
     	restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				tvSelectedRestaurant.setText(sortedPlaces.get(position).getName());
				favRestId = sortedPlaces.get(position).getId();
				alert.dismiss();
				// The -1 default makes any pick differ when no favourite has been stored yet.
				if (favRestId != ah.getPref().getInt("fav_place_id", -1)) {
					RestaurantCreateDialogClass.showSetFavPlaceDialog(RestaurantFragmentConfirmOrder.this);
				}
			}
     	});
     	
     	// Assigned before show, so the dismiss in the click listener acts on this dialog.
     	alert = RestaurantCreateDialogClass.createCustomViewDialog(getSherlockActivity(), v, getString(R.string.dialog_restaurants_title));
     	alert.show();
	}
	
	/**
	 * Stores the current restaurant label and id under the keys that onCreateView reads the next
	 * time it builds the form.
	 */
	public void saveToFav() {
		ah.getEdit().putString("fav_place", tvSelectedRestaurant.getText().toString());
		ah.getEdit().putInt("fav_place_id", favRestId);
		ah.getEdit().commit();
	}
	
	public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// listener is cast only when the activity implements the interface; later code calls it
		// directly.
		if (getSherlockActivity() instanceof RestaurantFragmentsInterface) {
			listener = (RestaurantFragmentsInterface)getSherlockActivity();
		}
		
		View v = inflater.inflate(R.layout.fragment_confirm_order, parent, false);
		ah = new RestaurantAppHelper((RestaurantApplication)getSherlockActivity().getApplication());
		bar = (ProgressBar)v.findViewById(R.id.progress_bar);
		bar.setVisibility(View.GONE);
		
		fragmentFavourite = new RestaurantFragmentFavourite();
		fragmentFavourite.setFragmentConfirm(this);

		// The default time is one hour from now. For example 14:05 becomes 15:05, and 23:30 rolls
		// over to 00:30 on the next day, because Calendar.add carries into the date.
		c=Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 1);
		list = ((RestaurantApplication)getSherlockActivity().getApplication()).getCart();

		tvDeliveryTime = (TextView)v.findViewById(R.id.time_tv);
		tvReservationDate = (TextView)v.findViewById(R.id.reservation_date_tv);
		tvReservationTime = (TextView)v.findViewById(R.id.reservation_time_tv);
		tvAddress = (TextView)v.findViewById(R.id.address_tv);
		tvSelectedRestaurant = (TextView)v.findViewById(R.id.fav_restaurant);
		tvPaymentMethodLabel = (TextView)v.findViewById(R.id.payment_method_label);
		btnConfirm = (ImageButton)v.findViewById(R.id.confirm);
		btnAddToFav = (ImageButton)v.findViewById(R.id.add_to_fav_button);
		btnSelectFromFav = (ImageButton)v.findViewById(R.id.select_from_fav_button);
		paymentMethod = (Spinner)v.findViewById(R.id.payment_method);
		orderTimeLayout = (LinearLayout)v.findViewById(R.id.order_time_layout);
		reservationDateLayout = (LinearLayout)v.findViewById(R.id.reservation_date_layout);
		reservationAreaLayout = (LinearLayout)v.findViewById(R.id.reservation_area_layout);
		deliveryAddressLayout = (RelativeLayout)v.findViewById(R.id.delivery_address_layout);
		cityLayout = (LinearLayout)v.findViewById(R.id.city_layout);
		
		// Keeps selectedPayment equal to the spinner position, and resets it to 0 when nothing is
		// selected.
		paymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selectedPayment = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				selectedPayment = 0;
			}});
		
		deliveryAddress = (AutoCompleteTextView) v.findViewById(R.id.edit_address);
		name = (EditText) v.findViewById(R.id.name);
		note = (EditText) v.findViewById(R.id.note);
		people = (EditText)v.findViewById(R.id.people);
		area = (EditText)v.findViewById(R.id.area);
		city = (EditText)v.findViewById(R.id.city);
		sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		sdfReservationDate = new SimpleDateFormat("yyyy-MM-dd ");
		sdfClock = new SimpleDateFormat("HH:mm");
		
		// People left empty becomes "1" once it loses focus; the name.requestFocus calls in the
		// click handlers take focus away from it.
		people.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					if (people.getText().toString().equals("")) {
						people.setText("1");
					}
				}
			}
			
		});
		
		people.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}	
		});
		
		// Reservation hides the address, city, time, payment and select-from-favourites views.
		// Take-away also hides the add-to-favourites button and the reservation views. Delivery
		// hides only the reservation date and area.
		if (((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) {
			deliveryAddressLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			orderTimeLayout.setVisibility(View.GONE);
			tvAddress.setVisibility(View.GONE);
			tvPaymentMethodLabel.setVisibility(View.GONE);
			paymentMethod.setVisibility(View.GONE);
			btnSelectFromFav.setVisibility(View.GONE);
		} else {
			if (((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()) {
				deliveryAddressLayout.setVisibility(View.GONE);
				cityLayout.setVisibility(View.GONE);
				btnAddToFav.setVisibility(View.GONE);
				tvAddress.setVisibility(View.GONE);
				reservationAreaLayout.setVisibility(View.GONE);
				reservationDateLayout.setVisibility(View.GONE);
				btnSelectFromFav.setVisibility(View.GONE);
				tvPaymentMethodLabel.setVisibility(View.GONE);
				paymentMethod.setVisibility(View.GONE);
			} else {
				reservationAreaLayout.setVisibility(View.GONE);
				reservationDateLayout.setVisibility(View.GONE);
			}
		}
		
		// A stored favourite name wins, with its id read using default 0. Without one the first
		// application place is used; with no places the label is left as is and favRestId stays 1.
		if (ah.getPref().getString("fav_place", "").equals("")){
			if (((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces().size() > 0) {
				tvSelectedRestaurant.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces().get(0).getName());
				favRestId = ((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces().get(0).getId();		
			}
		} else {
			tvSelectedRestaurant.setText(ah.getPref().getString("fav_place", ""));
			favRestId = ah.getPref().getInt("fav_place_id", 0);
		}

		tvSelectedRestaurant.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				name.requestFocus();
				initRestaurantsDialog(inflater);
			}

		});

		hintAdapter = new RestaurantAdapterDeliveryAddress(getSherlockActivity());
		deliveryAddress.setAdapter(hintAdapter);
		// Both time labels show the shared Calendar, and each gets its own ClockListener, which
		// writes to that same Calendar.
		tvDeliveryTime.setText(sdfClock.format(c.getTime()));
		tvDeliveryTime.setOnClickListener(new ClockListener());
		tvReservationTime.setOnClickListener(new ClockListener());
		tvReservationDate.setText(sdfReservationDate.format(c.getTime()));
		tvReservationTime.setText(sdfClock.format(c.getTime()));
		
		tvReservationDate.setOnClickListener(new View.OnClickListener() {
	    
	    	public void onClick(View v) {
	    		name.requestFocus();
	    		DatePickerDialog.OnDateSetListener listener =  new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based like Calendar.MONTH, so it is stored
						// unchanged; hour and minute are kept.
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						tvReservationDate.setText(sdfReservationDate.format(c.getTime()));
					}};
					
					// The picker opens on the date currently held by the shared Calendar.
					DatePickerDialog mDateDialog = new DatePickerDialog(getSherlockActivity(), AlertDialog.THEME_TRADITIONAL, listener, 
							c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
					mDateDialog.show();      
	    	}
		});
		
		// Opens the favourites fragment; on return, onResume copies the application's favourite
		// address into the form because newOrder is false by then.
		btnSelectFromFav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				name.requestFocus();
				listener.switchFragment(fragmentFavourite);
			} 
		});
		
		// Saves the typed address as a favourite. An empty address shows a dialog, and an exact
		// text match with a saved address shows the duplicate dialog, comparing the address field
		// only. With two saved entries at indices 0 and 1, the new one is written under name_2,
		// city_2, fav_2 and note_2.
		btnAddToFav.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {
		    	deliveryAddress.requestFocus();
		    	if (!deliveryAddress.getText().toString().equals("")) {
		    		for(int i=0; i < addresses.size(); i++) {
		    			if (deliveryAddress.getText().toString().equals(addresses.get(i).getAddress())) {
		    				showOkButtonDialog(getString(R.string.dialog_fav_duplicate));
		    				return;
		    			}
		    		}
		    		addresses.add(new RestaurantAppFavAddress(name.getText().toString(), city.getText().toString(),
		    				deliveryAddress.getText().toString(), note.getText().toString()));
		    		// The name and city puts commit right away; the address and note puts rely on
		    		// the commit that follows.
		    		ah.getEdit().putString("name_" + Integer.toString(addresses.size()-1), name.getText().toString()).commit();
		    		ah.getEdit().putString("city_" + Integer.toString(addresses.size()-1), city.getText().toString()).commit();
		    		ah.getEdit().putString("fav_" + Integer.toString(addresses.size()-1), deliveryAddress.getText().toString());
		    		ah.getEdit().putString("note_" + Integer.toString(addresses.size()-1), note.getText().toString());
		    		ah.getEdit().commit();
		    		showOkButtonDialog(getString(R.string.dialog_added_to_fav));
		    	} else {
		    		showOkButtonDialog(getString(R.string.dialog_missing_delivery_address));
		    	}
		    }});

		
		// Checks the name, then for delivery only the address and then the city, stopping at the
		// first empty one with a dialog. When all pass, it starts the login.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Focus is moved to the name field first, so that people loses focus and its
				// listener can fill the default "1"; a reservation whose people field never had
				// focus gets the same default here.
				name.requestFocus();
				if (((RestaurantApplication)getSherlockActivity().getApplication()).getReservation() && people.getText().toString().equals(""))
					people.setText("1");
				 if (name.getText().toString().equals("")) {
	    	        AlertDialog alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(), getString(R.string.dialog_empty_reference));
	    	        RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
	     			alert.show();
	     		} else if ((!((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()) && 
	     				(!((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) && deliveryAddress.getText().toString().equals("")) {
	     			showOkButtonDialog(getString(R.string.dialog_missing_delivery_address));
	     		} else if ((!((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()) && 
	     				(!((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) && city.getText().toString().equals("")) {
	     			showOkButtonDialog(getString(R.string.dialog_missing_city));
	     		} else {
					// The order is posted once the login response arrives in onDataFetched
					RestaurantDAO.loginToAccount(RestaurantFragmentConfirmOrder.this,
							((RestaurantApplication)getSherlockActivity().getApplication()).getClientName(),
							((RestaurantApplication)getSherlockActivity().getApplication()).getClientPass(),
							((RestaurantApplication)getSherlockActivity().getApplication()));
	     			// The button stays disabled and the progress bar visible until onDataFetched
	     			// handles the reply.
	     			btnConfirm.setEnabled(false);
	     			bar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		if (((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) {
			listener.setActionBarTitle(getString(R.string.actionbar_reservation_title), false, false);
		} else {
			listener.setActionBarTitle(getString(R.string.actionbar_confirmation_title), false, false);
		}
		
		return v;

	}

	/**
	 * On later resumes a non-null favourite address from the application overwrites the address,
	 * city and note fields.
	 */
	public void onResume() {
		super.onResume();
		if (!newOrder) {
			if (((RestaurantApplication)getSherlockActivity().getApplication()).getFavAddress() != null) {
				deliveryAddress.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getFavAddress().getAddress());
	    		city.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getFavAddress().getCity());
	    		note.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getFavAddress().getNote());
	    		Log.d(TAG, "note: " + ((RestaurantApplication)getSherlockActivity().getApplication()).getFavAddress().getNote());
			}
		}
		newOrder = false;
		addresses = new ArrayList<RestaurantAppFavAddress>();
		// Saved addresses are stored under indexed keys; stop at the first missing one
		int i = 0;
		// For example, with fav_0 and fav_1 set and fav_2 empty, the loop adds two entries and
		// exits at i=2. An empty name, city or note does not stop it.
		while(true) {
			String name = ah.getPref().getString("name_" + Integer.toString(i), "");
			String city = ah.getPref().getString("city_" + Integer.toString(i), "");
			String adr = ah.getPref().getString("fav_" + Integer.toString(i), "");
			String note = ah.getPref().getString("note_" + Integer.toString(i), "");
			if (adr.equals("")) {
				break;
			} else {
				addresses.add(new RestaurantAppFavAddress(name, city, adr, note));
			}
			i++;
		}
	}
	
    /**
     * Used by both time labels. It changes only the hour and minute of the shared Calendar, opens
     * a 24-hour picker, and refreshes both labels so they always agree.
     */
    private class ClockListener implements View.OnClickListener{
    
    	public void onClick(View v) {
    		name.requestFocus();
    		TimePickerDialog.OnTimeSetListener listener =  new TimePickerDialog.OnTimeSetListener() {

				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					tvDeliveryTime.setText(sdfClock.format(c.getTime()));
					tvReservationTime.setText(sdfClock.format(c.getTime()));
				}};

				TimePickerDialog mClockDialog = new TimePickerDialog(getSherlockActivity(), AlertDialog.THEME_TRADITIONAL, listener, 
						c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
				mClockDialog.show();      
    	}
    }

	/**
	 * Dispatches on the webservice id's ordinal. A login reply with status "ok" posts the order
	 * and disables the button again; any other status hides the bar and shows the settings dialog.
	 * A send-order reply ends the flow.
	 */
	public void onDataFetched(String data, RestaurantConnParams params) {
		// Re-enabled on every reply so that a failed login leaves the button usable.
		btnConfirm.setEnabled(true);
		if (params.getWebserviceId() == RestaurantDAO.WEBSRVID.LOGIN_TO_ACC.ordinal()) {
			try {
				JSONObject json = new JSONObject(data);
				if (json.getString("status").equals("ok")) {
					RestaurantDAO.postOrder(RestaurantFragmentConfirmOrder.this, createPostParam(),
							(RestaurantApplication)getSherlockActivity().getApplication());
					btnConfirm.setEnabled(false);
				} else {
					bar.setVisibility(View.GONE);
					RestaurantCreateDialogClass.showSettingsDialog(this, listener);
				}
			} catch (JSONException e) {
					e.printStackTrace();
			}
		} else if (params.getWebserviceId() == RestaurantDAO.WEBSRVID.SEND_ORDER.ordinal()) {
			bar.setVisibility(View.GONE);
			// Stays 0 when the reply has no order_id, and 0 is then used in the message and the
			// confirmation dialog.
			int orderId = 0;
			JSONObject json;
			try {
				json = new JSONObject(data);
				if(json.getString("status").equals("ok")) {
					if (json.has("order_id")) {
						orderId = json.getInt("order_id");
					}
					((RestaurantApplication)getSherlockActivity().getApplication()).setCart(new ArrayList<RestaurantCart>());
					((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance().refreshCartOrdersAmount();
					String type;
					// Take-away is checked before reservation, so if both flags were set the order
					// would be labelled take-away.
					if (((RestaurantApplication)getSherlockActivity().getApplication()).getTakeAway()) {
						type = getString(R.string.order_type_takeaway);
					} else if (((RestaurantApplication)getSherlockActivity().getApplication()).getReservation()) {
						type = getString(R.string.order_type_reservation);
					} else {
						type = getString(R.string.order_type_delivery);
					}
					((RestaurantApplication)getSherlockActivity().getApplication()).getActivityInstance().getMessagesManager().addNewMessage(
							new RestaurantAppMessage(RestaurantAppMessagesManager.MSG_TYPE_ENUM.NEW.ordinal(), Integer.toString(orderId), 
									type,
									RestaurantAppHelper.sdf.format(Calendar.getInstance().getTime()),
									RestaurantAppHelper.sdf.format(c.getTime()),									
									"",
									tvSelectedRestaurant.getText().toString(),
									createOrderDetail()));
					RestaurantCreateDialogClass.showConfirmDialog(this, orderId, listener);					
				} else if (json.getString("status").equals("error")) {
					// Known detail codes each map to a dialog; a missing or unknown code shows
					// none, and only the bar is hidden.
					String detail = "";
					if (json.has("details")) {
						detail = json.getString("details");
					}
					if (detail.equals("invalid_creation_time")) {
						showOkButtonDialog(getString(R.string.dialog_invalid_creation_time));
					} else if (detail.equals("invalid_finalization_time")) {
						showOkButtonDialog(getString(R.string.dialog_invalid_finalization_time));
					} else if (detail.equals("unknown_restaurant_id")) {
						showOkButtonDialog(getString(R.string.dialog_unknown_restaurant_id));
					} else if (detail.equals("address_not_found")) {
						showOkButtonDialog(getString(R.string.dialog_address_not_found));
					} else if (detail.equals("distance_too_big")) {
						showOkButtonDialog(getString(R.string.dialog_distance_too_big));
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public void onDataFetchFailed(Throwable error, RestaurantConnParams params) {
	}

	/**
	 * Logs the text of each message's obj; getHandler hands this handler to other code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);
			Log.d(TAG, "handleMessage" + msg.obj.toString());
		}
		
	};
	
	public Handler getHandler() {
		return this.handler;
	}	
}
