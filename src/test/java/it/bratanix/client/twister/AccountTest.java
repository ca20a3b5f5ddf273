/*
 * Drives the account screens through AppRun. Each test sets the Italian locale, starts the backend
 * and launches the app up to the main menu, then reaches Settings through the options menu.
 * Results are checked in three places: the default shared preferences, the accounts the backend
 * holds, and the fields and dialogs on screen. tearDown stops the app and the backend, then puts
 * the locale back.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentCart;
import it.bratanix.library.fragment.RestaurantFragmentConfirmOrder;
import it.bratanix.library.fragment.RestaurantFragmentRegistration;
import it.bratanix.library.fragment.RestaurantFragmentSettings;
import it.bratanix.library.model.RestaurantCart;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: settings, registration, edit and delete of the account, from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AppRun app = new AppRun();
	/**
	 * Captured before setUp changes it, so tearDown can restore it and later test classes don't
	 * run under the Italian locale.
	 */
	private Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		// Set before launch so the app starts under this locale.
		Locale.setDefault(Locale.ITALY);
		app.startBackend().launch();
	}

	@After
	public void tearDown() {
		// finish stops the backend in a finally block, so it stops even if destroying the activity
		// throws.
		app.finish();
		Locale.setDefault(locale);
	}

	private void openSettings() {
		// Pending main-thread work runs first so the options-menu click lands on a settled
		// activity.
		idle();
		shadowOf(app.activity).clickMenuItem(R.id.dropdown_settings);
		// app.view looks inside the current fragment first, so later lookups need Settings to be
		// current with its view made.
		app.waitForFragment(RestaurantFragmentSettings.class);
	}

	/** Types the user into Settings, leaves them so they are saved, and opens them again. */
	private void storeUser(String name, String pass) {
		openSettings();
		type(app.view(R.id.name_box), name);
		type(app.view(R.id.pass_box), pass);
		app.activity.onBackPressed();
		openSettings();
	}

	private String pref(String key) {
		// A missing key reads as an empty string, which the delete test uses to check that the
		// stored name was removed.
		return PreferenceManager.getDefaultSharedPreferences(app.activity).getString(key, "");
	}

	@Test
	public void settingsKeepTheUserForTheNextLoginAndTheFavouriteRestaurant() throws Exception {
		// The account is created straight through the backend's API, so Settings starts with no
		// stored user and hides the edit button.
		app.account("mario", "secret1", "393331234567");
		openSettings();
		assertEquals(View.GONE, app.view(R.id.button_edit).getVisibility());
		type(app.view(R.id.name_box), "mario");
		type(app.view(R.id.pass_box), "secret1");
		app.click(R.id.select_restaurant);
		// Position 1 in the restaurant dialog is stored as place id 2, as the next assertion
		// checks.
		clickItem((ListView) dialog().findViewById(R.id.dialog_list), 1);
		assertEquals("Twister Navigli", text(app.view(R.id.fav_restaurant)));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("fav_place_id", 0));
		app.activity.onBackPressed();
		idle();
		assertEquals("mario", pref("client_name"));
		assertEquals("secret1", pref("client_pass"));

		// a new start reads them back, and the cart's login accepts them
		app.finish();
		// finish stopped the backend, so a new one is started and the account is created on it
		// again before the cart's login.
		app.startBackend().launch();
		app.account("mario", "secret1", "393331234567");
		// The cart line is built from the first type of the first item of the first menu section
		// and added directly, without going through the menu screens.
		RestaurantCart line = new RestaurantCart();
		line.setType(RestaurantApplication.getMenu().get(0).getItems().get(0).getTypes().get(0));
		line.setName("Margherita");
		line.setCount(1);
		RestaurantApplication.getCart().add(line);
		// Main menu entry 1, then the cart button and confirm, which reaches the confirm-order
		// form only if the stored user logs in.
		app.menu(1);
		app.click(R.id.cart_btn);
		app.waitForFragment(RestaurantFragmentCart.class);
		app.click(R.id.confirm);
		app.waitForFragment(RestaurantFragmentConfirmOrder.class);
	}

	/**
	 * All six fields are typed every time, so each form fully replaces the values left by the
	 * previous one.
	 */
	private void fillRegistration(String name, String phone, String email, String pass, String confirm, String code) {
		type(app.view(R.id.confirm_name_box), name);
		type(app.view(R.id.phone_box), phone);
		type(app.view(R.id.email_box), email);
		type(app.view(R.id.pass_box), pass);
		type(app.view(R.id.confirm_pass_box), confirm);
		type(app.view(R.id.sms_box), code);
	}

	@Test
	public void registrationChecksItsFieldsAndCreatesTheAccountWithTheSmsCode() {
		openSettings();
		app.click(R.id.button_register);
		app.waitForFragment(RestaurantFragmentRegistration.class);
		assertEquals("+39", text(app.view(R.id.tv_prefix)));

		// The phone checks run in order: an empty box, then six digits, then ten digits, which is
		// accepted. The code is looked up under the number with 39 in front, the form in which the
		// app sends it.
		app.click(R.id.sms_button);
		yes(app.waitForDialog(R.string.dialog_empty_phone_box));
		type(app.view(R.id.phone_box), "333123");
		app.click(R.id.sms_button);
		yes(app.waitForDialog(R.string.dialog_phone_too_short));
		type(app.view(R.id.phone_box), "3331234567");
		app.click(R.id.sms_button);
		yes(app.waitForDialog(R.string.dialog_sms_sent));
		String code = app.backend.lastCode("393331234567");

		// Each row holds six field values plus the expected dialog's string id as text, which the
		// loop parses back. Each row breaks exactly one rule. For the wrong code, the row takes
		// "0000" unless that is the real code, and then takes "1111", so it never matches.
		String[][] forms = {
				{ "luigi", "", "l@example.com", "pw1234", "pw1234", code, "" + R.string.dialog_missing_phone_field },
				{ "luigi", "3331234567", "", "pw1234", "pw1234", code, "" + R.string.dialog_missing_email_field },
				{ "luigi", "3331234567", "l@example.com", "", "", code, "" + R.string.dialog_missing_pass_field },
				{ "luigi", "3331234567", "l@example.com", "pw1234", "pw9999", code, "" + R.string.dialog_invalid_confirm_pass },
				{ "luigi", "3331234567", "l@example.com", "pw1234", "pw1234", "", "" + R.string.dialog_missing_sms_field },
				{ "luigi", "3331234567", "l@example.com", "pw1234", "pw1234", "0000".equals(code) ? "1111" : "0000",
						"" + R.string.dialog_invalid_sms_code } };
		for (String[] f : forms) {
			fillRegistration(f[0], f[1], f[2], f[3], f[4], f[5]);
			app.click(R.id.register_button);
			yes(app.waitForDialog(Integer.parseInt(f[6])));
		}

		fillRegistration("luigi", "3331234567", "l@example.com", "pw1234", "pw1234", code);
		app.click(R.id.register_button);
		yes(app.waitForDialog(R.string.dialog_registration_complete));
		app.waitForFragment(RestaurantFragmentSettings.class);
		assertEquals("pw1234", app.backend.getAccount("luigi").password);
		assertEquals("luigi", pref("client_name"));
		assertEquals("luigi", text(app.view(R.id.name_box)));

		// A second registration with the same name and valid fields is refused as a duplicate.
		app.click(R.id.button_register);
		app.waitForFragment(RestaurantFragmentRegistration.class);
		fillRegistration("luigi", "3331234567", "l@example.com", "pw1234", "pw1234", code);
		app.click(R.id.register_button);
		yes(app.waitForDialog(R.string.dialog_non_unique_name));

		// The first send succeeded, and these two do as well. The fourth successful-format send in
		// this test is answered with the limit dialog instead. The two earlier presses failed
		// their checks and sent nothing.
		for (int i = 0; i < 2; i++) {
			app.click(R.id.sms_button);
			yes(app.waitForDialog(R.string.dialog_sms_sent));
		}
		app.click(R.id.sms_button);
		app.waitForDialog(R.string.dialog_sms_limit);
	}

	@Test
	public void editLoadsTheAccountAndSavesTheNewPasswordForTheNextLogin() throws Exception {
		app.account("mario", "secret1", "393331234567");
		// A stored wrong password makes edit answer unauthorized before any screen change.
		storeUser("mario", "wrong");
		app.click(R.id.button_edit);
		yes(app.waitForDialog(R.string.dialog_unauthorized));

		type(app.view(R.id.pass_box), "secret1");
		app.click(R.id.button_edit);
		app.waitForFragment(RestaurantFragmentRegistration.class);
		// The fields fill in after the account is loaded, so the test waits. The phone shows
		// without the country code that the backend stores.
		waitFor(() -> text(app.view(R.id.phone_box)).equals("3331234567"));
		assertEquals("mario", text(app.view(R.id.confirm_name_box)));
		assertEquals("mario@example.com", text(app.view(R.id.email_box)));

		type(app.view(R.id.phone_box), "3339876543");
		app.click(R.id.sms_button);
		yes(app.waitForDialog(R.string.dialog_sms_sent));
		type(app.view(R.id.pass_box), "secret1");
		type(app.view(R.id.confirm_pass_box), "secret2");
		// The new code is looked up under the new number with its 39 prefix.
		type(app.view(R.id.sms_box), app.backend.lastCode("393339876543"));
		app.click(R.id.edit_button);
		// The message of the edit's answer isn't checked, so the test waits for a showing dialog
		// that is a different object from the one already there.
		AlertDialog done = dialog();
		waitFor(() -> dialog() != done && dialog().isShowing());
		yes(dialog());
		app.waitForFragment(RestaurantFragmentSettings.class);

		assertEquals("secret2", app.backend.getAccount("mario").password);
		// sent with its country code, as on registration
		assertEquals("393339876543", app.backend.getAccount("mario").phone);
		assertEquals("secret2", pref("client_pass"));
		assertEquals("secret2", text(app.view(R.id.pass_box)));
	}

	@Test
	public void deleteAsksThePasswordAndClearsTheStoredUser() throws Exception {
		app.account("mario", "secret1", "393331234567");
		storeUser("mario", "secret1");

		// Delete opens a dialog with a password field. A wrong password gets a refusal and leaves
		// the account on the backend.
		app.click(R.id.button_delete);
		type(dialog().findViewById(R.id.password), "nope");
		yes(dialog());
		yes(app.waitForDialog(R.string.dialog_cant_remove_acc));
		assertNotNull(app.backend.getAccount("mario"));

		app.click(R.id.button_delete);
		type(dialog().findViewById(R.id.password), "secret1");
		yes(dialog());
		// Deletion completes asynchronously, so the test waits until the name box is cleared. It
		// then checks that the backend, the stored name and the application's static password were
		// all cleared.
		waitFor(() -> text(app.view(R.id.name_box)).isEmpty());
		assertNull(app.backend.getAccount("mario"));
		assertEquals("", pref("client_name"));
		assertEquals("", RestaurantApplication.getClientPass());
	}
}
