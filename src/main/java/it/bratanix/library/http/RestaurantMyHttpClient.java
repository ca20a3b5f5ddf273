/*
 * Runs HTTP requests described by RestaurantConnParams, each on its own new thread, and reports
 * back through the receiver's Handler. asyncRequest sends a start message, then the thread calls
 * get or post by request type. post builds the body from postDataType, get appends the params as a
 * query string, and both end in httpRequest. httpRequest uses a fresh client with 30-second
 * timeouts that shares the cookie store of the static mHttpClient, so cookies carry across
 * requests. A 200 goes to sendResult; other status codes and IOExceptions go to sendError.
 */
package it.bratanix.library.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RestaurantMyHttpClient {
	protected static final String TAG = "MyHttpClient";
    /**
     * Only its cookie store is used; every request runs on its own client.
     */
    protected static DefaultHttpClient mHttpClient = new DefaultHttpClient();
    
	/**
	 * In milliseconds; used for the connect, socket-read and connection-manager waits.
	 */
	public static final int REQUEST_TIMEOUT = 30000;
	public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:13.0) Gecko/20100101 Firefox/13.0.1";
	
	public enum REQUEST_TYPE{ GET, POST };
	public enum POST_DATA_TYPE{ URL_ENCODED, JSON, IMAGE_PNG };

	
	/**
	 * With a null context the request still runs but nothing is delivered. The start message has
	 * arg1 0 and the URL as obj. The started thread is returned.
	 */
	public Thread asyncRequest(final RestaurantConnParams params, final RestaurantHttpDataFetecher context) {
		if(context!=null && context.getHandler()!=null){
    		Handler mHandler = context.getHandler();
    		Message msg = mHandler.obtainMessage();
    		msg.arg1 = 0;
    		msg.obj = params.getUrl();
    		mHandler.sendMessage(msg);
    	}
        
		final Runnable runnable = new Runnable() {
            public void run() {
            	// A request type that is neither GET nor POST, such as null, makes the thread do
            	// nothing and fire no callback.
            	if(params.getRequestType()==REQUEST_TYPE.GET)
                     get(params, context);
                else if(params.getRequestType()==REQUEST_TYPE.POST)
                	post(params, context);                
            }
        };
        return performOnBackgroundThread(runnable);
	}
	
	protected boolean post(final RestaurantConnParams params, final RestaurantHttpDataFetecher context) {
		
		Log.d(TAG, "POST " + params.getUrl());
		HttpPost httppost = new HttpPost(params.getUrl());
		
		Object data = params.getData();
		
		// For JSON, data must be a String because of the cast below.
		if(params.getPostDataType()==POST_DATA_TYPE.JSON){
			httppost.setHeader("Content-Type", "application/json; charset=UTF-8");
			String json = (String)data;
			try {
				httppost.setEntity(new StringEntity(json, "utf-8"));
			} catch (Exception e) {
				Log.d(TAG, "Error while creating POST params");
			}
			
			
			
		}else if(params.getPostDataType()==POST_DATA_TYPE.URL_ENCODED){
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

			try {
				// addParams win over params whenever addParams is non-empty.
				if(params.getAddParam().size()>0){
					httppost.setEntity(new UrlEncodedFormEntity(params.getAddParam()));
				}else{
					httppost.setEntity(new UrlEncodedFormEntity(convertParamsFormat(params.getParams())));
				}
			} catch (Throwable e) {
				Log.d(TAG, "Error while creating POST params");
			}
		}else if(params.getPostDataType()==POST_DATA_TYPE.IMAGE_PNG){
			// For IMAGE_PNG, data must be a ByteArrayOutputStream. Each param becomes a UTF-8 text
			// part, then the PNG part named "image" is added. Text parts that fail to build are
			// dropped silently.
			final ByteArrayOutputStream bos = (ByteArrayOutputStream) data;
			final byte[] buf = bos.toByteArray();
			MultipartEntity multiPart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			ByteArrayBody bab = new ByteArrayBody(buf, "image/png", "image.png");
			HashMap<String, String> pars = params.getParams();
			
			Set<String> keys = params.getParams().keySet();
			
			// The header comes from the multipart entity, so it carries that entity's boundary.
			httppost.setHeader(multiPart.getContentType());
			
			
			Iterator<String> iter = keys.iterator();
			while(iter.hasNext()){
				String key = iter.next();
				String value = pars.get(key);
				try {
					multiPart.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
				} catch (Exception e) {
					
				}
			}
			
			multiPart.addPart("image", bab);
			
			try {
				httppost.setEntity(multiPart);
			} catch (Exception e) {
				Log.d(TAG, "Error while creating POST params");
			}
		}
		
		return this.httpRequest(httppost, context, params);
	}
	

	
	protected boolean get(final RestaurantConnParams params, final RestaurantHttpDataFetecher context) {
		// For example, url "a?x=1" with params {p=2} gives "a?x=1&p=2". With no params the
		// separator is still appended, giving "a?x=1&".
		String sym = "?";
		
		if(params.getUrl().contains("?"))
			sym = "&";

		String paramsQuerystring = sym + URLEncodedUtils.format(convertParamsFormat(params.getParams()), "utf-8");
		Log.d(TAG, "GET " + params.getUrl());
		HttpGet get = new HttpGet(params.getUrl() + paramsQuerystring);
		return this.httpRequest(get, context, params);
	}
	
	protected boolean httpRequest(final HttpUriRequest req, final RestaurantHttpDataFetecher context, final RestaurantConnParams connParams) {
		boolean result = false;
		Log.v(TAG, "httpRequest ");
		// A new client per call, given the shared cookie store so cookies received by one request
		// are sent by later ones.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
        configureHttpParams(httpParams);
        httpClient.setCookieStore(mHttpClient.getCookieStore());
        try{
			HttpResponse resp = httpClient.execute(req);
			// Only exactly 200 counts as success; 201, for example, goes to sendError.
			if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String response = EntityUtils.toString(resp.getEntity(),"UTF-8");
				
				Log.v(TAG, "Successful response: " + response);
				sendResult(response, connParams, context);
				result = true;
				
			}else{
				Log.v(TAG, "Error in respone " + resp.getStatusLine().getStatusCode());
				// a reply with no body, such as 204, has no entity
				String response = resp.getEntity() == null ? null : EntityUtils.toString(resp.getEntity(),"UTF-8");
				// The error text is the response body, or the status line when there is no body.
				String error = (response==null) ? resp.getStatusLine().toString() : response;
				sendError(new Exception(error), connParams, context);
			}        	
		}
		catch(IOException e){
            Log.v(TAG, "IOException in http communication " + e);
            sendError(e, connParams, context);
        }
		finally{
        	Log.v(TAG, "HTTP communication completing");
        }
		return result;
	}
	
	protected Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
            @Override
            public void run() {
            	// Lets code running on this thread create a Handler without throwing.
            	Looper.prepare();
            	runnable.run();
            	// no loop is run: once the request is done the thread ends
            }
        };
        t.start();
        return t;
	}
	
	/**
	 * Strips any "__" suffix: "dish__2" becomes "dish", so repeated names are allowed in the
	 * output. Pair order follows HashMap iteration, not insertion order, and a null map yields an
	 * empty list.
	 */
	protected List<NameValuePair> convertParamsFormat(HashMap<String, String> params){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(params != null){
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String paramName = entry.getKey();
				if(paramName.contains("__"))
					paramName = paramName.substring(0, paramName.indexOf("__"));
				nameValuePairs.add(new BasicNameValuePair(paramName, entry.getValue()));
			}
		}
		
		return nameValuePairs;
	}

	/**
	 * The message (arg2 4, response as obj) is queued before the callback is posted to the same
	 * Handler, so handleMessage sees it before onDataFetched runs on that Handler's thread.
	 */
	protected void sendResult(final String response, final RestaurantConnParams params, final RestaurantHttpDataFetecher context) {
		if(context != null && context.getHandler()!=null) {
			Message msg = context.getHandler().obtainMessage();
			msg.obj = response;
			msg.arg2 = 4;
			context.getHandler().sendMessage(msg);
			context.getHandler().post(new Runnable() {
				public void run() {
					context.onDataFetched(response, params);
				}
			});
		}
	}
	
	/**
	 * Queues a message with arg1 1 and the Throwable as obj, then posts onDataFetchFailed onto the
	 * Handler's thread.
	 */
	protected void sendError(final Throwable error, final RestaurantConnParams params, final RestaurantHttpDataFetecher context) {
		if(context != null && context.getHandler()!=null) {
			if(context.getHandler() != null){
	    		Handler mHandler = context.getHandler();
	    		Message msg = mHandler.obtainMessage();
	    		msg.arg1 =1;
	    		msg.obj = error;
	    		Log.d(TAG,error.toString());
	    		mHandler.sendMessage(msg);
	    	}

			context.getHandler().post(new Runnable() {
				public void run() {
					context.onDataFetchFailed(error, params);
				}
			});
		}
	}
	
	/**
	 * Applies REQUEST_TIMEOUT to the connect wait, the socket read and the wait for a pooled
	 * connection.
	 */
	protected void configureHttpParams(HttpParams httpParams) {
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);
        ConnManagerParams.setTimeout(httpParams, REQUEST_TIMEOUT);
    }
}
