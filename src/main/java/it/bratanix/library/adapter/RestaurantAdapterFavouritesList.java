/*
 * Fills one row per favourite address, adding the address, city and note to the text already in
 * the layout's views. Each row also gets a checkbox that reflects and edits the parent fragment's
 * set of addresses marked for deletion.
 */
package it.bratanix.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.fragment.RestaurantFragmentFavourite;
import it.bratanix.library.model.RestaurantAppFavAddress;

import java.util.ArrayList;

/**
 * This class is used to fill the view with the list of all the favourite
 * locations.
 * 
 */
public class RestaurantAdapterFavouritesList extends
		ArrayAdapter<RestaurantAppFavAddress> {

	private Context context;
	private RestaurantFragmentFavourite parent;

	/**
	 * Views of the row built last, reassigned on every getView.
	 */
	private TextView address;
	private TextView city;
	private TextView note;
	private CheckBox box;

	private ArrayList<RestaurantAppFavAddress> list;

	public RestaurantAdapterFavouritesList(RestaurantFragmentFavourite parent,
			ArrayList<RestaurantAppFavAddress> list) {
		super(parent.getSherlockActivity(), R.layout.row_favourites_list, list);
		this.list = list;
		this.context = parent.getSherlockActivity();
		this.parent = parent;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		// A fresh row per call means append always starts from the layout's own text and never
		// doubles a value from an earlier bind.
		View v = LayoutInflater.from(context).inflate(
				R.layout.row_favourites_list, null);

		address = (TextView) v.findViewById(R.id.address);
		address.append(" " + list.get(position).getAddress());
		city = (TextView) v.findViewById(R.id.city);
		city.append(" " + list.get(position).getCity());
		note = (TextView) v.findViewById(R.id.note);
		note.append(" " + list.get(position).getNote());

		// The checkbox shows whether the address is in the fragment's delete selection.
		box = (CheckBox) v.findViewById(R.id.check_box);
		// The state is set before a listener is attached, so showing it does not call addToDelete.
		box.setChecked(parent.isToDelete(list.get(position)));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds the address to the fragment's selection and unchecking removes it;
				// the element is read from the list at change time.
				if (isChecked) {
					parent.addToDelete(list.get(position));
				} else {
					parent.removeFromDelete(list.get(position));
				}
			}
		});

		return v;
	}

}
