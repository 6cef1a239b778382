/*
 * Loads one merchant's goods names into the list. The merchant_id and type extras from the
 * starting intent go with the platform and business ids to the goods endpoint on a pool thread,
 * and Utils.analyGoods turns the reply into names. The adapter is set on the main thread, so the
 * list stays without an adapter only when the request or parsing throws.
 */
package com.renrorio.catering.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.renrorio.catering.R;
import com.renrorio.catering.adapter.InformationListAdapter;
import com.renrorio.catering.utils.HttpUtil;
import com.renrorio.catering.utils.ThreadPoolManager;
import com.renrorio.catering.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 商家的商品：type "1" 出售，"2" 求购 */
public class MerchantGoodsActivity extends Activity {
	ListView goods_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_goods);
		goods_list = findViewById(R.id.goods_list);
		final Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", getString(R.string.platform_id));
		pram.put("business_id", getString(R.string.business_id));
		pram.put("id", getIntent().getStringExtra("merchant_id"));
		pram.put("type", getIntent().getStringExtra("type"));
		final String url = getString(R.string.ip).concat(getString(R.string.goods_url));
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// A status other than "1" yields an empty list here, which still installs an
					// adapter that shows no rows.
					final List<String> goods = Utils.analyGoods(new HttpUtil().doPost(url, pram));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goods_list.setAdapter(new InformationListAdapter(MerchantGoodsActivity.this, goods));
						}
					});
				} catch (Exception e) { // no reply, or not JSON
					e.printStackTrace();
				}
			}
		});
	}
}
