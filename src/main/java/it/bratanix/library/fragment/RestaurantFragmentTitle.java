/*
 * Shows a title layout and, one second after its view is created, asks the host activity to swap
 * in a new RestaurantFragmentMain.
 */
package it.bratanix.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;

import java.util.Timer;
import java.util.TimerTask;

public class RestaurantFragmentTitle extends SherlockFragment{
	
	private String TAG = "Title Fragment";
	private RestaurantFragmentsInterface listener;
	private LinearLayout base;
	private RestaurantFragmentMain fragmentMain;
	private Timer timer;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(getSherlockActivity() instanceof RestaurantFragmentsInterface)
			this.listener = (RestaurantFragmentsInterface)getSherlockActivity();
		
		View v = inflater.inflate(R.layout.fragment_title, container, false);
		
		fragmentMain= new RestaurantFragmentMain();
		
		
		timer = new Timer();
	    // Fires once after 1000 ms. run() executes on the Timer's own background thread, not on
	    // the UI thread.
	    timer.schedule(new TimerTask() { 
	        @Override
	        public void run() {
	        	listener.switchTitleFragment(fragmentMain);
	        }
	    }, 1000);
		
		return v;
	}
}
