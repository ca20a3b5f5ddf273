/*
 * Lists the restaurants and uses two toggle buttons to switch the order. The left button shows the
 * application's places as stored, and the right button shows the list that sortPlaces returned
 * when the view was created. Tapping either button deselects the other and swaps the adapter only
 * if that button was not already selected. The right button also logs each sorted entry's name and
 * its distance computed through the application.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterInfoList;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.widget.RestaurantAppHelper;

import java.util.ArrayList;

/**
* RestaurantFragmentInfo lists the restaurants, either in their default order
* or sorted by distance.
*/

public class RestaurantFragmentInfo extends SherlockFragment {

	private RestaurantFragmentsInterface listener;
	private ArrayList<RestaurantRestaurant> list, sortedList;
	private Button leftButton, rightButton;
	private ListView lv;
	private double userDist;
	private RestaurantAppHelper ah;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)  {
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface)getSherlockActivity();	
		ah = new RestaurantAppHelper(((RestaurantApplication)(getSherlockActivity().getApplication())));
				View v = inflater.inflate(R.layout.fragment_info, parent, false);
		lv = (ListView) v.findViewById(R.id.restaurants_list);
		leftButton = (Button) v.findViewById(R.id.button1);
		rightButton = (Button) v.findViewById(R.id.button2);
		// The left button starts out selected, matching the first adapter, which shows the
		// unsorted list.
		leftButton.setSelected(true);
		list = ((RestaurantApplication)getSherlockActivity().getApplication()).getPlaces();
		// The sorted list is fetched once per view creation and reused by every tap on the right
		// button.
		sortedList = ah.sortPlaces();
		lv.setAdapter(new RestaurantAdapterInfoList(getSherlockActivity(), list));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButton.setSelected(false);
				// A repeated tap on the button already selected skips rebuilding the adapter.
				if(!leftButton.isSelected()){
					leftButton.setSelected(true);
					lv.setAdapter(new RestaurantAdapterInfoList(getSherlockActivity(), list));
				}
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftButton.setSelected(false);
				if(!rightButton.isSelected()){
					rightButton.setSelected(true);
					// If sortPlaces gave null, the button becomes selected but the list keeps its
					// previous contents.
					if(sortedList != null)
						lv.setAdapter(new RestaurantAdapterInfoList(getSherlockActivity(), sortedList));
				}
				// Logs every sorted entry with its distance, even when the button was already
				// selected.
				for(int i = 0; sortedList != null && i < sortedList.size(); i++)
					Log.d("item: ",sortedList.get(i).getName() +"  "+Double.toString(sortedList.get(i).getDistance((RestaurantApplication)(getSherlockActivity().getApplication()))));
			}
		});
		this.listener.setActionBarTitle(getString(R.string.actionbar_info_title), false, false);
		return(v);
	}


}
