package it.bratanix.library.model_send;

/**
 * Outgoing extra of an order line; like RestaurantSendItem it is read only by whatever serializes
 * it.
 */
public class RestaurantSendExtra {
	/**
	 * id and amount stay 0 until they are set.
	 */
	private int id;
	private int amount;

	public void setId(int id) {
		this.id=id;
	}

	public void setAmount(int amount) {
		this.amount=amount;
	}
}
