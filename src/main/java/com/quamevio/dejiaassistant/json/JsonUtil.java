/*
 * Builds one shared Gson whose number adapters turn unparseable Integer, Float, Double and Long
 * values, boxed or primitive, into zero, and parses JSON through it.
 */
package com.quamevio.dejiaassistant.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
	private static Gson gson = new GsonBuilder()
			.registerTypeAdapter(Integer.class, new IntegerAdapter()).registerTypeAdapter(int.class, new IntegerAdapter())
			.registerTypeAdapter(Float.class, new FloatAdapter()).registerTypeAdapter(float.class, new FloatAdapter())
			.registerTypeAdapter(Double.class, new DoubleAdapter()).registerTypeAdapter(double.class, new DoubleAdapter())
			.registerTypeAdapter(Long.class, new LongAdapter()).registerTypeAdapter(long.class, new LongAdapter())
			.create();

	public static <T> T fromJson(String json, Class<T> classType) {
		T t = null;
		try {
			// Malformed JSON or a type mismatch is printed and swallowed, so callers get null and
			// must check for it.
			t = gson.fromJson(json, classType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
