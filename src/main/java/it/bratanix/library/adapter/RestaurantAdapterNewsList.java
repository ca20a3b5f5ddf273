/*
 * Adapts a list of news items to a ListView. Each row is the platform's single-TextView layout,
 * showing the item's title in place of the adapter's default text.
 */
package it.bratanix.library.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.bratanix.library.model.RestaurantAppNews;

import java.util.ArrayList;

/**
 * The news list: one row per news item with its title.
 */
public class RestaurantAdapterNewsList extends ArrayAdapter<RestaurantAppNews> {

	/**
	 * Read by getView to find the item at each position. It is the list handed to the super
	 * constructor.
	 */
	private ArrayList<RestaurantAppNews> list;

	public RestaurantAdapterNewsList(Activity act, ArrayList<RestaurantAppNews> list) {
		super(act, android.R.layout.simple_list_item_1, list);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The super call inflates or reuses a simple_list_item_1 row, which is a lone TextView, so
		// the cast holds.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(list.get(position).getTitle());
		return row;
	}
}
