/*
 * Converts JSON values to and from Float for Gson, so an unparseable value reads as 0.0f instead
 * of failing the whole parse; deserialize and serialize only delegate to readFloat and writeFloat.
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
 * Float 类型适配器，解析失败时返回 0。
 */
public class FloatAdapter implements JsonDeserializer, JsonSerializer {
	@Override
	public Object deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
		return readFloat(json, type, context);
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// src must be a Float, or the cast throws.
		return writeFloat((Float) src, typeOfSrc, context);
	}

	public Float readFloat(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		Float value;
		try {
			// A numeric string parses too, so "3.5" gives 3.5f, while "abc", "" or an object falls
			// into a catch and yields 0.0f.
			value = json.getAsFloat();
		} catch (NumberFormatException e) {
			value = 0.0f;
		} catch (Exception e) {
			value = 0.0f;
		}
		return value;
	}

	public JsonElement writeFloat(Float date, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(date);
	}

}
