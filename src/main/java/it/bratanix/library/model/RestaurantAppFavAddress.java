/*
 * Holds one address as four strings set once in the constructor. The name is stored but has no
 * getter.
 */
package it.bratanix.library.model;

/**
 * A favourite delivery address, saved by the confirm-order form.
 */
public class RestaurantAppFavAddress {
	private String name;
	private String city;
	private String address;
	private String note;

	/**
	 * Values are kept as given, with no check for null or empty.
	 */
	public RestaurantAppFavAddress(String pName, String pCity, String pAddress, String pNote){
		name = pName;
		city = pCity;
		address = pAddress;
		note = pNote;
	}

	public String getAddress(){
		return address;
	}

	public String getCity(){
		return city;
	}

	public String getNote(){
		return note;
	}
}
