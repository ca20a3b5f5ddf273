/*
 * Models one purchasable extra with an id, an ingredient id, a name, a float cost and a selected
 * flag. It is built either from a JSON object through getValue or rebuilt from a Parcel through
 * CREATOR. writeToParcel and createFromParcel must keep the same field order: id, ingredientId,
 * cost, name. The selected flag is not written to the parcel, so a restored extra starts
 * unselected.
 */
package it.bratanix.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantExtra implements Parcelable{
	private int id;
	private int ingredientId;
	private String name;
	private float cost;
	/**
	 * Package-private, neither parcelled nor read from JSON; defaults to false.
	 */
	boolean selected = false;
	
	public static Parcelable.Creator<RestaurantExtra> CREATOR = new Parcelable.Creator<RestaurantExtra>() {
		public RestaurantExtra createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes; changing either side alone would
			// misread every later field.
			final int id = source.readInt();
			final int ingredientId = source.readInt();
			final float cost = source.readFloat();
			final String name = source.readString();
			return new RestaurantExtra(id, ingredientId, cost, name);
		}

		public RestaurantExtra[] newArray(int size) {
			return null;
		}
	};
	
	public void setId(int pId){
		id = pId;
	}
	
	public void setIngredientId(int pId){
		ingredientId = pId;
	}
	
	public int getIngredientId(){
		return ingredientId;
	}
	
	public int getId(){
		return id;
	}
	
	public void setName(String pName){
		name = pName;
	}
	
	public void setCost(float pCost){
		cost = pCost;
	}
	
	public String getName(){
		return name;
	}
	
	public float getCost(){
		return cost;
	}
	
	public RestaurantExtra(int pId, int pIngredientId, float pCost, String pName){
		id = pId;
		ingredientId = pIngredientId;
		cost = pCost;
		name = pName;
	}
	
	public void setSelected(boolean pSelected){
		selected = pSelected;
	}
	
	public boolean getSelected(){
		return selected;
	}

	/**
	 * Missing keys fall back to 0 or an empty name. The JSON price key feeds cost, narrowed from
	 * double to float.
	 */
	public static RestaurantExtra getValue(JSONObject json) {
        int id = 0;
        int ingredientId = 0;
        float cost = 0;
        String name = null;
        try {
            if(json.has("id")) id = json.getInt("id");
            else id = 0;
            
            if(json.has("ingredientId")) ingredientId = json.getInt("ingredientId");
            else ingredientId = 0;
            
            if(json.has("price")) cost = (float)json.getDouble("price");
            else cost = 0;
            
            if(json.has("name")) name = json.getString("name");
            else name = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new RestaurantExtra(id, ingredientId, cost, name);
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
		dest.writeInt(ingredientId);
		dest.writeFloat(cost);
		dest.writeString(name);
	}
}
