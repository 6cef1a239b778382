/*
 * Unpacks the server's status/data envelope: analyData returns data only for status "1", and each
 * public method casts it to the shape its endpoint sends.
 */
package com.renrorio.catering.utils;

import com.renrorio.catering.beans.MerchantInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 解析服务器返回的JSON：{"status":"1","data":...} */
public class Utils {
	public static String analyCheck(String res) throws JSONException {
		return new JSONObject(res).getString("status");
	}

	/** 返回data，status不是"1"时返回null */
	private static Object analyData(String res) throws JSONException {
		JSONObject json = new JSONObject(res);
		// A missing status key throws JSONException rather than returning null.
		return "1".equals(json.getString("status")) ? json.get("data") : null;
	}

	public static MerchantInfoBean analyMerchantInfo(String res)
			throws JSONException {
		JSONObject data = (JSONObject) analyData(res);
		if (data == null) {
			return null;
		}
		return new MerchantInfoBean(data.optString("company"),
				data.optString("address"), data.optString("tel"),
				data.optString("collect"), data.optString("icon"),
				data.optString("coordinates"), data.optString("intro"));
	}

	/** 登录成功返回用户id，否则返回null */
	public static String analyLogin(String res) throws JSONException {
		// data that is not a JSON string makes this cast throw ClassCastException, which callers
		// catch as a plain Exception.
		return (String) analyData(res);
	}

	public static List<String> analyGoods(String res) throws JSONException {
		List<String> names = new ArrayList<String>();
		JSONArray data = (JSONArray) analyData(res);
		// The null check in the loop condition turns any status but "1" into an empty list, so the
		// result is never null.
		for (int i = 0; data != null && i < data.length(); i++) {
			names.add(data.getString(i));
		}
		return names;
	}
}
