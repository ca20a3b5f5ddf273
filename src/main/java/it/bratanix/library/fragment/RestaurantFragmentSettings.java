/*
 * Runs a settings screen where the user picks a favourite restaurant from a dialog list and
 * manages an account stored as a name and password. onCreateView looks up the views and attaches
 * the click handlers. onResume refills the name and password boxes from the application object;
 * when both are non-empty it shows the edit and delete buttons and sends a login request through
 * RestaurantDAO. Server replies come back through onDataFetched, which branches on the webservice
 * id. onDestroyView writes the box contents back to the application and to the preferences through
 * saveUser.
 */
package it.bratanix.library.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterRestaurantsList;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.interfaces.RestaurantSettingsInterface;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantFragmentSettings extends SherlockFragment implements RestaurantHttpDataFetecher, RestaurantSettingsInterface{
	
	/**
	 * Set only when the hosting activity implements RestaurantFragmentsInterface. The register
	 * button, the action bar title and the switch to edit mode all go through it.
	 */
	private RestaurantFragmentsInterface listener;
	/**
	 * Holds the restaurant list dialog and is dismissed by the list item click. It is assigned
	 * before show(), so it is already set by the time a row can be tapped.
	 */
	private AlertDialog alert;
	private TextView favRestaurant;
	/**
	 * Static and rebuilt on every onCreateView. The list click listener reaches it through the
	 * class name.
	 */
	private static RestaurantAppHelper ah;
	private RestaurantFragmentRegistration fragmentRegistration;
	private Button btnEdit, selectRestaurant;
	private ImageButton btnDelete, btnRegister;
	private EditText name;
	private EditText pass;
	
	/**
	 * Its handleMessage only does the default handling. getHandler hands it to
	 * RestaurantMyHttpClient, which posts the data callbacks onto this Handler's thread. The
	 * status messages (arg1 0 at start, arg1 1 on error, arg2 4 on result) arrive here but cause
	 * no action.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			this.listener = (RestaurantFragmentsInterface)getSherlockActivity();
		
		ah = new RestaurantAppHelper((RestaurantApplication)getSherlockActivity().getApplication());
		fragmentRegistration = new RestaurantFragmentRegistration();
		
		favRestaurant = (TextView)v.findViewById(R.id.fav_restaurant);
		selectRestaurant = (Button)v.findViewById(R.id.select_restaurant);
		btnEdit = (Button)v.findViewById(R.id.button_edit);
		btnDelete = (ImageButton)v.findViewById(R.id.button_delete);
		btnRegister = (ImageButton)v.findViewById(R.id.button_register);
		name = (EditText)v.findViewById(R.id.name_box);
		pass	= (EditText)v.findViewById(R.id.pass_box);
		
		// sortPlaces returning 0 or 1 places leaves nothing to choose, so the picker button is
		// hidden.
		if(ah.sortPlaces().size()<=1)
			selectRestaurant.setVisibility(View.GONE);
		
		//setto il fav restaurant al locale nelle preference al primo avvio
		if(ah.getPref().getString("fav_place", "").equals("")){
			// The size check avoids get(0) on an empty list. Only the label is set here;
			// "fav_place" is written only when a row is picked in the dialog.
			if(((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces().size()>0){
				favRestaurant.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces().get(0).getName());
			}
		}else{
			favRestaurant.setText(ah.getPref().getString("fav_place", ""));
		}
		
		selectRestaurant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				initRestaurantsListDialog(inflater);
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Edit first checks the typed credentials with the server. The registration screen
				// opens only when the GET_ACC reply in onDataFetched has status "ok".
				RestaurantDAO.getAccount(RestaurantFragmentSettings.this, name.getText().toString(), pass.getText().toString(),((RestaurantApplication)getSherlockActivity().getApplication()));
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The account is only removed through deleteAccount, which takes the password as
				// an argument and the name from the box.
				RestaurantCreateDialogClass.showDeleteAccDialog(RestaurantFragmentSettings.this);
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.switchFragment(fragmentRegistration);
			}
		});
		
		listener.setActionBarTitle(getString(R.string.actionbar_settings_title), false, false);
		
		return v;
	}
	
	
	/**
	 * Takes a single sortPlaces snapshot and gives it to both the adapter and the click listener,
	 * so a clicked position always maps to the row that was shown.
	 */
	private void initRestaurantsListDialog(LayoutInflater inflater){
        View v = inflater.inflate(R.layout.dialog_restaurants, null);
        ListView lv = (ListView) v.findViewById(R.id.dialog_list);
        final ArrayList<RestaurantRestaurant> sortedPlaces = ah.sortPlaces(); 
        
        lv.setAdapter(new RestaurantAdapterRestaurantsList(getSherlockActivity(), sortedPlaces));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				String name = sortedPlaces.get(position).getName();
				int id = sortedPlaces.get(position).getId();
				favRestaurant.setText(name);	
				
				// The name and the id are stored together and saved by one commit. onCreateView
				// reads "fav_place" back the next time the view is built.
				RestaurantFragmentSettings.ah.getEdit().putString("fav_place", name);
				RestaurantFragmentSettings.ah.getEdit().putInt("fav_place_id", id);
				RestaurantFragmentSettings.ah.getEdit().commit();
				alert.dismiss();
            }
        });
        
        alert = RestaurantCreateDialogClass.createCustomViewDialog(getSherlockActivity()
				, v,getString(R.string.dialog_restaurants_title));
        alert.show();
	}
	
	
	/**
	 * Copies the boxes into the application object first, then persists through its getters, so
	 * the preferences and the application hold the same values. It runs on view destruction and
	 * after a successful delete with empty boxes.
	 */
	public void saveUser(){
		((RestaurantApplication)getSherlockActivity().getApplication()).setClientName(name.getText().toString());
		((RestaurantApplication)getSherlockActivity().getApplication()).setClientPass(pass.getText().toString());
		
		ah.getEdit().putString("client_name", ((RestaurantApplication)getSherlockActivity().getApplication()).getClientName());
		ah.getEdit().putString("client_pass", ((RestaurantApplication)getSherlockActivity().getApplication()).getClientPass());
		ah.getEdit().commit();
	}
	
	public void deleteAccount(String pass){
		RestaurantDAO.deleteAccount(this,name.getText().toString(), pass, ((RestaurantApplication)getSherlockActivity().getApplication()));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view fields still point at the destroyed views, so their text can still be read
		// here.
		saveUser();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The values are trimmed before the check below. For example, name "bob" with pass ""
		// hides edit and delete and skips the login.
		name.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getClientName().trim());
		pass.setText(((RestaurantApplication)getSherlockActivity().getApplication()).getClientPass().trim());
		if(name.getText().toString().equals("") || pass.getText().toString().equals("")){
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}else{
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			//[WEBSERV] Login to the account
			RestaurantDAO.loginToAccount(this, name.getText().toString(), pass.getText().toString(),((RestaurantApplication)getSherlockActivity().getApplication()));
		}
		
	}
	
	/**
	 * The id is compared with WEBSRVID ordinals. Ids other than DELETE_ACC and GET_ACC are
	 * ignored, and malformed JSON is only printed.
	 */
	public void onDataFetched(String result, RestaurantConnParams connParams) {
		//rimuovo l'account
		if(connParams.getWebserviceId()==RestaurantDAO.WEBSRVID.DELETE_ACC.ordinal()){
			try {
				JSONObject jsonObj = new JSONObject(result);
				// Clearing and saving persists empty credentials, so the next onResume hides edit
				// and delete and sends no login.
				if(jsonObj.getString("status").equals("ok")){
					name.setText("");
					pass.setText("");
					saveUser();
				}else{
					alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(),getString(R.string.dialog_cant_remove_acc));
					RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
					alert.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//login per modificare
		}else if(connParams.getWebserviceId()==RestaurantDAO.WEBSRVID.GET_ACC.ordinal()){
			try {
				JSONObject jsonObj = new JSONObject(result);
				if(jsonObj.getString("status").equals("ok")){
					//var per riconoscere che è una modifica
					RestaurantFragmentRegistration fr = new RestaurantFragmentRegistration();
					// A new instance is used so that fragmentRegistration, the one opened by the
					// register button, never carries the "edit" flag.
					Bundle arg = new Bundle();
					arg.putBoolean("edit", true);
					fr.setArguments(arg);
					listener.switchFragment(fr);
				}else{
					// This local alert shadows the field, so the list item click never dismisses
					// it.
					AlertDialog alert = RestaurantCreateDialogClass.createDialog(getSherlockActivity(),getString(R.string.dialog_unauthorized));
					RestaurantCreateDialogClass.setSimpleOkButton(getSherlockActivity(), alert);
					alert.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Network and status failures show no message to the user.
	 */
	public void onDataFetchFailed(Throwable error, RestaurantConnParams connParams) {}
	
	public Handler getHandler() {
		return this.handler;
	}
}
