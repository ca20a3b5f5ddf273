/*
 * Groups extras under a numeric id. getValue reads an id and an items array from JSON, turning
 * each element into a RestaurantExtra through RestaurantExtra.getValue.
 */
package it.bratanix.library.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantExtrasList {
	private int id;
	private ArrayList<RestaurantExtra> list;
	    
    public RestaurantExtrasList(int pId, ArrayList<RestaurantExtra> pList){
    	id = pId;
    	list = pList;
    }
    
    public void setId(int pId){
    	id = pId;
    }
    
    public void setList(ArrayList<RestaurantExtra> pList){
    	list = pList;
    }
    
    public int getId(){
    	return id;
    }
    
    public ArrayList<RestaurantExtra> getList(){
    	return list;
    }
    
    public static RestaurantExtrasList getValue(JSONObject json) {
        ArrayList<RestaurantExtra> mList = new ArrayList<RestaurantExtra>();
        int id = 0;
        try {
            if(json.has("id")) id = json.getInt("id");
            else id = 0;
            
            // Without an items key the list stays empty, never null.
            if(json.has("items")){
                JSONArray array = json.getJSONArray("items");
                for (int j = 0; j < array.length(); j++) {
                    mList.add(RestaurantExtra.getValue(array.getJSONObject(j)));
                }
            }
        } catch (JSONException e) {
            // A failure partway, such as a non-object element, keeps the id and the extras read so
            // far, and a list object is still returned.
            e.printStackTrace();
        }
        return new RestaurantExtrasList(id, mList);
    }
}
