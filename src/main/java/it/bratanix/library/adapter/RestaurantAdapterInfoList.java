/*
 * Renders each restaurant as a row with its name, address, phone, opening days, weekday and
 * weekend hours, and a static map image. When the restaurant has no map yet, getView shows a sized
 * placeholder and starts a RestaurantAsyncLoadMap for a map image URL. The handler receives the
 * bitmap tagged with the row position, stores it on that restaurant and refreshes the list, so the
 * next bind shows the image. The phone button opens a tel: URI for the restaurant's number.
 */
package it.bratanix.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.bratanix.library.R;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.widget.RestaurantAsyncLoadMap;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * This class is in charge of rendering the list of all the restaurants with
 * their info and map.
 * 
 */
public class RestaurantAdapterInfoList extends
		ArrayAdapter<RestaurantRestaurant> {

	/**
	 * Requested map size in pixels, used both in the map URL and, scaled to the screen width, for
	 * the row's placeholder and image size.
	 */
	private String mapWidth = "800";
	private String mapHeight = "400";
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	private Context context;

	private ArrayList<RestaurantRestaurant> list;
	/**
	 * Receives loaded maps: msg.what is the list position and msg.obj the Bitmap, which is wrapped
	 * and cached on that restaurant.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// a failed load brings no bitmap: the placeholder stays
			if (msg.obj == null)
				return;
			list.get(msg.what).setMap(
					new BitmapDrawable(context.getResources(), (Bitmap) msg.obj));
			// Rebinding the rows lets getView take the branch that shows the cached map.
			notifyDataSetChanged();
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param list
	 *            the list of all the restaurants
	 */
	public RestaurantAdapterInfoList(Context context,
			ArrayList<RestaurantRestaurant> list) {
		super(context, R.layout.row_info_list, list);

		this.context = context;
		this.list = list;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		RestaurantViewHolder holder;

		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.row_info_list,
					null);

			holder = new RestaurantViewHolder();

			holder.name = (TextView) v.findViewById(R.id.name);
			holder.address = (TextView) v.findViewById(R.id.address);
			holder.phone = (TextView) v.findViewById(R.id.number);
			holder.days = (TextView) v.findViewById(R.id.days);
			holder.hours = (TextView) v.findViewById(R.id.hours);
			holder.phoneButton = (ImageButton) v.findViewById(R.id.phone_btn);
			holder.map = (ImageView) v.findViewById(R.id.map);
			holder.mapBase = (RelativeLayout) v.findViewById(R.id.map_base);

			v.setTag(holder);

		} else {
			holder = (RestaurantViewHolder) v.getTag();
		}

		holder.name.setText(list.get(position).getName());
		holder.address.setText(list.get(position).getAddress());
		holder.phone.setText(list.get(position).getPhone());
		holder.days.setText(list.get(position).getDays());
		holder.hours.setText(list.get(position).getOpenHour() + " - "
				+ list.get(position).getCloseHour() + " / "
				+ list.get(position).getWeekendOpenHour() + " - "
				+ list.get(position).getWeekendCloseHour());

		final Drawable map = list.get(position).getMap();
		// Scale from the requested map width to the screen width, e.g. a 1080-pixel-wide screen
		// gives 1080 / 800 = 1.35.
		final float width = context.getResources().getDisplayMetrics().widthPixels
				/ Float.parseFloat(mapWidth);
		if (map == null) {
			// a reused row drops the map of the restaurant it showed before
			holder.mapBase.setVisibility(View.VISIBLE);
			holder.map.setImageDrawable(null);
			// The placeholder height keeps the map's 800 by 400 aspect ratio: with scale 1.35 it
			// is 540 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (Float
							.parseFloat(mapHeight) * width));
			holder.mapBase.setLayoutParams(params);

			String lat = Double.toString(list.get(position).getLatitude());
			String lng = Double.toString(list.get(position).getLongitude());

			// Centres the map on the restaurant and puts a blue marker at the same point, at zoom
			// 15 and the requested size.
			String urlString = "http://maps.googleapis.com/maps/api/staticmap?center="
					+ lat
					+ ","
					+ lng
					+ "&zoom=15&size="
					+ mapWidth
					+ "x"
					+ mapHeight
					+ "&maptype=roadmap&markers=color:blue|"
					+ lat
					+ ","
					+ lng + "&sensor=false";

			// A malformed URL or a failure to start the task is only printed, and the placeholder
			// stays visible.
			try {
				URL url = new URL(urlString);
				new RestaurantAsyncLoadMap(handler, url, position).execute();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			// With a cached map the placeholder is hidden and the image is at least the scaled map
			// width, e.g. 800 x 1.35 = 1080 pixels.
			holder.mapBase.setVisibility(View.GONE);
			holder.map
					.setAdjustViewBounds(true);
			holder.map.setMinimumWidth((int) (Float.parseFloat(mapWidth) * width));
			holder.map.setImageDrawable(map);
		}

		holder.phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in; the number
				// is read from the list at click time.
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.parse("tel:"
						+ list.get(position).getPhone());
				i.setData(data);
				context.startActivity(i);
			}
		});

		return v;
	}

	static class RestaurantViewHolder {
		ProgressBar bar;
		TextView name;
		TextView address;
		TextView phone;
		TextView days;
		TextView hours;
		ImageButton phoneButton;
		ImageView map;
		RelativeLayout mapBase;
	}
}
