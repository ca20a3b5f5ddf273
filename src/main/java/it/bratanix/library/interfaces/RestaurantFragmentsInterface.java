package it.bratanix.library.interfaces;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Interface used to provide a way to set Actionbar title and change fragment in the activity
 */
public interface RestaurantFragmentsInterface {
	/**
	 * pSubtitle and pIcon only switch the subtitle and the icon on or off; the title text is
	 * always pTitle.
	 */
	void setActionBarTitle(String pTitle, boolean pSubtitle, boolean pIcon);
	void switchFragment(SherlockFragment pFragment);
	void switchTitleFragment(SherlockFragment pFragment);
	void setCurrentFragment(SherlockFragment pFragment);
	SherlockFragment getCurrentFragment();
}
