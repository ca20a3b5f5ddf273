package it.bratanix.library.DAO;

import android.util.Log;

import it.bratanix.library.RestaurantApplication;
import it.bratanix.library.http.RestaurantConnParams;
import it.bratanix.library.http.RestaurantHttpDataFetecher;
import it.bratanix.library.http.RestaurantMyHttpClient;
import it.bratanix.library.http.RestaurantMyHttpClient.POST_DATA_TYPE;
import it.bratanix.library.http.RestaurantMyHttpClient.REQUEST_TYPE;
import it.bratanix.library.model.RestaurantAppMessage;

import java.util.ArrayList;

/**
 * Questa classe prende i dati richiesti al server e li ritorna al chiamatore
 */
public class RestaurantDAO {
	
	/**
	 * Each request is tagged with the ordinal of one of these values, and callers compare it to
	 * pick the response handler. Append new values at the end, because inserting one shifts every
	 * following ordinal.
	 */
	public static enum WEBSRVID {
		GET_MENU,
		GET_NEWS,
		SEND_ORDER,
		GET_PLACES,
		REGISTER_DEVICE,
		GET_CODE,
		REGISTER_ACCOUNT,
		LOGIN_TO_ACC,
		GET_ACC,
		EDIT_ACC,
		DELETE_ACC,
		CHECK_ORDERS_STATES,
		ACCEPT_DELAY
	}
	
	/**
	 * Prende il menu all'indirizzo Address+"api/menu/all/"+lanCode+"/"
	 * @param lanCode codice della lingua (es. it, en ecc.)
	 * @return Thread della richiesta
	 */
	public static Thread getMenu(RestaurantHttpDataFetecher receiver, String lanCode, RestaurantApplication theapp) {
		// lanCode is appended to the path as it is, so it must not contain '/' or characters that
		// need URL encoding.
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.GET_MENU.ordinal(), REQUEST_TYPE.GET, 
				RestaurantApplication.getServerAddress()+"api/menu/all/"+lanCode+"/");
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/**
	 * metodo principale di gestione delle News.
	 * @return Thread della richiesta
	 */
	public static Thread getNews(RestaurantHttpDataFetecher receiver, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.GET_NEWS.ordinal(), REQUEST_TYPE.GET,
				RestaurantApplication.getServerAddress()+"api/news/all/");
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/**
	 * Ordine di acquisto.
	 * @param orderJSON Ordine da inviare
	 * @return Thread della richiesta
	 */
	public static Thread postOrder(RestaurantHttpDataFetecher receiver, String orderJSON, RestaurantApplication theapp) {				
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.SEND_ORDER.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/orders/make/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("order", orderJSON);
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	/**
	 * Chiama la POST sul server per prendere i dati relativi ai ristoranti
	 * @return Thread della richiesta
	 */
	public static Thread getRestaurants(RestaurantHttpDataFetecher receiver, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.GET_PLACES.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/places/all/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/** Registra il dispositivo affinchè possa ricevere notifiche push
	 * @param devId Id del dispositivo
	 * @param regId Registration ID ricevuto da GCM
	 * @return Thread della richiesta
	 */
	public static Thread regDevice(RestaurantHttpDataFetecher receiver, String devId, String regId, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.REGISTER_DEVICE.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/push/register/android/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("regId", regId);
		conn.putParam("devId", devId);
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/** Richiede il codice SMS usato per la registrazione di un account
	 * @param phoneNr Numero di telefono
	 * @param theapp
	 */
	public static Thread getSMSCode(RestaurantHttpDataFetecher receiver, String phoneNr, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.GET_CODE.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/code/send/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("deviceId", RestaurantApplication.getDevId());
		conn.putParam("phone", phoneNr);
		// The language is fixed to "it" whatever the device locale.
		conn.putParam("lang", "it");// codice della lingua fisso
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	/** Accede ad un account esistente
	 * @param username Nome utente dell'account
	 * @param pass Password dell'account
	 * @param theapp
	 */							
	public static Thread loginToAccount(RestaurantHttpDataFetecher receiver, String username, String pass, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.LOGIN_TO_ACC.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/login/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("username", username);
		conn.putParam("password", pass);
		conn.putParam("os", "android");
		// dev_id takes the registration id from RestaurantApplication.getRegId(), not the device
		// id that getSMSCode sends.
		conn.putParam("dev_id", RestaurantApplication.getRegId());

		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/**
	 * Ottiene le informazioni di un account tramite username e password
	 * @param username Nome utente dell'account
	 * @param pass Password dell'account
	 * @param theapp
	 */											
	public static Thread getAccount(RestaurantHttpDataFetecher receiver, String username, String pass, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.GET_ACC.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/get/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("username", username);
		conn.putParam("password", pass);
		
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/** Registra un account
	 * @param username Username dell'account
	 * @param password Password dell'account
	 * @param phone Numero di telefono
	 * @param code Verify code
	 * @param theapp Contesto Android
	 */							
	public static Thread createAccount(RestaurantHttpDataFetecher receiver, 
			String username, String password,String phone, 
			String email, String code, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.REGISTER_ACCOUNT.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/create/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		// Empty fields are left out of the request rather than sent as empty values. A null
		// argument throws NullPointerException here.
		if(!username.equals(""))conn.putParam("username", username);
		if(!password.equals(""))conn.putParam("password", password);
		if(!phone.equals(""))conn.putParam("phone", phone);
		if(!email.equals(""))conn.putParam("email", email);
		if(!code.equals(""))conn.putParam("code", code);
		
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	/**Modifica un account
	 * @param username Username precedente dell'account
	 * @param newUsername Eventuale nuovo username
	 * @param password Password precedente 
	 * @param newPassword Nuova password (sempre inviata)
	 * @param phone Eventuale nuovo numero di telefono
	 * @param code Verify code, se è stato modificato il numero di telefono
	 * @param theapp Contesto Android
	 */										
	public static Thread editAccount(RestaurantHttpDataFetecher receiver, 
			String username, String newUsername,
			String password, String newPassword,
			String phone, String email,
			String code, RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.EDIT_ACC.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/edit/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		if(!username.equals(""))conn.putParam("username", username);
		if(!newUsername.equals(""))conn.putParam("newUsername", newUsername);
		if(!password.equals(""))conn.putParam("password", password);
		// newPassword is always sent, even when empty or null, unlike the optional fields around
		// it.
		conn.putParam("newPassword", newPassword);
		if(!phone.equals(""))conn.putParam("phone", phone);
		if(!email.equals(""))conn.putParam("email", email);
		if(!code.equals(""))conn.putParam("code", code);
		
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
				
	}
	
	/**Elimina un account
	 * @param username Username dell'account
	 * @param password Password dell'account
	 * @param theapp Contesto Android
	 */										
	public static Thread deleteAccount(RestaurantHttpDataFetecher receiver, 
			String username, String password,
			RestaurantApplication theapp) {
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.DELETE_ACC.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/account/remove/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("username", username);
		conn.putParam("password", password);
		
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}
	
	/**
	 * Sends the ids of the stored messages as the "orders" parameter, for example ids 5, 5, 7 give
	 * {"orders": [5,7]}. With no messages it sends {"orders": []}.
	 */
	public static Thread checkOrdersStates(RestaurantHttpDataFetecher receiver, RestaurantApplication theapp){
		String jsonorders = "{\"orders\": [";
		int i;
		// elenco dei messaggi senza id duplicati
		ArrayList<RestaurantAppMessage> tmpmes = new ArrayList<RestaurantAppMessage>();
		// Keeps the first message for each id and drops later duplicates, in their original order,
		// using string equality on getId().
		for (i = 0; i < RestaurantApplication.getMessages().size(); i++) {
			boolean dup = false;
			String id = RestaurantApplication.getMessages().get(i).getId(); 
			for(int j = 0; j < tmpmes.size(); j++)
				if(tmpmes.get(j).getId().equals(id)){ dup = true; break; }
			if(!dup) tmpmes.add(RestaurantApplication.getMessages().get(i));
		}

		for (i = 0; i < tmpmes.size(); i++) {
			// Ids are inserted without quotes, so the text is valid JSON only while every id is
			// numeric.
			jsonorders += tmpmes.get(i).getId();

			if (i < tmpmes.size() - 1)
				jsonorders += ",";
		}
		jsonorders += "]}";
		Log.d("DAO", jsonorders );
		
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.CHECK_ORDERS_STATES.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/orders/states/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("orders", jsonorders);
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	
		
	}
	
	public static Thread acceptDelay(RestaurantHttpDataFetecher receiver, String orderID, RestaurantApplication theapp){
		RestaurantConnParams conn = new RestaurantConnParams(WEBSRVID.ACCEPT_DELAY.ordinal(), REQUEST_TYPE.POST, 
				RestaurantApplication.getServerAddress()+"api/orders/acceptdelay/", POST_DATA_TYPE.URL_ENCODED);
		conn.putParam("token", "t");
		conn.putParam("orderId", orderID);
		RestaurantMyHttpClient async = new RestaurantMyHttpClient();
		return async.asyncRequest(conn, receiver);
	}


}
