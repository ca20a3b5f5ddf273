/*
 * Parses the menu and places JSON into RestaurantApplication statics and caches raw text in the
 * app cache directory. Progress goes to the Handler given to setHandler: what 3 with an error
 * string in obj, or arg1 4 when parsing finishes. setHandler must be called before any parse or
 * read, because every message path uses the handler.
 */
package it.bratanix.library.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.model.RestaurantExtrasList;
import it.bratanix.library.model.RestaurantMenuSection;
import it.bratanix.library.model.RestaurantRestaurant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantWebServiceData {


	/**
	 * Stays null until setHandler runs, and all methods share it.
	 */
	private static Handler handler;
	private static String TAG = "LoadingData";


	/**
	 * The finished signal sets arg1 to 4 and leaves what at 0, so a receiver must check arg1 to
	 * tell it apart from errors.
	 */
	private static void sendMessage() {

		Message msg = handler.obtainMessage();
		msg.arg1 = 4;
		handler.sendMessage(msg);

	}

	private static void sendError(String error) {

		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.obj = error;
		handler.sendMessage(msg);

	}

	public static void setHandler(Handler h) {

		handler = h;
	}


	/**
	 * Text that is not valid JSON posts only the error and never the finished message. If
	 * extraLists is absent, an empty list is stored. A bad entry skips setExtrasLists, which keeps
	 * the previous extras. If menu is absent, the menu is left unchanged and the finished message
	 * is still sent.
	 */
	public static void parseData(String data, RestaurantApplication context) {

		// exception thrown when the json object cannot be created
		JSONObject json = null;
		try {

			json = new JSONObject(data);

		} catch (JSONException e1) {
			e1.printStackTrace();
			sendError("error while creating menu json object "+data);
			return;
		}

		// get the extraArray if exists
		ArrayList<RestaurantExtrasList> list = new ArrayList<RestaurantExtrasList>();
		try {

			if (json.has("extraLists")) {

				JSONArray array = json.getJSONArray("extraLists");
				for (int i = 0; i < array.length(); i++)
					list.add(RestaurantExtrasList.getValue(array.getJSONObject(i)));
			}

			RestaurantApplication.setExtrasLists(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json.has("menu")) {

			ArrayList<RestaurantMenuSection> sectionsList = new ArrayList<RestaurantMenuSection>();
			try {

				JSONArray sections = json.getJSONArray("menu");
				for (int i=0; i < sections.length(); i++)
					sectionsList.add(RestaurantMenuSection.getValue(sections.getJSONObject(i),context));

				RestaurantApplication.setMenu(sectionsList);			
			} catch (JSONException e) {

				e.printStackTrace();
				// As with the places, a parse failure posts an error before the finished message.
				sendError("error while parsing menu");
			}
		}
		sendMessage();
	}



	public static void parsePlaces(String data, RestaurantApplication context) {

		// exception thrown when the json object cannot be created
		JSONObject json = null;
		try {

			json = new JSONObject(data);

		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.d(TAG,"error while creating json");
			sendError("error while creating places json object "+data);
			return;
		}


		try {

			// If places is absent, the stored places stay as they were. A bad entry posts an
			// error, and the finished message still follows.
			if (json.has("places")) {

				ArrayList<RestaurantRestaurant> list = new ArrayList<RestaurantRestaurant>();
				JSONArray array = json.getJSONArray("places");
				for (int i=0; i < array.length(); i++){
					list.add(RestaurantRestaurant.valueOf(array.getJSONObject(i)));

				}

				RestaurantApplication.setPlaces(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			sendError("error while parsing places");
		} 
		Log.d(TAG, "places parsed");


		sendMessage();

	}


	/**
	 * Replaces any existing cache file of that name, encoding with the platform default charset.
	 * Errors are only printed.
	 */
	public static void saveDataToFile(Context context, String data, String fileName) {

		File file = new File(context.getCacheDir(),fileName);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data.getBytes());
			fos.flush();
			fos.close();
			Log.d(TAG, "data saved to cache");

		} catch (Throwable e) {
			e.printStackTrace();	
		}
	}

	/**
	 * A missing file posts an error and returns an empty string. readLine strips line terminators,
	 * so the lines are joined with no newline between them. A read error returns whatever was read
	 * before it.
	 */
	public static String readDataFromFile(Context context, String fileName) {

		StringBuffer data = new StringBuffer();

		File file = new File(context.getCacheDir(),fileName);
		if (!file.exists()) {
			Log.d(TAG, "file doesn`t exist");
			sendError("error while loading data from file, file doesn`t exist");
			return "";
		}
		else 
			Log.d(TAG, "file exists");


		try {
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			String line = null;
			while ((line = dis.readLine()) != null)
				data.append(line);

			fis.close();
			dis.close();

		} catch (Throwable e) {
			e.printStackTrace();

		}
		Log.d(TAG, "data loaded from cache");
		return data.toString();

	}

}
