/*
 * Entry activity for the client app, built on the shared restaurant activity: it sets a theme,
 * starts crash reporting and shows its own layout.
 */
package it.bratanix.client.twister;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import it.bratanix.library.RestaurantActivity;

@SuppressLint("HandlerLeak")
public class MainActivity extends RestaurantActivity{

	private String TAG = "TwisterMainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before the base activity's onCreate so it applies to the views built
		// from then on.
		setTheme(R.style.Theme_Sherlock_Light);

		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this);
		
		setContentView(R.layout.activity_main);
		
	}
	


}
