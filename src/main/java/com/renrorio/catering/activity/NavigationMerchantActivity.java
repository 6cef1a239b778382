/*
 * Turns the long_lat extra into a geo: view intent and finishes at once without ever setting a
 * layout.
 */
package com.renrorio.catering.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** 把商家的位置交给地图应用 */
public class NavigationMerchantActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// long_lat: "经度,纬度"；geo: 需要 "纬度,经度"
		String[] longLat = getIntent().getStringExtra("long_lat").split(",");
		// With long_lat "a,b" the URI becomes "geo:b,a".
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
				+ longLat[1] + "," + longLat[0])));
		finish();
	}
}
