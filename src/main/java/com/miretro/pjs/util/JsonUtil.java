/*
 * Wraps one shared Gson instance for parsing JSON into a given class and writing objects back out;
 * fromJson gives null for null input.
 */
package com.miretro.pjs.util;

import com.google.gson.Gson;

/**
 * json工具
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T jsonToEntity(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String entityToJson(Object entity) {
		return gson.toJson(entity);
	}
}
