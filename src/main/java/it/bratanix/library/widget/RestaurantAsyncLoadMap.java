/*
 * Downloads an image from a URL on a background thread and passes it to a Handler. The message's
 * what holds the given position and obj holds the bitmap, which is null when loading or decoding
 * fails.
 */
package it.bratanix.library.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URL;

public class RestaurantAsyncLoadMap extends AsyncTask {
	private Handler handler;
	private URL url;
	private Bitmap bmp;
	private int position;

	public RestaurantAsyncLoadMap(Handler handler, URL url, int position) {
		this.handler = handler;
		this.url = url;
		this.position = position;

	}

	@Override
	protected Object doInBackground(Object... arg0) {

		bmp = null;
		try {

			// decodeStream returns null for data it cannot decode, and any exception leaves bmp
			// null.
			bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
		} catch (Throwable e) {

			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void onPostExecute(Object result) {

		Message msg = handler.obtainMessage();
		// The position lets the receiving Handler tell which request this image belongs to.
		msg.what = position;
		msg.obj = bmp;
		handler.sendMessage(msg);

	}

}
