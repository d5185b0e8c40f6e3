/*
 * Converts JSON values to and from Double for Gson, so an unparseable value reads as 0.0 instead
 * of failing the whole parse; deserialize and serialize only delegate to readDouble and
 * writeDouble.
 */
package com.quamevio.dejiaassistant.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Double 类型适配器，解析失败时返回 0。
 */
public class DoubleAdapter implements JsonDeserializer, JsonSerializer {
	@Override
	public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
		return readDouble(json, type, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// src must be a Double, or the cast throws.
		return writeDouble((Double) src, typeOfSrc, context);
	}

	public Double readDouble(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		Double value;
		try {
			// A numeric string parses too, so "12.5" gives 12.5, while "abc", "" or an object
			// falls into a catch and yields 0.0.
			value = json.getAsDouble();
		} catch (NumberFormatException e) {
			value = 0.0;
		} catch (Exception e) {
			value = 0.0;
		}
		return value;
	}

	public JsonElement writeDouble(Double date, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(date);
	}

}
