package it.bratanix.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.bratanix.library.fragment.RestaurantFragmentSection;

import java.util.ArrayList;

/**
 * One ViewPager page per menu section, titled with the section's name.
 */
public class RestaurantAdapterPageSlide extends FragmentPagerAdapter {

	private ArrayList<RestaurantFragmentSection> list;

	public RestaurantAdapterPageSlide(FragmentManager fm, ArrayList<RestaurantFragmentSection> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).getTitle();
	}
}
