/*
 * Persists order-state messages in SharedPreferences and mirrors them in the application's message
 * list. refreshMessagesList rebuilds the list, newest first, from the keys by position.
 * addNewMessage puts a message at the front and writes it under both kinds of key. removeMessages
 * rewrites the keys by position for the messages that remain. getMessageById reads only the keys
 * by order id. All writes go through one editor created in the constructor and are saved with
 * commit.
 */
package it.bratanix.library.widget;

import android.content.SharedPreferences;
import android.util.Log;

import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.model.RestaurantAppMessage;

import java.util.ArrayList;

/**
 * Messages are stored in preferences twice: under keys with a position index starting at 1, and
 * under keys with the order id for the detail fields; where a field has both, the id key has
 * "id" before the id, so an id never names a position.
 */
public class RestaurantAppMessagesManager {
	/**
	 * Stored as ordinals (NEW 0, STATE_CHANGED 1, DELAY 2), so reordering the constants changes
	 * the meaning of saved messages.
	 */
	public static enum MSG_TYPE_ENUM {
		NEW, STATE_CHANGED, DELAY
	}

	public static final String MSG_TYPE = "msg_type_";
	public static final String MSG_ID = "order_id_";
	public static final String MSG_DATE = "msg_date_";
	public static final String MSG_EXPIRE_DATE = "expire_date_";
	public static final String MSG_STATE = "msg_state_";
	public static final String MSG_DELAY = "msg_delay_";
	/**
	 * Has no trailing underscore, so the key is this text followed directly by the order id.
	 */
	public static final String MSG_ORDER_TYPE = "msg_order_type";
	public static final String MSG_DETAIL = "msg_detail_";
	public static final String MSG_POS = "msg_pos_";
	// marks the keys by order id that share a prefix with the keys by position
	private static final String ID_KEY = "id";

	private String TAG = "AppMessagesManager";
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	private RestaurantApplication context;

	public RestaurantAppMessagesManager(SharedPreferences pref, RestaurantApplication context) {
		this.pref = pref;
		this.edit = pref.edit();
		this.context = context;
	}

	public SharedPreferences getPref() {
		return pref;
	}

	/**
	 * Pobieranie aktualnej listy z preferencji
	 */
	public void refreshMessagesList() {
		Log.d(TAG, "refresh messages");
		ArrayList<RestaurantAppMessage> msgsList = new ArrayList<RestaurantAppMessage>();
		// Positions start at 1, and reading stops at the first position with no date, so any later
		// entries are not loaded.
		int index = 1;
		while (true) {
			if (!pref.getString(MSG_DATE + Integer.toString(index), "").equals("")) {
				int msgType = pref.getInt(MSG_TYPE + Integer.toString(index), 0);
				String id = pref.getString(MSG_ID + Integer.toString(index), "");
				String msgDate = pref.getString(MSG_DATE + Integer.toString(index), "");
				String expireDate = pref.getString(MSG_EXPIRE_DATE + Integer.toString(index), "");
				String state = pref.getString(MSG_STATE + Integer.toString(index), "");
				// Position, detail, delay flag and order type are read by order id, so every
				// message with the same id shares them.
				String pos = pref.getString(MSG_POS + id, "");
				String detail = pref.getString(MSG_DETAIL + id, "");
				boolean delay = pref.getBoolean(MSG_DELAY + id, false);
				String orderType = pref.getString(MSG_ORDER_TYPE + id, "");
				RestaurantAppMessage m = new RestaurantAppMessage(msgType, id, orderType, msgDate, expireDate, state, pos,
						detail);

				if (delay) {
					m.setDelay();
				}

				// Inserting at the front reverses the stored order: positions 1, 2, 3 give the
				// list [3, 2, 1], newest first.
				msgsList.add(0, m);
				index++;
				Log.d(TAG, "refresh method " + id + "  " + Boolean.toString(delay));
			} else {
				break;
			}
		}
		RestaurantApplication.setMessages(msgsList);
	}

	/**
	 * The type is always STATE_CHANGED, whatever type was stored, and fields with no stored value
	 * come back as empty strings.
	 */
	public RestaurantAppMessage getMessageById(String id) {
		String type = pref.getString(MSG_ORDER_TYPE + id, "");
		String detail = pref.getString(MSG_DETAIL + id, "");
		// Reads with ID_KEY, matching the keys by order id that addNewMessage writes for these
		// fields.
		String expireDate = pref.getString(MSG_EXPIRE_DATE + ID_KEY + id, "");
		String pos = pref.getString(MSG_POS + id, "");
		String date = pref.getString(MSG_DATE + ID_KEY + id, "");
		String state = pref.getString(MSG_STATE + ID_KEY + id, "");
		boolean delay = pref.getBoolean(MSG_DELAY + id, false);
		
		RestaurantAppMessage am = new RestaurantAppMessage(MSG_TYPE_ENUM.STATE_CHANGED.ordinal(), id, type, date, expireDate,
				state, pos, detail);
		if (delay) {
			am.setDelay();
		}
		 
		return am;

	}

	/**
	 * The new message gets index size() after it is added at the front. This matches the
	 * newest-first order that refreshMessagesList produces.
	 */
	public void addNewMessage(RestaurantAppMessage msg) {

		ArrayList<RestaurantAppMessage> tmp = RestaurantApplication.getMessages();
		tmp.add(0, msg);
		// For example, with two messages in the list, the new one goes to list position 0 and is
		// stored under position 3.
		edit.putInt(MSG_TYPE + Integer.toString(tmp.size()), msg.getMsgType());
		edit.putString(MSG_ID + Integer.toString(tmp.size()), msg.getId());
		edit.putString(MSG_DATE + Integer.toString(tmp.size()), msg.getDate());
		edit.putString(MSG_EXPIRE_DATE + Integer.toString(tmp.size()), msg.getExpireDate());
		edit.putString(MSG_STATE + Integer.toString(tmp.size()), msg.getState());

		// Keys by order id are overwritten by each new message with the same id, so getMessageById
		// returns the latest one.
		edit.putInt(MSG_TYPE + ID_KEY + msg.getId(), msg.getMsgType());
		edit.putString(MSG_ID + ID_KEY + msg.getId(), msg.getId());
		edit.putString(MSG_DATE + ID_KEY + msg.getId(), msg.getDate());
		edit.putString(MSG_EXPIRE_DATE + ID_KEY + msg.getId(), msg.getExpireDate());
		edit.putString(MSG_STATE + ID_KEY + msg.getId(), msg.getState());
		edit.putString(MSG_ORDER_TYPE + msg.getId(), msg.getType());
		edit.putString(MSG_DETAIL + msg.getId(), msg.getDetails());
		edit.putBoolean(MSG_DELAY + msg.getId(), msg.getDelay());
		edit.putString(MSG_POS + msg.getId(), msg.getPos());

		// commit writes to storage before returning.
		edit.commit();

		Log.d(TAG, "msg added " + Integer.toString(tmp.size()));
		Log.d(TAG, "added message  " + Boolean.toString(msg.getDelay()));
		RestaurantApplication.setMessages(tmp);

	}

	/**
	 * Usuwa wiadomościz listToRemove z preferencji i listy wiadomości
	 * 
	 * @param listToRemove
	 */

	public void removeMessages(ArrayList<RestaurantAppMessage> listToRemove) {
		// An empty listToRemove means every message is removed. Keys by order id are left in
		// place; only keys by position are cleared and rewritten.
		ArrayList<RestaurantAppMessage> tmp = RestaurantApplication.getMessages();
		if (listToRemove.size() == 0) {

			listToRemove = tmp;
		}
		int i = 0;
		// Clears positions 1 to n for the current n, including those of messages that stay.
		for (i = 0; i < tmp.size(); i++) {

			edit.remove(MSG_TYPE + Integer.toString(i + 1));
			edit.remove(MSG_ID + Integer.toString(i + 1));
			edit.remove(MSG_DATE + Integer.toString(i + 1));
			edit.remove(MSG_EXPIRE_DATE + Integer.toString(i + 1));
			edit.remove(MSG_STATE + Integer.toString(i + 1));
		}

		edit.commit();
		// removeAll matches messages with equals.
		tmp.removeAll(listToRemove);
		// tmp is newest first, and the newest is stored at the highest index
		for (i = 0; i < tmp.size(); i++) {
			// For example, [c, b, a] with b removed gives [c, a], with c stored at position 2 and
			// a at 1.
			edit.putInt(MSG_TYPE + Integer.toString(tmp.size() - i), tmp.get(i).getMsgType());
			edit.putString(MSG_ID + Integer.toString(tmp.size() - i), tmp.get(i).getId());
			edit.putString(MSG_DATE + Integer.toString(tmp.size() - i), tmp.get(i).getDate());
			edit.putString(MSG_EXPIRE_DATE + Integer.toString(tmp.size() - i), tmp.get(i).getExpireDate());
			edit.putString(MSG_STATE + Integer.toString(tmp.size() - i), tmp.get(i).getState());
		}

		edit.commit();

		RestaurantApplication.setMessages(tmp);
	}

}
