/*
 * Reads account and password from the login screen, posts them with the platform and business ids
 * to the login endpoint on a pool thread, and parses the reply with Utils.analyLogin. The result
 * is handed back to the main thread. There a non-null id is saved through SharePerfenceUtil and
 * the screen closes, while any failure shows the login_fail toast and leaves the screen open for
 * another try.
 */
package com.renrorio.catering.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrorio.catering.R;
import com.renrorio.catering.beans.UserInfoBean;
import com.renrorio.catering.utils.HttpUtil;
import com.renrorio.catering.utils.SharePerfenceUtil;
import com.renrorio.catering.utils.ThreadPoolManager;
import com.renrorio.catering.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/** 登录：保存服务器返回的用户id */
public class LoginActivity extends Activity {
	EditText login_account, login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login_account = findViewById(R.id.login_account);
		login_password = findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Field text is read here on the main thread, and the background task only ever sees these
		// final copies of the map and url.
		final Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", getString(R.string.platform_id));
		pram.put("business_id", getString(R.string.business_id));
		pram.put("account", login_account.getText().toString());
		pram.put("password", login_password.getText().toString());
		final String url = getString(R.string.ip).concat(getString(R.string.login_url));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				String id = null;
				try {
					id = Utils.analyLogin(new HttpUtil().doPost(url, pram));
				} catch (Exception e) { // no reply, or not JSON
					e.printStackTrace();
				}
				// A failed request, a status other than "1" and a parse exception all end with uid
				// null, so they share the single failure branch below.
				final String uid = id;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (uid != null) {
							SharePerfenceUtil.saveUserInfo(getApplicationContext(), new UserInfoBean(uid));
							finish();
						} else {
							Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}
}
