/*
 * Models one priced variant of an order: an id, base, delivery and take-away prices, a name, the
 * extras it offers, that list's id and a link back to its RestaurantOrder. valueOf reads the
 * fields from JSON and takes its extras by reference from the RestaurantApplication list with the
 * matching id, so variants with the same id share one list. getExtrasCost prices a selection given
 * as positions into that list. The Parcelable code writes and reads the fields in one fixed order,
 * including the parent order and the extras.
 */
package it.bratanix.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.bratanix.library.RestaurantApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantOrderType implements Parcelable{
	private int id;
	private double price;
	private double priceDelivery;
	private double priceTakeAway;
	private String name;
	private RestaurantOrder order;
	private ArrayList<RestaurantExtra> extras;
	/**
	 * Defaults to 0, the same value valueOf uses when extraListId is missing.
	 */
	private int extrasID = 0;
	
	public static Parcelable.Creator<RestaurantOrderType> CREATOR = new Parcelable.Creator<RestaurantOrderType>() {
		public RestaurantOrderType createFromParcel(Parcel source) {
			final ArrayList<RestaurantExtra> mExtras = new ArrayList<RestaurantExtra>();
			final int id = source.readInt();
			final double price = source.readDouble();
			final double priceDelivery = source.readDouble();
			final double priceTakeAway = source.readDouble();
			final String name = source.readString();
			int extrasID = source.readInt();
			// The parent order is read at the same position where writeToParcel writes it with
			// writeParcelable.
			RestaurantOrder order = source.readParcelable(RestaurantOrder.class.getClassLoader());
			Parcelable[] array = source.readParcelableArray(RestaurantExtra.class.getClassLoader());
			RestaurantExtra[] cast = new RestaurantExtra[array != null ? array.length : 0];
	        if (array != null) {
	            System.arraycopy(array, 0, cast, 0, array.length);
	        }
	        
	        for(int i=0; i<cast.length; i++){
	        	mExtras.add(cast[i]);
	        }
			// Built with the extras read from the parcel, not the shared application list, so a
			// restored type holds its own extra objects.
			RestaurantOrderType type = new RestaurantOrderType(id, price, priceDelivery, priceTakeAway, name, mExtras, extrasID);
			type.setOrder(order);
			return type;
		}

		public RestaurantOrderType[] newArray(int size) {
			return null;
		}
	};
	
	/**
	 * Sums the cost of each position in pPos that is a valid index into extras. Out-of-range
	 * positions add nothing, and a repeated position counts each time. Example: extras costing
	 * 0.5, 1.0 and 2.0 with pPos [0, 2, 2] give 0.5+2.0+2.0 = 4.5.
	 */
	public float getExtrasCost(ArrayList<Integer> pPos){
		float price = 0;
		for(int i=0; i<pPos.size(); i++){
			for(int j=0; j<extras.size(); j++){
				// pPos.get(i) is unboxed for the comparison with the int j, so values are
				// compared, not references.
				if(pPos.get(i) == j) price += extras.get(j).getCost();
			}
		}
		return price;
	}
	
	public void setOrder(RestaurantOrder pOrder){
		order = pOrder;
	}
	
	public RestaurantOrder getOrder(){
		return order;
	}
	
	public void setId(int pId){
		id = pId;
	}
	
	public double getDeliveryPrice(){
		return priceDelivery;
	}
	
	public double getTakeAwayPrice(){
		return priceTakeAway;
	}
	
	public void setName(String pName){
		name = pName;
	}
	
	public int getId(){
		return id;
	}
	
	public double getPrice(){
		return price;
	}
	
	public String getName(){
		return name;
	}

	public RestaurantOrderType(int pId, double pPrice, double pPriceDelivery, double pPriceTakeAway, String pName, ArrayList<RestaurantExtra> pExtras, int pExtrasID){
		id = pId;
		price = pPrice;
		priceDelivery = pPriceDelivery;
		priceTakeAway = pPriceTakeAway;
		name = pName;
		extras = pExtras;
		extrasID = pExtrasID;
	}
	
	public void setExtras(ArrayList<RestaurantExtra> pExtras){
		extras = pExtras;
	}
	
	public ArrayList<RestaurantExtra> getExtras(){
		return extras;
	}
	
	public int getExtrasListId(){
		return extrasID;
	}

	/**
	 * Missing keys fall back to 0 or an empty name. application is not read; the lists come from
	 * the static RestaurantApplication.getExtrasLists(). If no list matches extrasId, extras stays
	 * an empty list.
	 */
	public static RestaurantOrderType valueOf(JSONObject json, RestaurantApplication application) {
		int id = 0;
		double price = 0;
		double priceDelivery = 0;
		double priceTakeAway = 0;
		String name = null;
		int extrasId = 0;
		ArrayList<RestaurantExtra> extras = new ArrayList<RestaurantExtra>();
		try {
			if(json.has("id")) id = json.getInt("id");
			else id = 0;
			
			if(json.has("price")) price = json.getDouble("price");
			else price = 0;
			
			if(json.has("priceDelivery")) priceDelivery = json.getDouble("priceDelivery");
			else priceDelivery = 0;
			
			// The JSON key is spelled priceTakeaway, with a lower-case a.
			if(json.has("priceTakeaway")) priceTakeAway = json.getDouble("priceTakeaway");
			else priceTakeAway = 0;
			
			if(json.has("name")) name = json.getString("name");
			else name = "";
			
			if(json.has("extraListId")) extrasId = json.getInt("extraListId");
			else extrasId = 0;
			
			// use the shared extras list whose id matches this type
			for(int i=0; i<RestaurantApplication.getExtrasLists().size(); i++){
				if(RestaurantApplication.getExtrasLists().get(i).getId() == extrasId){
					// The matched list object itself is stored, so changes to it, such as selected
					// flags, show in every type using the same list.
					extras = RestaurantApplication.getExtrasLists().get(i).getList();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new RestaurantOrderType(id, price, priceDelivery, priceTakeAway, name, extras, extrasId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeDouble(price);
		dest.writeDouble(priceDelivery);
		dest.writeDouble(priceTakeAway);
		dest.writeString(name);
		dest.writeInt(extrasID);
		// Writes the parent order as a nested parcelable, which createFromParcel reads back at
		// this same position.
		dest.writeParcelable(order, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		// Copies extras into an array for writeTypedArray; a null extras list would throw here.
		RestaurantExtra[] tmp = new RestaurantExtra[extras.size()];
		for(int i=0; i<extras.size(); i++){
			tmp[i] = extras.get(i);
		}
		dest.writeTypedArray(tmp, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
