/*
 * Builds the main menu rows: each label comes from the string array and the icon from the row's
 * position, with a fixed minimum row height.
 */
package it.bratanix.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.bratanix.library.R;

/**
 * Adapter of the main list.
 * 
 */
public class RestaurantAdapterMainList extends ArrayAdapter<String> {

	private Context context;

	private TextView label;
	private ImageView icon;
	private String[] list;

	public RestaurantAdapterMainList(Context context, String[] list) {
		super(context, R.layout.row_main_list, list);
		this.list = list;
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; the recycled convertView is not used.
		View row = LayoutInflater.from(context).inflate(R.layout.row_main_list, null);
		label = (TextView) row.findViewById(R.id.label);
		label.setText(list[position]);
		icon = (ImageView) row.findViewById(R.id.icon);
		// Icons are tied to positions 0 to 3, so the array order must match the delivery, cart,
		// messages and info drawables; later positions get no icon.
		if (position == 0) {
			icon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.t2e_menu_btn_delivery));
		} else if (position == 1) {
			icon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.t2e_menu_btn_cart));
		} else if (position == 2) {
			icon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.t2e_menu_btn_messages));
		} else if (position == 3) {
			icon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.t2e_menu_btn_info));
		}

		// The dimension resource is converted to pixels and truncated to int.
		row.setMinimumHeight((int) context.getResources().getDimension(
				R.dimen.main_list_row_height));

		return row;
	}

}
