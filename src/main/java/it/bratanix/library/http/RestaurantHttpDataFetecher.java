package it.bratanix.library.http;

import android.os.Handler;

//listener per gestire i dati ritornati dalle async request
public interface RestaurantHttpDataFetecher {
	void onDataFetched(String string, RestaurantConnParams connParams);
	void onDataFetchFailed(Throwable error, RestaurantConnParams connParams);
	/**
	 * Both callbacks are posted to this handler. If it is null, the caller never hears back.
	 */
	Handler getHandler();
}
