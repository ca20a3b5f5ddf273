/*
 * Fills the message detail view from the Bundle built by RestaurantFragmentMessage, upper-casing
 * each text and choosing which rows to show from the state string and the message_type ordinal.
 * The date row is always hidden, though its text is still set.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.widget.RestaurantAppMessagesManager;

/**
 * Shows the details of a single message.
 */
public class RestaurantFragmentMessageDetails extends SherlockFragment{

	private RestaurantFragmentsInterface listener;
	private String TAG = "MessageDetailFragment";
	private TextView tv;
	private TextView type;
	private TextView state;
	private TextView pos;
	private TextView date;
	private TextView expire;
	private Bundle arg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface) getSherlockActivity();


		View v = inflater.inflate(R.layout.fragment_message_details,
				parent, false);
		
		tv = (TextView) v.findViewById(R.id.tv);
		type = (TextView) v.findViewById(R.id.type);
		state = (TextView) v.findViewById(R.id.state);
		pos = (TextView) v.findViewById(R.id.pos);
		date = (TextView) v.findViewById(R.id.date);
		date.setVisibility(View.GONE);
		expire = (TextView) v.findViewById(R.id.expire);
		
		arg = getArguments();
		
		// Without arguments the view is returned with the layout's default text. With them, text,
		// type, state and pos must be present, since each is upper-cased or compared directly.
		if(arg != null){
			tv.setText(arg.getString("text").toUpperCase());
			type.setText(arg.getString("type").toUpperCase());
			if(arg.getString("state").equals("")){
				state.setVisibility(View.GONE);
			}else{
				// A state other than the three known ones leaves stateTxt empty, so the state row
				// shows only its label's own text.
				String stateTxt = "";
				if(arg.getString("state").equals("production")){
					stateTxt = getString(R.string.state_production);
				}else if(arg.getString("state").equals("done")){
					stateTxt = getString(R.string.state_done);
				}else if(arg.getString("state").equals("rejected")){
					stateTxt = getString(R.string.state_rejected);
					// Expire stays hidden for a rejected message even when the message_type branch
					// below sets its text, since setText doesn't change visibility. Example: state
					// rejected with STATE_CHANGED shows only the rejected state.
					expire.setVisibility(View.GONE);
				}
				state.setText(getString(R.string.state,stateTxt).toUpperCase());
			}
			pos.setText(arg.getString("pos").toUpperCase());
			date.setText(getString(R.string.time,arg.getString("date")).toUpperCase());
			// message_type holds an ordinal of MSG_TYPE_ENUM; any type other than NEW or
			// STATE_CHANGED hides both the expire and state rows.
			if(arg.getInt("message_type") == RestaurantAppMessagesManager.MSG_TYPE_ENUM.NEW.ordinal()){
				expire.setText(getString(R.string.requested_at, arg.getString("expire")).toUpperCase());
			}else if(arg.getInt("message_type") == RestaurantAppMessagesManager.MSG_TYPE_ENUM.STATE_CHANGED.ordinal()){
				expire.setText(getString(R.string.state_production_time, arg.getString("expire")).toUpperCase());
			}else{
				expire.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
			}
			
			Log.d(TAG, "pos: "+arg.getString("pos"));
			Log.d(TAG, "expire: "+arg.getString("expire"));
			Log.d(TAG, "date: "+arg.getString("date"));
			Log.d(TAG, "type: "+arg.getString("type"));
			Log.d(TAG, "state: "+arg.getString("state"));
		}
				
		return v;
	}
}
