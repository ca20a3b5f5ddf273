/*
 * Holds one RestaurantActivity in a static field so any code can reach it; getInstance returns
 * null until setInstance has run.
 */
package it.bratanix.library.model;

import it.bratanix.library.RestaurantActivity;

public class RestaurantActivityInstance {
	private static RestaurantActivity instance = null;
	
	public static void setInstance(RestaurantActivity pInstance){
		instance = pInstance;
	}
	
	public static RestaurantActivity getInstance(){
		return instance;
	}
}
