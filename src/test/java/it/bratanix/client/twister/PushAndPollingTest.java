/*
 * Checks order-state polling and push handling against the test backend. Each test starts with a
 * backend account, its credentials saved in the default preferences, and one take-away order
 * posted and stored as a NEW message. orderId and expire keep that order's id and expiry for the
 * checks. Robolectric starts no services, so runStartedServices plays the platform's part and runs
 * each service the app asked to start. Polling is driven by firing the scheduled alarm, and pushes
 * by broadcasting GCM intents. Notifications and the intents they carry are then read back through
 * shadows.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import it.bratanix.AppRun;
import it.bratanix.library.GCMIntentService;
import it.bratanix.library.RestaurantActivity;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.RestaurantOrdersStatesService;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.fragment.RestaurantFragmentSettings;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.widget.RestaurantAppHelper;
import it.bratanix.library.widget.RestaurantAppMessagesManager.MSG_TYPE_ENUM;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 11 and 12: order-state polling, push messages and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPollingTest {

	private AppRun app = new AppRun();
	private NotificationManager notifications;
	/**
	 * The order id returned by the backend in setUp; pushes and state queries refer to it.
	 */
	private String orderId;
	/**
	 * The stored message's expiry, formatted with RestaurantAppHelper.sdf; later() counts delays
	 * from it.
	 */
	private String expire;

	@Before
	public void setUp() throws Exception {
		app.startBackend();
		app.account("mario", "secret1", "393331234567");
		// The credentials are written to the preferences before launch, so the app starts already
		// holding an account.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("client_name", "mario").putString("client_pass", "secret1").commit();
		app.launch();
		notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// an order placed as the order form does: posted, then stored as a NEW message
		Calendar at = Calendar.getInstance();
		// The delivery time is an hour from now, and expire is formatted from the same instant.
		at.add(Calendar.HOUR_OF_DAY, 1);
		String answer = post("api/orders/make/", "token", "t", "order", "{\"order\":{\"restaurantId\":1,\"takeAway\":\"true\","
				+ "\"reservation\":\"false\",\"deliveryDate\":\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(at.getTime()) + "\"}}");
		// Keeps the digits that follow "order_id": in the answer, so an answer containing
		// "order_id":7 gives "7".
		orderId = answer.replaceAll(".*\"order_id\":(\\d+).*", "$1");
		expire = RestaurantAppHelper.sdf.format(at.getTime());
		app.activity.getMessagesManager().addNewMessage(new RestaurantAppMessage(MSG_TYPE_ENUM.NEW.ordinal(), orderId,
				"Take away", RestaurantAppHelper.sdf.format(Calendar.getInstance().getTime()), expire, "", "Twister Centro", "1 COLA"));
	}

	@After
	public void tearDown() {
		app.finish();
	}

	/** Plays the platform's part: runs the services the app started. */
	private void runStartedServices() {
		Intent started;
		// Services started while the loop runs are queued too, so the loop goes on until no
		// started service is left.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// The class is chosen from the intent's component: GCMIntentService when the names
			// match, otherwise the polling service.
			Class<? extends Service> type = started.getComponent().getClassName().equals(GCMIntentService.class.getName())
					? GCMIntentService.class : RestaurantOrdersStatesService.class;
			Robolectric.buildService(type, started).create().startCommand(0, 1);
		}
	}

	private String later(int minutes) throws Exception {
		Calendar c = Calendar.getInstance();
		// Parses expire, adds the minutes and formats the result again, so later(15) is the stored
		// expiry 15 minutes on, in the same format the messages use.
		c.setTime(RestaurantAppHelper.sdf.parse(expire));
		c.add(Calendar.MINUTE, minutes);
		return RestaurantAppHelper.sdf.format(c.getTime());
	}

	@Test
	public void pollingAddsOneDelayMessageForARejectedOrderWithADelay() throws Exception {
		app.activity.getMessagesManager().addNewMessage(app.activity.getMessagesManager().getMessageById(orderId));
		app.backend.setOrderState(Integer.parseInt(orderId), "rejected", 15);
		AlarmManager am = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The polling alarm repeats every 30000 ms.
		assertEquals(30000, alarm.getIntervalMs());

		runStartedServices();
		waitFor(() -> RestaurantApplication.getMessages().get(0).getMsgType() == MSG_TYPE_ENUM.DELAY.ordinal());
		// The poll asked the backend for the states of exactly the one stored order.
		assertEquals("[" + orderId + "]", app.backend.lastStatesQuery());
		// A rejection with delay 15 moves the message's expiry 15 minutes past the original one
		// and turns it into a DELAY message.
		assertEquals(later(15), RestaurantApplication.getMessages().get(0).getExpireDate());
		assertNotNull(shadowOf(notifications).getNotification(99));
		int count = RestaurantApplication.getMessages().size();

		// Fires the alarm again to run a second poll against the same rejected state.
		alarm.operation.send();
		idle();
		runStartedServices();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		// After a second of waiting, the second poll has added no message for a delay already
		// recorded.
		assertEquals(count, RestaurantApplication.getMessages().size());
	}

	private void push(Intent gcm) {
		// The category of the app's package is added to the intent before it is broadcast.
		gcm.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(gcm);
		idle();
		runStartedServices();
	}

	private void pushMessage(String kind, String param2) {
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("param0", kind).putExtra("param1", orderId)
				.putExtra("param2", param2));
	}

	@Test
	public void pushRegistrationStateChangeAndDelayReachTheUser() throws Exception {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		waitFor(() -> "reg-42".equals(RestaurantApplication.getRegId()));
		// the next poll's login sends it
		AlarmManager am = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle();
		runStartedServices();
		// The registration id reaches the backend only through the poll's login, seen as the
		// account's devId.
		waitFor(() -> "reg-42".equals(app.backend.getAccount("mario").devId));

		pushMessage("state-change", "done");
		// A state change is shown with notification id 0; the message becomes STATE_CHANGED and
		// keeps the new state.
		waitFor(() -> shadowOf(notifications).getNotification(0) != null);
		RestaurantAppMessage changed = RestaurantApplication.getMessages().get(0);
		assertEquals(MSG_TYPE_ENUM.STATE_CHANGED.ordinal(), changed.getMsgType());
		assertEquals("done", changed.getState());

		// the notification opens the activity on the message list
		Notification n = shadowOf(notifications).getNotification(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("Order " + orderId + " is done", open.getStringExtra("message"));
		// A second activity started from the notification's intent opens on the message list. It
		// is taken through pause, stop and destroy here, because tearDown finishes only app.
		AppRun opened = new AppRun();
		opened.controller = Robolectric.buildActivity(RestaurantActivity.class, open).setup();
		opened.activity = opened.controller.get();
		opened.waitForFragment(RestaurantFragmentMessage.class);
		opened.controller.pause().stop().destroy();

		// on an open activity it shows the message
		app.controller.newIntent(open);
		app.waitForDialog(R.string.message_order_state_changed, orderId, "done");
		yes(dialog());

		pushMessage("delay-set", "20");
		// A delay push uses notification id 99, the same id the polling test checks.
		waitFor(() -> shadowOf(notifications).getNotification(99) != null);
		assertEquals(MSG_TYPE_ENUM.DELAY.ordinal(), RestaurantApplication.getMessages().get(0).getMsgType());
		assertEquals(later(20), RestaurantApplication.getMessages().get(0).getExpireDate());
		Intent delay = shadowOf(shadowOf(notifications).getNotification(99).contentIntent).getSavedIntent();
		pushMessage("delay-set", "20");
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		// A second, identical delay push leaves the expiry at 20 minutes past the original, not
		// 40.
		assertEquals(later(20), app.activity.getMessagesManager().getMessageById(orderId).getExpireDate());

		// the prompt stays when a dialog opened before it is answered
		shadowOf(app.activity).clickMenuItem(R.id.dropdown_settings);
		app.waitForFragment(RestaurantFragmentSettings.class);
		app.click(R.id.button_delete);
		AlertDialog earlier = dialog();
		app.controller.newIntent(delay);
		// The expected text carries the delayed expiry from character 11 onward.
		AlertDialog prompt = app.waitForDialog(R.string.dialog_delay_order, orderId, later(20).substring(11));
		press(earlier, DialogInterface.BUTTON_NEGATIVE);
		// Closing the earlier dialog leaves the delay prompt open. Accepting the prompt is what
		// marks the delay accepted on the backend.
		assertTrue(prompt.isShowing());
		yes(prompt);
		waitFor(() -> app.backend.getOrder(Integer.parseInt(orderId)).delayAccepted);
	}
}
