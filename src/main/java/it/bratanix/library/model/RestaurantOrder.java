/*
 * Models a menu order with an id, a name, a description, ingredient ids and a list of
 * RestaurantOrderType variants. getValue builds it from JSON, parsing each entry of types through
 * RestaurantOrderType.valueOf. It then points every type back at the new order, so types and order
 * reference each other. As a Parcelable it writes id, name and description; ingredients are not
 * carried.
 */
package it.bratanix.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.bratanix.library.RestaurantApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantOrder implements Parcelable{
	private int id;
	private ArrayList<Integer> ingredients;
	private String name;
	private String description;
	private ArrayList<RestaurantOrderType> types;

	/**
	 * Leaves every field at its default, with types and ingredients null until they are set.
	 */
	public RestaurantOrder(){
	 
	 }

	public RestaurantOrder(int pId, String pName, ArrayList<RestaurantOrderType> pTypes, String pDesc){
		id = pId;
		name = pName;
		types = pTypes;
		description = pDesc;
	}

	public void setDesc(String pDesc){
		description = pDesc;
	}

	public String getDesc(){
		return description;
	}

	public void setId(int pId){
		id = pId;
	}

	public int getId(){
		return id;
	}

	public void setIngredients(ArrayList<Integer> pIngredients){
		ingredients = pIngredients;
	}

	public void setName(String pName){
		name = pName;
	}

	public String getName(){
		return name;
	}

	public ArrayList<Integer> getIngredients(){
		return ingredients;
	}
	
	/**
	 * Reads id, name and description in the order writeToParcel writes them, then a typed array of
	 * types.
	 */
	static Parcelable.Creator<RestaurantOrder> CREATOR = new Parcelable.Creator<RestaurantOrder>() {
		public RestaurantOrder createFromParcel(Parcel source) {
			final int id = source.readInt();
			final String name = source.readString();
			final String description = source.readString();
			
			final ArrayList<RestaurantOrderType> mTypes = new ArrayList<RestaurantOrderType>();
			// A null array gives no types.
			Parcelable[] array = source.createTypedArray(RestaurantOrderType.CREATOR);
	        RestaurantOrderType[] cast = new RestaurantOrderType[array != null ? array.length : 0];
	        if (array != null) {
	            // Copies the Parcelable[] into a RestaurantOrderType[] so its elements can go into
	            // the typed list without a per-element cast.
	            System.arraycopy(array, 0, cast, 0, array.length);
	        }
	        for(int i=0; i<cast.length; i++){
	        	mTypes.add(cast[i]);
	        }
			
			return new RestaurantOrder(id, name, mTypes, description);
		}

		public RestaurantOrder[] newArray(int size) {
			return null;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void setTypes(ArrayList<RestaurantOrderType> pTypes){
		types = pTypes;
	}

	public ArrayList<RestaurantOrderType> getTypes(){
		return types;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
	}
	
	/**
	 * Missing id, name or description fall back to 0 or empty strings; missing ingredients or
	 * types leave empty lists. pApp is only passed on to RestaurantOrderType.valueOf.
	 */
	public static RestaurantOrder getValue(JSONObject json, RestaurantApplication pApp){
		int id = 0;
		String name = null;
		String description = null;
		ArrayList<RestaurantOrderType> mTypes = new ArrayList<RestaurantOrderType>();
		ArrayList<Integer> ingredients = new ArrayList<Integer>();
		try {
			if(json.has("id")) id = json.getInt("id");
			else id = 0;
			
			if(json.has("name")) name = json.getString("name");
			else name = "";
			
			if(json.has("description")) description = json.getString("description");
			else description = "";
			
			if(json.has("ingredients")){
				JSONArray array = json.getJSONArray("ingredients");
				for(int i=0; i<array.length(); i++){
					ingredients.add(array.getInt(i));
				}
			}
			
			if(json.has("types")){
				JSONArray array = json.getJSONArray("types");
				for(int i=0; i<array.length(); i++){
					// Each type resolves its extras from the application-wide extras lists, so
					// those lists must be loaded before orders are parsed.
					mTypes.add(RestaurantOrderType.valueOf(array.getJSONObject(i), pApp));
				}
			}
		} catch (JSONException e) {
			// A failing read keeps whatever was parsed so far; name or description stays null if
			// the exception comes before it.
			e.printStackTrace();
		}
		
		RestaurantOrder mOrder = new RestaurantOrder(id, name, mTypes, description);
		mOrder.setIngredients(ingredients);
		
		// The back-links are set only now because the types were built before the order existed.
		// Every parsed type gets the link, including those read before an error.
		for(int i=0; i<mTypes.size(); i++){
			mTypes.get(i).setOrder(mOrder);
		}
		
		return mOrder;
	}
}
