package it.bratanix.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import it.bratanix.library.fragment.RestaurantFragmentSection;

import java.util.ArrayList;

/**
 * One ViewPager page per menu section, titled with the section's name.
 */
public class RestaurantAdapterPageSlide extends FragmentPagerAdapter {

	/**
	 * The fragment manager keeps each page under the pager's id and the page number, and the menu
	 * screen makes a new pager and new pages each time it is shown. Each adapter numbers its pages
	 * from its own base, so the pages of an earlier showing are not taken for this one's.
	 */
	private static final int PAGES = 1000;
	private static int adapters = 0;

	private ArrayList<RestaurantFragmentSection> list;
	private int base;

	public RestaurantAdapterPageSlide(FragmentManager fm, ArrayList<RestaurantFragmentSection> list) {
		super(fm);
		this.list = list;
		// The first adapter numbers its pages from 1000, the second from 2000, and so on.
		base = ++adapters * PAGES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page 2 of the third adapter is kept as 3002, and getItem takes it back to 2 with %
		// PAGES. This holds only while the list has fewer than 1000 sections.
		return super.instantiateItem(container, base + position);
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position % PAGES);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Called with the plain position, not the offset one.
		return list.get(position).getTitle();
	}
}
