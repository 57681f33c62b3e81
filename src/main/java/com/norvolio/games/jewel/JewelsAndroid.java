/*
 * Hosts the game as an Android activity: it loads the native "game" library, puts a Cocos2d-x
 * OpenGL ES 2.0 view on screen, and keeps an AdMob banner loaded, retrying after failures and
 * whenever connectivity returns. The static methods turn calls into messages for one shared
 * handler, which opens URLs, purchase screens, the email chooser, leaderboards and interstitials
 * on the handler's thread. A server order flow fetches the order list for the device ID, reports
 * the goods count to native code, and redeems the first order by deleting it before granting its
 * amount natively. All static paths read mContext and mHandler, so onCreate must run first.
 */
package com.norvolio.games.jewel;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvolio.games.utils.HttpConnUtil;
import com.norvolio.games.utils.IABUtil;
import com.norvolio.wapplugin.http.GameService;
import com.norvolio.wapplugin.support.CommonUtils;
import com.norvolio.wapplugin.tasks.AeWapAsyncTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JewelsAndroid extends BaseGameActivity{

	static
	{
		// Runs once when the class is initialized, before any instance exists, so the native
		// methods declared below are bound before onCreate.
		System.loadLibrary( "game" );
	}
	
	/**
	 * Message codes for the static mHandler; codes 0 to 10 each select one branch of its switch.
	 */
	private static final int OPEN_URL_MESSAGE = 0 ;
	private static final int OPEN_COIN_CAR_ACTIVITY = 1;
	private static final int OPEN_IAB_BUY_ACTIVITY = 2;
	private static final int OPEN_WAP_BUY_ACTIVITY = 3;
	private static final int HANDLER_GET_GOODS_NUMBER = 4;
	private static final int HANDLER_NO_NETWORK = 5;
	private static final int HANDLER_AD_STATES = 6;
	private static final int OPEN_EMAIL = 7;
	private static final int OPEN_SCOREBOARD = 8;
	private static final int SHOW_INTER_AD = 9;
	private static final int SUBMIT_SCORE = 10;
	
	public static AdMobHelper mAdMobHelper;
	public static AdMobInterHelper mAdMobInterHelper;
	

	/**
	 * Set to the activity in onCreate; every static entry point reads it and several cast it back
	 * to JewelsAndroid.
	 */
	private static Context mContext;
	/**
	 * Shared by openWapStore and useOrderItem; each task replaces it in onPreExecute and dismisses
	 * it in onPostExecute, so two overlapping tasks would dismiss only the newer dialog.
	 */
	private static ProgressDialog pd;
	private Cocos2dxGLSurfaceView mGLView;
	private static GameService gameService;
	
	/**
	 * Guards checkAndUseItems and useOrderItem against starting a second check or redemption while
	 * one is in flight.
	 */
	public static boolean isCheckGoodsProcessing = false;
	public static boolean isUsingItem = false;
	public static String curProcessOrderID  = "";
	public static int curOrderItemAmount  = 0;
	
	private static String deviceId;
	private boolean netState = false;
	private boolean isLoadSuccess = false;
	private static RelativeLayout rl;

	/**
	 * Codes for mAdHandler only, which is a different handler from mHandler, so they are not
	 * compared with the codes above.
	 */
	private static final int HANDLER_LOAD_AD = 0x15;
	private static final int HANDLER_SHOW_AD = 0x16;
	
	/**
	 * Counts consecutive banner load failures; onAdLoaded resets it to zero.
	 */
	private static int adRetryTimes = 0;
	private static Handler mHandler;
	/**
	 * Created when the activity is constructed, so it delivers to that thread's looper; it lets a
	 * failed load schedule a delayed retry of loadAdInfo.
	 */
	private Handler mAdHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == HANDLER_LOAD_AD)
			{
				// load ad
				loadAdInfo();
			}
			else if(msg.what == HANDLER_SHOW_AD)
			{
				// An arg1 of 1 shows the banner, and any other value hides it.
				if(msg.arg1 == 1)
				{
					mAdMobHelper.setVisible(true);
				}
				else
				{
					mAdMobHelper.setVisible(false);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		// check if the system support gles 2.0
		if (detectOpenGLES20()) {
			
			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);
			
			// open screen always on
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			setContentView(R.layout.game_demo);
			
			mContext = this;
			Cocos2dxEditText edittext = (Cocos2dxEditText) findViewById(R.id.textField);
			mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setTextField(edittext);
			
			// initialize ads
            rl = (RelativeLayout) findViewById(R.id.ad_layout);
            // The layout starts hidden; showAdView and setADStates change its visibility later.
            rl.setVisibility(View.GONE);
			mAdMobHelper = new AdMobHelper(this, rl);
			mAdMobHelper.init("YOUR_BANNER_AD_UNIT_ID");
			mAdMobHelper.setAlignment(0, -1);
			// Starts the first load right away, with netState still false, so a failure here
			// schedules no timed retry and the receiver handles the reload.
			loadAdInfo();

			// watch connectivity so failed ad loads can be retried
			registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			//initial inter-ads
			mAdMobInterHelper = new AdMobInterHelper(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
			
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
	}
	
	/**
	 * Each call builds a new listener and starts one load; success marks the banner loaded and
	 * shows it, failure clears the flag and may schedule another call of this method.
	 */
	public void loadAdInfo()
	{
		AdListener adListener = new AdListener() 
		{
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
				Log.d("BANNER AD OK", "Received banner ad");
				isLoadSuccess = true;
				adRetryTimes = 0;
				mAdMobHelper.setVisible(true);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				String errorReason = "";
				// Codes outside these four leave the logged reason empty.
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
				}

				Log.e("intad", "load banner ad failed:" + errorReason);

				isLoadSuccess = false;

				adRetryTimes++;
				// The retry is 1000 * 60 = 60000 ms later and is scheduled only while the receiver
				// has seen a network; otherwise the next connectivity change reloads instead.
				if (netState) {
					mAdHandler.sendEmptyMessageDelayed(HANDLER_LOAD_AD, 1000 * 60);
					Log.e("debug", "resending...");
				}
			}
			
			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}
			
			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}
			
			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
			}
		};
		mAdMobHelper.loadAd(adListener);
	}
	
	/**
	 * A states of 0 hides the ad layout, and any other value shows it; it touches a view, so it
	 * runs through mHandler when called from setADStates.
	 */
	public static void showAdView(int states)
	{
		if(states == 0)
		{
			rl.setVisibility(View.GONE);
		}
		else
		{
			rl.setVisibility(View.VISIBLE);
		}
	}
	
	static void showIntAd() {
		// Runs on the caller's thread, unlike showInterAd, which posts SHOW_INTER_AD to mHandler.
		AdMobInterHelper.showIntAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mGLView.onPause();
		
		// resume / pause for admob
		mAdMobHelper.onPause();
	}
	
	@Override protected void onDestroy() {
		// Without GLES 2.0 onCreate finished before it set up the GL view, the receiver and ads.
		if (mGLView != null) {
			unregisterReceiver(mReceiver);
			// release ad resources
			mAdMobHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		
		// resume / pause for admob
		mAdMobHelper.onResume();
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16,
		// so 0x20000 means 2.0 and 0x30000 (3.0) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	/**
	 * Posts the URL so the activity start happens on mHandler's thread; the handler skips an empty
	 * string.
	 */
	public static void openURL(String url) {

		Message msg = new Message();
		msg.what = OPEN_URL_MESSAGE;
		msg.obj = url;

		mHandler.sendMessage(msg);
	}

	public static void startCoinCarAct() {
		mHandler.sendEmptyMessage(OPEN_COIN_CAR_ACTIVITY);
	}

	/**
	 * The value travels in arg1 to showAdView, where 0 hides the ad layout.
	 */
	public static void setADStates(int states)
	{
		Message msg = Message.obtain();
		msg.what = HANDLER_AD_STATES;
		msg.arg1 = states;

		mHandler.sendMessage(msg);
	}
	/**
	 * With no connection this only shows a toast. Where checkSupportIAB returns 1 the IAB branch is
	 * taken, otherwise the WAP branch.
	 */
	public static void buyChips(float sale) {
		// The sale rides in obj as a boxed Float, and the handler reads it back through toString
		// and Float.valueOf.
		Message msg = Message.obtain();
		msg.obj = sale;
		if (!HttpConnUtil.checkConState(mContext)) {
			mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
		} else {
			if (checkSupportIAB() == 1) {
				msg.what = OPEN_IAB_BUY_ACTIVITY;
				mHandler.sendMessage(msg);
			} else {
				msg.what = OPEN_WAP_BUY_ACTIVITY;
				mHandler.sendMessage(msg);
			}
		}
	}


	public static int checkSupportIAB() {
		// Gives the IAB check as 1 or 0 instead of a boolean; buyChips compares it with 1.
		return IABUtil.checkIABEnable(mContext) ? 1 : 0;
	}

	public static void contactUs()
	{
		mHandler.sendEmptyMessage(OPEN_EMAIL);
	}

	public static void openCoinCarAct()
	{
		mHandler.sendEmptyMessage(OPEN_COIN_CAR_ACTIVITY);
	}

	public static void showInterAd()
	{
		mHandler.sendEmptyMessage(SHOW_INTER_AD);
	}

	public static void openScoreboardAct(String acData,String trData)
	{
		mHandler.sendEmptyMessage(OPEN_SCOREBOARD);
	}
	
	public static int getHighestScore(int nMode)
	{
		return 0;
	}
	
	public static String getLastSubmitUser()
	{
		return "";
	}
	
	public static void saveGameScore(int nScore, int mode, String name)
	{
		
	}
	
	public static int isInterAdReady()
	{
		return 1;
	}
	
	public static int isInterAdOpened()
	{
		return 1;
	}
	

	/**
	 * Only score and mode are sent, as arg1 and arg2; the handler passes them to
	 * updateTopScoreLeaderboard.
	 */
	public static void submitScore(int nScore, int mode, String acData,String trData)
	{
		Message msg = Message.obtain();
		msg.what = SUBMIT_SCORE;
		msg.arg1 = nScore;
		msg.arg2 = mode;

		mHandler.sendMessage(msg);
	}


	public static native void nativeWapGoodsItemNumber(int number);
	public static native void nativePaySuccess(int amount);
	public static native void nativeClearLocalScores(int mode);
	
	static
	{
		// A Handler built without a Looper binds to the looper of the thread that initializes this
		// class, so every posted code runs there; codes not listed fall through and are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case OPEN_URL_MESSAGE:
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					String strURL = msg.obj.toString();
					if (strURL != null && !"".equals(strURL)) {
						mIntent.setData(Uri.parse(strURL));
						mContext.startActivity(mIntent);
					}
					break;
				case OPEN_COIN_CAR_ACTIVITY:
					Intent intentCar = new Intent(mContext,
							CoinCarAcitivity.class);
					mContext.startActivity(intentCar);
					break;
				case OPEN_IAB_BUY_ACTIVITY:
					float saleIAB = Float.valueOf(msg.obj.toString());
					// Values above 1 or at or below 0 become 1.0; for example 0.5 stays 0.5, while
					// 1.5 and 0 both become 1.0. The WAP branch below uses the same rule.
					if(saleIAB > 1 ||saleIAB <= 0)
						saleIAB = 1.0f;
					Intent intent = new Intent(mContext,
							BuyChipsForIABActivity.class);
					intent.putExtra("IAB_BUY_SALE",saleIAB);
					mContext.startActivity(intent);
					break;
					
				case OPEN_WAP_BUY_ACTIVITY:
					float sale = Float.valueOf(msg.obj.toString());
					if(sale > 1 ||sale <= 0)
						sale = 1.0f;
					openWapStore(sale);
					break;
				case HANDLER_GET_GOODS_NUMBER:
					getGoodsNumber();
					break;

					
				case HANDLER_NO_NETWORK:
					// Also used when no device ID can be read, not only when there is no
					// connection.
					Toast.makeText(mContext, R.string.can_not_to_server, Toast.LENGTH_LONG).show();
					break;
				case HANDLER_AD_STATES:
					showAdView(msg.arg1);
					break;
				case OPEN_EMAIL:
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL , new String[]{"support@mail.example"});
					// The subject ends with the versionName from getVersion, or "1.0.0" if the
					// package lookup fails.
					i.putExtra(Intent.EXTRA_SUBJECT, "AE Jewels V" +getVersion());
					i.putExtra(Intent.EXTRA_TEXT   , "");
					mContext.startActivity(Intent.createChooser(i, "Select email application."));
					break;
				case OPEN_SCOREBOARD:
					showLeaderboards();
					break;
				case SHOW_INTER_AD:
					AdMobInterHelper.showIntAd();
					break;
				case SUBMIT_SCORE:
					updateTopScoreLeaderboard(msg.arg1, msg.arg2);
					break;
				}
			}
		};
	}

	/**
	 * A missing or empty device ID shows the no-network toast; otherwise a non-cancelable progress
	 * dialog covers the background store call and is dismissed once it returns.
	 */
	private static void openWapStore(final float sale) {
		try {
			deviceId = CommonUtils.getIMEI(mContext);
		} catch (Exception e1) {
			deviceId = null;
		}
		if (deviceId == null || deviceId.equals("")) {
			mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
		} else {
			AeWapAsyncTask<String, String, String> mTask = new AeWapAsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(mContext);
					pd.setCancelable(false);
					pd.setMessage(mContext.getResources().getString(R.string.pd_load_message));
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
						// The store call runs off the UI thread, and its outcome is not read;
						// onPostExecute only dismisses the dialog.
						GameService.getInstance(65, deviceId, false,false).showStore(mContext,String.valueOf(sale));
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd.dismiss();
				}

			};
			mTask.execute("");
		}
	}

	/**
	 * Starts the count of goods over all orders on the server, which getGoodsNumber reports to
	 * native code.
	 */
	public static void getGoodsItemNumber()
	{
		mHandler.sendEmptyMessage(HANDLER_GET_GOODS_NUMBER);
	}

	/**
	 * Sums the goodsList lengths over every order the server returns and gives the total to native
	 * code; a null response reports nothing, and a JSON error reports 0.
	 */
	private static void getGoodsNumber() {
		try {
			deviceId = CommonUtils.getIMEI(mContext);
		} catch (Exception e1) {
			deviceId = null;
		}
		if (deviceId == null || deviceId.equals("")) {
			mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
		} else {
			AeWapAsyncTask<String, String, String> mTask = new AeWapAsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(String... params) {
					return GameService.getInstance(65,deviceId, false,false).getOrderInfo();
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
							if (result != null) {
								try {
									JSONArray orderList = new JSONArray(result);
									int orderListLength  = orderList.length();
									int number = 0;
									if(orderListLength  > 0)
									{
										for(int i=0;i<orderListLength ;i++)
										{
											JSONObject order = orderList.optJSONObject(i);
											JSONArray goodArray = order.optJSONArray("goodsList");
											// For example, two orders with 2 and 3 goods report 5.
											number += goodArray.length();
										}
									}

									nativeWapGoodsItemNumber(number);
								} catch (JSONException e) {
									nativeWapGoodsItemNumber(0);
								}
						}
					}

			};
			mTask.execute("");
		}
	}
	
	/**
	 * Does nothing while a check or a redemption is in progress. isCheckGoodsProcessing is set
	 * before the task starts and cleared once the server answers.
	 */
	public static void checkAndUseItems()
	{
		// Returns at once while either flag is set, so repeated calls during a check or redemption
		// are dropped.
		if ( !isCheckGoodsProcessing && !isUsingItem )
		{
			try {
				deviceId = CommonUtils.getIMEI(mContext);
			} catch (Exception e1) {
				deviceId = null;
			}
			if (deviceId == null || deviceId.equals("")) {
				mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
			} else {
				
				// Set before the task starts; each path of onPostExecute clears it, including a
				// null response and a parse error.
				isCheckGoodsProcessing = true;
				// Stored for useOrderItem, whose deleteOrder call reads this field, so redemption
				// depends on this method running first.
				gameService = GameService.getInstance(65,deviceId, false,
						false);
				
				AeWapAsyncTask<String, String, String> mTask = new AeWapAsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					
					@Override
					protected String doInBackground(String... params) {
						return GameService.getInstance(65,deviceId, false,false)
								.getOrderInfo();
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (result != null) {
							try {
								
								JSONArray orderList = new JSONArray(result);
								int orderListLength = orderList.length();
								int number = 0;
								if(orderListLength > 0) {
									int nAmount = 0;
									// only the first order is used per check
									for(int i=0; i<orderListLength ; i++) {
										JSONObject order = orderList.optJSONObject(i);
										
										JSONArray goodArray = order.optJSONArray("goodsList");
										int goodListLength = goodArray.length();
										number += goodListLength;
										
										nAmount = 0;
										for (int j=0; j<goodListLength; ++j) {
											// Sums the amount field of each good in the order;
											// goods of 100 and 50 give 150, and a missing field
											// counts as 0.
											nAmount += goodArray.optJSONObject(j).optInt("amount");
										}
										
										useOrderItem(order.optString("order"), nAmount);
										break;
									}
								}
								// Because the loop stops after one order, this count covers only
								// the first order's goods, not the whole list as in
								// getGoodsNumber.
								nativeWapGoodsItemNumber(number);
								isCheckGoodsProcessing = false;
							} catch (JSONException e) {
								isCheckGoodsProcessing = false;
							}
						} else {
							isCheckGoodsProcessing = false;
						}
					}
					
				};
				mTask.execute("");
			}
		}
	}

	/**
	 * isUsingItem blocks a second redemption until the delete response arrives. The order ID and
	 * amount sit in statics that the task callbacks read.
	 */
	private static void useOrderItem(String orderID, int nAmount) {
		if ( !isUsingItem )
		{
			curProcessOrderID = orderID;
			curOrderItemAmount = nAmount;
			isUsingItem = true;
			AeWapAsyncTask<String, String, String> mTask = new AeWapAsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd = new ProgressDialog(mContext);
					pd.setCancelable(false);
					pd.setMessage(mContext.getResources().getString(R.string.pd_load_message));
					pd.show();
				}
				
				@Override
				protected String doInBackground(String... params) {
					// The order ID is read from the static field set just before the task started.
					return gameService.deleteOrder(curProcessOrderID);
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Responses of two characters or fewer, such as "{}", grant nothing. A longer
					// response must parse as a JSON object before the amount is granted.
					if (result != null && result.length() > 2) {
						try {
							new JSONObject(result);
							pd.dismiss();
							Toast.makeText(mContext, R.string.gold_added,Toast.LENGTH_LONG).show();
							// A zero or negative amount still shows the gold-added toast but calls
							// nativePaySuccess with nothing.
							if ( curOrderItemAmount > 0 ) {
								nativePaySuccess(curOrderItemAmount);
							}
							isUsingItem = false;
						} catch (JSONException e) {
							e.printStackTrace();
							pd.dismiss();
							isUsingItem = false;
						}
					} else {
						pd.dismiss();
						isUsingItem = false;
					}
				}
				
			};
			mTask.execute("");
		}
	}
	
	/**
	 * Returns the installed versionName, falling back to "1.0.0" when the package lookup throws.
	 */
	public static String getVersion()
	{
		String version = "1.0.0";
		
		PackageManager packageManager = mContext.getPackageManager();
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return version;
		
	}
	

	/**
	 * Joins the names of non-system packages under the com.norvolio prefix, each followed by "#",
	 * e.g. "com.norvolio.a#com.norvolio.b#"; with no match it returns an empty string.
	 */
	public static String getInstalledAppList()
	{
		List<PackageInfo> paklist = mContext.getPackageManager().getInstalledPackages(0);
		StringBuilder builder = new StringBuilder();
		int size = paklist.size();
		if( size>0 )
		{
			for( PackageInfo pak : paklist )
			{
					// FLAG_SYSTEM is a single bit, so the masked value is 0 for user-installed
					// apps and positive for system apps.
					if( (pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0 && pak.packageName.startsWith("com.norvolio") )
						builder.append(pak.packageName + "#");
			}
		}
		return builder.toString();
	}

	/**
	 * Gives the connection state as 1 or 0 for callers that take an int.
	 */
	public static int checkCon()
	{
		return HttpConnUtil.checkConState(mContext)?1:0;
	}

	/**
	 * Moves the sign-in onto the UI thread because callers of this static method may be on another
	 * thread.
	 */
	public static void gameServicesSignIn()
	{
		((JewelsAndroid)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((JewelsAndroid)mContext).beginUserInitiatedSignIn();
			}
		});

	}

	@Override
	public void initGoogleServices() {
		// Setup runs only while mHelper is still null; after that each call only starts sign-in
		// when the user is not signed in.
		if(mHelper == null)
		{
			getGameHelper();
			mHelper.enableDebugLog(true);
			mHelper.setup(this);
		}

		if (!mHelper.isSignedIn()) {
			beginUserInitiatedSignIn();
		}
	}

	/**
	 * Casts mContext, so it works only while mContext is this activity.
	 */
	public static void updateTopScoreLeaderboard(int score, int mode) {
		((JewelsAndroid)mContext).submitScoreToGoogleLeaderBoard(score, mode);
	}

	public static void showLeaderboards() {
		((JewelsAndroid)mContext).showGoogleLeaderboards(0);
	}

	/**
	 * On each connectivity change, an available network sets netState and reloads the banner if
	 * the last load failed; loss of network clears both flags so the next connection triggers a
	 * reload.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					netState = true;
					if(!isLoadSuccess)
						loadAdInfo();
				} else {
					netState = false;
					isLoadSuccess = false;
				}
			}
		}
	};
}
