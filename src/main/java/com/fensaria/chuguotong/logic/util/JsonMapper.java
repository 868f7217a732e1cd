/*
 * Gson wrapper bound to one bean class, plus static org.json helpers that pull named fields or
 * string arrays out of JSON text, optionally under a root key. The bean class comes from the
 * subclass's type argument. The Gson instance excludes fields declared directly in that class.
 */
package com.fensaria.chuguotong.logic.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述 : GSON的特殊扩展
 */
@SuppressWarnings("rawtypes")
public class JsonMapper<T> {

	/**
	 * 域对象的反射类
	 */
	protected Class beanClass;

	private Gson gson;

	public <T> JsonMapper() {
		// The type argument is read from the generic superclass, so this must be a subclass such
		// as new JsonMapper<Foo>(){}. A plain new JsonMapper<Foo>() has Object as its superclass,
		// and the cast throws ClassCastException.
		this.beanClass = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		gson = new GsonBuilder().setExclusionStrategies(new GsonExclusionStrategy(null, beanClass)).create();
	}

	@SuppressWarnings("unchecked")
	public <T> Object fromJson(String json){
		if (gson == null) throw new NullPointerException();
		return gson.fromJson(json, beanClass);
	}

	public <T> String toJson(T entry){
		if (gson == null) throw new NullPointerException();
		return gson.toJson(entry);
	}

	public static String[] parseStringArray(String jsonString, String rootKey){
		String[] result = null;
		JSONArray list = null;
		try {
			// A null rootKey means the text itself is the array; otherwise the array is the value
			// under rootKey. If parsing fails the result is null, and if an element read fails it
			// is only partly filled.
			if (rootKey == null) {
				list = new JSONArray(jsonString);
			} else {
				JSONObject json = new JSONObject(jsonString);
				list = json.getJSONArray(rootKey);
			}
			result = new String[list.length()];
			for (int i=0; i<list.length(); i++) {
				result[i] = list.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Map<String, Object> parseToMap(String jsonString, String[] fieldArr, String rootKey){
		Map<String, Object> data = new HashMap<String, Object>();
		try {
			JSONObject json = null;
			if (rootKey == null) {
				json = new JSONObject(jsonString);
			} else {
				json = new JSONObject(jsonString).getJSONObject(rootKey);
			}

			for (int k=0; k<fieldArr.length; k++) {
				if (json != null) {
					// get throws on a missing field, so filling stops there and the map keeps only
					// the fields read before it. A parse failure leaves the map empty.
					data.put(fieldArr[k], json.get(fieldArr[k]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static List<Map<String, Object>> parseToList(String jsonString, String[] fieldArr, String rootKey){
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			JSONArray json = null;
			if (rootKey == null) {
				json = new JSONArray(jsonString);
			} else {
				json = new JSONObject(jsonString).getJSONArray(rootKey);
			}
			for (int i=0; i<json.length(); i++){
				JSONObject obj = json.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (int k=0; k<fieldArr.length; k++) {
					// opt puts null for a missing field instead of throwing. A non-object element
					// still throws, and the list keeps the rows added before it.
					map.put(fieldArr[k], obj.opt(fieldArr[k]));
				}
				data.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

}
