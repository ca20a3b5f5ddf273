/*
 * Lists the messages held by RestaurantApplication and tracks which ones the user has marked for
 * deletion. The adapter is handed this fragment along with the list, so it can call addToDelete
 * and isToDelete. deleteList collects the marked message objects and is passed to the
 * remove-messages dialog when the trash button is tapped. Tapping a row copies that message's
 * fields into a Bundle and opens RestaurantFragmentMessageDetails.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterMessageList;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.widget.RestaurantCreateDialogClass;

import java.util.ArrayList;

/**
 * Shows the list of received messages and lets the user delete them.
 */
public class RestaurantFragmentMessage extends SherlockFragment{

	private RestaurantFragmentsInterface listener;
	private String TAG = "MessageActivity";
	private ListView lv;
	private String msg;
	private ArrayList<RestaurantAppMessage> list;
	/**
	 * Marked messages by reference; recreated in each onCreateView, so marks are lost when the
	 * view is rebuilt.
	 */
	private ArrayList<RestaurantAppMessage> deleteList;
	private Button trash;
	
	/**
	 * pos is a position in list, so list must be the one the adapter is showing. Unchecking
	 * removes one matching entry; checking twice adds a second copy.
	 */
	public void addToDelete(int pos, boolean isChecked){
		if(isChecked){
			deleteList.add(list.get(pos));
		}else{
			deleteList.remove(list.get(pos));
		}
	}
	
	public boolean isToDelete(int pos){
		return deleteList.contains(list.get(pos));
	}
	
	/**
	 * Reloads the messages and sets a fresh adapter; deleteList is not cleared here, so it still
	 * holds marks made before.
	 */
	public void refreshList(){
		list =  ((RestaurantApplication)getSherlockActivity().getApplication()).getMessages();
		lv.setAdapter(new RestaurantAdapterMessageList(RestaurantFragmentMessage.this, list));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		
		// Only logs each message's expire date.
		for(int i=0;i<RestaurantApplication.getMessages().size();i++){
			Log.d(TAG, RestaurantApplication.getMessages().get(i).getExpireDate());
		}
		
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			listener = (RestaurantFragmentsInterface) getSherlockActivity();

		View v = inflater.inflate(R.layout.fragment_message,
				parent, false);
		
		lv = (ListView) v.findViewById(R.id.list);
		trash = (Button) v.findViewById(R.id.trash);
		
		list  = RestaurantApplication.getMessages();
		
		Log.d(TAG, Integer.toString(list.size()));
		deleteList = new ArrayList<RestaurantAppMessage>();
		
		lv.setAdapter(new RestaurantAdapterMessageList(RestaurantFragmentMessage.this, list));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				RestaurantFragmentMessageDetails detailsFragment = new RestaurantFragmentMessageDetails();
				Bundle arg = new Bundle();
				// These keys are the ones RestaurantFragmentMessageDetails reads, so renaming one
				// here means renaming it there too.
				arg.putInt("message_type", list.get(pos).getMsgType());
				arg.putString("text", list.get(pos).getDetails());
				arg.putString("state", list.get(pos).getState());
				arg.putString("pos", list.get(pos).getPos());
				arg.putString("type", list.get(pos).getType());
				arg.putString("date", list.get(pos).getDate());
				arg.putString("expire", list.get(pos).getExpireDate());
				detailsFragment.setArguments(arg);
				listener.switchFragment(detailsFragment);	
			}
		});
		
		trash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestaurantCreateDialogClass.showRemoveMessagesDialog(RestaurantFragmentMessage.this, deleteList);				
			}
		});
		
		listener.setActionBarTitle(getString(R.string.actionbar_message_title), false, false);
		
		return v;
	}
}
