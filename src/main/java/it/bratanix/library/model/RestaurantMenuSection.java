package it.bratanix.library.model;

import it.bratanix.library.RestaurantApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of the menu: its name and its orders.
 */
public class RestaurantMenuSection {
	private String name;
	private ArrayList<RestaurantOrder> items;

	public RestaurantMenuSection(String pName, ArrayList<RestaurantOrder> pItems){
		name = pName;
		items = pItems;
	}

	public String getName(){
		return name;
	}

	public ArrayList<RestaurantOrder> getItems(){
		return items;
	}

	/**
	 * A missing key gives an empty name or list. A bad item stops the loop, and the orders parsed
	 * before it are kept.
	 */
	public static RestaurantMenuSection getValue(JSONObject json, RestaurantApplication pApp) {
		// The defaults here are what the section gets when a key is missing or a read fails.
		String name = "";
		ArrayList<RestaurantOrder> mItems = new ArrayList<RestaurantOrder>();
		try {
			if(json.has("name")) name = json.getString("name");
			else name = "";

			if(json.has("items")){
				// If "items" is not an array, the section keeps its name and gets no orders.
				JSONArray array = json.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					// A non-object element throws here and ends the loop, so only the orders
					// before it are kept.
					mItems.add(RestaurantOrder.getValue(array.getJSONObject(i), pApp));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always returns a section, never null, even when the JSON could not be read.
		return new RestaurantMenuSection(name, mItems);
	}
}
