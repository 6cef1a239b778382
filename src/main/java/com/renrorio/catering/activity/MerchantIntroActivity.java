/*
 * Fetches one merchant's details by the merchant_id extra on a pool thread and shows only the
 * intro text, set on the main thread; nothing is shown when the request, parsing or lookup fails.
 */
package com.renrorio.catering.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renrorio.catering.R;
import com.renrorio.catering.utils.HttpUtil;
import com.renrorio.catering.utils.ThreadPoolManager;
import com.renrorio.catering.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MerchantIntroActivity extends Activity {
	TextView merchant_intro_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_intro);
		merchant_intro_text = findViewById(R.id.merchant_intro_text);
		final Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", getString(R.string.platform_id));
		pram.put("business_id", getString(R.string.business_id));
		pram.put("id", getIntent().getStringExtra("merchant_id"));
		final String url = getString(R.string.ip).concat(getString(R.string.subbranch_info_url));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// analyMerchantInfo returns null when the status is not "1", so getIntro
					// throws here and lands in the catch; a missing intro key gives an empty
					// string, not null.
					final String intro = Utils.analyMerchantInfo(new HttpUtil().doPost(url, pram)).getIntro();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							merchant_intro_text.setText(intro);
						}
					});
				} catch (Exception e) { // no reply, not JSON, or no such merchant
					e.printStackTrace();
				}
			}
		});
	}
}
