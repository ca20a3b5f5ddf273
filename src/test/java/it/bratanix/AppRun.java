package it.bratanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.actionbarsherlock.app.SherlockFragment;

import backend.RestaurantBackend;
import it.bratanix.client.twister.MainActivity;
import it.bratanix.client.twister.R;
import it.bratanix.library.RestaurantOrdersStatesService;
import it.bratanix.library.fragment.RestaurantFragmentMain;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app as a user would: starts the backend stand-in on the port of SERVER_ADDRESS,
 * launches MainActivity, waits for the app's own threads and clicks its views.
 */
public class AppRun {

	public RestaurantBackend backend;
	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	public static int serverPort() throws Exception {
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.SERVER_ADDRESS)).getPort();
	}

	public AppRun startBackend() throws Exception {
		backend = new RestaurantBackend(serverPort());
		backend.start();
		return this;
	}

	public void stopBackend() {
		if (backend != null)
			backend.stop();
		backend = null;
	}

	/**
	 * Plays the platform's part in bindService: Robolectric hands out no binder by itself, so the
	 * app's own service is created and its binder registered.
	 */
	public static void bindOrdersService() {
		RestaurantOrdersStatesService service = Robolectric.setupService(RestaurantOrdersStatesService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), RestaurantOrdersStatesService.class),
				service.onBind(null));
	}

	/** Starts MainActivity as the launcher does. */
	public AppRun start() {
		bindOrdersService();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return this;
	}

	/** Launches MainActivity and waits until the main menu shows. */
	public AppRun launch() {
		start();
		waitFor(() -> current() instanceof RestaurantFragmentMain && view(R.id.main_list) != null);
		return this;
	}

	public void finish() {
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		stopBackend();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public SherlockFragment current() {
		idle();
		return activity.getCurrentFragment();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}

	public void click(View v) {
		v.performClick();
		idle();
	}

	public void click(int id) {
		click(view(id));
	}

	/** Clicks the main menu entry at the given index of main_menu_entries. */
	public void menu(int entry) {
		ViewGroup list = view(R.id.main_list);
		click(list.getChildAt(entry));
	}

	public static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogMessage() {
		AlertDialog d = dialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for a showing dialog with the given message. */
	public AlertDialog waitForDialog(int message, Object... args) {
		String text = activity.getString(message, args);
		waitFor(() -> dialog() != null && dialog().isShowing() && text.equals(dialogMessage()));
		return dialog();
	}

	public static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	public static void yes(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The texts of all TextViews under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
