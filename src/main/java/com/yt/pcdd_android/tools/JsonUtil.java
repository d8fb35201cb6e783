/*
 * Two parsers for JSON text: one reads the first value as a JSONObject and the other builds a
 * JSONArray. On a JSONException both return null, and the array parser also prints the stack
 * trace.
 */
package com.yt.pcdd_android.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

	
	
	
	public static JSONObject JsonStringFormat(String jsonstring){
		JSONObject jsonobject = null ; 
		JSONTokener jsontokener =new JSONTokener(jsonstring);
		try {
			jsonobject=(JSONObject) jsontokener.nextValue();

		} catch (JSONException e) {
			
		}
		return jsonobject ; 
	}
	
	public static JSONArray JsonListFormat(String jsonstring){
		JSONArray jsonData = null ;
		try {
			jsonData = new JSONArray(jsonstring);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return jsonData ; 
	}
}
