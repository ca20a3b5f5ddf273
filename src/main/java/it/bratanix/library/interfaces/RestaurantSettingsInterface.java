/*
 * Declares one callback, saveUser, which takes and returns nothing.
 */
package it.bratanix.library.interfaces;

public interface RestaurantSettingsInterface {
	public void saveUser();
}
