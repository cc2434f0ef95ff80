/*
 * Turns the parameters carried by an Intent into a JSON string for the app. URI data comes first,
 * then a ready-made "appParam" string extra, then the extras bundle converted key by key.
 * uriToParams builds the URI form: opaque URIs keep only the raw string, and hierarchical ones
 * also expose their query parameters.
 */
package com.uzmap.pkg.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.external.JsonParams;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取Intent参数的工具类
 */
public final class IntentParams {

	/**
	 * Returns "{}" for a null intent but null for an intent without data, appParam or extras.
	 * Callers must handle both.
	 */
	public static String extractParams(Intent intent) {
		if (null == intent) {
			return "{}";
		}
		final Uri data = intent.getData();
		if (data != null) {
			final JsonParams params = uriToParams(data);
			if (params != null) {
				return params.toJson().toString();
			}
		}

		String param = intent.getStringExtra("appParam");
		if (param != null) {
			return param;
		}

		final Bundle extra = intent.getExtras();
		if (null == extra) {
			return null;
		}

		final JSONObject result = new JSONObject();
		Iterator it = extra.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object value = extra.get(key);
			// Primitive arrays such as int[] are not Object[], so those keys are skipped. For
			// example, extras {name:"a", ids:int[]{1,2}, tags:String[]{"x"}} give
			// {"name":"a","tags":["x"]}.
			if (null != value && value.getClass().isArray()) {
				if (!(value instanceof Object[])) {
					continue;
				}
				final Object[] items = (Object[]) value;
				final JSONArray arr = new JSONArray();
				for (Object item : items) {
					try {
						arr.put(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					result.put(key, arr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// org.json removes a key when put is given a null value, so extras with null
					// values do not appear in the result.
					result.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		return result.toString();
	}

	public static JsonParams uriToParams(Uri uri) {
		//没有层级关系，无法携带参数
		if (!uri.isHierarchical()) {
			//使用data保留信息
			JsonParams data = new JsonParams();
			data.put("data", uri.toString());
			return data;
		} else {
			// For a repeated query key, getQueryParameter returns only the first value.
			Set<String> names = uri.getQueryParameterNames();
			if (names != null) {
				JsonParams appParam = new JsonParams();
				Iterator<String> iterator = names.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = uri.getQueryParameter(key);
					appParam.put(key, value);
				}

				JsonParams result = new JsonParams();
				//总是添加iosUrl参数
				result.put("iosUrl", "");
				result.put("appParam", appParam);
				result.put("data", uri.toString());
				result.put("iosUrl", uri.toString());
				return result;
			}
		}

		return null;
	}
}
