package it.bratanix.library.adapter;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the typed text up with the Geocoder off the UI thread and hands one line of text per
 * address found to the adapter.
 */
public class FilterAddresses extends AsyncTask<Void, Void, ArrayList<String>> {

	/**
	 * The Geocoder is asked for at most this many addresses, so the list shows five rows at most.
	 */
	private static final int MAX_RESULTS = 5;

	private RestaurantAdapterDeliveryAddress adapter;
	private String text;

	public FilterAddresses(RestaurantAdapterDeliveryAddress adapter, String text) {
		this.adapter = adapter;
		this.text = text;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... arg0) {
		ArrayList<String> result = new ArrayList<String>();
		try {
			List<Address> found = new Geocoder(adapter.getContext()).getFromLocationName(text, MAX_RESULTS);
			for (int i = 0; found != null && i < found.size(); i++) {
				String line = "";
				// An index of -1 means the address has no lines and gives an empty row. The lines
				// "Via Roma 1" and "Milano" give "Via Roma 1, Milano".
				for (int j = 0; j <= found.get(i).getMaxAddressLineIndex(); j++) {
					line += (j == 0 ? "" : ", ") + found.get(i).getAddressLine(j);
				}
				result.add(line);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// After a failure, the rows joined before it are still returned. The list may be empty,
		// and refreshList runs either way.
		return result;
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		// Runs on the UI thread, so the adapter's list is refreshed there.
		adapter.refreshList(result);
	}
}
