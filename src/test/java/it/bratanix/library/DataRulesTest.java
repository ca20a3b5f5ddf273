/*
 * Robolectric tests of the library's data layer. They cover the message store kept in the default
 * shared preferences, the web-service parsers that report to a handler, and DAO fetch threads run
 * against a local JDK HTTP server. They also cover the file cache, the async map loader and a
 * place's hours parsed from JSON. Before each test, setUp empties the static message list, makes a
 * fresh messages manager and installs a main-looper handler that records each parse report in
 * received. Tests must therefore idle the main looper before reading that list.
 */
package it.bratanix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import it.bratanix.AppRun;
import it.bratanix.library.model.RestaurantAppMessage;
import it.bratanix.library.model.RestaurantRestaurant;
import it.bratanix.library.widget.RestaurantAppMessagesManager;
import it.bratanix.library.widget.RestaurantAsyncLoadMap;
import it.bratanix.library.widget.RestaurantWebServiceData;

import com.sun.net.httpserver.HttpServer;

import it.bratanix.library.DAO.RestaurantDAO;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored messages, the loaded data and the places' hours. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	private RestaurantApplication app;
	private SharedPreferences pref;
	private RestaurantAppMessagesManager amm;
	/**
	 * Filled only on the main looper by the handler set in setUp, so it stays empty until a test
	 * idles that looper.
	 */
	private List<String> received = new ArrayList<>();

	@Before
	public void setUp() {
		app = (RestaurantApplication) RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		RestaurantApplication.setMessages(new ArrayList<>());
		amm = new RestaurantAppMessagesManager(pref, app);
		// Each report becomes a label: what 3 is "error", otherwise arg1 4 is "loaded", and
		// anything else is "other". For example, what 3 with arg1 4 still gives "error", because
		// what is checked first.
		RestaurantWebServiceData.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what == 3 ? "error" : msg.arg1 == 4 ? "loaded" : "other");
			}
		});
	}

	/**
	 * The id also ends the first date as minutes, so "11" gives 2014/03/05 18:11 and "2" gives
	 * 2014/03/05 18:2.
	 */
	private void add(String id) {
		amm.addNewMessage(new RestaurantAppMessage(0, id, "Delivery", "2014/03/05 18:" + id, "2014/03/05 19:00", "",
				"Twister", "detail " + id));
	}

	/**
	 * Reloads the list from preferences, so the ids show what was stored rather than the in-memory
	 * list that addNewMessage already updated.
	 */
	private List<String> readBackIds() {
		amm.refreshMessagesList();
		List<String> ids = new ArrayList<>();
		for (RestaurantAppMessage m : RestaurantApplication.getMessages())
			ids.add(m.getId());
		return ids;
	}

	@Test
	public void messagesAreReadBackNewestFirstAndReindexedAfterARemoval() {
		add("11");
		add("12");
		add("13");
		assertEquals(Arrays.asList("13", "12", "11"), RestaurantApplication.getMessages().stream().map(RestaurantAppMessage::getId).toList());
		assertEquals(Arrays.asList("13", "12", "11"), readBackIds());
		assertEquals("detail 12", RestaurantApplication.getMessages().get(1).getDetails());

		// Removing the middle message must leave 13 and 11 and clear the date key for a third
		// slot, so the stored entries are rewritten to fill the gap.
		amm.removeMessages(new ArrayList<>(Arrays.asList(RestaurantApplication.getMessages().get(1))));
		assertEquals(Arrays.asList("13", "11"), readBackIds());
		assertEquals("", pref.getString(RestaurantAppMessagesManager.MSG_DATE + "3", ""));
		add("14");
		assertEquals(Arrays.asList("14", "13", "11"), readBackIds());

		amm.removeMessages(new ArrayList<>());
		assertEquals(Arrays.asList(), readBackIds());
		// an order id that is also a position makes no second message
		add("2");
		assertEquals(Arrays.asList("2"), readBackIds());
	}

	@Test
	public void parseErrorsReachTheHandler() {
		// The three calls must yield exactly five handler messages in this order, and they arrive
		// only once the main looper is idled.
		RestaurantWebServiceData.parseData("not json", app);
		RestaurantWebServiceData.parsePlaces("{\"places\": 5}", app);
		RestaurantWebServiceData.parseData("{\"menu\": [5]}", app);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("error", "error", "loaded", "error", "loaded"), received);
	}

	@Test
	public void requestThreadsEndAndAReplyWithNoBodyIsAFailure() throws Exception {
		// news answers 200 with a body, the menu 204 with none
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A path containing news gets 200 with the two bytes {}. Any other path gets 204 with
		// length -1, which the JDK server sends as a reply with no body.
		server.createContext("/", x -> {
			boolean news = x.getRequestURI().getPath().contains("news");
			x.sendResponseHeaders(news ? 200 : 204, news ? 2 : -1);
			if (news)
				x.getResponseBody().write("{}".getBytes());
			x.close();
		});
		server.start();
		// Points the application at the loopback server, whose port the system chose because 0 was
		// asked for.
		RestaurantApplication.setServerAddress("http://localhost:" + server.getAddress().getPort() + "/");
		List<String> results = new ArrayList<>();
		Handler main = new Handler(Looper.getMainLooper());
		RestaurantHttpDataFetecher fetcher = new RestaurantHttpDataFetecher() {
			public void onDataFetched(String data, RestaurantConnParams p) {
				results.add(data);
			}

			public void onDataFetchFailed(Throwable error, RestaurantConnParams p) {
				results.add("failed");
			}

			public Handler getHandler() {
				return main;
			}
		};
		try {
			// getNews hands back the thread doing the request; joining it with a five-second cap
			// and then asserting it is not alive checks that it ends.
			Thread news = RestaurantDAO.getNews(fetcher, app);
			news.join(5000);
			assertFalse(news.isAlive());
			RestaurantDAO.getMenu(fetcher, "it", app).join(5000);
			// Idling runs anything posted to the main handler. The callbacks must then read the
			// news body first and failed second, for the bodiless menu reply.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("{}", "failed"), results);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cachedDataIsReadBackAndAMissingCacheIsAnError() {
		// Writes a one-place JSON into the client_places cache file, then reads it back and parses
		// it, so the place's name and id must survive the round trip.
		RestaurantWebServiceData.saveDataToFile(app, "{\"places\":[{\"id\":7,\"name\":\"Cached\"}]}", "client_places");
		String data = RestaurantWebServiceData.readDataFromFile(app, "client_places");
		RestaurantWebServiceData.parsePlaces(data, app);
		assertEquals("Cached", RestaurantApplication.getPlaces().get(0).getName());
		assertEquals(7, RestaurantApplication.getPlaces().get(0).getId());

		// No client_menu file is written in this test, so reading it gives an empty string and
		// posts an error after the loaded report from the places parse.
		assertEquals("", RestaurantWebServiceData.readDataFromFile(app, "client_menu"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("loaded", "error"), received);
	}

	@Test
	public void mapLoaderPostsTheBitmapForItsRowOrNullWhenItFails() throws Exception {
		File png = File.createTempFile("map", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<Message> maps = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				maps.add(Message.obtain(msg));
			}
		};
		// The two loaders run at once and their messages can arrive in either order; the row
		// number passed here, 3 or 4, comes back as what and tells them apart.
		new RestaurantAsyncLoadMap(handler, png.toURI().toURL(), 3).execute();
		new RestaurantAsyncLoadMap(handler, new File(png.getPath() + ".missing").toURI().toURL(), 4).execute();
		AppRun.waitFor(() -> maps.size() == 2);
		// If the first message has what 3 it is the loaded one, otherwise the second is; the
		// failed one is whichever remains, and it must carry what 4 and no bitmap.
		Message loaded = maps.get(0).what == 3 ? maps.get(0) : maps.get(1);
		Message failed = loaded == maps.get(0) ? maps.get(1) : maps.get(0);
		assertEquals(8, ((Bitmap) loaded.obj).getWidth());
		assertEquals(4, failed.what);
		assertNull(failed.obj);
		png.delete();
	}

	@Test
	public void placeHoursAreWholeHoursAndMissingOnesAreMidnight() throws Exception {
		// Hours are whole numbers shown as two-digit hh:00: 9 gives 09:00, 24 gives 00:00, and a
		// missing hour also gives 00:00.
		RestaurantRestaurant place = RestaurantRestaurant.valueOf(new JSONObject(
				"{name:Twister,openingHour:19,closingHour:23,openingHourWeekend:9,closingHourWeekend:24}"));
		assertEquals("19:00", place.getOpenHour());
		assertEquals("23:00", place.getCloseHour());
		assertEquals("09:00", place.getWeekendOpenHour());
		assertEquals("00:00", place.getWeekendCloseHour());
		assertEquals("00:00", RestaurantRestaurant.valueOf(new JSONObject("{name:Twister}")).getOpenHour());
	}
}
