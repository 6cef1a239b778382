/*
 * Keeps the logged-in user's id under key "id" in the private user_info preferences file.
 */
package com.renrorio.catering.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.catering.beans.UserInfoBean;

public class SharePerfenceUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** 未登录时id为null */
	public static UserInfoBean getUserInfo(Context context) {
		return new UserInfoBean(prefs(context).getString("id", null));
	}

	public static void saveUserInfo(Context context, UserInfoBean user) {
		// commit writes synchronously, so a read right after this call already sees the new id.
		prefs(context).edit().putString("id", user.getId()).commit();
	}
}
