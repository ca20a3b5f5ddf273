/*
 * Holds one order line to send: a type id, an amount, a note and a list of extras, each set
 * through a setter with no getter.
 */
package it.bratanix.library.model_send;

import java.util.ArrayList;

public class RestaurantSendItem {
	private int type_id;
	private int amount;
	private String note;
	private ArrayList<RestaurantSendExtra> extras;
	
	public void setNote(String note)
	{
		this.note=note;
	}

	public void setId(int id) {
		this.type_id=id;
		
	}

	public void setAmount(int amount) {
		this.amount=amount;
		
	}

	public void setExtras(ArrayList<RestaurantSendExtra> extras) {
		this.extras=extras;
		
	}
	
}
