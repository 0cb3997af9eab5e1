/*
 * Lazily creates one shared GsonUtils and one shared Gson, and parses JSON text into a given
 * class.
 */
package com.misanix.teacher.utils;

import com.google.gson.Gson;

public class GsonUtils {
	static Gson gson;
	 static GsonUtils gsonUtils = null;
	public static GsonUtils getInstance(){
		if(gsonUtils == null){
			gsonUtils = new GsonUtils();
		}
		if(gson == null){
			gson = new Gson();
		}
		return gsonUtils;
	}
	/**
	 * Reads the static gson that getInstance sets, so call it through getInstance(). On an
	 * instance made with new before any getInstance call, gson is still null and this throws.
	 */
	public <T> T analysis(String data, Class<T> object){
		return gson.fromJson(data, object);
	}
}
