/*
 * Tests the messages, news and info screens against a freshly launched app with the backend
 * running. Messages are put in through the activity's messages manager, news come from the
 * backend, and the info list reacts to a location simulated through Robolectric's LocationManager
 * shadow. AppRun.row lays a list out when it has no children, and calling the adapter's getView
 * with an already used row mimics ListView recycling. tearDown finishes the app, which skips
 * destroy when a test has already destroyed the activity.
 */
package it.bratanix.client.twister;

import static it.bratanix.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import it.bratanix.AppRun;
import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.fragment.RestaurantFragmentInfo;
import it.bratanix.library.fragment.RestaurantFragmentMessage;
import it.bratanix.library.fragment.RestaurantFragmentMessageDetails;
import it.bratanix.library.fragment.RestaurantFragmentNews;
import it.bratanix.library.fragment.RestaurantFragmentNewsDetail;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.widget.RestaurantAppMessagesManager;
import it.bratanix.library.widget.RestaurantAppMessagesManager.MSG_TYPE_ENUM;

import java.util.Arrays;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 to 10: messages, news and the restaurants' info. */
@RunWith(RobolectricTestRunner.class)
public class MessagesNewsInfoTest {

	private AppRun app = new AppRun();

	@Before
	public void setUp() throws Exception {
		app.startBackend().launch();
	}

	@After
	public void tearDown() {
		app.finish();
	}

	@Test
	public void messagesListNewestFirstOpenDetailsAndDelete() {
		// The messages are added before the screen opens, so its list is built from all three.
		RestaurantAppMessagesManager amm = app.activity.getMessagesManager();
		amm.addNewMessage(new RestaurantAppMessage(MSG_TYPE_ENUM.NEW.ordinal(), "101", "Delivery", "2014/03/05 18:00",
				"2014/03/05 19:00", "", "Twister Centro", "2 margherita"));
		amm.addNewMessage(new RestaurantAppMessage(MSG_TYPE_ENUM.STATE_CHANGED.ordinal(), "102", "Take away",
				"2014/03/05 18:10", "2014/03/05 19:10", "done", "Twister Navigli", "1 cola"));
		amm.addNewMessage(new RestaurantAppMessage(MSG_TYPE_ENUM.DELAY.ordinal(), "103", "Delivery", "2014/03/05 18:20",
				"2014/03/05 19:45", "rejected", "Twister Centro", "1 water"));
		app.menu(3);
		app.waitForFragment(RestaurantFragmentMessage.class);
		ListView list = app.view(R.id.list);
		// The messages were added as 101, 102 and 103, and the rows show them in reverse order.
		// The body text follows the message type: NEW reads "sent", STATE_CHANGED shows the state,
		// and DELAY shows the time part of the second date.
		assertEquals("Order 103 is delayed until 19:45", text(row(list, 0).findViewById(R.id.msg_body)));
		assertEquals("Order 102 is done", text(row(list, 1).findViewById(R.id.msg_body)));
		assertEquals("Order 101 sent", text(row(list, 2).findViewById(R.id.msg_body)));
		assertEquals("2014/03/05 18:00", text(row(list, 2).findViewById(R.id.msg_date)));

		clickItem(list, 1);
		app.waitForFragment(RestaurantFragmentMessageDetails.class);
		// Details are upper-cased and list only visible TextViews. The message with a state shows
		// it and labels its second date "ready at". The delivery message has an empty state, so it
		// has no state line and shows "requested at".
		assertEquals(Arrays.asList("TAKE AWAY", "TWISTER NAVIGLI", "STATE: DONE", "READY AT 2014/03/05 19:10", "1 COLA"),
				texts(app.current().getView()));
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentMessage.class);
		// The list is looked up again after going back, since the fragment's view may be new.
		clickItem(app.view(R.id.list), 2);
		app.waitForFragment(RestaurantFragmentMessageDetails.class);
		assertEquals(Arrays.asList("DELIVERY", "TWISTER CENTRO", "REQUESTED AT 2014/03/05 19:00", "2 MARGHERITA"),
				texts(app.current().getView()));
		app.activity.onBackPressed();
		app.waitForFragment(RestaurantFragmentMessage.class);

		View checked = row(app.view(R.id.list), 1);
		app.click(checked.findViewById(R.id.check_box));
		// the checked row, reused for another message, shows that one unchecked
		ListView messages = app.view(R.id.list);
		// The checked row is passed in as the recycled view for position 0 to see whether its
		// check box is reset.
		messages.getAdapter().getView(0, checked, messages);
		assertFalse(((CheckBox) checked.findViewById(R.id.check_box)).isChecked());
		// With one message checked, trash asks about the selected messages, and two remain
		// afterwards.
		app.click(R.id.trash);
		yes(app.waitForDialog(R.string.dialog_trash_sel_msg));
		list = app.view(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// read back as the next start does: still newest first
		amm.refreshMessagesList();
		assertEquals("103", RestaurantApplication.getMessages().get(0).getId());
		assertEquals("101", RestaurantApplication.getMessages().get(1).getId());

		app.activity.onBackPressed();
		app.menu(3);
		app.waitForFragment(RestaurantFragmentMessage.class);
		// With nothing checked, trash asks about all messages and empties the list.
		app.click(R.id.trash);
		yes(app.waitForDialog(R.string.dialog_trash_all_msg));
		assertEquals(0, app.<ListView>view(R.id.list).getAdapter().getCount());
		amm.refreshMessagesList();
		assertEquals(0, RestaurantApplication.getMessages().size());
	}

	@Test
	public void newsAreDownloadedAndShownWithTheirDateAndContent() {
		app.menu(4);
		app.waitForFragment(RestaurantFragmentNews.class);
		// The news fragment sets the list's adapter only after loading, so the test waits for it.
		waitFor(() -> app.<ListView>view(R.id.list).getAdapter() != null);
		ListView list = app.view(R.id.list);
		assertEquals(View.GONE, app.view(R.id.bar).getVisibility());
		assertEquals("Summer opening hours", text(row(list, 1)));
		clickItem(list, 1);
		app.waitForFragment(RestaurantFragmentNewsDetail.class);
		assertEquals("Summer opening hours", text(app.view(R.id.tv_title)));
		// an evening time shows in 24-hour form
		assertEquals(ZonedDateTime.parse("2014-06-15T18:00:00+02:00").withZoneSameInstant(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")), text(app.view(R.id.tv_date)));
		assertEquals("Open until midnight on weekends.", text(app.view(R.id.tv_content)).trim());
	}

	@Test
	public void infoShowsThePlacesDialsAndSortsByDistanceOnceALocationArrived() {
		LocationManager lm = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
		// The activity registers itself as a location listener at launch, and the simulated fix is
		// delivered to it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(app.activity));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.46);
		here.setLongitude(9.18);
		shadowOf(lm).simulateLocation(here);
		idle();

		app.menu(5);
		app.waitForFragment(RestaurantFragmentInfo.class);
		ListView list = app.view(R.id.restaurants_list);
		View first = row(list, 0);
		assertEquals(Arrays.asList("Twister Centro", "Via Roma 1, Milano", "+390212345678", "Call", "L/M/M/G/V/S/D",
				"19:00 - 23:00 / 18:00 - 00:00", "Map"), texts(first));
		// the map service can't be reached: after the failed load the placeholder stays
		long loaded = System.currentTimeMillis() + 500;
		// Wall-clock time passes while the main looper is idled, giving the map load time to fail.
		waitFor(() -> System.currentTimeMillis() > loaded);
		list.getAdapter().getView(0, first, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.map_base).getVisibility());
		// a row that showed a map, reused for a place with none, shows the placeholder again
		((RestaurantRestaurant) list.getAdapter().getItem(0)).setMap(new ColorDrawable(Color.GRAY));
		list.getAdapter().getView(0, first, list);
		assertEquals(View.GONE, first.findViewById(R.id.map_base).getVisibility());
		list.getAdapter().getView(1, first, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.map_base).getVisibility());
		assertNull(((ImageView) first.findViewById(R.id.map)).getDrawable());
		list.getAdapter().getView(0, first, list);

		// The phone button starts an ACTION_VIEW intent with a tel: URI built from the row's
		// number.
		app.click(first.findViewById(R.id.phone_btn));
		Intent dial = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:+390212345678", dial.getDataString());

		// button2 switches the order so the other place comes first, and button1 restores the
		// first order.
		app.click(R.id.button2);
		assertTrue(app.view(R.id.button2).isSelected());
		assertEquals("Twister Navigli", text(row(app.view(R.id.restaurants_list), 0).findViewById(R.id.name)));
		app.click(R.id.button1);
		assertEquals("Twister Centro", text(row(app.view(R.id.restaurants_list), 0).findViewById(R.id.name)));

		// Destroying the activity here is what should remove its location listener.
		app.controller.pause().stop().destroy();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(app.activity));
	}
}
