/*
 * Walks through ordering, from the menu pages to the order detail with its size, extras and note,
 * then the cart and the account check before the order form. Every test launches the app against a
 * fresh test backend. The pages come from a ViewPager kept in step with a TabHost, and sectionList
 * returns the list of whichever page is current. Cart tests fill RestaurantApplication's cart
 * directly through addLine instead of tapping through the menu, then drive the cart screen and
 * read totals, counts and dialogs.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.fragment.RestaurantFragmentConfirmOrder;
import it.bratanix.library.fragment.RestaurantFragmentExtra;
import it.bratanix.library.fragment.RestaurantFragmentNote;
import it.bratanix.library.fragment.RestaurantFragmentOrder;
import it.bratanix.library.fragment.RestaurantFragmentOrderDetail;
import it.bratanix.library.fragment.RestaurantFragmentSettings;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.fragment.RestaurantFragmentSection;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 to 6: menu, item, cart, order form and reservation. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

	private AppRun app = new AppRun();

	@Before
	public void setUp() throws Exception {
		app.startBackend().launch();
	}

	@After
	public void tearDown() {
		app.finish();
	}

	private ListView sectionList() {
		// The adapter is set only after the order fragment has loaded the menu, so the pager is
		// looked up again on every check.
		waitFor(() -> ((ViewPager) app.view(R.id.pager)).getAdapter() != null);
		ViewPager pager = app.view(R.id.pager);
		RestaurantFragmentSection page = (RestaurantFragmentSection) ((FragmentPagerAdapter) pager.getAdapter())
				.getItem(pager.getCurrentItem());
		// The page's view is usable only once it exists and the pager has attached it. Reading it
		// earlier finds no list or rows.
		waitFor(() -> page.getView() != null && page.getView().getParent() == pager);
		return (ListView) page.getView().findViewById(R.id.section_list);
	}

	@Test
	public void menuShowsOneTabAndPagePerSectionWithThePriceOfTheMode() {
		app.menu(1);
		app.waitForFragment(RestaurantFragmentOrder.class);
		TabHost host = app.view(android.R.id.tabhost);
		ViewPager pager = app.view(R.id.pager);
		assertEquals("Delivery", text(app.view(R.id.order_type)));
		// There is one tab, and below one page, for each of the three menu sections.
		assertEquals(3, host.getTabWidget().getTabCount());
		assertEquals("Pizzas", text(app.view(R.id.section_title)));
		// Menu entry 1 is delivery mode, where the first Pizza costs 4.50 €; entry 2 gives the
		// same item at 4.00 € further down.
		assertEquals("4.50 €", text(row(sectionList(), 0).findViewById(R.id.cost)));
		assertEquals(3, pager.getAdapter().getCount());

		// a tab two steps away brings its own page
		host.setCurrentTab(2);
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Desserts", text(app.view(R.id.section_title)));
		host.setCurrentTab(1);
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Drinks", text(app.view(R.id.section_title)));
		pager.setCurrentItem(0);
		idle();
		// Moving the pager also moves the tab back to 0, so the two stay in step in both
		// directions.
		assertEquals(0, host.getCurrentTab());

		app.activity.onBackPressed();
		app.waitForFragment(it.bratanix.library.fragment.RestaurantFragmentMain.class);
		app.menu(2);
		app.waitForFragment(RestaurantFragmentOrder.class);
		assertEquals("4.00 €", text(row(sectionList(), 0).findViewById(R.id.cost)));
	}

	/** Opens the first order of the delivery menu. */
	private LinearLayout openMargherita() {
		app.menu(1);
		app.waitForFragment(RestaurantFragmentOrder.class);
		clickItem(sectionList(), 0);
		app.waitForFragment(RestaurantFragmentOrderDetail.class);
		return app.view(R.id.buttons_base);
	}

	@Test
	public void anItemWithSizeExtrasAndNoteGoesIntoTheCart() {
		LinearLayout buttons = openMargherita();
		// Each size adds a button and its price. Extras and Note follow, so children 2 and 3 of
		// buttons_base are those two buttons.
		assertEquals(Arrays.asList("Normal", "4.50 €", "Large", "7.50 €", "Extras", "Note"), texts(buttons));
		Button normal = (Button) ((ViewGroup) buttons.getChildAt(0)).getChildAt(0);
		Button large = (Button) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0);
		// The first size starts selected, and choosing another one clears it.
		assertTrue(normal.isSelected());
		assertEquals("4.50 €", text(app.view(R.id.sizeCost)));
		app.click(large);
		assertTrue(large.isSelected());
		assertFalse(normal.isSelected());
		assertEquals("7.50 €", text(app.view(R.id.sizeCost)));

		app.click(((ViewGroup) buttons.getChildAt(2)).getChildAt(0));
		app.waitForFragment(RestaurantFragmentExtra.class);
		ListView extras = app.view(R.id.extra_list);
		// the tapped marker is the one that turns on
		View marker = row(extras, 0).findViewById(R.id.marker);
		marker.performClick();
		assertTrue(marker.isSelected());
		// on, off and on again: the extra stays chosen
		for (int i = 0; i < 2; i++)
			app.click(row(extras, 0).findViewById(R.id.marker));
		app.click(row(extras, 1).findViewById(R.id.marker));
		// The extras price shown covers both chosen extras together.
		assertEquals("2.50 €", text(app.view(R.id.extraCost)));
		assertTrue(row(extras, 1).findViewById(R.id.marker).isSelected());
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentOrderDetail.class);
		// Mushrooms and ham on a large: priced as the dearer large Prosciutto plus half the mushrooms
		assertEquals("9.50 €", text(app.view(R.id.sizeCost)));

		buttons = app.view(R.id.buttons_base);
		app.click(((ViewGroup) buttons.getChildAt(3)).getChildAt(0));
		app.waitForFragment(RestaurantFragmentNote.class);
		type(app.view(R.id.edit_note), "well done");
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentOrderDetail.class);
		// The first Confirm closes the note screen; this one adds the line to the cart and returns
		// to the menu.
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentOrder.class);

		assertEquals(1, RestaurantApplication.getCart().size());
		RestaurantCart line = RestaurantApplication.getCart().get(0);
		assertEquals("Large", line.getType().getName());
		// Extras are stored by their positions in the extras list, in the order 0 then 1.
		assertEquals(Arrays.asList(0, 1), line.getCurrentExtrasPositions());
		assertEquals("well done", line.getNote());
		assertEquals("1", text(app.view(R.id.cart_amount)));
		// The cart badge shows the number of lines and is visible once there is one.
		assertEquals(View.VISIBLE, app.view(R.id.cart_amount).getVisibility());
	}

	/** Puts a line into the cart as the order detail's Confirm does. */
	private RestaurantCart addLine(int section, int item, int type) {
		RestaurantOrder order = RestaurantApplication.getMenu().get(section).getItems().get(item);
		RestaurantCart line = new RestaurantCart();
		line.setType(order.getTypes().get(type));
		line.setName(order.getName());
		// An empty extras list, not null, so cart rows and prices read a line without extras.
		line.setExtras(new ArrayList<>());
		line.setCount(1);
		RestaurantApplication.getCart().add(line);
		return line;
	}

	private ListView openCart() {
		app.click(R.id.cart_btn);
		app.waitForFragment(RestaurantFragmentCart.class);
		return app.view(R.id.cart_list);
	}

	@Test
	public void cartChangesCountsDeletesAndEmpties() {
		app.click(R.id.cart_btn);
		// Opening an empty cart shows a dialog instead of the cart screen.
		app.waitForDialog(R.string.dialog_cart_is_empty);
		yes(dialog());

		addLine(0, 0, 0);
		addLine(1, 0, 0).setNote("cold");
		ListView cart = openCart();
		assertEquals("Margherita (Normal)", text(row(cart, 0).findViewById(R.id.cart_name)));
		// a row with no note, reused for a line with one, shows that note
		View noNote = row(cart, 0);
		assertEquals(View.GONE, noNote.findViewById(R.id.cart_note).getVisibility());
		cart.getAdapter().getView(1, noNote, cart);
		assertEquals(View.VISIBLE, noNote.findViewById(R.id.cart_note).getVisibility());
		cart.getAdapter().getView(0, noNote, cart);
		assertEquals("1 x 4.50 €", text(row(cart, 0).findViewById(R.id.cart_cost)));
		assertEquals("1 x 1.20 €", text(row(cart, 1).findViewById(R.id.cart_cost)));
		// Total is the sum of count × price: 1 × 4.50 + 1 × 1.20 = 5.70 €.
		assertEquals("5.70 €", text(app.view(R.id.total_cost)));

		// + on the first line prices the first line, not the one bound last
		app.click(row(cart, 0).findViewById(R.id.plus_button));
		assertEquals("2 x 4.50 €", text(row(cart, 0).findViewById(R.id.cart_cost)));
		// After + the first line counts 2: 2 × 4.50 + 1 × 1.20 = 10.20 €.
		assertEquals("10.20 €", text(app.view(R.id.total_cost)));
		app.click(row(cart, 0).findViewById(R.id.minus_button));
		assertEquals("1 x 4.50 €", text(row(cart, 0).findViewById(R.id.cart_cost)));

		// Minus on a line with count 1 asks to delete it. Accepting removes the line, and the
		// total drops to the 4.50 € that remains.
		app.click(row(cart, 1).findViewById(R.id.minus_button));
		yes(app.waitForDialog(R.string.dialog_cart_delete_current));
		assertEquals(1, RestaurantApplication.getCart().size());
		assertEquals("4.50 €", text(app.view(R.id.total_cost)));

		app.click(R.id.trash);
		// Trash asks before emptying the whole cart, and afterwards the badge reads "0".
		yes(app.waitForDialog(R.string.dialog_cart_reject));
		assertEquals(0, RestaurantApplication.getCart().size());
		assertEquals("0", text(app.view(R.id.cart_amount)));
	}

	@Test
	public void cartConfirmNeedsAnAccountTheBackendAccepts() throws Exception {
		addLine(0, 0, 0);
		openCart();
		app.click(R.id.confirm);
		// With no account stored, Confirm sends the user to settings instead of the order form.
		yes(app.waitForDialog(R.string.settings_dialog));
		app.waitForFragment(RestaurantFragmentSettings.class);

		app.account("mario", "secret1", "393331234567");
		type(app.view(R.id.name_box), "mario");
		type(app.view(R.id.pass_box), "secret1");
		// Back from settings, with the credentials typed in, returns to the cart; the second
		// Confirm now reaches the form.
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentCart.class);
		openCart();
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);
	}
}
