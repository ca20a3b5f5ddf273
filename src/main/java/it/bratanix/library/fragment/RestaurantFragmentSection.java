/*
 * Shows a list of orders in a ListView through RestaurantAdapterSectionList. Tapping a row builds
 * an order detail fragment, hands it the tapped order as a parcelable argument, and asks the
 * hosting activity to switch to it. The title given at construction is only stored and returned by
 * getTitle.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.adapter.RestaurantAdapterSectionList;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantOrder;

import java.util.ArrayList;

public class RestaurantFragmentSection extends SherlockFragment{

	private RestaurantFragmentsInterface listener;
	
	private String title;
	private String TAG = "Fragment Section";
	
	private ListView lv;

	private ArrayList<RestaurantOrder> list;

	/**
	 * Leaves list and title null; onCreateView then gives the adapter a null list.
	 */
	public RestaurantFragmentSection() {
		super();
	}
	
	public RestaurantFragmentSection(ArrayList<RestaurantOrder> list, String title) {
		super();
		
		this.list = list;
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only set when the activity implements the interface; the row click uses it without a
		// check.
		if (getSherlockActivity() instanceof RestaurantFragmentsInterface) {
			listener = (RestaurantFragmentsInterface) getSherlockActivity();
		}
		
		Log.d(TAG, TAG);
		
		View v = inflater.inflate(R.layout.fragment_section, container, false);
		lv = (ListView) v.findViewById(R.id.section_list);
		
		lv.setAdapter(new RestaurantAdapterSectionList(getSherlockActivity(), list));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				RestaurantFragmentOrderDetail fd = new RestaurantFragmentOrderDetail();

				Bundle arg = new Bundle();
				// The position indexes the same list given to the adapter, so a row maps to its
				// own order.
				arg.putParcelable("order", list.get(position));

				fd.setArguments(arg);

				listener.switchFragment(fd);
			}
			
		});
		
		return v;
	}
	
}
