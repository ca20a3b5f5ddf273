/*
 * Represents one cart line: a chosen order type, a quantity, a note, a take-away flag and the
 * extras picked by their positions in the type's extras list. Prices are computed from extrasPos,
 * not from the extras list, and setType rebuilds that list from the positions, so the positions
 * should be set before the type.
 */
package it.bratanix.library.model;

import java.util.ArrayList;

public class RestaurantCart {
	private ArrayList<RestaurantExtra> extras;
	private int count;
	private ArrayList<Integer> extrasPos = new ArrayList<Integer>();
	private String note = "";
	private String name;
	private RestaurantOrderType type;
	private boolean takeAway;
	
	public void setType(RestaurantOrderType pType){
		type = pType;
		extras = new ArrayList<RestaurantExtra>();
		// Each stored position indexes pType.getExtras(); a position at or beyond that list's size
		// throws IndexOutOfBoundsException.
		for(int i=0; i<getCurrentExtrasPositions().size(); i++){
			extras.add(pType.getExtras().get(getCurrentExtrasPositions().get(i)));
		}
	}
	
	public RestaurantOrderType getType(){
		return type;
	}
	
	public void setCount(int pCount){
		count = pCount;
	}
	
	public int getCount(){
		return count;
	}
	
	public void setName(String pName){
		name = pName;
	}
	
	/**
	 * Replacing this list does not change any cost, which comes from the positions only.
	 */
	public void setExtras(ArrayList<RestaurantExtra> pList){
		extras = pList;
	}
	
	public String getName(){
		return name;
	}
	
	public float getExtrasCost(){
		return type.getExtrasCost(this.getCurrentExtrasPositions());
	}
	
	/**
	 * Requires type to be set. Example: count 2, price 5.0 and selected extras costing 0.5 and 1.0
	 * give 2*(5.0+1.5) = 13.0.
	 */
	public double getTotalCost(){
		return count*(type.getPrice()+type.getExtrasCost(this.getCurrentExtrasPositions()));
	}
	
	public ArrayList<RestaurantExtra> getExtras(){
		return extras;
	}
	
	public void setNote(String pNote){
		note = pNote;
	}
	
	public String getNote(){
		return note;
	}
	
	public ArrayList<Integer> getCurrentExtrasPositions(){
		return extrasPos;
	}
	
	public void setCurrentExtrasPositions(ArrayList<Integer> pPos){
		extrasPos = pPos;
	}
	
	public void setTakeAway(boolean pValue){
		takeAway = pValue;
	}
	
	public boolean getTakeAway(){
		return takeAway;
	}
}
