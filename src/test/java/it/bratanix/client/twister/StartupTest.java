/*
 * Robolectric tests of app start-up, driven through AppRun. One test calls start alone and expects
 * the title fragment, a six-row main list and the load-error dialog, whose yes finishes the
 * activity. The other starts the backend, waits for the menu and places to be parsed and written
 * as cache files, then launches again and expects the same data back.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentTitle;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: start-up, with and without the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private AppRun app = new AppRun();

	/**
	 * Runs after each test, so any activity a test left open is finished before the next test
	 * begins.
	 */
	@After
	public void tearDown() {
		app.finish();
	}

	@Test
	public void withoutBackendOrCacheTheSplashThenMenuShowAndTheLoadErrorClosesTheApp() {
		app.start();
		assertTrue(app.current() instanceof RestaurantFragmentTitle);

		app.waitForDialog(R.string.dialog_load_data_error);
		waitFor(() -> app.view(R.id.main_list) != null);
		assertEquals(6, ((ViewGroup) app.view(R.id.main_list)).getChildCount());

		yes(dialog());
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void withBackendMenuAndPlacesAreParsedAndCachedForTheNextStart() throws Exception {
		app.startBackend().launch();
		// Waits for both the two parsed places and the client_places file, so the menu, dialog and
		// file checks that follow see a finished load.
		waitFor(() -> RestaurantApplication.getPlaces().size() == 2 && new File(app.activity.getCacheDir(), "client_places").exists());
		assertEquals(3, RestaurantApplication.getMenu().size());
		assertFalse("progress dialog closed", dialog().isShowing());
		assertTrue(new File(app.activity.getCacheDir(), "client_menu").exists());

		// A second launch on the same AppRun must again reach two places and a menu whose first
		// section is Pizzas, with the progress dialog closed.
		app.finish();
		app.launch();
		waitFor(() -> RestaurantApplication.getMenu() != null && RestaurantApplication.getPlaces().size() == 2);
		assertEquals("Pizzas", RestaurantApplication.getMenu().get(0).getName());
		assertFalse(dialog().isShowing());
	}
}
