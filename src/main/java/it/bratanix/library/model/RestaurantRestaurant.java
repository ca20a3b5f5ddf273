/*
 * Models one restaurant: a name, an address, a phone number, a days label, coordinates, opening
 * hours as HH:mm strings, an id and an optional map drawable. valueOf reads the fields from JSON,
 * where hours are whole integers, and formats each through a shared SimpleDateFormat. It always
 * fills days with a fixed label and leaves the map null. getDistance derives a value from the
 * application's stored distance and this restaurant's coordinates.
 */
package it.bratanix.library.model;

import android.graphics.drawable.Drawable;

import it.bratanix.library.RestaurantApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantRestaurant{
	private String name;
	private String address;
	private double latitude;
	private double longitude;
	private String phone;
	private String days;
	private String openHour;
	private String closeHour;
	private String weekendCloseHour;
	private String weekendOpenHour;
	/**
	 * Shared by every valueOf call; it formats hour and minute only, so an hour of 9 becomes
	 * 09:00.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private int id;
	private Drawable map;
	
	/**
	 * The id and the four hour fields are not set here; valueOf sets them right after
	 * construction.
	 */
	public RestaurantRestaurant(String pName, String pAddress, String pPhone, String pDays, double pLatitude, double pLongitude, Drawable pMap){
		name = pName;
		address = pAddress;
		phone = pPhone;
		days = pDays;
		map = pMap;
		latitude = pLatitude;
		longitude = pLongitude;
	}
	
	/**
	 * Holds the result of the last getDistance call, which recomputes it every time.
	 */
	private double distance;
	/**
	 * Returns 0 when RestaurantApplication.getDistance() is 0. Otherwise it subtracts the length
	 * of (latitude, longitude), taken as a plain vector, from that value. Example: a stored value
	 * of 10 with latitude 3 and longitude 4 gives 10 - 5 = 5. pApp is not used.
	 */
	public double getDistance(RestaurantApplication pApp){
		if(RestaurantApplication.getDistance() == 0){
			distance = 0;
		} else{
			distance = RestaurantApplication.getDistance() - Math.sqrt((Math.pow(latitude, 2) + Math.pow(longitude, 2)));
		}
		return distance;
	}

	public void setId(int pId){
		id = pId;
	}
	
	public int getId(){
		return id;
	}

	public double getLatitude(){
		return latitude;
	}

	public double getLongitude(){
		return longitude;
	}

	public void setOpenHour(String pHour){
		openHour = pHour;
	}

	public void setCloseHour(String pHour){
		closeHour = pHour;
	}
	
	public void setWeekendOpenHour(String pHour){
		weekendOpenHour = pHour;
	}

	public void setWeekendCloseHour(String pHour){
		weekendCloseHour = pHour;
	}

	public String getOpenHour(){
		return openHour;
	}

	public String getCloseHour(){
		return closeHour;
	}
	
	public String getWeekendOpenHour(){
		return weekendOpenHour;
	}

	public String getWeekendCloseHour(){
		return weekendCloseHour;
	}

	public String getName(){
		return name;
	}

	public String getAddress(){
		return address;
	}

	public String getDays(){
		return days;
	}

	public String getPhone(){
		return phone;
	}
	
	public void setMap(Drawable pMap){
		map = pMap;
	}
	
	public Drawable getMap(){
		return map;
	}
	
	/**
	 * Missing keys fall back to empty strings, hour 0 or coordinate 0. Hours are read with getInt,
	 * so they must be whole hours.
	 */
	public static RestaurantRestaurant valueOf(JSONObject json) {
        String name = "";
        String phoneNumber = "";
        String address = "";
        int openHour = 0;
        int closeHour = 0;
        int weekendOpenHour = 0;
        int weekendCloseHour = 0;
        double latitude = 0;
        double longitude = 0;
        int id = 0;
        // Each Calendar starts at the current time; only hour and minute are overwritten, and only
        // those are formatted.
        Calendar openH = Calendar.getInstance();
        Calendar closeH = Calendar.getInstance();
        Calendar wOpenH = Calendar.getInstance();
        Calendar wCloseH = Calendar.getInstance();
        try {
        	if(json.has("id")) id = json.getInt("id");
        	else id = 0;
        	
        	if(json.has("name")) name = json.getString("name");
            else name = "";

            if(json.has("address")) address = json.getString("address");
            else address = "";
            
            if(json.has("phoneNumber")) phoneNumber = json.getString("phoneNumber");
            else phoneNumber = "";
            
            if(json.has("openingHour")) openHour = json.getInt("openingHour");
            else openHour = 0;
            
            if(json.has("closingHour")) closeHour = json.getInt("closingHour");
            else closeHour = 0;
            
            if(json.has("openingHourWeekend")) weekendOpenHour = json.getInt("openingHourWeekend");
            else weekendOpenHour = 0;
            
            if(json.has("closingHourWeekend")) weekendCloseHour = json.getInt("closingHourWeekend");
            else weekendCloseHour = 0;
            
            if(json.has("latitude")) latitude = json.getDouble("latitude");
            else latitude = 0;
            
            if(json.has("longitude")) longitude = json.getDouble("longitude");
            else longitude = 0;
            
        } catch (JSONException e) {
            // After a failing read the remaining fields keep their defaults, so a restaurant is
            // still built.
            e.printStackTrace();
        }
        
        // TODO: giorni settimana
        
        openH.set(Calendar.HOUR_OF_DAY, openHour);
        // Minutes are always zero, so an hour of 0 becomes 00:00. An hour outside 0 to 23 is
        // rolled over by the lenient Calendar, so 25 becomes 01:00.
        openH.set(Calendar.MINUTE, 0);
        closeH.set(Calendar.HOUR_OF_DAY, closeHour);
        closeH.set(Calendar.MINUTE, 0);
        wOpenH.set(Calendar.HOUR_OF_DAY, weekendOpenHour);
        wOpenH.set(Calendar.MINUTE, 0);
        wCloseH.set(Calendar.HOUR_OF_DAY, weekendCloseHour);
        wCloseH.set(Calendar.MINUTE, 0);
        // days is the fixed label passed here rather than a JSON value, and the map starts null.
        RestaurantRestaurant place = new RestaurantRestaurant(name, address, phoneNumber, "L/M/M/G/V/S/D", latitude, longitude, null);
        place.setId(id);
        place.setOpenHour(sdf.format(openH.getTime()));
        place.setCloseHour(sdf.format(closeH.getTime()));
        place.setWeekendOpenHour(sdf.format(wOpenH.getTime()));
        place.setWeekendCloseHour(sdf.format(wCloseH.getTime()));

        return place;
    }
}
