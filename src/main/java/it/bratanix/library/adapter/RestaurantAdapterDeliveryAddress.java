package it.bratanix.library.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Class used to get the list of addresses containing the string inserted by the
 * user.
 * 
 */
public class RestaurantAdapterDeliveryAddress extends ArrayAdapter<String>
		implements Filterable {

	ArrayList<String> res;
	/**
	 * Declared but not read in this class.
	 */
	private String TAG = "AdapterDeliveryAddress";
	private ArrayList<String> list;

	/**
	 * Adapter's constructor.
	 */
	public RestaurantAdapterDeliveryAddress(Context context) {
		super(context, android.R.layout.simple_expandable_list_item_1);
		list = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int index) {
		return list.get(index);
	}

	/**
	 * Method used to update the list of addresses.
	 */
	public void refreshList(ArrayList<String> list) {
		// The list is replaced, not copied, so later changes to the given list show in the
		// adapter.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			// Left empty, so filtering itself never updates the list; updates arrive through
			// refreshList.
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

			}

			@Override
			protected FilterResults performFiltering(CharSequence arg0) {

				// Spaces are removed from the text typed before the lookup; a null constraint
				// would throw here.
				String entry = arg0.toString().replace(" ", "");
				// The lookup is asynchronous, so the result below holds the list as it was before
				// this lookup.
				new FilterAddresses(RestaurantAdapterDeliveryAddress.this, entry)
						.execute();

				FilterResults result = new FilterResults();
				result.values = list;
				result.count = list.size();

				return result;
			}
		};
		return filter;
	}

}
