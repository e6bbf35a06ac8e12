package com.yc.rank.json;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Creates the entity and lets it read the flat response object. Returns null when the text is
	 * no JSON object.
	 */
	public static Object parseJSonObject(Class<?> cls, String json) {
		try {
			JsonEntity.JsonInterface entity = (JsonEntity.JsonInterface) cls
					.newInstance();
			entity.parseJson(new JSONObject(json));
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
