/*
 * Wraps one RestaurantSendOrder under the field order.
 */
package it.bratanix.library.model_send;

public class RestaurantSendParam {
	RestaurantSendOrder order;
	
	public void setOrder(RestaurantSendOrder o)
	{
		this.order=o;
	}
}
