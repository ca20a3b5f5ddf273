/*
 * Renders each cart line as a row with its name and type, its extras, its count times unit price
 * and its note, and lets the user change the count in place. getView binds a new or recycled row
 * through a CartViewHolder and records that holder in holdersList at the row's position. It then
 * attaches plus and minus listeners. These update the RestaurantCart in the shared list, rewrite
 * the row's cost text and ask the parent fragment to recompute the total. Going below one item is
 * handed to the parent fragment's delete dialog.
 */
package it.bratanix.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RestaurantAdapterCartList extends ArrayAdapter<RestaurantCart> {
	private RestaurantFragmentCart fragmentParent;
	private Context context;
	/**
	 * Holder of the row bound most recently; the click listeners read holders from holdersList
	 * instead.
	 */
	private CartViewHolder holder;

	private ArrayList<RestaurantCart> list;
	private DecimalFormat df;

	/**
	 * Holders indexed by list position, so a listener can reach the row bound for its position;
	 * slots for positions never bound stay null.
	 */
	private ArrayList<CartViewHolder> holdersList;

	/**
	 * Constructor.
	 * 
	 * @param fragment
	 *            the father fragment
	 * @param list
	 *            the list to show
	 */
	public RestaurantAdapterCartList(RestaurantFragmentCart fragment,
			ArrayList<RestaurantCart> list) {
		super(fragment.getSherlockActivity(), R.layout.row_cart_list, list);
		fragmentParent = fragment;
		context = fragmentParent.getSherlockActivity();
		this.list = list;

		holdersList = new ArrayList<CartViewHolder>();

		df = new DecimalFormat();
		// Prices show at least two decimals in the default locale's format, e.g. 4.5 becomes 4.50
		// with the locale's separator.
		df.setMinimumFractionDigits(2);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new CartViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_cart_list, null);

			holder.name = (TextView) convertView.findViewById(R.id.cart_name);
			holder.note = (TextView) convertView.findViewById(R.id.cart_note);
			holder.extra = (TextView) convertView.findViewById(R.id.cart_extra);
			holder.cost = (TextView) convertView.findViewById(R.id.cart_cost);
			holder.plus = (RelativeLayout) convertView
					.findViewById(R.id.plus_button);
			holder.minus = (RelativeLayout) convertView
					.findViewById(R.id.minus_button);
			convertView.setTag(holder);
		} else {
			holder = (CartViewHolder) convertView.getTag();
		}

		// Holders are replaced in place by position, or stored at their position when it has not
		// been seen yet, whatever order the positions are first bound in.
		if (holdersList.size() > position) {
			holdersList.set(position, holder);
		} else {
			// Pads with nulls up to the position first: with two holders stored and position 5,
			// nulls go to indexes 2 to 4 and the holder to 5.
			while (holdersList.size() < position)
				holdersList.add(null);
			holdersList.add(holder);
		}

		if (list.get(position).getName().equals("")) {
			holder.name.setVisibility(View.GONE);
		} else {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(list.get(position).getName() + " ("
					+ list.get(position).getType().getName() + ")");
		}

		String line = "";
		// Builds the extras text as a plus sign, then comma-separated names with a trailing space,
		// e.g. extras A and B give "+ A, B "; with no extras it stays empty and the view is hidden
		// below.
		for (int i = 0; i < list.get(position).getExtras().size(); i++) {
			if (i == 0) {
				line += "+ ";
			}
			if (i == list.get(position).getExtras().size() - 1) {
				line += list.get(position).getExtras().get(i).getName() + " ";
			} else {
				line += list.get(position).getExtras().get(i).getName() + ", ";
			}
		}

		// A one-element list makes getTotalCost price only this line, and that total divided by
		// the count is shown per unit, e.g. a total of 9 with count 3 shows 3 x 3.00 and the euro
		// sign.
		final ArrayList<RestaurantCart> lineList = new ArrayList<RestaurantCart>();
		lineList.add(list.get(position));
		holder.cost.setText(Integer.toString(list.get(position).getCount())
				+ " x "
				+ df.format(RestaurantAppHelper.getTotalCost(lineList)
						/ list.get(position).getCount()) + " \u20AC");

		if (line.equals("")) {
			holder.extra.setVisibility(View.GONE);
		} else {
			holder.extra.setVisibility(View.VISIBLE);
			holder.extra.setText(line);
		}

		if (list.get(position).getNote().equals("")) {
			holder.note.setVisibility(View.GONE);
		} else {
			holder.note.setVisibility(View.VISIBLE);
			holder.note.setText(list.get(position).getNote());
		}

		holder.minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CartViewHolder h = holdersList.get(position);
				int count = list.get(position).getCount();
				// Counts above one are decremented in place; at one the delete dialog for this
				// position is shown instead, so this path never sets the count below one.
				if (count > 1) {
					count--;
					list.get(position).setCount(count);
					h.cost.setText(Integer.toString(list.get(position)
							.getCount())
							+ " x "
							+ df.format(RestaurantAppHelper
									.getTotalCost(lineList)
									/ list.get(position).getCount()) + " \u20AC");
					fragmentParent.setTotalCost(list);
				} else {
					RestaurantCreateDialogClass.showDeleteOneDialog(position,
							fragmentParent);
				}
			}
		});

		holder.plus.setOnClickListener(new View.OnClickListener() {
			// Unlike the minus listener, this one takes its holder from holdersList once, when the
			// listener is created during binding.
			CartViewHolder h = holdersList.get(position);

			@Override
			public void onClick(View v) {
				int count = list.get(position).getCount();
				count++;
				list.get(position).setCount(count);
				h.cost.setText(Integer.toString(list.get(position).getCount())
						+ " x "
						+ df.format(RestaurantAppHelper.getTotalCost(lineList)
								/ list.get(position).getCount()) + " \u20AC");
				fragmentParent.setTotalCost(list);
			}
		});

		return convertView;
	}

	static class CartViewHolder {
		TextView name;
		TextView note;
		TextView extra;
		TextView cost;
		RelativeLayout plus;
		RelativeLayout minus;
	}

}
