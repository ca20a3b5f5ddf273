/*
 * Fills in and submits the order form for delivery, take-away and reservation, then reads the JSON
 * the test backend received. Each test starts with a backend account whose credentials are also
 * set in RestaurantApplication, so Confirm in the cart opens the form instead of asking for
 * settings. openForm puts one line in the cart and moves through the cart to the form.
 * confirmShows expects a validation dialog and accepts it. postedOrder looks up the stored order
 * by the id that the confirmation dialog shows. A shadow Geocoder, registered for the whole class,
 * gives the address field its suggestions.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.fragment.RestaurantFragmentConfirmOrder;
import it.bratanix.library.fragment.RestaurantFragmentFavourite;
import it.bratanix.library.fragment.RestaurantFragmentMain;
import it.bratanix.library.model.RestaurantCart;
import it.bratanix.library.model.RestaurantOrder;
import it.bratanix.library.widget.RestaurantAppMessagesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: the order form, for delivery, take-away and reservation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderFormTest.ShadowGeocoderWithResults.class)
public class OrderFormTest {

	/** Gives the two-argument geocoder lookup results, which no geocoding backend serves here. */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderWithResults {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<>();
			for (String city : new String[] { "Milano", "Roma" }) {
				Address a = new Address(Locale.ITALY);
				a.setAddressLine(0, name);
				a.setAddressLine(1, city);
				found.add(a);
			}
			return found;
		}
	}

	private AppRun app = new AppRun();

	@Before
	public void setUp() throws Exception {
		app.startBackend().launch();
		// The backend account must exist before the app's credentials are set, because the later
		// order post is checked against it.
		app.account("mario", "secret1", "393331234567");
		RestaurantApplication.setClientName("mario");
		RestaurantApplication.setClientPass("secret1");
	}

	@After
	public void tearDown() {
		app.finish();
	}

	/** Puts the first order of the menu into the cart and opens the form from the cart. */
	private void openForm() {
		RestaurantOrder order = RestaurantApplication.getMenu().get(0).getItems().get(0);
		RestaurantCart line = new RestaurantCart();
		// The line picks the extra at position 0 and is ordered twice; the posted item below
		// expects amount 2 and one extra with amount 1.
		line.setCurrentExtrasPositions(new ArrayList<>(Arrays.asList(0)));
		line.setType(order.getTypes().get(0));
		line.setName(order.getName());
		line.setCount(2);
		RestaurantApplication.getCart().add(line);
		app.click(R.id.cart_btn);
		app.waitForFragment(RestaurantFragmentCart.class);
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);
	}

	private void confirmShows(int message) {
		app.click(R.id.confirm);
		// The dialog must be accepted before the next field is typed, or it stays open over the
		// form.
		yes(app.waitForDialog(message));
	}

	private JsonObject postedOrder(int id) {
		return app.backend.getOrder(id).json;
	}

	@Test
	public void deliveryOrderIsCheckedPostedStoredAndConfirmed() {
		openForm();
		// The checks come in a fixed order: reference name first, then the delivery address, then
		// the city. Each field is filled only after its own dialog has appeared.
		confirmShows(R.string.dialog_empty_reference);
		type(app.view(R.id.name), "Mario");
		confirmShows(R.string.dialog_missing_delivery_address);
		type(app.view(R.id.edit_address), "Via Verdi 3");
		confirmShows(R.string.dialog_missing_city);
		type(app.view(R.id.city), "Milano");
		type(app.view(R.id.note), "ring twice");

		assertEquals("Twister Centro", text(app.view(R.id.fav_restaurant)));
		// Item 1 of the restaurant list becomes the chosen place only after the set-as-default
		// dialog is accepted. It is then kept in the preferences as fav_place_id 2, the
		// restaurantId the post carries below.
		app.click(R.id.fav_restaurant);
		ListView places = (ListView) dialog().findViewById(R.id.dialog_list);
		clickItem(places, 1);
		yes(app.waitForDialog(R.string.dialog_set_as_default));
		assertEquals("Twister Navigli", text(app.view(R.id.fav_restaurant)));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("fav_place_id", -1));

		app.click(R.id.time_tv);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only the minutes change: if the field shows "18:30", hour is 18, the picker is set to
		// 18:59 and the field must then read "18:59".
		int hour = Integer.parseInt(text(app.view(R.id.time_tv)).substring(0, 2));
		picker.updateTime(hour, 59);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(String.format("%02d:59", hour), text(app.view(R.id.time_tv)));

		Spinner payment = app.view(R.id.payment_method);
		payment.setSelection(1);
		// a spinner reports its selection when it is laid out
		payment.measure(0, 0);
		payment.layout(0, 0, 300, 60);
		idle();

		app.click(R.id.confirm);
		// 1001 is both the argument the confirmation dialog is expected to show and the id under
		// which the backend stored the post.
		app.waitForDialog(R.string.dialog_cart_confirm, 1001);
		JsonObject order = postedOrder(1001);
		assertEquals(1, order.get("paymentMethod").getAsInt());
		assertEquals("Via Verdi 3", order.get("deliveryAddress").getAsString());
		assertEquals(2, order.get("restaurantId").getAsInt());
		// takeAway and reservation are posted as the strings "false" and "true", not as JSON
		// booleans.
		assertEquals("false", order.get("takeAway").getAsString());
		assertEquals("false", order.get("reservation").getAsString());
		assertEquals(11.0, order.get("clientSidePrice").getAsDouble(), 0.001);
		// Only the hour and minutes of deliveryDate are checked, with the same hour that was read
		// from the field.
		assertTrue(order.get("deliveryDate").getAsString().contains(String.format("T%02d:59:", hour)));
		JsonObject item = order.getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals(11, item.get("type_id").getAsInt());
		assertEquals(2, item.get("amount").getAsInt());
		JsonObject extra = item.getAsJsonArray("extras").get(0).getAsJsonObject();
		assertEquals(101, extra.get("id").getAsInt());
		assertEquals(1, extra.get("amount").getAsInt());

		// A successful post empties the cart and stores a NEW message under the posted order's id.
		// Accepting the confirmation returns to the main menu.
		assertEquals(0, RestaurantApplication.getCart().size());
		assertEquals("1001", RestaurantApplication.getMessages().get(0).getId());
		assertEquals(RestaurantAppMessagesManager.MSG_TYPE_ENUM.NEW.ordinal(), RestaurantApplication.getMessages().get(0).getMsgType());
		yes(dialog());
		app.waitForFragment(RestaurantFragmentMain.class);
	}

	@Test
	public void takeAwayHidesTheAddressAndAServerErrorShowsItsDialog() {
		// Take-away mode has to be set before the form opens, because the form's hidden layouts
		// are checked straight after openForm.
		RestaurantApplication.setTakeAway(true);
		// A stored favourite place with id 99 makes the form show "Closed"; the backend answers
		// that id with the unknown-restaurant dialog.
		PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putString("fav_place", "Closed")
				.putInt("fav_place_id", 99).commit();
		openForm();
		assertEquals(View.GONE, app.view(R.id.delivery_address_layout).getVisibility());
		assertEquals(View.GONE, app.view(R.id.payment_method).getVisibility());
		assertEquals(View.GONE, app.view(R.id.reservation_date_layout).getVisibility());
		assertEquals("Closed", text(app.view(R.id.fav_restaurant)));
		type(app.view(R.id.name), "Mario");
		app.click(R.id.confirm);
		app.waitForDialog(R.string.dialog_unknown_restaurant_id);
		// A rejected post leaves the cart as it was, still holding its single line.
		assertEquals(1, RestaurantApplication.getCart().size());
	}

	@Test
	public void favouriteAddressesAreAddedPickedAndDeleted() {
		openForm();
		// Adding a favourite with an empty address is refused with the missing-address dialog.
		app.click(R.id.add_to_fav_button);
		yes(app.waitForDialog(R.string.dialog_missing_delivery_address));
		for (String[] fav : new String[][] { { "Via Verdi 3", "Milano", "first" }, { "Via Po 9", "Torino", "second" } }) {
			type(app.view(R.id.edit_address), fav[0]);
			type(app.view(R.id.city), fav[1]);
			type(app.view(R.id.note), fav[2]);
			app.click(R.id.add_to_fav_button);
			yes(app.waitForDialog(R.string.dialog_added_to_fav));
		}
		// The fields still hold the second favourite, so adding again matches a saved one and the
		// duplicate dialog appears.
		app.click(R.id.add_to_fav_button);
		yes(app.waitForDialog(R.string.dialog_fav_duplicate));

		app.click(R.id.select_from_fav_button);
		app.waitForFragment(RestaurantFragmentFavourite.class);
		ListView favs = app.view(R.id.fav_list);
		assertEquals(2, favs.getAdapter().getCount());
		app.click(row(favs, 0).findViewById(R.id.check_box));
		// the row made again, as when it scrolls back, still shows its check
		assertTrue(((CheckBox) favs.getAdapter().getView(0, null, favs).findViewById(R.id.check_box)).isChecked());
		// Trash removes the checked row, the first favourite, and leaves one.
		app.click(R.id.trash);
		assertEquals(1, app.<ListView>view(R.id.fav_list).getAdapter().getCount());
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);

		// the remaining favourite, read back from the preferences, keeps its own city
		app.click(R.id.select_from_fav_button);
		app.waitForFragment(RestaurantFragmentFavourite.class);
		favs = app.view(R.id.fav_list);
		assertEquals(1, favs.getAdapter().getCount());
		assertEquals("City: Torino", text(row(favs, 0).findViewById(R.id.city)));
		// Picking a favourite fills the address, city and note fields and returns to the form.
		clickItem(favs, 0);
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);
		assertEquals("Via Po 9", text(app.view(R.id.edit_address)));
		assertEquals("Torino", text(app.view(R.id.city)));
		assertEquals("second", text(app.view(R.id.note)));
	}

	@Test
	public void typingAnAddressSuggestsTheGeocodersAddresses() {
		openForm();
		AutoCompleteTextView address = app.view(R.id.edit_address);
		type(address, "Via Manzoni");
		waitFor(() -> address.getAdapter().getCount() == 2);
		// The expected text is the first shadow address: its two lines joined by ", ", with the
		// street written without its space.
		assertEquals("ViaManzoni, Milano", address.getAdapter().getItem(0));
	}

	@Test
	public void reservationIsPostedWithPeopleAreaDateAndTime() {
		// Menu entry 0 opens the form straight away in reservation mode, with no cart step.
		app.menu(0);
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);
		assertEquals(View.GONE, app.view(R.id.delivery_address_layout).getVisibility());
		assertEquals(View.GONE, app.view(R.id.order_time_layout).getVisibility());
		assertEquals(View.VISIBLE, app.view(R.id.reservation_date_layout).getVisibility());
		type(app.view(R.id.name), "Mario");
		// people is left as it is: the reservation is for one
		type(app.view(R.id.area), "garden");

		app.click(R.id.reservation_date_tv);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Next year keeps the date in the future. DatePicker months count from 0, so month 4 is
		// shown and posted as "05", and the field keeps a trailing space after the date.
		int year = picker.getDatePicker().getYear() + 1;
		picker.updateDate(year, 4, 20);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(year + "-05-20 ", text(app.view(R.id.reservation_date_tv)));
		app.click(R.id.reservation_time_tv);
		TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(20, 30);
		press(clock, DialogInterface.BUTTON_POSITIVE);
		assertEquals("20:30", text(app.view(R.id.reservation_time_tv)));

		app.click(R.id.confirm);
		app.waitForDialog(R.string.dialog_cart_confirm, 1001);
		JsonObject order = postedOrder(1001);
		assertEquals("true", order.get("reservation").getAsString());
		assertEquals(1, order.get("people").getAsInt());
		assertEquals("garden", order.get("area").getAsString());
		// The reservation's date and time are posted in deliveryDate, as one "yyyy-MM-ddTHH:mm:"
		// prefix.
		assertTrue(order.get("deliveryDate").getAsString().startsWith(year + "-05-20T20:30:"));
		assertEquals("Reservation", RestaurantApplication.getMessages().get(0).getType());
	}
}
