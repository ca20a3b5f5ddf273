/*
 * Collects everything one request needs: a webservice id that receivers use to tell replies apart,
 * GET or POST, the URL, the kind of POST body and the parameters. RestaurantMyHttpClient reads it
 * to build the request and passes the same object back in both callbacks.
 */
package it.bratanix.library.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * classe per la raccolta dei parametri di una connessione
 */
public class RestaurantConnParams{
	private int webserviceId;
	private RestaurantMyHttpClient.REQUEST_TYPE requestType;
	private RestaurantMyHttpClient.POST_DATA_TYPE postDataType;
	/**
	 * Keys containing "__" are cut at that point when converted, so "id__1" and "id__2" can both
	 * be sent as "id".
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * When non-empty, these ordered pairs replace params in a URL-encoded POST. GET never reads
	 * them.
	 */
	private List<NameValuePair> addParams = new ArrayList<NameValuePair>();
	/**
	 * Holds the POST body source: a String for JSON, a ByteArrayOutputStream for IMAGE_PNG.
	 */
	private Object data;
	private String url;
	
	public RestaurantConnParams(int webserviceId, RestaurantMyHttpClient.REQUEST_TYPE requestType, String url, RestaurantMyHttpClient.POST_DATA_TYPE postDataType) {
		this.webserviceId = webserviceId;
		this.requestType = requestType;
		this.postDataType = postDataType;
		this.url = url;
	}
	
	/**
	 * Leaves postDataType null, so post() would attach no body. This form fits GET.
	 */
	public RestaurantConnParams(int webserviceId, RestaurantMyHttpClient.REQUEST_TYPE requestType, String url){
		this.webserviceId = webserviceId;
		this.requestType = requestType;
		this.url = url;
	}
	
	public void putParam(String key, String value){
		params.put(key, value);
	}
	
	/**
	 * Returns the live map, so changes made by callers go into the request.
	 */
	public final HashMap<String, String> getParams(){
		return this.params;
	}
	
	public void putAddParam(NameValuePair obj){
		addParams.add(obj);
	}
	
	public List<NameValuePair> getAddParam(){
		return this.addParams;
	}
	
//	utilizzabile per oggetti non serializzabili
	public Object getData() {
		return this.data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getWebserviceId() {
		return webserviceId;
	}

	public void setWebserviceId(int webserviceId) {
		this.webserviceId = webserviceId;
	}

	public RestaurantMyHttpClient.REQUEST_TYPE getRequestType() {
		return requestType;
	}

	public void setRequestType(RestaurantMyHttpClient.REQUEST_TYPE requestType) {
		this.requestType = requestType;
	}

	public RestaurantMyHttpClient.POST_DATA_TYPE getPostDataType() {
		return postDataType;
	}

	public void setPostDataType(RestaurantMyHttpClient.POST_DATA_TYPE postDataType) {
		this.postDataType = postDataType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
