/*
 * Sells six jewel packs through Google Play in-app billing from a grid of image buttons. onCreate
 * sizes and places the buttons from a 480x800 reference layout, then starts IabHelper setup, which
 * queries the inventory and consumes any leftover purchase of the current SKU. A click picks a
 * pack, disables every button and launches the purchase flow. onActivityResult shows the wait
 * dialog and passes the result to the helper, whose purchase listener consumes the item. The
 * consume listener maps the SKU to a jewel count and calls payFinish, which reports the outcome,
 * hides the wait dialog and re-enables the back key.
 */
package com.norvolio.games.jewel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvolio.games.utils.IabHelper;
import com.norvolio.games.utils.IabResult;
import com.norvolio.games.utils.Inventory;
import com.norvolio.games.utils.Purchase;

import java.util.Locale;

public class BuyChipsForIABActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "BuyChipsForIABActivity";
	// 播放等待画面
	private static ProgressDialog waitDialog;
	/**
	 * Set in onCreate before billing setup starts, because the setup-failure toast uses it as its
	 * context.
	 */
	private static Context mContext;
	/**
	 * Mirrors whether the wait dialog is up, so the timeout message only acts while a purchase is
	 * still pending.
	 */
	private boolean waitIsShow = false;
	// 当初开始购买时，是否启用返回键
	private boolean backKeyEvent = true;
	/**
	 * SKU of the pack being bought; onClick overwrites it, the inventory and purchase listeners
	 * compare against it, and getCashNumberByPID uses it as its last fallback.
	 */
	private String productID = "android.test.purchased";
	/**
	 * productIds, cash and btnImage are parallel arrays indexed by button position 0 to 5, so
	 * reordering one means reordering all three.
	 */
	private String[] productIds = {"com.norvolio.jewels.10",
			"com.norvolio.jewels.36",
			"com.norvolio.jewels.80",
			"com.norvolio.jewels.150",
			"com.norvolio.jewels.320",
			"com.norvolio.jewels.900"};
	private int[] cash = {10, 36, 80, 150, 320, 900};
	/**
	 * Each row holds the normal drawable at index 0 and the pressed drawable at index 1.
	 */
	private final int[][] btnImage = { {
			R.drawable.iap_btn_buy_normal_1,
			R.drawable.iap_btn_buy_selected_1
			},
			{ 
			R.drawable.iap_btn_buy_normal_2,
			R.drawable.iap_btn_buy_selected_2
			},
			{ 
			R.drawable.iap_btn_buy_normal_3,
			R.drawable.iap_btn_buy_selected_3
			},
			{ 
			R.drawable.iap_btn_buy_normal_4,
			R.drawable.iap_btn_buy_selected_4
			},		
			{ 
			R.drawable.iap_btn_buy_normal_5,
			R.drawable.iap_btn_buy_selected_5
			},		
			{ 
			R.drawable.iap_btn_buy_normal_6,
			R.drawable.iap_btn_buy_selected_6
			}										
										
	};

	/**
	 * Must equal the length of the parallel arrays, since the loops in onClick and
	 * onActivityResult index them up to this bound.
	 */
	private static final int BUTTON_LENGTH = 6;
	
	private int cashNumber = 0;
	/**
	 * Read from the IAB_BUY_SALE intent extra with 1.0 as default; in this class it is only
	 * logged.
	 */
	private float sale = 1.0f;
	/**
	 * Request code handed to launchPurchaseFlow so the helper can recognise the matching result in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	
	private RelativeLayout layout;
	private Button [] buyButtons;
	
	private static final int HANDLER_DISMISS_WAIT_DIALOG = 1;

	private String payLoad;

	private int screenHeight, screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BuyChipsForIABActivity.this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		BuyChipsForIABActivity.this.setContentView(R.layout.buy_chips);
		
		layout = (RelativeLayout)this.findViewById(R.id.buy_chip_layout);
		
		buyButtons = new Button[BUTTON_LENGTH];
		
		sale = getIntent().getFloatExtra("IAB_BUY_SALE", 1.0f);
		Log.e(TAG, "sale: " + sale);
		// Must run before any changePoint call, otherwise both screen fields are still 0 and every
		// size and margin comes out 0.
		getScreenSize();
		// Each button is 220x240 reference units; on a 720x1280 screen that is 220*720/480 = 330
		// by 240*1280/800 = 384 pixels.
		int[] btnSize = changePoint(220,240);
		for(int i=0; i<buyButtons.length; i++){
			final int index = i;
			buyButtons[index] = new Button(this);
			buyButtons[index].setBackgroundResource(btnImage[index][0]);
			// Swaps to the pressed image on down and back on up; returning false lets the click
			// listener still fire.
			buyButtons[index].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundResource(btnImage[index][1]);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(btnImage[index][0]);
					}
					return false;
				}
			});
			buyButtons[index].setOnClickListener(this);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		// The six buttons form a two-column grid: x at 10 and 250, rows at y 80, 300 and 520, all
		// in 480x800 units turned into top-left margins.
		int[] point = changePoint(10,80);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[0], params);
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = changePoint(250,80);
		params1.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[1], params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = changePoint(10,300);
		params2.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[2], params2);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = changePoint(250,300);
		params3.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[3], params3);
		
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = changePoint(10,520);
		params4.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[4], params4);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(btnSize[0],btnSize[1]);
		params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = changePoint(250,520);
		params5.setMargins(point[0],point[1], 0, 0);
		layout.addView(buyButtons[5], params5);

		initIabData();


	}
	
	private void initIabData(){
		// The helper created here is shared by every listener and onClick, and onDestroy releases
		// it.
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					Toast.makeText(mContext, "Your device not support for google IAB!",
							Toast.LENGTH_SHORT).show();
					// On setup failure the wait state is cleared so the screen stays usable.
					setWaitDialog(false);
					setBackKeyEvent(true);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// Inventory is queried only after setup succeeds, since the helper needs a
				// finished setup first.
				mHelper.queryInventoryAsync(mGotInventoryListener);


			}
		});
	}
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			} else {
				Log.d(TAG, "Query inventory was successful.");

				// Check for item we own. Notice that for each purchase, we check
				// the developer payload to see if it's correct! See
				// verifyDeveloperPayload().

				Purchase premiumPurchase = inventory.getPurchase(productID);
				// Because setup starts in onCreate before any click, this check looks for the SKU
				// that productID holds initially.
				if (premiumPurchase != null
						&& verifyDeveloperPayload(premiumPurchase)) {
					Log.d(TAG, "We have products. Consuming it.");
					mHelper.consumeAsync(inventory.getPurchase(productID),
							mConsumeFinishedListener);
				}
			

			}

		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// Any failed result, including a cancelled flow, clears the wait dialog and restores
			// the back key without calling payFinish.
			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing: " + result);
				setWaitDialog(false);
				setBackKeyEvent(true);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				Log.e(TAG,
						"Error purchasing. Authenticity verification failed.");
				setWaitDialog(false);
				setBackKeyEvent(true);
				return;
			}

			Log.d(TAG, "Purchase successful.");



			// Only a purchase whose SKU equals productID, the pack chosen by the last click, goes
			// on to consumption.
			if (purchase.getSku().equals(productID)) {
				Log.d(TAG, "Purchase is product. Starting product consumption.");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// The amount is derived from the purchased SKU rather than from the last click, so
			// purchases found by the inventory query are credited too.
			cashNumber = getCashNumberByPID(purchase.getSku());

			Log.e("purchase", "Type: " + purchase.getSku());
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");

				// Both outcomes go through payFinish, which is what dismisses the wait dialog.
				payFinish(true, cashNumber);
			} else {
				Log.e(TAG, "Error while consuming: " + result);
				payFinish(false, cashNumber);
			}

		}
	};

	
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
	
		
	// 将画面上的点，按比例设定
	private int[] changePoint(int width, int height){
		int[] point = new int[2];
		// Scales a coordinate from the 480x800 reference screen; (250,520) on 1080x1920 gives 562
		// and 1248.
		point[0] = (int) (width * screenWidth / 480.0);
		point[1] = (int) (height * screenHeight / 800.0);
		return point;
	}

	/**
	 * On the timeout message it dismisses the wait dialog only if it is still shown, so a purchase
	 * that already finished is left alone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DISMISS_WAIT_DIALOG:
				// 界面显示超时后
				if (waitIsShow) {
					Toast.makeText(BuyChipsForIABActivity.this,"Connection time out!",Toast.LENGTH_SHORT).show();

					setWaitDialog(false);
					setBackKeyEvent(true);
				}
				break;
			default:
				break;
			}
		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The wait dialog is shown for every returning result before the helper decides whether it
		// belongs to billing; the buttons disabled in onClick are re-enabled here.
		setWaitDialog(true);
		setBackKeyEvent(false);
		for(int i=0; i < BUTTON_LENGTH; i++){
			buyButtons[i].setClickable(true);
		}

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			
			super.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "onActivityResult handled not success.");
			// A result the helper does not handle counts as a failed purchase, and payFinish takes
			// down the wait dialog just shown.
			payFinish(false, cashNumber);

		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/** 验证开发者信息问题 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.e(TAG, "payload is: " + payload);
		/*
		 * 验证此次购买是否有效
		 */
		/* 可以在此扩展代码，检测本地或服务器维护的payload，两者同时匹配才算购买成功 */
		return payload.equals(payload);
	}



	@Override
	public void onClick(View v) {
		// Purchases start only when setup is done and no other helper operation is running; in
		// every other case the no-support dialog appears.
		if(mHelper.setupDone() && !mHelper.asyncInProgress()){
			for(int i=0; i<BUTTON_LENGTH; i++){
				if(v == buyButtons[i]){
					// cashNumber and productID are set before the flow launches because later
					// callbacks read these fields.
					cashNumber = cash[i];
					productID = productIds[i];
					payLoad = String.valueOf(System.currentTimeMillis());
					mHelper.launchPurchaseFlow(BuyChipsForIABActivity.this, productID, RC_REQUEST, mPurchaseFinishedListener);
				}
				// Every button, not only the clicked one, is made unclickable until
				// onActivityResult turns them back on.
				buyButtons[i].setClickable(false);
			}
		}
		else{
			noSupportBilling();
		}
		
	}

	// IAB更新
	IabHelper mHelper;

	protected void onDestroy() {
		super.onDestroy();

		// Disposed before the field is cleared so the helper can release its resources.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}
	
	private void noSupportBilling()
	{
		// The help URL carries %lang% and %region% markers that replaceLanguageAndRegion fills
		// from the device locale.
		Dialog dialog = createDialog(R.string.no_support_iab_dialog_title,
				R.string.no_support_iab_dialog_message,
				R.string.no_support_iab_dialog_btn_txt,
				replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%"));
		dialog.show();
	}

	private Dialog createDialog(int titleId, int messageId, int btnText,
			final String viewUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setMessage(messageId);
		builder.setNegativeButton(btnText,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The dialog's only button opens viewUrl with an ACTION_VIEW intent,
						// leaving it to the system to pick the handler.
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse(viewUrl));
						startActivity(intent);
					}
				});
		return builder.create();
	}

	/**
	 * 根据购买的商品ID获取相应的金币
	 */
	private int getCashNumberByPID(String pID) {
		int nNum = 0;
		// Matching ignores case; a SKU equal to productIds[3] in any case yields cash[3], which is
		// 150.
		if (pID.compareToIgnoreCase(productIds[0]) == 0) {
			nNum = cash[0];
		} else if (pID.compareToIgnoreCase(productIds[1]) == 0) {
			nNum = cash[1];
		} else if (pID.compareToIgnoreCase(productIds[2]) == 0) {
			nNum = cash[2];
		} else if (pID.compareToIgnoreCase(productIds[3]) == 0) {
			nNum = cash[3];
		} else if (pID.compareToIgnoreCase(productIds[4]) == 0) {
			nNum = cash[4];
		} else if (pID.compareToIgnoreCase(productIds[5]) == 0) {
			nNum = cash[5];
		} else if (pID.compareToIgnoreCase(productID) == 0) {
			nNum = 10;
		}
		return nNum;
	}

	/** 支付完成，客户端游戏逻辑处理 */
	private void payFinish(boolean result, int cashNumber) {
		// On success the player sees the amount and JewelsAndroid.nativePaySuccess receives it; on
		// failure only a toast is shown.
		if (result) {
			// 初始化提示信息
			String info = "Purchase succeed! You got " + cashNumber
					+ " miners.";

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Congratulations!");
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setMessage(info);
			builder.setNegativeButton("OK",
			new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			builder.create();
			builder.show();

			// 支付成功给客户端增加相应数量筹码等处理
			JewelsAndroid.nativePaySuccess(cashNumber);
			
		} else {
			Toast.makeText(BuyChipsForIABActivity.this,
					R.string.pay_purchase_failed, Toast.LENGTH_SHORT).show();
		}


		// Runs on both branches, so every finished purchase ends with the wait dialog gone and the
		// back key enabled.
		setWaitDialog(false);
		setBackKeyEvent(true);
	}

	/**
	 * The return value is the flag just stored; callers here ignore it.
	 */
	private boolean setBackKeyEvent(boolean keyEvent) {
		this.backKeyEvent = keyEvent;
		return this.backKeyEvent;
	}

	private void setWaitDialog(boolean isShow) {
		if (isShow) {
			this.waitIsShow = true;
			// waitDialog is static and replaced on every show, so dismissal closes only the most
			// recent dialog.
			waitDialog = ProgressDialog.show(this, "",
					this.getString(R.string.pd_wait_message));
			waitDialog.setCancelable(false);
		} else {
			this.waitIsShow = false;
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);

		// For the first back press the stored flag is returned, so during a purchase this returns
		// false; other keys and repeats return what the superclass gave.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			return this.backKeyEvent;
		} else {
			return handled;
		}

	}
	
	/**
	 * 替换语言和国家
	 */
	private String replaceLanguageAndRegion(String str) {

		// With a default locale of en_US, %lang% becomes en and %region% becomes us; strings
		// without markers come back unchanged.
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}

		return str;

	}
	
	// 没有安装金币支付包时，弹出下载页面。
	private void showDownDialog() {
		// Builds the same warning dialog as noSupportBilling, with a button that opens a market
		// details page.
		Dialog dialog = createDialog(R.string.download_iab_dialog_title,
				R.string.download_iab_dialog_message,
				R.string.download_iab_dialog_btn_txt,
				"market://details?id=com.norvolio.games.payments");
		dialog.show();
	}
	
	// 没有安装金币支付包时，提示更新最新版支付包
	private void showUpdateIABDialog() {
		// Differs from showDownDialog only in the message resource; the button and target page are
		// the same.
		Dialog dialog = createDialog(R.string.download_iab_dialog_title,
				R.string.update_iab_dialog_message,
				R.string.download_iab_dialog_btn_txt,
				"market://details?id=com.norvolio.games.payments");
		dialog.show();
	}
}
