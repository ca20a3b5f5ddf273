/*
 * Stores one message's fields, all strings except the integer msgType and the delay flag, filled
 * by the constructor. pos, type and orderDetails have only getters, while the rest can be replaced
 * later through setters.
 */
package it.bratanix.library.model;

public class RestaurantAppMessage {
	private String date;
	private String id;
	private String type;
	private String state;
	private String orderDetails;
	private String expDate;
	private String pos;
	/**
	 * Starts false; setDelay can only raise it to true, and nothing clears it.
	 */
	private boolean delay = false;
	private int msgType;
	
	/**
	 * The argument order differs from the field order: pMsgType comes first, pExp becomes expDate
	 * and pDetails becomes orderDetails.
	 */
	public RestaurantAppMessage(int pMsgType, String pId, String pType, String pDate, String pExp, String pState, String pPos, String pDetails){
		date = pDate;
		id = pId;
		type = pType;
		state = pState;
		orderDetails = pDetails;
		expDate = pExp;
		pos = pPos;
		msgType = pMsgType;
	}
	
	public int getMsgType(){
		return msgType;
	}
	
	public void setMsgType(int pType){
		msgType = pType;
	}

	public String getType(){
		return type;
	}

	public String getPos(){
		return pos;
	}
	
	public void setDelay(){
		delay = true;
	}
	
	public boolean getDelay(){
		return delay;
	}
	
	public String getDetails(){
		return orderDetails;
	}
	
	public void setState(String pState){
		state = pState;
	}
	
	public String getState(){
		return state;
	}
	
	public void setDate(String pDate){
		date = pDate;
	}
	
	public String getDate(){
		return date;
	}
	
	public void setExpireDate(String pDate){
		expDate = pDate;
	}
	
	public String getExpireDate(){
		return expDate;
	}

	public void setId(String pId) {
		id = pId;
	}
	
	public String getId(){
		return id;
	}
}
