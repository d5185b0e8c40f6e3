/*
 * Converts JSON values to and from Long for Gson, so an unparseable value reads as 0L instead of
 * failing the whole parse; deserialize and serialize only delegate to readLong and writeLong.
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
 * Long 类型适配器，解析失败时返回 0。
 */
public class LongAdapter implements JsonDeserializer, JsonSerializer {
	@Override
	public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
		return readLong(json, type, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// src must be a Long, or the cast throws.
		return writeLong((Long) src, typeOfSrc, context);
	}

	public Long readLong(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		Long value;
		try {
			// A numeric string parses too, so "42" gives 42L, while "abc", "" or an object falls
			// into a catch and yields 0L.
			value = json.getAsLong();
		} catch (NumberFormatException e) {
			value = 0L;
		} catch (Exception e) {
			value = 0L;
		}
		return value;
	}

	public JsonElement writeLong(Long date, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(date);
	}

}
