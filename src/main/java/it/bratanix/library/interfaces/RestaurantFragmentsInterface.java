package it.bratanix.library.interfaces;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Interface used to provide a way to set Actionbar title and change fragment in the activity
 */
public interface RestaurantFragmentsInterface {
	/**
	 * pCart and pSettings only show or hide the cart button and the settings item; the title
	 * text is always pTitle.
	 */
	void setActionBarTitle(String pTitle, boolean pCart, boolean pSettings);
	void switchFragment(SherlockFragment pFragment);
	void switchTitleFragment(SherlockFragment pFragment);
	void setCurrentFragment(SherlockFragment pFragment);
	SherlockFragment getCurrentFragment();
}
