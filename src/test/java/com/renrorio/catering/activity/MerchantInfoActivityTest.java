/*
 * Robolectric tests for MerchantInfoActivity and the screens it opens, run against a Python stub
 * server fed from stubs/data.json. Activity work runs on pool threads that post back to the main
 * looper, so checks go through waitFor, which drains that looper while polling. The server process
 * is static and shared by all tests, and the last test kills and restarts it.
 */
package com.renrorio.catering.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.catering.R;
import com.renrorio.catering.constant.Constant;
import com.renrorio.catering.utils.ImageUtil;
import com.renrorio.catering.utils.SharePerfenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantInfoActivityTest {
	/**
	 * The first test waits for this file to appear after an icon download, so the activity caches
	 * the icon under the cache path plus the md5 of its URL.
	 */
	static final File CACHE = new File(Constant.IMG_CACHE_PATH + ImageUtil.md5("http://localhost:8765/icon.png"));

	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder("python3", "stubs/server.py", "stubs/data.json").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls for a listening socket up to 100 times, 100 ms apart, about 10 seconds; if it
		// never comes up the method returns anyway and later waits fail.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			try (Socket up = new Socket("localhost", 8765)) {
				return;
			} catch (Exception notYet) {
			}
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds 20 ms apart, about 10 seconds, each draining main-thread work posted by
		// pool threads; the final assert turns a timeout into a failure.
		for (int i = 0; i < 500 && !condition.call(); i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	static MerchantInfoActivity open(String id, String company) throws Exception {
		MerchantInfoActivity activity = Robolectric.buildActivity(MerchantInfoActivity.class,
				new Intent().putExtra("merchant_id", id)).setup().get();
		// With an empty company this can hold before any reply arrives, so such callers then wait
		// on something else, such as a toast or the dialog.
		waitFor(() -> text(activity.merchant_name).equals(company));
		return activity;
	}

	static boolean shows(View view, int drawable) {
		// Backgrounds made from the same drawable resource share a ConstantState, so equality
		// tells which drawable is set.
		return view.getBackground().getConstantState()
				.equals(view.getResources().getDrawable(drawable).getConstantState());
	}

	static void tap(Activity activity, View view, int toast) throws Exception {
		// Clearing the toast record first keeps a matching toast from an earlier tap from
		// satisfying the wait.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls step through
		// started activities in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void detailsIconFromDownloadThenCacheAndUnknownId() throws Exception {
		// Without the cache file the icon must come from the server, whose icon the wait below
		// shows is 32 pixels wide.
		CACHE.delete();
		MerchantInfoActivity activity = open("1", "老王菜馆");
		assertEquals("和平路8号 62345678", text(activity.merchant_address) + " " + text(activity.merchant_tel));
		assertTrue(shows(activity.merchant_collect, R.drawable.collect2));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> activity.img.getDrawable().getIntrinsicWidth() == 32 && CACHE.exists());

		// Replacing the cached file with a 3x3 image and reopening shows width 3, proving a cached
		// file wins over a new download.
		try (FileOutputStream out = new FileOutputStream(CACHE)) {
			Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(3, open("1", "老王菜馆").img.getDrawable().getIntrinsicWidth());
		CACHE.delete();
		MerchantInfoActivity unknown = open("999", "");
		waitFor(() -> activity.getString(R.string.not_hint_data).equals(ShadowToast.getTextOfLatestToast()));
		// These taps on a merchant with no data only check that nothing throws.
		unknown.merchant_tel_icon.performClick();
		unknown.merchant_location.performClick();
	}

	@Test
	public void offlineBarThenRefresh() throws Exception {
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the activity treat the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		MerchantInfoActivity activity = open("1", "");
		View[] controls = { activity.merchant_collect, activity.merchant_tel_icon, activity.merchant_location };
		assertEquals(View.VISIBLE, activity.show_noNetwork.getVisibility());
		for (View control : controls) {
			assertFalse(control.isEnabled());
		}
		activity.update_data.performClick();
		assertTrue(activity.dialog.isShowing());
		// A refresh while offline still shows the dialog, and the activity clears its dialog field
		// once the attempt ends.
		waitFor(() -> activity.dialog == null);

		shadowOf(network).setActiveNetworkInfo(online);
		activity.update_data.performClick();
		assertEquals(View.GONE, activity.show_noNetwork.getVisibility());
		for (View control : controls) {
			assertTrue(control.isEnabled());
		}
		waitFor(() -> text(activity.merchant_name).equals("老王菜馆"));
	}

	@Test
	public void callNavigateAndBack() throws Exception {
		MerchantInfoActivity activity = open("1", "老王菜馆");
		activity.merchant_tel_icon.performClick();
		Intent dial = started(activity);
		assertEquals(Intent.ACTION_DIAL + " tel:62345678", dial.getAction() + " " + dial.getData());
		activity.merchant_location.performClick();
		Activity navigation = Robolectric.buildActivity(NavigationMerchantActivity.class, started(activity))
				.setup().get();
		Intent map = started(navigation);
		assertEquals(Intent.ACTION_VIEW + " geo:39.9042,116.4074", map.getAction() + " " + map.getData());
		assertTrue(navigation.isFinishing());
		activity.back_img_id.performClick();
		assertTrue(activity.isFinishing());

		activity = open("2", "李记面馆");
		activity.merchant_location.performClick();
		assertEquals("暂时无法定位该商铺", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsShowIntroAndEachGoodsTypeWithTheSelectedBackground() throws Exception {
		MerchantInfoActivity activity = open("2", "李记面馆");
		TextView intro = ((MerchantIntroActivity) activity.getLocalActivityManager().getActivity("intro"))
				.merchant_intro_text;
		waitFor(() -> text(intro).equals("手工拉面。"));
		// Index 0 is the intro tab, so the padding lets tags and goods be indexed by tab number;
		// each item is followed by a comma, so one item "x" reads "x,".
		String[] tags = { "", "goods_sell", "goods_buy" }, goods = { "", "牛肉面,", "高筋面粉,牛骨," };
		for (int tab = 1; tab <= 2; tab++) {
			// Only the current tab's indicator should carry the selected background.
			activity.getTabHost().setCurrentTab(tab);
			for (int i = 0; i < 3; i++) {
				assertTrue(shows(activity.getTabWidget().getChildAt(i),
						i == tab ? R.drawable.goods_select_background : R.drawable.goods_no_select_background));
			}
			ListView list = ((MerchantGoodsActivity) activity.getLocalActivityManager().getActivity(tags[tab]))
					.goods_list;
			waitFor(() -> list.getAdapter() != null);
			String shown = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				shown += list.getAdapter().getItem(i) + ",";
			}
			assertEquals(goods[tab], shown);
		}
	}

	@Test
	public void loginFromTheDialogThenCollectAndUncollect() throws Exception {
		MerchantInfoActivity activity = open("1", "老王菜馆");
		activity.merchant_collect.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，现在去登录吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Dialog button handling goes through the main looper, so it is drained before the dialog
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		activity.merchant_collect.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
		// Robolectric only records the started intent, so the login screen is built directly.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

		login.login_account.setText("chef");
		login.login_password.setText("wrong");
		tap(login, login.findViewById(R.id.login_button), R.string.login_fail);
		assertNull(SharePerfenceUtil.getUserInfo(login).getId());
		login.login_password.setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		waitFor(login::isFinishing);
		assertEquals("101", SharePerfenceUtil.getUserInfo(login).getId());

		tap(activity, activity.merchant_collect, R.string.collect_successd);
		assertTrue(shows(activity.merchant_collect, R.drawable.collect1));
		tap(activity, activity.merchant_collect, R.string.cancelcollect_successd);
		assertTrue(shows(activity.merchant_collect, R.drawable.collect2));
		MerchantInfoActivity other = open("1", "老王菜馆");
		tap(activity, activity.merchant_collect, R.string.collect_successd);
		// other was opened before activity collected again, so its view is stale, yet its tap
		// still ends in the cancel toast.
		tap(other, other.merchant_collect, R.string.cancelcollect_successd); // "2", then delete
		// With the server gone every request fails, so each screen shows the failure toast for the
		// action its current state offers.
		server.destroyForcibly().waitFor();
		tap(activity, activity.merchant_collect, R.string.cancelcollect_fial);
		tap(other, other.merchant_collect, R.string.collect_fial);
		// Restarted because the server is shared by all tests and their order is not fixed.
		startServer();
	}
}
