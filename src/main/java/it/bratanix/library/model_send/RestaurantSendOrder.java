/*
 * Collects the data of one order to send: restaurant, people count, payment method, reservation,
 * area, take-away flag, note, price, delivery address and date, client name and language, and the
 * items. Each value is set through a setter, and only some have getters. Several strings start as
 * empty so they are not null when never set. RestaurantSendParam wraps one of these objects.
 */
package it.bratanix.library.model_send;

import java.util.ArrayList;

public class RestaurantSendOrder {
	private int restaurantId;
	private int people;
	private int paymentMethod;
	private String reservation;
	private String area;
	/**
	 * Stays empty until setTakeAway is called, then holds "true" or "false" as text.
	 */
	private String takeAway="";
	private String note;
	private float clientSidePrice;
	/**
	 * Keeps this initial text unless setDeliveryAddress replaces it.
	 */
	private String deliveryAddress="Sample Street 12, Sampletown";
	private String deliveryDate="";
	private ArrayList<RestaurantSendItem> items;
	private String clientLang="";
	private String clientName="";
	
	
	public void setArea(String area) {
		this.area=area;
		
	}
	public String getArea() {
		return this.area;
		
	}
	public void setPeople(int people) {
		this.people=people;
		
	}
	public int getPeople() {
		return this.people;
		
	}
	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod=paymentMethod;
		
	}
	public int getPaymentMethod() {
		return this.paymentMethod;
		
	}

	public void setReservation(String reservation) {
		this.reservation=reservation;
		
	}
	
	public String getReservation() {
		return this.reservation;
		
	}
	
	public void setRestaurantId(int id) {
		this.restaurantId=id;
		
	}
	public void setNote(String note)
	{
		this.note=note;
	}
	public void setDeliveryDate(String date)
	{
		this.deliveryDate=date;
	}
	public String getDeliveryDate()
	{
		return this.deliveryDate;
	}
	public void setClientName(String name)
	{
		this.clientName=name;
	}
	public void setClientLang(String lang)
	{
		this.clientLang=lang;
	}
	public void setDeliveryAddress(String adres)
	{
		this.deliveryAddress=adres;
	}
	public void setClientSidePrice(float price)
	{
		this.clientSidePrice=price;
	}
	public void setItems(ArrayList<RestaurantSendItem> list)
	{
		this.items=list;
	}
	public ArrayList<RestaurantSendItem> getItems()
	{
		return this.items;
	}
	public void setTakeAway(boolean take) {
		// Boolean.toString gives "true" or "false", the only values this field takes after the
		// call.
		this.takeAway=Boolean.toString(take);
		
	}
	public String getTakeAway()
	{
		return this.takeAway;
	}
	
	
}
