/*
 * Fills each row of a list with an order's name, its description and the price of its first type,
 * shown with at least two decimals and a " €" suffix. The application's take-away flag picks
 * either the take-away price or the delivery price. Each getView call inflates a fresh row and
 * rebinds the shared view fields to it.
 */
package it.bratanix.library.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.model.RestaurantOrderType;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The adapter showing name, description and price of each order in a section list.
 * The price is the take away or the delivery one, depending on the current mode.
 */
public class RestaurantAdapterSectionList extends ArrayAdapter<RestaurantOrder>{

	/**
	 * These view fields only point at the views of the row built most recently, because getView
	 * reassigns them on every call.
	 */
	private TextView ingredients;
	private TextView name;
	private TextView cost;
	private ArrayList<RestaurantOrder> list;
	private Activity context;
	private DecimalFormat df;

	public RestaurantAdapterSectionList(Activity act, ArrayList<RestaurantOrder> list) {
		super(act, R.layout.row_section_list, list);
		this.list = list;
		this.context = act;
		// One formatter serves every row, so 7.5 prints as 7.50 with the decimal separator of the
		// default locale.
		this.df = new DecimalFormat();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		df.setMinimumFractionDigits(2);
		// A new row is inflated on every call and convertView is not reused; with no parent
		// passed, the root's XML layout params are not applied.
		View row = LayoutInflater.from(context).inflate(R.layout.row_section_list, null);
		this.name = (TextView) row.findViewById(R.id.name);
		name.setText(list.get(position).getName());
		this.ingredients = (TextView) row.findViewById(R.id.ingredients);
		ingredients.setText(list.get(position).getDesc());
		this.cost = (TextView) row.findViewById(R.id.cost);
		// The price always comes from the type at index 0, so every order shown needs at least one
		// type.
		if(RestaurantApplication.getTakeAway())
			cost.setText(df.format(list.get(position).getTypes().get(0).getTakeAwayPrice())+" €");
		else
			cost.setText(df.format(list.get(position).getTypes().get(0).getDeliveryPrice())+" €");
		return(row);
	}

}
