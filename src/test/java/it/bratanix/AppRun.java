package it.bratanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.actionbarsherlock.app.SherlockFragment;

import backend.RestaurantBackend;
import it.bratanix.client.twister.MainActivity;
import it.bratanix.client.twister.R;
import it.bratanix.library.RestaurantActivity;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.RestaurantOrdersStatesService;
import it.bratanix.library.fragment.RestaurantFragmentMain;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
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
	public ActivityController<? extends RestaurantActivity> controller;
	public RestaurantActivity activity;

	public static int serverPort() throws Exception {
		// The port written in SERVER_ADDRESS; URL gives -1 when none is written.
		return new URL(RuntimeEnvironment.getApplication().getString(R.string.SERVER_ADDRESS)).getPort();
	}

	public AppRun startBackend() throws Exception {
		backend = new RestaurantBackend(serverPort());
		backend.start();
		return this;
	}

	/** Posts a form to the backend, as the app does, and returns its answer. */
	public static String post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Takes pairs, so the array must have an even length. Values are URL-encoded and keys are
		// not: ("a", "x y") gives "a=x+y".
		for (int i = 0; i < keysAndValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		// The path is appended as is, so SERVER_ADDRESS must end with '/'.
		HttpURLConnection c = (HttpURLConnection) new URL(
				RuntimeEnvironment.getApplication().getString(R.string.SERVER_ADDRESS) + path).openConnection();
		// Having an output body makes this a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers an account through the backend's API, with the SMS code it made. */
	public void account(String username, String password, String phone) throws Exception {
		// The code must be sent first so that lastCode has one for this phone.
		post("api/account/code/send/", "token", "t", "phone", phone);
		post("api/account/create/", "token", "t", "username", username, "password", password, "phone", phone,
				"email", username + "@example.com", "code", backend.lastCode(phone));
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

	/** Starts MainActivity as the launcher does, in a new process: the app's static state is reset. */
	public AppRun start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Starts the activity an intent names, in a new process. */
	public AppRun start(Intent intent) {
		// The JVM is shared across tests, so static state is reset here the way a new process
		// would start.
		RestaurantApplication.setMenu(null);
		RestaurantApplication.setPlaces(new ArrayList<>());
		RestaurantApplication.setMessages(new ArrayList<>());
		RestaurantApplication.setReservation(false);
		RestaurantApplication.setTakeAway(false);
		RestaurantApplication.setCurrentCart(null);
		RestaurantApplication.setFavAddress(null);
		RestaurantApplication.setRegId(null);
		RestaurantApplication.setDistance(0);
		// Runs before setup, because the activity may bind while it is being created.
		bindOrdersService();
		controller = intent.getComponent().getClassName().equals(MainActivity.class.getName())
				? Robolectric.buildActivity(MainActivity.class, intent).setup()
				: Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
		activity = controller.get();
		return this;
	}

	/** Launches MainActivity and waits until the main menu shows. */
	public AppRun launch() {
		start();
		waitFor(() -> current() instanceof RestaurantFragmentMain && view(R.id.main_list) != null);
		if (backend != null)
			waitFor(() -> RestaurantApplication.getMenu() != null && RestaurantApplication.getPlaces().size() == 2
					&& !dialog().isShowing());
		return this;
	}

	public void finish() {
		try {
			// A test may already have destroyed the activity itself.
			if (controller != null && !activity.isDestroyed())
				controller.pause().stop().destroy();
		} finally {
			// The backend is stopped even if tearing down the activity throws.
			stopBackend();
		}
	}

	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Results from the app's threads are posted to the main looper, so it is run on each
			// round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Leaves time for the app's background threads to work.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what is due on the main thread, with a frame's time for layouts and animations. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The laid-out row of a list. */
	public static View row(ListView lv, int position) {
		idle();
		// A list that has never been laid out has no rows yet, so it is given a 480-pixel-wide
		// frame.
		if (lv.getChildCount() == 0) {
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
			lv.layout(0, 0, 480, 2000);
		}
		// Children are counted from the first visible row, so a row that is off-screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	public static void clickItem(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
		idle();
	}

	public static void type(View v, String text) {
		((TextView) v).setText(text);
		idle();
	}

	public SherlockFragment current() {
		idle();
		return activity.getCurrentFragment();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		SherlockFragment f = current();
		View v = f != null && f.getView() != null ? f.getView().findViewById(id) : null;
		// Looks in the current fragment first, then in the whole activity.
		return (T) (v != null ? v : activity.findViewById(id));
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
		// The child index equals the entry index only while every entry is laid out.
		click(list.getChildAt(entry));
	}

	public static AlertDialog dialog() {
		idle();
		// The latest dialog ever shown, which may already be dismissed. It is null before any
		// dialog.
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

	/** Waits for the fragment of the given class to be the current one. */
	@SuppressWarnings("unchecked")
	public <T> T waitForFragment(Class<T> type) {
		waitFor(() -> type.isInstance(current()) && current().getView() != null);
		return (T) current();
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
		// Views that are GONE or INVISIBLE are left out, and so is everything under them.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
