/*
 * Shows one merchant's details. The merchant id comes from the launching intent. When a network is
 * available, the details are fetched on a pool thread and handed to a main-thread Handler, which
 * fills the header views. The collect button sends add or remove requests in the same way, and the
 * Handler's reply updates the shared collect flag and the button icon. Three tabs host the intro
 * and two goods lists, each given the merchant id, and the tab backgrounds follow the current tab.
 * The progress dialog opened by onCreate or the refresh button is closed when the Handler receives
 * a result.
 */
package com.renrorio.catering.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.catering.R;
import com.renrorio.catering.adapter.InformationListAdapter;
import com.renrorio.catering.beans.MerchantInfoBean;
import com.renrorio.catering.constant.Constant;
import com.renrorio.catering.utils.HttpUtil;
import com.renrorio.catering.utils.ImageUtil;
import com.renrorio.catering.utils.SharePerfenceUtil;
import com.renrorio.catering.utils.ThreadPoolManager;
import com.renrorio.catering.utils.Utils;
import com.renrorio.catering.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 商家详情
 */
@SuppressLint("HandlerLeak")
public class MerchantInfoActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	/**
	 * Set in initTab and read by setBackground, so setBackground must not run before initTab.
	 */
	private TabHost tabHost;

	ImageView back_img_id, merchant_collect, img;
	ImageView merchant_location, merchant_tel_icon;
	TextView page_title, merchant_name, merchant_address, merchant_tel,
			update_data;
	RelativeLayout linear_merchant, show_noNetwork;
	String merchantId;
	/**
	 * Reply status strings written on a worker thread and then passed to the Handler as the
	 * message object.
	 */
	String callback, delcallback;
	/**
	 * "1" means the merchant is collected; any other value, including null or "2", is treated as
	 * not collected. Set from the server in showText and changed by the Handler after add or
	 * remove replies.
	 */
	String collect;
	/**
	 * Stays null until a load succeeds; the tel and location listeners check it. Written on the
	 * worker thread in getNetData and again by the Handler.
	 */
	MerchantInfoBean merchantInfoBeans;
	InformationListAdapter adapter;
	// 进度条
	public CustomProgressDialog dialog;

	// 线程池
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		manager = ThreadPoolManager.getInstance();
		// Must run before init, because init leads to initTab, which puts merchantId into every
		// tab intent.
		getIntentData();
		init();
		// Offline, the three action buttons are disabled and the details stay empty until the
		// refresh button succeeds.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			merchant_location.setEnabled(true);
			merchant_tel_icon.setEnabled(true);
			merchant_collect.setEnabled(true);
			startProgressDialog();
			getNetData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			merchant_location.setEnabled(false);
			merchant_tel_icon.setEnabled(false);
			merchant_collect.setEnabled(false);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Codes: 1000 is merchant
	 * info, 0x000c is the add reply, 0x000e is the remove reply, and 0x0000 is the offline
	 * refresh.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message ms) {
			super.handleMessage(ms);
			switch (ms.what) {
			case 1000:
				merchantInfoBeans = (MerchantInfoBean) ms.obj;
				// A null bean means no load has succeeded yet. getNetData does not clear the field
				// on failure, so a failed refresh after a good load re-renders the previous bean.
				if (merchantInfoBeans != null
						&& !"".equals(merchantInfoBeans)) {
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 0x000c:
				callback = (String) ms.obj;
				// Reply "2" to an add issues a remove request. Example: collect is "2", the user
				// taps, the server answers "2", deleteCollect runs, and its "1" reply sets collect
				// to "2". Null or any other reply shows the failure toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					collect = "1";
					merchant_collect.setBackgroundResource(R.drawable.collect1);
				} else if ("2".equals(callback)) {
					deleteCollect();
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 0x000e:
				delcallback = (String) ms.obj;
				// Only "1" counts as removed; a null reply from a failed request keeps the current
				// collect value and icon.
				if ("1".equals(delcallback)) {
					showToast(getString(R.string.cancelcollect_successd));
					collect = "2";
					merchant_collect.setBackgroundResource(R.drawable.collect2);
				}

				else {
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			case 0x0000:
				// The Timer performs the dismissal on its own thread after 500 ms, so the dialog
				// the refresh button opened is visible briefly before closing.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
					}
				}, 500);
				break;
			}
		}
	};

	private void getIntentData() {
		// Null if the extra is absent; it is passed unchanged to requests and tabs.
		merchantId = getIntent().getStringExtra("merchant_id");
	}

	private void init() {

		back_img_id = findViewById(R.id.back_img_id);
		page_title = findViewById(R.id.page_title);
		merchant_name = findViewById(R.id.merchant_name);
		merchant_address = findViewById(R.id.merchant_address);
		merchant_tel = findViewById(R.id.merchant_tel);
		// The collect button is the view with id search_img_id.
		merchant_collect = findViewById(R.id.search_img_id);
		img = findViewById(R.id.img_merchant_info);
		merchant_location = findViewById(R.id.merchant_location);
		merchant_tel_icon = findViewById(R.id.merchant_tel_icon);
		show_noNetwork = findViewById(R.id.show_noNetwork);
		update_data = findViewById(R.id.update_data);
		// Needs the views above already found, because it attaches listeners to them and builds
		// the tabs.
		setEvent();
	}

	private void showText() {
		merchant_name.setText(merchantInfoBeans.getCompany());
		merchant_address.setText(merchantInfoBeans.getAddress());
		merchant_tel.setText(merchantInfoBeans.getTel());
		collect = merchantInfoBeans.getCollect();
		String imageUrl = merchantInfoBeans.getIcon();
		// The cache file name is the MD5 of the URL, so the same URL always maps to the same file.
		String imagePath = Constant.IMG_CACHE_PATH
				+ ImageUtil.md5(imageUrl);
		img.setTag(imagePath);
		// Returns a cached bitmap, or null, in which case the placeholder is shown. The callback
		// later sets the downloaded bitmap only if img still carries the tag for that path.
		Bitmap bitmap = ImageUtil.loadImage(imagePath,
				imageUrl, new ImageUtil.ImageCallback() {
					@Override
					public void loadImage(Bitmap bitmap, String imagePath) {
						ImageView iView = img.findViewWithTag(imagePath);
						if (iView != null) {
							iView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap == null) {
			img.setImageResource(R.drawable.nopicture);
		} else {
			img.setImageBitmap(bitmap);
		}
		// Only "1" shows the collected icon.
		if ("1".equals(collect)) {
			merchant_collect.setBackgroundResource(R.drawable.collect1);
		} else {
			merchant_collect.setBackgroundResource(R.drawable.collect2);
		}
	}

	/**
	 * Posts an add request with type "1" and type_id set to this merchant; the reply goes to the
	 * Handler as 0x000c.
	 */
	private void collect() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// The uid is read again on the worker thread; the click listener has already
					// checked that it is non-empty.
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					pram.put("type_id", merchantId);
					pram.put("type", "1");
					// The request URL is the ip string followed by the endpoint path.
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.collect_url)), pram);
					// A null, empty or unparsable reply posts null, so the failure is shown.
					callback = null;
					if (res != null) {
						try {
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 0x000c;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Called by the click listener when collect is "1", and by the Handler when an add reply is
	 * "2". It sends the merchant as "id" rather than "type_id".
	 */
	public void deleteCollect() {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					pram.put("type", "1");
					pram.put("id", merchantId);
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.delete_collect_url)),
							pram);

					// Null is posted for a missing, empty or unparsable reply, so the Handler
					// shows the failure toast.
					delcallback = null;
					if (res != null && !"".equals(res)) {
						try {
							delcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = delcallback;
					msg.what = 0x000e;
					handler.sendMessage(msg);
				}
			});
		}
	}

	private void setEvent() {
		page_title.setText(getString(R.string.merchant_info_title));
		merchant_location.setOnClickListener(locationOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		merchant_collect.setOnClickListener(collectOnClickListener);
		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
		initTab();
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = SharePerfenceUtil.getUserInfo(
					MerchantInfoActivity.this.getApplicationContext()).getId();
			// A null or empty uid means no login, so the login prompt is shown instead of a
			// request.
			if (!"".equals(uid) && uid != null) {
				if ("1".equals(collect)) {
					deleteCollect();
				} else {
					collect();
				}
			} else {
				loginAlertDialog();
			}
		}
	};
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing before the first successful load. ACTION_DIAL opens the dialer with the
			// number filled in but does not place the call.
			if (merchantInfoBeans == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ merchantInfoBeans.getTel()));
			startActivity(intent);
		}
	};

	private View.OnClickListener locationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The coordinates string is passed through unparsed as "long_lat".
			if (merchantInfoBeans != null && !"".equals(merchantInfoBeans.getCoordinates())
					&& merchantInfoBeans.getCoordinates() != null) {
				Intent intent = new Intent();
				intent.setClass(MerchantInfoActivity.this
						.getApplicationContext(),
						NavigationMerchantActivity.class);
				intent.putExtra("long_lat", merchantInfoBeans.getCoordinates());
				startActivity(intent);
			} else {
				showToast("暂时无法定位该商铺");
			}
		}
	};

	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is shown before the network check, so the offline branch must close it
			// through message 0x0000.
			startProgressDialog();
			if (isNetworkConnected(MerchantInfoActivity.this
					.getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				merchant_location.setEnabled(true);
				merchant_tel_icon.setEnabled(true);
				merchant_collect.setEnabled(true);
				getNetData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				merchant_location.setEnabled(false);
				merchant_tel_icon.setEnabled(false);
				merchant_collect.setEnabled(false);
				handler.sendEmptyMessage(0x0000);
			}
		}
	};

	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent it = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(it);
					}
				});
		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						dialog1.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * uid is added only when it is non-null, so a user who is not logged in still loads the
	 * details. Message 1000 is posted even after a failure, carrying whatever bean the field
	 * already held.
	 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					if (SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
					}
					pram.put("id", merchantId);
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.subbranch_info_url)),
							pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								// A JSON error leaves merchantInfoBeans unchanged.
								merchantInfoBeans = Utils.analyMerchantInfo(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = merchantInfoBeans;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Tab indices 0, 1 and 2 match the tags intro, goods_sell and goods_buy; onTabChanged and
	 * setBackground rely on this order. Both goods tabs start the same activity, with type "1" or
	 * "2".
	 */
	private void initTab() {
		tabHost = getTabHost();
		tabHost.setup();

		Intent introIntent = new Intent(MerchantInfoActivity.this
				.getApplicationContext(), MerchantIntroActivity.class);
		introIntent.putExtra("merchant_id", merchantId);
		tabHost.addTab(tabHost.newTabSpec("intro")
				.setIndicator(composeLayout(getString(R.string.merchant_intro)))
				.setContent(introIntent));

		Intent sellIntent = new Intent(MerchantInfoActivity.this
				.getApplicationContext(), MerchantGoodsActivity.class);
		sellIntent.putExtra("merchant_id",merchantId);
		sellIntent.putExtra("type", "1");
		tabHost.addTab(tabHost
				.newTabSpec("goods_sell")
				.setIndicator(
						composeLayout(getString(R.string.merchant_my_goods)))
				.setContent(sellIntent));

		Intent buyIntent = new Intent(MerchantInfoActivity.this
				.getApplicationContext(), MerchantGoodsActivity.class);
		buyIntent.putExtra("merchant_id", merchantId);
		buyIntent.putExtra("type", "2");
		tabHost.addTab(tabHost
				.newTabSpec("goods_buy")
				.setIndicator(
						composeLayout(getString(R.string.merchant_my_want)))
				.setContent(buyIntent));
		tabHost.setCurrentTab(0);

		// Highlights the first tab to match setCurrentTab(0).
		setBackground(new int[] { 0, 1, 2 });

		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * Inflates a new indicator view on each call, because a view can belong to only one tab.
	 */
	public View composeLayout(String name) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tab = inflater.inflate(R.layout.tabmini, null);

		TextView label = tab.findViewById(R.id.tab_label);
		label.setText(name);
		return tab;
	}

	/**
	 * The first index gets the selected drawable and the other two get the unselected one.
	 * Example: goods_sell passes {1, 0, 2}, so child 1 is highlighted and children 0 and 2 are
	 * not.
	 */
	private void setBackground(int[] id) {
		tabHost.getTabWidget()
				.getChildAt(id[0])
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.goods_select_background));
		tabHost.getTabWidget()
				.getChildAt(id[1])
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.goods_no_select_background));
		tabHost.getTabWidget()
				.getChildAt(id[2])
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.goods_no_select_background));
	}

	@SuppressLint("NewApi")
	public void onTabChanged(String tabId) {
		// Tags are compared ignoring case; an unknown tag leaves the backgrounds as they are.
		if (tabId.equalsIgnoreCase("intro")) {
			setBackground(new int[] { 0, 1, 2 });
		} else if (tabId.equalsIgnoreCase("goods_sell")) {
			setBackground(new int[] { 1, 0, 2 });
		} else if (tabId.equalsIgnoreCase("goods_buy")) {
			setBackground(new int[] { 2, 1, 0 });
		}
	}

	/**
	 * 初始化进度条
	 */
	public void startProgressDialog() {
		// stopProgressDialog sets the field to null, so each start after a stop creates a new
		// dialog, while a repeated start reuses the one showing.
		if (dialog == null) {
			dialog = CustomProgressDialog
					.createDialog(MerchantInfoActivity.this);
			dialog.setMessage(getString(R.string.load_ing));
		}
		dialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void stopProgressDialog() {
		// When no dialog is open, this does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param content
	 *            显示的文本
	 */
	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @param context
	 *            应用上下文
	 * @return 有可用网络返回true，否则返回false
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// reports isAvailable, not whether the server can be reached.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With manager null, later calls to getNetData, collect or deleteCollect add no task.
		manager = null;
	}
}
