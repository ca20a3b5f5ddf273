/*
 * Keeps app-wide state in static fields: preferences, their editor and the application. It sorts
 * the application's places by distance, prices a cart against the application's menu, and handles
 * a server reply with order states. For each rejected order with a delay, it stores a new delay
 * message through RestaurantAppMessagesManager and posts a notification. The constructor must run
 * before sortPlaces, because sortPlaces passes the static context to getDistance.
 */
package it.bratanix.library.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantActivity;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantExtra;
import it.bratanix.library.model.RestaurantMenuSection;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.model.RestaurantOrderType;
import it.bratanix.library.model.RestaurantRestaurant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantAppHelper {

	/**
	 * Static but set by the constructor, so each new instance replaces pref and edit for all
	 * callers.
	 */
	private static SharedPreferences pref;
	private static SharedPreferences.Editor edit;
	private TelephonyManager tm;
	private ArrayList<RestaurantRestaurant> list;
	private ArrayList<RestaurantRestaurant> sortedList;
	/**
	 * Parses the stored expire dates and formats the new dates of delay messages in
	 * parseOrdersStates.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm");// Używane przy
																						// notyfikacji
	private static SimpleDateFormat in = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Formats only the hour and minute of the new expire time, which is passed to
	 * createNotification as time.
	 */
	private static SimpleDateFormat out = new SimpleDateFormat("HH:mm");
	private static RestaurantApplication context;
	private static String TAG="RestaurantAppHelper";
	
	public RestaurantAppHelper(RestaurantApplication application) {
		pref = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
		edit = pref.edit();
		tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
		context=application;
	}

	public SharedPreferences getPref() {
		return pref;
	}

	public SharedPreferences.Editor getEdit() {
		return edit;
	}

	public TelephonyManager getTelephonyManager() {
		return tm;
	}




	/**
	 * Insertion sort: each place goes before the first sorted place with a strictly greater
	 * distance, so equal distances keep their input order. For example, distances 3, 1, 2 give
	 * [3], then [1, 3], then [1, 2, 3]. When the application distance is 0, the application's list
	 * is returned as it is.
	 */
	public ArrayList<RestaurantRestaurant> sortPlaces() {
		list = RestaurantApplication.getPlaces();

		if (RestaurantApplication.getDistance() != 0)// jesli mozna sortowac
		{
			sortedList = new ArrayList<RestaurantRestaurant>();
			for (int i = 0; i < list.size(); i++) {
				boolean added = false;
				if (sortedList.size() != 0)// jesli juz cos jest posortowane

				{
					for (int j = 0; j < sortedList.size(); j++) {
						if (sortedList.get(j).getDistance(context) > list.get(i).getDistance(context)) {
							sortedList.add(j, list.get(i));
							added = true;
							break;
						}
					}
					// No sorted place is farther, so the place goes at the end.
					if (!added) {
						sortedList.add(list.get(i));
					}

				} else// jesli jeste nic nie ma na liscie, to wstawia w pierwszej
						// iteracji
				{
					sortedList.add(list.get(i));
				}

			}
			return sortedList;
		} else {
			return list;
		}
	}

	

	/**
	 * For each cart line, collects the ingredients of the line's order plus those of its extras.
	 * It finds the dearest menu item, among types with the line's type name, whose ingredients are
	 * all in that set. It charges the ingredients that item does not cover as extras, and
	 * multiplies base plus extras by the line's count. For example, base 8, one leftover extra
	 * costing 2 (halved to 1) and count 2 give (8 + 1) * 2 = 18. An empty cart gives 0.
	 */
	public static float getTotalCost(ArrayList<RestaurantCart> cart) {
		float finalCost = 0;

		for (int i = 0; i < cart.size(); i++) {
			ArrayList<Integer> ingredients = new ArrayList<Integer>();
			// Copies into a new list, so adding extra ingredients does not change the order's own
			// ingredient list.
			ingredients.addAll(cart.get(i).getType().getOrder().getIngredients());
			// LUCZYMY SKDADNIKI DODANYCH EXTRA DO OGOLNEJ LISTY
			for (int j = 0; j < cart.get(i).getExtras().size(); j++) {

				// An extra whose ingredient is already in the set is not added again, so it is not
				// charged later.
				if (!(ingredients.contains(cart.get(i).getExtras().get(j).getIngredientId()))) {
					ingredients.add(cart.get(i).getExtras().get(j).getIngredientId());
					Log.d(TAG, "extra name: "+cart.get(i).getExtras().get(j).getName());
					Log.d(TAG, "extra price: "+Float.toString(cart.get(i).getExtras().get(j).getCost()));
				}
			}
			// LISTA HELPERA DO KAZDEGO ZAMOWIENIA

			ArrayList<RestaurantOrder> matches = new ArrayList<RestaurantOrder>();
			// WYSZUKANIE WSZYSTKICH MOZLIWYCH DOPASOWAN
			for (int j = 0; j < RestaurantApplication.getMenu().size(); j++) {
				for (int t = 0; t < RestaurantApplication.getMenu().get(j).getItems().size(); t++) {
					RestaurantOrder o = RestaurantApplication.getMenu().get(j).getItems().get(t);
					// containsAll is true for an empty list, so a menu item with no ingredients
					// matches every cart line.
					if (ingredients.containsAll(o.getIngredients())) {
						matches.add(o);
						Log.d(TAG, "order "+o.getName() + " added to list ");

					}
				}
			}
			Log.d(TAG, "matches list size "+Integer.toString(matches.size()));
			// ZNALEZIENIE PIZZY O NAJWIEKSZEJ CENIE
			double pizzaPrice = 0;
			RestaurantOrder finalOrder=null;
			for (int j = 0; j < matches.size(); j++) {
				for (int p = 0; p < matches.get(j).getTypes().size(); p++) {
					// Only types whose name equals the cart line's type name take part in the
					// price choice.
					if (matches.get(j).getTypes().get(p).getName().equals(cart.get(i).getType().getName())) {
						// Take-away and delivery use different prices. When a match has no
						// ingredients, the cart's own order and its chosen type's price are used,
						// unless a dearer match was found before.
						if (RestaurantApplication.getTakeAway()) {
							if(matches.get(j).getTypes().get(p).getOrder().getIngredients().size()==0)
							{
								Log.d(TAG, "takeaway ingredients size =0");
								if (cart.get(i).getType().getTakeAwayPrice() > pizzaPrice) {
									finalOrder=cart.get(i).getType().getOrder();
									pizzaPrice=cart.get(i).getType().getTakeAwayPrice();
								}
							}
							else
							{
								Log.d(TAG, "take away ingredients size > 0");
								if (matches.get(j).getTypes().get(p).getTakeAwayPrice() > pizzaPrice) {
									pizzaPrice = matches.get(j).getTypes().get(p).getTakeAwayPrice();
									Log.d(TAG, "pizza price chnged: "+Double.toString(pizzaPrice));
									finalOrder=matches.get(j);
								}
							}
						} else {
							if (matches.get(j).getTypes().get(p).getDeliveryPrice() > pizzaPrice) {								
								if(matches.get(j).getTypes().get(p).getOrder().getIngredients().size()==0)
								{																
									Log.d(TAG, "delivery ingredients size =0");
									finalOrder=cart.get(i).getType().getOrder();
									pizzaPrice=cart.get(i).getType().getDeliveryPrice();
								}
								else
								{
									Log.d(TAG, "delivery ingredients size > 0");
									pizzaPrice = matches.get(j).getTypes().get(p).getDeliveryPrice();
									Log.d(TAG, "pizza price changed delivery: "+Double.toString(pizzaPrice));
									finalOrder=matches.get(j);
									Log.d(TAG, "final order: "+finalOrder.getName());
								}
							}
						}
					}
				}
			}
			// USUWANIE SKLADNIKOW Z NAJWIEKSZEJ PIZZY
			float extrasPrice=0;
			// With no priced match, such as a free item, the line's own order is used.
			if (finalOrder == null)
				finalOrder = cart.get(i).getType().getOrder();
			// What remains are the ingredients the chosen item does not cover; only these are
			// priced as extras.
			ingredients.removeAll(finalOrder.getIngredients());

            Log.d(TAG, "order ingredients removed, ingredients size: "+Integer.toString(ingredients.size())+" calculating extras cost");


			for (int j = 0; j < ingredients.size(); j++) {
				boolean isFound = false;

				
				// Prices come from the extras of the cart line's type, looked up by ingredient id.
				// An ingredient with no such extra adds nothing, and isFound charges an ingredient
				// at most once.
				for (int p = 0; p < cart.get(i).getType().getExtras().size() && !isFound; p++) {
					
					// Compares Integer to int, so ingredients.get(j) is unboxed and the values are
					// compared, not the references.
					if (ingredients.get(j) == cart.get(i).getType().getExtras().get(p).getIngredientId()) {
						// The price must be strictly above 5 to halve extras: a base of 5 pays an
						// extra of 2 in full, and a base of 5.5 pays 1.
						if (pizzaPrice > 5) {
							extrasPrice+=cart.get(i).getType().getExtras().get(p).getCost() / 2;
							Log.d(TAG, "extra "+cart.get(i).getType().getExtras().get(p).getName()+" added");
						} else {
							extrasPrice+=cart.get(i).getType().getExtras().get(p).getCost();
							Log.d(TAG, "extra "+cart.get(i).getType().getExtras().get(p).getName()+" added");
						}
						Log.d(TAG, "extras price: "+Double.toString(extrasPrice));
						isFound = true;
					}
				}

			}
			finalCost+=(pizzaPrice+extrasPrice)*cart.get(i).getCount();
		}
		return finalCost;
	}

	/**
	 * Przetwarzanie otrzymanych wiadomości
	 * 
	 * @param c
	 *            kontekst
	 */

	public static void parseOrdersStates(Context c, JSONObject json) {
		// Any exception anywhere in the handling, such as a missing key, is caught and ignored, so
		// the method then simply returns.
		try {
			// One Calendar is reused; setTime resets it before each delay is added.
			Calendar cal = Calendar.getInstance();

			// Only a status of "ok" is handled. The message list is first reloaded from
			// preferences, so getMessages below sees the stored messages.
			if ((json.getString("status").equals("ok"))) {
				RestaurantApplication.getActivityInstance().getMessagesManager()
						.refreshMessagesList();

				Log.d(TAG, "state ok ");
				if (json.has("states")) {
					JSONArray array = json.getJSONArray("states");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObj = array.getJSONObject(i);
						int delay = jsonObj.getInt("delay");
						String id = jsonObj.getString("id");
						String state = jsonObj.getString("state");
						Log.d(TAG, state);
						ArrayList<RestaurantAppMessage> msgsList = RestaurantApplication.getMessages();
						for (int j = 0; j < msgsList.size(); j++) {
							RestaurantAppMessage tmpMsg = msgsList.get(j);
							// A state acts only when it is "rejected" and its id matches a stored
							// message.
							if (id.equals(tmpMsg.getId()) && state.equals("rejected")) {
								
								Log.d(TAG, "order id: " + id);
								Log.d(TAG, "delay value: " + delay);
								Log.d(TAG, "delay flag: " + Boolean.toString(tmpMsg.getDelay()));
								// The delay flag is stored for the order id and restored by
								// refreshMessagesList, so a later poll with the same delay does
								// not add a second message.
								if (!tmpMsg.getDelay() && delay > 0) {
									tmpMsg.setDelay();
									try {
										Date date;
										date = sdf.parse(tmpMsg.getExpireDate());
										cal.setTime(date);
										Log.d(TAG, "time " + sdf.format(cal.getTime()));
										// For example, an expire time of 12:30 and a delay of 15
										// give 12:45.
										cal.add(Calendar.MINUTE, delay);
										// dodanie nowej wiadomosci o opoznieniu
										RestaurantAppMessage am = RestaurantApplication.getActivityInstance()
												.getMessagesManager().getMessageById(id);
										am.setMsgType(RestaurantAppMessagesManager.MSG_TYPE_ENUM.DELAY.ordinal());
										am.setExpireDate(sdf.format(cal.getTime()));
										am.setDate(sdf.format(Calendar.getInstance().getTime()));

										am.setDelay();
										RestaurantApplication.getActivityInstance()
												.getMessagesManager().addNewMessage(am);
										Log.d(TAG, "!!!!!!!!!!!!!!!!EXPIRE DATE " + sdf.format(cal.getTime()));
										// Passing a null message makes createNotification use
										// notification id 99.
										createNotification(c, null, id, out.format(cal.getTime()));
										// Stops at the first matching message, so each state entry
										// adds at most one delay message.
										break;
									} catch (ParseException e) {
										e.printStackTrace();
										Log.d(TAG, e.getStackTrace().toString());
										break;
									}

								}

							}
						}
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Tworzenie notyfikacji
	 */
	public static void createNotification(Context context, String message, String id, String time) {
		// Uses notification id 0 for a text message and 99 when message is null, so the two kinds
		// do not replace each other.
		int ID = 0;
		if (message == null) {
			ID = 99;
		}
		NotificationManager notification = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any shown notification with id 0 before a new one is built.
		notification.cancel(0);
		Notification notifi = new Notification(R.drawable.t2e_ic_launcher, context.getString(R.string.notifi_title),
				System.currentTimeMillis());
		// The notification is dismissed when tapped.
		notifi.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(context, RestaurantActivity.class);
		// An instance of RestaurantActivity already on top receives the intent instead of a new
		// one being started.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("message", message);
		i.putExtra("id", id);
		i.putExtra("time", time);

		// FLAG_NO_CREATE only looks up a matching broadcast PendingIntent with this request code;
		// when one exists, nothing is posted.
		PendingIntent check = PendingIntent.getBroadcast(context, ID, i, PendingIntent.FLAG_NO_CREATE);
		if (check != null) {
			Log.d(TAG, "notification already showing!");
		} else {
			// FLAG_CANCEL_CURRENT replaces an earlier pending intent, so the activity gets the
			// current message, id and time extras.
			PendingIntent p = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

			notifi.setLatestEventInfo(context, context.getString(R.string.notifi_title),
					context.getString(R.string.notifi_body), p);
			notification.notify(ID, notifi);
		}

	}
}
