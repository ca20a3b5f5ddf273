/*
 * Stand-in for the restaurant's REST backend, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that serves the API the app's RestaurantDAO calls. The catalogue
 * (menu with its extra lists, places, news) comes from catalogue.json beside this file; accounts,
 * SMS codes (printed to the console instead of sent), devices and orders live in memory.
 * setOrderState is the restaurant's side: it sets an order's state and delay.
 * Run alone: java -cp <test classes and gson> backend.RestaurantBackend [port]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RestaurantBackend {

	/** Codes one phone number may be sent before the limit is reached. */
	static final int SMS_LIMIT = 3;

	public static class Account {
		public String username, password, phone, email, devId;
	}

	public static class Order {
		public final int id;
		public final JsonObject json;
		public String state = "new";
		public int delay = 0;
		public boolean delayAccepted = false;

		Order(int id, JsonObject json) {
			this.id = id;
			this.json = json;
		}
	}

	private final Gson gson = new Gson();
	private final JsonObject catalogue;
	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, List<String>> codes = new HashMap<String, List<String>>();
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	private int nextOrderId = 1001;
	private String lastStatesQuery;

	public RestaurantBackend(int port) throws IOException {
		catalogue = JsonParser.parseReader(new InputStreamReader(
				RestaurantBackend.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		RestaurantBackend backend = new RestaurantBackend(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		backend.start();
		System.out.println("backend listening on port " + (args.length > 0 ? args[0] : "18080"));
	}

	// ---- the restaurant's side and what a run can look at ----

	public synchronized void setOrderState(int orderId, String state, int delay) {
		Order o = orders.get(orderId);
		o.state = state;
		o.delay = delay;
	}

	public synchronized Order getOrder(int orderId) {
		return orders.get(orderId);
	}

	public synchronized Account getAccount(String username) {
		return accounts.get(username);
	}

	/** The order ids of the last states request, as sent. */
	public synchronized String lastStatesQuery() {
		return lastStatesQuery;
	}

	/** The last SMS code sent to a phone number, as printed on the console. */
	public synchronized String lastCode(String phone) {
		List<String> sent = codes.get(phone);
		return sent == null ? null : sent.get(sent.size() - 1);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Object answer;
		synchronized (this) {
			answer = route(path, p);
		}
		byte[] body = (answer == null ? "{\"status\":\"not-found\"}" : gson.toJson(answer))
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object route(String path, Map<String, String> p) {
		if (path.startsWith("menu/all/")) {
			JsonObject menu = new JsonObject();
			menu.add("extraLists", catalogue.get("extraLists"));
			menu.add("menu", catalogue.get("menu"));
			return menu;
		}
		switch (path) {
		case "places/all/":
			return only("places");
		case "news/all/":
			return only("news");
		case "push/register/android/":
			devices.put(p.get("devId"), p.get("regId"));
			return status("ok");
		case "account/code/send/":
			return sendCode(p.get("phone"));
		case "account/create/":
			return createAccount(p);
		case "account/login/":
			return login(p);
		case "account/get/":
			return getAccount(p);
		case "account/edit/":
			return editAccount(p);
		case "account/remove/":
			if (authorized(p) == null)
				return status("unauthorized");
			accounts.remove(p.get("username"));
			return status("ok");
		case "orders/make/":
			return makeOrder(JsonParser.parseString(p.get("order")).getAsJsonObject().getAsJsonObject("order"));
		case "orders/states/":
			lastStatesQuery = JsonParser.parseString(p.get("orders")).getAsJsonObject().get("orders").toString();
			return states(JsonParser.parseString(p.get("orders")).getAsJsonObject().getAsJsonArray("orders"));
		case "orders/acceptdelay/":
			Order o = orders.get(Integer.valueOf(p.get("orderId")));
			if (o != null)
				o.delayAccepted = true;
			return status("ok");
		default:
			return null;
		}
	}

	private JsonObject only(String key) {
		JsonObject o = new JsonObject();
		o.add(key, catalogue.get(key));
		return o;
	}

	private Map<String, Object> status(String s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", s);
		return m;
	}

	// ---- accounts ----

	private Object sendCode(String phone) {
		List<String> sent = codes.computeIfAbsent(phone, k -> new ArrayList<String>());
		if (sent.size() >= SMS_LIMIT)
			return status("sms-limit-reached");
		String code = String.format("%04d", random.nextInt(10000));
		sent.add(code);
		System.out.println("SMS to " + phone + ": your code is " + code);
		return status("ok");
	}

	/** A code is valid for the number it was sent to, with or without its leading country code. */
	private boolean validCode(String phone, String code) {
		if (phone == null || code == null)
			return false;
		for (Map.Entry<String, List<String>> e : codes.entrySet()) {
			if (samePhone(e.getKey(), phone) && e.getValue().contains(code))
				return true;
		}
		return false;
	}

	private static boolean samePhone(String a, String b) {
		if (a == null || b == null)
			return false;
		String longer = a.length() >= b.length() ? a : b;
		String shorter = longer == a ? b : a;
		return longer.endsWith(shorter) && longer.length() - shorter.length() <= 3;
	}

	private String check(String username, String password, String phone, String code, boolean phoneChanged) {
		if (username == null || !username.matches("[A-Za-z0-9_.]{3,30}"))
			return "illegal-username";
		if (password == null || password.length() < 4)
			return "illegal_password";
		if (phoneChanged && !validCode(phone, code))
			return "invalid-code";
		return null;
	}

	private Object createAccount(Map<String, String> p) {
		String error = check(p.get("username"), p.get("password"), p.get("phone"), p.get("code"), true);
		if (error == null && accounts.containsKey(p.get("username")))
			error = "non-unique";
		if (error != null)
			return status(error);
		Account a = new Account();
		a.username = p.get("username");
		a.password = p.get("password");
		a.phone = p.get("phone");
		a.email = p.get("email");
		accounts.put(a.username, a);
		return status("ok");
	}

	private Account authorized(Map<String, String> p) {
		Account a = accounts.get(p.get("username"));
		return a != null && a.password.equals(p.get("password")) ? a : null;
	}

	private Object login(Map<String, String> p) {
		Account a = authorized(p);
		if (a == null)
			return status("unauthorized");
		a.devId = p.get("dev_id");
		return status("ok");
	}

	private Object getAccount(Map<String, String> p) {
		Account a = authorized(p);
		if (a == null)
			return status("unauthorized");
		Map<String, Object> m = status("ok");
		m.put("username", a.username);
		m.put("phone", a.phone);
		m.put("email", a.email);
		return m;
	}

	private Object editAccount(Map<String, String> p) {
		Account a = authorized(p);
		if (a == null)
			return status("unauthorized");
		String username = p.containsKey("newUsername") ? p.get("newUsername") : a.username;
		String newPassword = p.get("newPassword");
		String password = newPassword == null || newPassword.isEmpty() ? a.password : newPassword;
		String phone = p.containsKey("phone") ? p.get("phone") : a.phone;
		String error = check(username, password, phone, p.get("code"), !samePhone(phone, a.phone));
		if (error == null && !username.equals(a.username) && accounts.containsKey(username))
			error = "non-unique";
		if (error != null)
			return status(error);
		accounts.remove(a.username);
		a.username = username;
		a.password = password;
		a.phone = phone;
		if (p.containsKey("email"))
			a.email = p.get("email");
		accounts.put(a.username, a);
		return status("ok");
	}

	// ---- orders ----

	private Object makeOrder(JsonObject order) {
		Map<String, Object> error = status("error");
		if (!knownPlace(order.get("restaurantId").getAsInt())) {
			error.put("details", "unknown_restaurant_id");
			return error;
		}
		try {
			String date = order.get("deliveryDate").getAsString();
			if (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date).getTime() < System.currentTimeMillis()) {
				error.put("details", "invalid_finalization_time");
				return error;
			}
		} catch (ParseException e) {
			error.put("details", "invalid_finalization_time");
			return error;
		}
		boolean delivery = !"true".equals(text(order, "takeAway")) && !"true".equals(text(order, "reservation"));
		if (delivery && text(order, "deliveryAddress").trim().isEmpty()) {
			error.put("details", "address_not_found");
			return error;
		}
		Order o = new Order(nextOrderId++, order);
		orders.put(o.id, o);
		Map<String, Object> ok = status("ok");
		ok.put("order_id", o.id);
		return ok;
	}

	private boolean knownPlace(int id) {
		for (JsonElement place : catalogue.getAsJsonArray("places"))
			if (place.getAsJsonObject().get("id").getAsInt() == id)
				return true;
		return false;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private Object states(JsonArray ids) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (JsonElement id : ids) {
			Order o = orders.get(id.getAsInt());
			if (o == null)
				continue;
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("id", o.id);
			s.put("state", o.state);
			s.put("delay", o.delay);
			list.add(s);
		}
		Map<String, Object> m = status("ok");
		m.put("states", list);
		return m;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return m;
	}
}
