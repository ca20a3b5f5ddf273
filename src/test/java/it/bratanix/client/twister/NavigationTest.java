/*
 * Checks where Back leads from several screens of RestaurantActivity, driving the app through the
 * AppRun helper and reading the shared state in RestaurantApplication. The first test walks a path
 * that goes main menu, info, main, order list, order detail, extras and back. It shows that Back
 * from an order detail throws away the line being built and its chosen extras, and that Back from
 * the main menu finishes the activity. The second test starts the activity from an intent carrying
 * a "message" extra and shows that Back returns to the main menu.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantActivity;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentExtra;
import it.bratanix.library.fragment.RestaurantFragmentInfo;
import it.bratanix.library.fragment.RestaurantFragmentMain;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.fragment.RestaurantFragmentOrder;
import it.bratanix.library.fragment.RestaurantFragmentOrderDetail;
import it.bratanix.library.model.RestaurantExtra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the Back rules of onBackPressed. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own AppRun, and tearDown
	 * finishes it after every test.
	 */
	private AppRun app = new AppRun();

	@After
	public void tearDown() {
		app.finish();
	}

	@Test
	public void backFromAnOrderDetailDropsTheLineAndItsExtrasElsewhereItPopsOrCloses() throws Exception {
		app.startBackend().launch();
		app.menu(5);
		app.waitForFragment(RestaurantFragmentInfo.class);
		// From the info screen Back goes to the main menu; the activity is not closed.
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentMain.class);

		app.menu(1);
		app.waitForFragment(RestaurantFragmentOrder.class);
		ViewPager pager = app.view(R.id.pager);
		// The first page's view exists only after the pager has built it, and the next line reads
		// the section list inside it, so the wait checks both the adapter and the view.
		waitFor(() -> pager.getAdapter() != null && ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		clickItem((ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.section_list), 0);
		app.waitForFragment(RestaurantFragmentOrderDetail.class);
		ViewGroup buttons = app.view(R.id.buttons_base);
		// Child 2 of buttons_base holds the Extras button for this item, the same position as the
		// "Extras" text in OrderingTest's button check.
		app.click(((ViewGroup) buttons.getChildAt(2)).getChildAt(0));
		app.waitForFragment(RestaurantFragmentExtra.class);
		app.click(row((ListView) app.view(R.id.extra_list), 0).findViewById(R.id.marker));
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentOrderDetail.class);
		assertNotNull(RestaurantApplication.getCurrentCart());
		assertTrue(RestaurantApplication.getExtrasLists().get(0).getList().get(0).getSelected());

		// Back from the detail discards the line being built: the current cart goes back to null
		// and every extra of the first list is unselected again.
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentOrder.class);
		assertNull(RestaurantApplication.getCurrentCart());
		for (RestaurantExtra e : RestaurantApplication.getExtrasLists().get(0).getList())
			assertFalse(e.getSelected());

		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentMain.class);
		app.activity.onBackPressed();
		// On the main menu there is nothing left to pop, so Back closes the activity.
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void backFromTheMessageListANotificationOpenedGoesToTheMainMenu() {
		// The intent carries the same "message" extra that the state-change notification's intent
		// carries in PushAndPollingTest, and it opens the activity on the message list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class);
		i.putExtra("message", "Order 1 is done");
		app.start(i);
		app.waitForFragment(RestaurantFragmentMessage.class);
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentMain.class);
		assertFalse(app.activity.isFinishing());
	}
}
