/*
 * Manages the favourite addresses taken from the confirm-order fragment. Tapping a row makes that
 * address the application's favourite and goes back. Rows mark or unmark entries through
 * addToDelete, removeFromDelete and isToDelete. The trash button drops the marked entries,
 * rewrites the indexed "fav_", "city_" and "note_" preference keys from 0, commits them and
 * rebuilds the list. setFragmentConfirm must be called before the view is created, because the
 * addresses are read from that fragment.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterFavouritesList;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppFavAddress;
import it.bratanix.library.widget.RestaurantAppHelper;

import java.util.ArrayList;

/**
 * The fragment used to manage user's favourites
 *
 */
public class RestaurantFragmentFavourite extends SherlockFragment {
	/**
	 * Must be set before onCreateView, which reads the addresses from it.
	 */
	private RestaurantFragmentConfirmOrder fragmentConfirm;
	private ArrayList<RestaurantAppFavAddress> addresses;
	/**
	 * Created in onCreateView, so addToDelete, removeFromDelete and isToDelete only work once the
	 * view exists.
	 */
	private ArrayList<RestaurantAppFavAddress> deleteEntries;
	private ImageButton trash;
	private RestaurantFragmentsInterface  listener;
	private RestaurantAppHelper ah;
	private ListView favListView;
	
	public void setFragmentConfirm(RestaurantFragmentConfirmOrder f){
		this.fragmentConfirm = f;
	}
	
	public void addToDelete(RestaurantAppFavAddress address){
		// The same address can be added twice, and removeFromDelete then drops only the first
		// occurrence.
		deleteEntries.add(address);
	}


	public void removeFromDelete(RestaurantAppFavAddress address){
		deleteEntries.remove(address);
	}

	public boolean isToDelete(RestaurantAppFavAddress address){
		return deleteEntries.contains(address);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)  {
		View v = inflater.inflate(R.layout.fragment_favourite, parent, false);
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface)getSherlockActivity();	
		ah = new RestaurantAppHelper(((RestaurantApplication)getSherlockActivity().getApplication()));
		// The trash button edits this list in place.
		addresses = fragmentConfirm.getAddresses();
		deleteEntries = new ArrayList<RestaurantAppFavAddress>();
		trash = (ImageButton) v.findViewById(R.id.trash);
		favListView = (ListView) v.findViewById(R.id.fav_list);
		favListView.setAdapter(new RestaurantAdapterFavouritesList(this, addresses));
		favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				((RestaurantApplication)(getSherlockActivity().getApplication()))
				.setFavAddress(addresses.get(position));
				getSherlockActivity().onBackPressed();
			}
		});
		trash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every "fav_" and "note_" key by its old index before the list shrinks, so
				// no stale entry is left past the new end.
				for(int i = 0; i < addresses.size(); i++){
					ah.getEdit().remove("fav_"+
							Integer.toString(i));
					ah.getEdit().remove("note_"+
							Integer.toString(i));
				}
				// Matching uses equals. For example, deleting the middle of three entries leaves
				// two, which are rewritten at indexes 0 and 1, while index 2 was already cleared
				// above.
				addresses.removeAll(deleteEntries);
				for(int i = 0; i < addresses.size(); i++){
					ah.getEdit().putString("fav_"+
							Integer.toString(i),
							addresses.get(i).getAddress());
					ah.getEdit().putString("city_"+
							Integer.toString(i),
							addresses.get(i).getCity());
					ah.getEdit().putString("note_"+
							Integer.toString(i),
							addresses.get(i).getNote());
				}
				// Every removal and write goes into this single commit.
				ah.getEdit().commit();	
				// The adapter is rebuilt so the rows match the shortened list.
				favListView.setAdapter(new RestaurantAdapterFavouritesList(RestaurantFragmentFavourite.this, addresses));
			}
		});
		this.listener.setActionBarTitle(getString(R.string.actionbar_favourites_title), 
				false, false);
		return v;
	}


}
