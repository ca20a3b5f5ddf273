/*
 * Holds a news item's title, date and content; valueOf builds one from a JSON object, filling any
 * missing key with an empty string.
 */
package it.bratanix.library.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantAppNews {
	private String title;
	private String date;
	private String content;

	public void setTitle(String pTitle){
		title = pTitle;
	}
	
	public void setDate(String pDate){
		date = pDate;
	}

	public void setContent(String pContent){
		content = pContent;
	}

	public String getTitle(){
		return title;
	}

	public String getContent(){
		return content;
	}
	
	public String getDate(){
		return date;
	}
	
	public static RestaurantAppNews valueOf(JSONObject json){
		RestaurantAppNews news = new RestaurantAppNews();
		String title = "";
		String date = "";
		String content = "";
		try {
			if(json.has("title")) title = json.getString("title");
			else title = "";

			if(json.has("date")) date = json.getString("date");
			else date = "";

			if(json.has("content")) content = json.getString("content");
			else content = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		news.setTitle(title);
		news.setContent(content);
		news.setDate(date);
		
		return news;
	}
}
