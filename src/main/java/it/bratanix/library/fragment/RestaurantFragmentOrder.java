/*
 * Builds the menu browsing screen: one RestaurantFragmentSection per menu section from the
 * application, paged by a ViewPager through RestaurantAdapterPageSlide, with a TabHost holding one
 * tab per section. The callbacks keep the two widgets in step. Selecting a page moves the tab,
 * records it in currentTab and shows the page title, and changing the tab moves the pager. An
 * optional "order_type" argument fills the order-type label, and the action bar title goes to the
 * activity listener.
 */
package it.bratanix.library.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import it.bratanix.library.R;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.adapter.RestaurantAdapterPageSlide;
import it.bratanix.library.interfaces.RestaurantFragmentsInterface;
import it.bratanix.library.model.RestaurantMenuSection;

import java.util.ArrayList;

public class RestaurantFragmentOrder extends SherlockFragment implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

    private String TAG = "FragmentOrder";

    private TabHost host;

    private ArrayList<RestaurantFragmentSection> fragmentsList;

    private ViewPager viewPager;

    private PagerAdapter pagerAdapter;
    
    private TextView orderType;
    private TextView categoryTitle;

    /**
     * Index of the last selected page or tab. It starts at 0, matching the first tab and page, and
     * onTabChanged compares the host's new tab against it.
     */
    private int currentTab;
    
    private RestaurantFragmentsInterface listener;

    /**
     * Does no background work; its only effect is that onPostExecute attaches the adapter on the
     * main thread in a later message, after onCreateView has returned.
     */
    private class SetAdapterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Supplies an empty View for every tab, because the visible content lives in the ViewPager
     * rather than in the tabs.
     */
    class TabContent implements TabHost.TabContentFactory {
        private Context context;

        public TabContent(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(context);
        }

    }

    private View createTabIndicator(Context c) {
        return LayoutInflater.from(c).inflate(R.layout.section_tab_view, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if (getSherlockActivity() instanceof RestaurantFragmentsInterface)
            listener = (RestaurantFragmentsInterface) getSherlockActivity();
        
        View rootView;

        Log.d(TAG, "onCreate");

        RestaurantApplication app = (RestaurantApplication) getSherlockActivity().getApplication();
        ArrayList<RestaurantMenuSection> menu = app.getMenu();

        rootView = inflater.inflate(R.layout.fragment_order, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        host = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // Required on a TabHost obtained through findViewById before any tab is added.
        host.setup();

        orderType = (TextView) rootView.findViewById(R.id.order_type);
        
        Bundle b = getArguments();
        if (b != null)
            orderType.setText(b.getString("order_type"));
        
        categoryTitle = (TextView) rootView.findViewById(R.id.section_title);
        // Only the first title is set here; later titles come from onPageSelected.
        if (menu.size() > 0)
            categoryTitle.setText(menu.get(0).getName());

        fragmentsList = new ArrayList<RestaurantFragmentSection>();

        for (int i = 0; i < menu.size(); i++)
            fragmentsList
                    .add(new RestaurantFragmentSection(menu.get(i).getItems(), menu.get(i).getName()));

        for (int i = 0; i < fragmentsList.size(); i++) {
            // The tab tag is the section index as a string, e.g. "2" for the third section, so
            // tabs and pages share positions.
            TabHost.TabSpec tabSpec = host.newTabSpec(Integer.toString(i))
                    .setIndicator(createTabIndicator(getSherlockActivity()))
                    .setContent(new TabContent(getSherlockActivity()));
            host.addTab(tabSpec);
        }

        pagerAdapter = new RestaurantAdapterPageSlide(getSherlockActivity().getSupportFragmentManager(), fragmentsList);
        (new SetAdapterTask()).execute();

        viewPager.setOnPageChangeListener(this);
        host.setOnTabChangedListener(this);
        
        listener.setActionBarTitle(getString(R.string.actionbar_menu_title), true, false);

        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Setting the tab can trigger onTabChanged, which then moves the pager to the page already
        // shown.
        host.setCurrentTab(position);
        this.currentTab = position;
        categoryTitle.setText(pagerAdapter.getPageTitle(position));
    }

    // Moves tab by tab up to the selected tab
    @Override
    public void onTabChanged(String tabId) {
        // For example, going from tab 0 to tab 3 steps through 1 and 2 and ends on 3.
        int newTab = host.getCurrentTab();

        // Together the two loops leave currentTab equal to newTab; for example, currentTab 1 and
        // newTab 3 gives two increments.
        while (newTab > currentTab)
            currentTab++;
        while (newTab < currentTab)
            currentTab--;
        host.setCurrentTab(currentTab);
        viewPager.setCurrentItem(currentTab);
    }
}
