/*
 * Shows one row per extra with its name and a marker button whose selected state mirrors the
 * extra's getSelected flag. Clicking the marker flips the button's own selected state and passes
 * the row position to the parent fragment's setExtra, which is left to update the model.
 */
package it.bratanix.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.fragment.RestaurantFragmentExtra;
import it.bratanix.library.model.RestaurantExtra;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class is used to fill the list of extra's on the extra screen.
 * 
 */
public class RestaurantAdapterExtraList extends ArrayAdapter<RestaurantExtra> {

	private Context context;

	private RestaurantFragmentExtra parentFragment;
	/**
	 * These fields hold the views of the row built last and are overwritten on each getView.
	 */
	private TextView name;
	private TextView cost;
	private ImageButton marker;
	private DecimalFormat df;
	private ArrayList<RestaurantExtra> list;

	public RestaurantAdapterExtraList(
			final RestaurantFragmentExtra parentFragment,
			ArrayList<RestaurantExtra> list) {
		super(parentFragment.getSherlockActivity(), R.layout.row_extra_list,
				list);
		this.list = list;
		this.parentFragment = parentFragment;
		context = parentFragment.getSherlockActivity();

		df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so no state from another
		// position is carried over.
		View row = LayoutInflater.from(context).inflate(R.layout.row_extra_list,
				null);

		name = (TextView) row.findViewById(R.id.name);
		cost = (TextView) row.findViewById(R.id.cost);
		marker = (ImageButton) row.findViewById(R.id.marker);

		name.setText(list.get(position).getName());

		if (list.get(position).getSelected()) {
			marker.setSelected(true);
		} else {
			marker.setSelected(false);
		}

		// The listener toggles the marker that was clicked.
		marker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}
				// The view is toggled first, then the fragment is told the position; this listener
				// does not change the extra itself.
				parentFragment.setExtra(position);
			}
		});

		return row;
	}
}
