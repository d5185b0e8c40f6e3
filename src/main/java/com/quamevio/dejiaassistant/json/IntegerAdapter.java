/*
 * Converts JSON values to and from Integer for Gson, so an unparseable value reads as 0 instead of
 * failing the whole parse; deserialize and serialize only delegate to readInteger and
 * writeInteger.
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
 * Integer 类型适配器，解析失败时返回 0。
 */
public class IntegerAdapter implements JsonDeserializer, JsonSerializer {
	@Override
	public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
		return readInteger(json, type, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// src must be an Integer, or the cast throws.
		return writeInteger((Integer) src, typeOfSrc, context);
	}

	public Integer readInteger(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		Integer value;
		try {
			// A numeric string parses too, so "42" gives 42, while "abc", "" or an object falls
			// into a catch and yields 0.
			value = json.getAsInt();
		} catch (NumberFormatException e) {
			value = 0;
		} catch (Exception e) {
			value = 0;
		}
		return value;
	}

	public JsonElement writeInteger(Integer date, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(date);
	}

}
