/*
 * Fills one row per received message with its date, a body text chosen by the message type and a
 * checkbox for selecting it for deletion. State-change, new-order and delay messages each use
 * their own string resource. Each fills in the order id and, where needed, a localised state name
 * or the new time. The checkbox state lives in the parent fragment, keyed by position.
 */
package it.bratanix.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.widget.RestaurantAppMessagesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is used to fill the list of the messages received.
 * 
 */
public class RestaurantAdapterMessageList extends
		ArrayAdapter<RestaurantAppMessage> {
	private RestaurantFragmentMessage parent;
	private Context context;
	private ArrayList<RestaurantAppMessage> list;
	private SimpleDateFormat sdf;
	/**
	 * sdf reads the expire date as year/month/day hour:minute; sdfClock prints only its hour and
	 * minute.
	 */
	private SimpleDateFormat sdfClock;

	public RestaurantAdapterMessageList(RestaurantFragmentMessage parent,
			ArrayList<RestaurantAppMessage> list) {
		super(parent.getSherlockActivity(), R.layout.row_message_list, list);
		this.parent = parent;
		context = parent.getSherlockActivity();
		this.list = list;
		sdf = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");
		sdfClock = new SimpleDateFormat("HH:mm");
		Log.d("TAG ", "messages size " + Integer.toString(list.size()));
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View row, ViewGroup p) {
		ViewHolder vh;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.row_message_list,
					null);
			vh = new ViewHolder();

			vh.tvDate = (TextView) row.findViewById(R.id.msg_date);
			vh.tvBody = (TextView) row.findViewById(R.id.msg_body);
			vh.checkBox = (CheckBox) row.findViewById(R.id.check_box);

			row.setTag(vh);

		} else {
			vh = (ViewHolder) row.getTag();
		}

		vh.tvDate.setText(list.get(position).getDate());

		// Message types are stored as enum ordinals, so these comparisons depend on the order of
		// MSG_TYPE_ENUM's constants.
		if (list.get(position).getMsgType() == RestaurantAppMessagesManager.MSG_TYPE_ENUM.STATE_CHANGED
				.ordinal()) {
			// Known states map to localised names; any other state leaves an empty name in the
			// message.
			String state = "";
			if (list.get(position).getState().equals("production"))
				state = context.getString(R.string.state_production);
			else if (list.get(position).getState().equals("done"))
				state = context.getString(R.string.state_done);
			else if (list.get(position).getState().equals("rejected"))
				state = context.getString(R.string.state_rejected);

			vh.tvBody.setText(context.getString(
					R.string.message_order_state_changed, list.get(position)
							.getId(), state));
		} else if (list.get(position).getMsgType() == RestaurantAppMessagesManager.MSG_TYPE_ENUM.NEW
				.ordinal()) {
			vh.tvBody.setText(context.getString(R.string.message_order_sent, list
					.get(position).getId()));

		} else if (list.get(position).getMsgType() == RestaurantAppMessagesManager.MSG_TYPE_ENUM.DELAY
				.ordinal()) {
			// If the expire date does not parse, the trace is printed and this branch sets no body
			// text.
			try {
				Date date = sdf.parse(list.get(position).getExpireDate());
				vh.tvBody.setText(context.getString(R.string.message_order_delay,
						list.get(position).getId(), sdfClock.format(date)));

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// A reused row shows this message's own place in the delete selection.
		vh.checkBox.setOnCheckedChangeListener(null);
		vh.checkBox.setChecked(parent.isToDelete(position));
		vh.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The fragment gets both the position and the new state, so one call
						// covers checking and unchecking.
						parent.addToDelete(position, isChecked);
					}
				});

		return row;
	}

	static class ViewHolder {
		TextView tvBody;
		TextView tvDate;
		CheckBox checkBox;
	}

}
