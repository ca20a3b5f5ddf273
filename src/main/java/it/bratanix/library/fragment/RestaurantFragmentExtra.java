/*
 * Lets the user toggle the extras of the cart item the application holds as current. On creation
 * it computes the cost of the extras already chosen and marks the stored positions as selected.
 * setExtra then toggles one row, keeps a running cost and records pending additions and removals.
 * The confirm button applies those pending changes to the cart, stores the cart back in the
 * application and leaves through the back action.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterExtraList;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantExtra;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The fragment for choosing the extras of the current cart item.
 */
public class RestaurantFragmentExtra extends SherlockFragment {
	private RestaurantCart cart;
	private ArrayList<RestaurantExtra> list;
	private RestaurantFragmentsInterface  listener;
	private RestaurantAdapterExtraList adapter;
	/**
	 * Running total of the selected extras: it starts from the cart's stored positions and moves
	 * by each toggled extra's cost.
	 */
	private float cartExtrasCost;
	private TextView extraCost;
	private ImageButton confirm;
	/**
	 * These four lists hold pending edits; each position list changes in step with its extras
	 * list, so both stay the same length.
	 */
	private ArrayList<Integer> addPositions;
	private ArrayList<Integer> removePositions;
	private ArrayList<RestaurantExtra> addExtras;
	private ArrayList<RestaurantExtra> removeExtras;
	private ListView lv;
	private DecimalFormat df;
	private String TAG = "RestaurantFragmentExtra";



	/**
	 * Creating the view related to the fragment extra
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)  {
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface)getSherlockActivity();	
		cart = ((RestaurantApplication)(getSherlockActivity().getApplication()))
				.getCurrentCart();
		// Cost of the extras at the stored positions, e.g. the extras at positions 0 and 2 when
		// the cart holds [0, 2].
		cartExtrasCost = cart.getType().getExtrasCost(cart.getCurrentExtrasPositions());
		addPositions = new ArrayList<Integer>();
		removePositions = new ArrayList<Integer>();
		addExtras = new ArrayList<RestaurantExtra>();
		removeExtras = new ArrayList<RestaurantExtra>();
		df = new DecimalFormat();
		df.setMinimumFractionDigits(2);
		View v = inflater.inflate(R.layout.fragment_extra, parent, false);
		extraCost = (TextView) v.findViewById(R.id.extraCost);
		extraCost.setText(df.format(cartExtrasCost)+" €");
		confirm = (ImageButton) v.findViewById(R.id.confirm);
		// Diagnostic logging, done only in take-away mode, when the type or its extras are
		// missing.
		if(RestaurantApplication.getTakeAway()){
			if(cart.getType() == null)
				Log.d(TAG,"cart null!");
			else if(cart.getType().getExtras() == null)
				Log.d(TAG,"extras! null!");
		}
		list = cart.getType().getExtras();
		Log.d(TAG, cart.getType().getName());
		// The first extra's cost is read only for logging, so the extras list must not be empty
		// here.
		Log.d(TAG, Float.toString(cart.getType().getExtras().get(0).getCost()));
		// The extra objects come from the type and keep their flags between visits, so all flags
		// are cleared and then re-marked from the cart's stored positions.
		for(int i = 0; i < list.size(); i++){
			list.get(i).setSelected(false);
		}
		// Every stored position has to be a valid index into the extras list.
		for(int i = 0; i < cart.getCurrentExtrasPositions().size(); i++)
			list.get(cart.getCurrentExtrasPositions().get(i)).setSelected(true);
		adapter = new RestaurantAdapterExtraList(this, list);
		lv = ((ListView)v.findViewById(R.id.extra_list));
		lv.setAdapter(adapter);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pending changes reach the cart only on confirm; leaving any other way discards
				// them. A toggle that undoes a pending one cancels it, so each position is queued
				// at most once.
				cart.getCurrentExtrasPositions().addAll(addPositions);
				cart.getCurrentExtrasPositions().removeAll(removePositions);
				cart.getExtras().addAll(addExtras);
				cart.getExtras().removeAll(removeExtras);
				((RestaurantApplication)(getSherlockActivity().getApplication()))
				.setCurrentCart(cart);
				getSherlockActivity().onBackPressed();
			}
		});
		
		this.listener.setActionBarTitle(getString(R.string.actionbar_extra_title), false, false);
		return v;
	}

	/**
	 * Insertion of the extras as they are added/removed
	 * @param position the extra's position inside the ListView
	 */
	public void setExtra(int position) {
		if(list.get(position).getSelected()){
			list.get(position).setSelected(false);
			cartExtrasCost -= list.get(position).getCost();
			// The Integer cast makes this remove(Object) rather than remove(int index). For
			// example, deselecting a stored position 3 finds nothing pending to add, so 3 is
			// queued for removal.
			if(addPositions.remove((Integer) position))
				addExtras.remove(list.get(position));
			else{
				removePositions.add(position);
				removeExtras.add(list.get(position));
			}
		}
		else{
			list.get(position).setSelected(true);
			cartExtrasCost += list.get(position).getCost();
			if(removePositions.remove((Integer) position))
				removeExtras.remove(list.get(position));
			else{
				addPositions.add(position);
				addExtras.add(list.get(position));
			}
		}
		// The total and the row flags are refreshed after every toggle.
		extraCost.setText(df.format(cartExtrasCost)+" €");
		adapter.notifyDataSetChanged();	
	}

}
