/*
 * Adapts a list of restaurants to a ListView. Each row is the platform's single-TextView layout,
 * and getView writes the restaurant's name over the adapter's default text.
 */
package it.bratanix.library.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.bratanix.library.model.RestaurantRestaurant;

import java.util.ArrayList;

/**
 * The list of the restaurant choice dialogs: one row per restaurant with its name.
 */
public class RestaurantAdapterRestaurantsList extends ArrayAdapter<RestaurantRestaurant> {

	/**
	 * getView reads the restaurant at each position from this list. It is the same list passed to
	 * the super constructor.
	 */
	private ArrayList<RestaurantRestaurant> list;

	public RestaurantAdapterRestaurantsList(Activity act, ArrayList<RestaurantRestaurant> list) {
		super(act, android.R.layout.simple_list_item_1, list);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 is a lone TextView, so the cast of the inflated or reused row holds.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(list.get(position).getName());
		return row;
	}
}
