/*
 * Holds application-wide state in static fields with static getters and setters, so every caller
 * that goes through getApplication() reads and writes the same values. RestaurantActivity stores
 * the server address, device id, credentials, a new cart and itself; parsed menu and place data
 * are stored through setters reached from RestaurantWebServiceData. Setters store the passed
 * reference, so lists are shared with whoever set them. Except for places, which starts as an
 * empty list, each field is null, false or 0 until set, and values last for the life of the
 * process.
 */
package it.bratanix.library;

import android.app.Application;

import it.bratanix.library.model.RestaurantAppFavAddress;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantAppNews;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantExtrasList;
import it.bratanix.library.model.RestaurantMenuSection;
import it.bratanix.library.model.RestaurantRestaurant;

import java.util.ArrayList;

public class RestaurantApplication extends Application {

	private static String TAG = "RestaurantApplication";
	private static ArrayList<RestaurantMenuSection> menu;
	/**
	 * Replaced by a new empty list in each createRestaurantActivity call; the cart button and
	 * amount label read its size.
	 */
	private static ArrayList<RestaurantCart> cart;
	private static String regID;
	private static String devID;
	private static String clientName;
	private static String clientPass;
	/**
	 * The activity passed by RestaurantActivity.onCreate, kept here so it can be reached from
	 * other classes.
	 */
	private static RestaurantActivity activityInstance;
	private static boolean reservation;
	private static boolean takeAway;
	private static ArrayList<RestaurantAppMessage> messages;
	private static ArrayList<RestaurantRestaurant> places = new ArrayList<RestaurantRestaurant>();
	/**
	 * Reset to null when Back leaves the order detail fragment.
	 */
	private static RestaurantCart currentCart;
	/**
	 * Set on each location fix; stays 0.0 until the first one arrives.
	 */
	private static double currentLocationDistance;
	/**
	 * Their items' selected flags are all cleared when Back leaves the order detail fragment.
	 */
	private static ArrayList<RestaurantExtrasList> extrasLists;
	private static String serverAddress;
	private static RestaurantAppFavAddress favAddress;
	private static ArrayList<RestaurantAppNews> news;
	
	public static void setNewsList(ArrayList<RestaurantAppNews> list){
		news = list;
	}
	
	public static ArrayList<RestaurantAppNews> getNews(){
		return news;
	}

	public static void setReservation(boolean r) {

		reservation = r;
	}

	public static boolean getReservation() {

		return reservation;
	}

	public static void setActivityInstance(RestaurantActivity i) {

		activityInstance = i;
	}

	public static RestaurantActivity getActivityInstance() {

		return activityInstance;
	}

	public static void setServerAddress(String address) {

		serverAddress = address;
	}

	public static String getServerAddress() {

		return serverAddress;
	}

	public static void setDistance(double d) {

		currentLocationDistance = d;
	}

	public static double getDistance() {

		return currentLocationDistance;
	}

	public static void setTakeAway(boolean flag) {

		takeAway = flag;
	}

	public static boolean getTakeAway() {

		return takeAway;
	}

	public static void setFavAddress(RestaurantAppFavAddress addr) {

		favAddress = addr;
	}

	public static RestaurantAppFavAddress getFavAddress() {

		return favAddress;
	}

	public static void setPlaces(ArrayList<RestaurantRestaurant> p) {

		places = p;
	}

	public static ArrayList<RestaurantRestaurant> getPlaces() {

		return places;
	}

	public static void setMessages(ArrayList<RestaurantAppMessage> msgs) {

		messages = msgs;
	}

	public static ArrayList<RestaurantAppMessage> getMessages() {

		return messages;
	}

	public static void setRegId(String id) {

		regID = id;
	}

	public static String getRegId() {

		return regID;
	}

	public static void setDevId(String id) {

		devID = id;
	}

	public static String getDevId() {

		return devID;
	}

	public static void setClientName(String name) {

		clientName = name;
	}

	public static String getClientName() {

		return clientName;
	}

	public static void setClientPass(String p) {

		clientPass = p;
	}

	public static String getClientPass() {

		return clientPass;
	}

	public static void setExtrasLists(ArrayList<RestaurantExtrasList> e) {

		extrasLists = e;
	}

	public static ArrayList<RestaurantExtrasList> getExtrasLists() {

		return extrasLists;
	}

	public static void setCart(ArrayList<RestaurantCart> c) {

		cart = c;
	}

	public static ArrayList<RestaurantCart> getCart() {

		return cart;
	}

	public static void setCurrentCart(RestaurantCart c) {

		currentCart = c;
	}

	public static RestaurantCart getCurrentCart() {

		return currentCart;
	}

	public static void setMenu(ArrayList<RestaurantMenuSection> m) {

		menu = m;
	}

	public static ArrayList<RestaurantMenuSection> getMenu() {

		return menu;
	}
}
