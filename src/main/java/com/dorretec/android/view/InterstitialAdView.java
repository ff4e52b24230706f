/*
 * Loads an interstitial ad and opens AdInterstitialActivity to show it, reporting every outcome to
 * an AdEventListener as a numeric code. loadAd checks the SDK version, the network and the ad id,
 * and asks AdManager whether a request is allowed. It then builds a URL on a worker thread and
 * hands it to a Handler that runs an HttpTask. responseListener turns the primary response into a
 * failure code, a call to showImage, or a second SSP request whose ad goes through
 * handleNetworkAd. Both display paths register four app-private broadcast receivers before
 * launching the activity, and those receivers turn the activity's error, click, finish and
 * chargeable broadcasts into listener calls. The primary response is kept in the response field
 * and read again by the SSP fallback, the chargeable report and startAdActivity.
 */
package com.dorretec.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dorretec.android.network.AdUrlBuilder;
import com.dorretec.android.network.ServerUrls;
import com.dorretec.android.share.AdManager;
import com.mz.common.GeoInfo;
import com.mz.common.Logger;
import com.mz.common.NetworkChecker;
import com.mz.common.listener.AdEventListener;
import com.mz.common.network.HttpTask;
import com.mz.common.network.data.InterAdData;
import com.mz.common.network.data.InterstitialData;
import com.mz.common.network.data.ProductAdData;
import com.mz.common.network.request.InterstitialRequest;
import com.mz.common.network.request.SspRequest;
import com.mz.common.network.request.NetworkRequest;
import com.mz.common.network.request.NetworkRequest.RequestResult;
import com.mz.common.network.request.RequestListener;
import com.mz.common.utils.DensityUtils;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

public class InterstitialAdView  extends View{
	/**
	 * Used to register receivers, write preferences and start the activity; getContext() returns
	 * the same object, since it was passed to the View constructor.
	 */
	private Context context = null;
	/**
	 * The last primary interstitial response, replaced on each successful primary result.
	 * showInterstitial, startAdActivity, notifyChargeable and the SSP fallback all read it, so a
	 * primary response must have arrived before any of them run.
	 */
	private InterstitialData response;
	/**
	 * The profile values here and below are sent as query data by both URL builders, and stay
	 * empty strings until set.
	 */
	private String userAge ="";
	private String userGender ="";
	/**
	 * Set true in initSdk when the stored location flag is "1"; nothing in this class sets it back
	 * to false.
	 */
	private boolean locationEnabled = false;
	private AdEventListener adListener = null;
	private String account ="";
	private String email ="";
	/**
	 * Empty until setAdIds; while it is empty, requestAdIfConnected sends no request and reports
	 * nothing.
	 */
	private String appId = "";
	private String placementId = "";
	private String slotId = "";
	/**
	 * Only sent, as a string, in the SSP URL.
	 */
	private int mediaType = 0;
	/**
	 * Kept per instance. It is set to true by showMezzoAd and to false by showInterstitial and
	 * initSdk. It decides what the chargeable broadcast reports.
	 */
	private boolean sspMode = false;
	/**
	 * Result of the last authorization check in checkAuthorization; starts true.
	 */
	boolean adAllowed = true;
	/**
	 * At most one instance of each receiver is held, because each register method unregisters the
	 * previous one first.
	 */
	private BroadcastReceiver errorReceiver = null;
	private BroadcastReceiver finishReceiver = null;
	private BroadcastReceiver clickReceiver = null;
	private BroadcastReceiver chargeableReceiver = null;
	private int viewStyle = 1;//기본 다이얼로그스타일
	/**
	 * Close position used when the response has no close location; getClosePostion overwrites it
	 * with any parsed value, which then carries over to later ads.
	 */
	private int closePosition = 3;
	/**
	 * Set asynchronously by setAdIds; handleNetworkAd builds the downloaded image's path from it.
	 */
	private String imageDir;
	/**
	 * Replaced by every request, so only the most recent HttpTask is held.
	 */
	private HttpTask requestTask;
	/**
	 * Created while the view is constructed, so it is bound to that thread's looper, and initSdk
	 * runs there when the message arrives.
	 */
	Handler initHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			initSdk(context);
		}
	};
	
	
	/**
	 * Empty callbacks handed to every HttpTask, so its show and dismiss events do nothing in this
	 * view.
	 */
	private HttpTask.ProgressCallback progressListener =new HttpTask.ProgressCallback() {
		@Override
		public void show() {
		}
		
		@Override
		public void dismiss() {
		}
	};
	
	/**
	 * Runs the task only when the network is up, and only after the ad id lookup has finished. If
	 * fetchAdIdAsync throws, authorization is still attempted, so the task can run without an ad id.
	 */
	private void runAfterConnectionCheck(Callable<Boolean> task){
		if(NetworkChecker.isNetworkAvailable(getContext())){
			try {
				AdManager.getInstance().fetchAdIdAsync(new Handler(), getContext(), new AdManager.AdIdCallback() {
					@Override
					public void onAdIdReceived(String adId) {
						checkAuthorization(task);
					}
				});
			} catch (Exception e) {
				checkAuthorization(task);
			}
		}else{
			// -100 is reported here for no network, and also when a request reports the internet
			// as unsupported.
			notifyFailed(-100);
		}
		
	}
	
	public InterstitialAdView(Context context) {
		super(context);
		this.context = context;
		// The message is sent from a new thread but handled on initHandler's looper, so initSdk
		// runs after the constructor has returned, not inside it.
		new Thread(new Runnable() 
			{public void run() { initHandler.sendEmptyMessage(0);}} ).start();
	}
	
	public String getAccount() {
		return account;
	}

	public AdEventListener getAdListener() {
		return adListener;
	}

	public int getClosePostion() {
		// Example: a close location of "1" returns 1 and stores it; null or blank keeps the
		// current value (3 by default); a non-numeric value throws NumberFormatException. response
		// must already be set.
		if(this.response.getCloseLocation() != null && this.response.getCloseLocation().trim().length() > 0) {
			closePosition = Integer.parseInt(this.response.getCloseLocation());
		}
		return closePosition;
	}

	public String getMail() {
		return email;
	}

	public int getMedia_type() {
		return mediaType;
	}

	public String getUUIDKey() {
		// Returns a new random value on every call; nothing here stores it.
		return UUID.randomUUID().toString();
	}

	public String getUserAge() {
		return userAge;
	}

	public String getUserGender() {
		return userGender;
	}

	public int getViewStyle(){
		return viewStyle;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAdListener(AdEventListener listener) {
		// A null listener is ignored, so an existing listener cannot be cleared through this
		// method.
		if(listener != null) {
			this.adListener = listener;
		}
		
	}

	public void setEmail(String email) {
		this.email = email;
	}
    
	public void setLoaction(final boolean flag){
		// The preference write runs off the calling thread; the stored value is "1" for true and
		// "0" for false.
		new Thread(new Runnable() {
			public void run() {
				String value = "";
				if(flag) value = "1";
				else value = "0";
				AdManager.getInstance().putPrefString(context, "Loaction", "Loaction", value);
			}
		}).start();
	}
	
	public void setPakageInfo(final boolean flag){  
		new Thread(new Runnable() {
			public void run() {
				String value = "";
				if(flag) value = "1";
				else value = "0";
				AdManager.getInstance().putPrefString(context, "Pakage", "Pakage", value);
			}
		}).start();
	}

	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}
	
	public void setViewStyle(int i){
		this.viewStyle = i;
	}
	
	private void notifyAdClick() {
		// Code 3 goes through onFailedToReceive before onAdClick, so on each click the listener
		// receives both calls.
		notifyFailed(3);
		if(this.getAdListener() != null) {
			this.getAdListener().onAdClick(this);
		}
	}
	
	private void notifyInterClose() {
		if (this.getAdListener() != null) {
			this.getAdListener().onInterClose(this);
		}
	}
	
	private void registerErrorReceiver() {
		unregisterErrorReceiver();//기존 등록된 리시버 중지
		final IntentFilter mIntentFilter = new IntentFilter("com.dorretec.android.action.ADERROR");
		errorReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {
				// A missing extra reads as -800, which is then passed on like any other error
				// code.
				int errorType = intent.getIntExtra("aderror_type", -800);
				if(errorType != 0) {//광고 수신 성공 체크 (상태값:0)
					// On an error the click and finish receivers are dropped but the chargeable
					// receiver stays registered; on 0 all three stay for the rest of the ad.
					unregisterFinishReceiver();
					unregisterClickReceiver();
				}
				// Every value, 0 included, reaches onFailedToReceive; the receiver then removes
				// itself, so only the first error broadcast is handled.
				notifyFailed(errorType);
				unregisterErrorReceiver();
			}
		};
		
		try {
			// If registration throws, unregisterErrorReceiver is tried and the exception goes no
			// further.
			registerAppReceiver(errorReceiver, mIntentFilter);
		} catch(Exception e) {
			unregisterErrorReceiver();
		}
	}


	private void registerClickReceiver() {
		unregisterClickReceiver();
		final IntentFilter mIntentFilter = new IntentFilter("com.dorretec.android.action.ADCLICK");
		clickReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {
				// A click ends this ad's handling: after the listener is told, every receiver is
				// removed, the chargeable one included.
				notifyAdClick();
				unregisterAllReceivers();
			}
		};
		
		try {
			registerAppReceiver(clickReceiver, mIntentFilter);
		} catch(Exception e) {
			unregisterClickReceiver();
		}
	}

	private void registerFinishReceiver() {
		unregisterFinishReceiver();
		final IntentFilter mIntentFilter = new IntentFilter("com.dorretec.android.action.FINISH");
		finishReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {
				// A missing extra counts as 1, which is only logged; only 0 calls onInterClose.
				// Any value, including ones not listed, then removes all receivers.
				int finishValue = intent.getIntExtra("adfinish_value", 1);
				switch(finishValue)
				{
					case 0 : //close event
						Logger.log("close event");
						notifyInterClose();
						break;
					case 1 : //ONDESTROY
						Logger.log("ONDESTROY event");
						break;
				}
				unregisterAllReceivers();
			}
		};
		
		try {
			registerAppReceiver(finishReceiver, mIntentFilter);
		} catch(Exception e) {
			unregisterFinishReceiver();
		}
	}
	
	private void registerChargeableReceiver() {
		unregisterChargeableReceiver();
		final IntentFilter mIntentFilter = new IntentFilter("com.dorretec.android.action.CHARGEABLE");
		chargeableReceiver = new BroadcastReceiver() {
			public void onReceive(final Context context, final Intent intent) {
				// sspMode at broadcast time picks the path: an SSP ad always reports chargeable
				// true, while a primary ad is judged by its ad type in notifyChargeable.
				if(sspMode) {
					notifyChargeableBanner(true);
				} else {
					notifyChargeable(response);
				}
				// Removes itself after the first broadcast, so each shown ad gives at most one
				// chargeable report.
				unregisterChargeableReceiver();
			}
		};
		
		try {
			registerAppReceiver(chargeableReceiver, mIntentFilter);
		} catch(Exception e) {
			unregisterChargeableReceiver();
		}
	}
	
	/**
	 * These broadcasts come only from this app's own activity, so the receiver is not exported:
	 * from Android 13 on by its flag, before that by requiring the signature permission
	 * packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, which the manifest declares and uses.
	 */
	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return this.context.registerReceiver(receiver, filter,
				this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}
	
	private void requestAdIfConnected() {
		if(NetworkChecker.isNetworkAvailable(getContext())){
			// With an empty appId the method ends here with no request and no listener call.
			if(!"".equals(appId)){
				requestInterstitial();
			}
		}else{
			notifyFailed(-100);
		}
	}
	
	private void requestIfAllowed() {
		if(!adAllowed){
			// -1000 reports a request that the check in checkAuthorization refused.
			notifyFailed(-1000);
			return;
		}
		requestAdIfConnected();
		
	}
	
	/**
	 * Second-stage request to the SSP. It is used when the primary response says to use SSP with
	 * ad type 4, or says the schedule has ended. If it fails or returns no ad, it falls back to
	 * the primary response, which still has to be in the response field. With no network it
	 * reports -100.
	 */
	private void requestMezzoAd() {
		// Created on the calling thread, so the HTTP task is built and started on that thread's
		// looper once the worker thread posts the URL in msg.obj.
		final Handler callback = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				requestTask = new HttpTask(getContext(), new Handler(), true, false);
				requestTask.setCallback(progressListener);				
				NetworkRequest sspRequest = new SspRequest(getContext(), String.valueOf(msg.obj), null);
				sspRequest.setListener(new RequestListener() {
					
					@Override
					public void onResult(Context context,
							RequestResult result, NetworkRequest request,
							Message msg) {
						
						if(result == RequestResult.NETWORK_SUCCESS ){
							ProductAdData data = (ProductAdData) request.getData();
							
							// SSP error code "0" means an ad came back. Otherwise the primary
							// response decides: its code "5" (schedule ended, no primary ad) gives
							// -700, and any other code shows the primary ad.
							if(data.getErrorCode().equalsIgnoreCase("0")){
								handleNetworkAd(data);
								
							}else{
								if(response.getErrorCode().equalsIgnoreCase("5")){
									notifyFailed(-700);
								}else{
									showImage(response);
								}
							}
						
						}else{
							// A failed SSP request falls back the same way as an SSP response that
							// has no ad.
							if(response.getErrorCode().equalsIgnoreCase("5")){
								notifyFailed(-700);
							}else{
								showImage(response);
							}
						}
					}
					
					@Override
					public void onInternetNotSupport(Context context, NetworkRequest request, Message msg) {
						notifyFailed(-100);
					}
				});
				requestTask.execute(sspRequest);
				
				super.dispatchMessage(msg);
			}
		};

		// Used only when building the SSP URL throws; it shows the primary ad instead.
		final Handler fallback = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				showImage(response);
				super.dispatchMessage(msg);
			}
		};
		
		new Thread(new Runnable() {
			public void run() {
				try {
					
					DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
					int  w = dm.widthPixels;
					int  h  = dm.heightPixels;
					String width 	= String.valueOf(DensityUtils.pxToDp(getContext(), w));
					String height 	= String.valueOf(DensityUtils.pxToDp(getContext(), h));
					// In the default view style 1, the pixel sizes first go through
					// largestMultiple with 320 and 480 and are then converted to dp; in any other
					// style the raw screen size in dp is sent.
					if(getViewStyle() ==  1) {
						width = AdManager.getInstance().largestMultiple(320, w) + "";
						height = AdManager.getInstance().largestMultiple(480, h) + "";
						width = String.valueOf(DensityUtils.pxToDp(getContext(), Float.parseFloat(width)));
						height = String.valueOf(DensityUtils.pxToDp(getContext(), Float.parseFloat(height)));
					}
				
					Message msg = new Message();
					// The URL is the SSP base address plus a query built from the profile, ids,
					// media type and size, and it reaches the callback in msg.obj.
					msg.obj = ServerUrls.getInstance().getSspUrl(getContext()) +
					new AdUrlBuilder(getContext()).getNativeBannerUrl(userAge, email, account, userGender, appId, placementId, slotId, String.valueOf(mediaType), "java", width, height);
					callback.sendMessage(msg);
				} catch (Exception e) {
					fallback.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void requestInterstitial() {
		// Same two-handler pattern as requestMezzoAd: a worker thread builds the URL and posts it,
		// and the request runs on the thread that called this method.
		final Handler callback = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				requestTask = new HttpTask(getContext(), new Handler(), true, false);
				requestTask.setCallback(progressListener);
					
				NetworkRequest interstitialRequest = new InterstitialRequest(getContext(), String.valueOf(msg.obj), null);
				interstitialRequest.setListener(responseListener);
				requestTask.execute(interstitialRequest);
				
				super.dispatchMessage(msg);
			}
		};

		final Handler fallback = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				// -200 is reported when building the URL throws.
				notifyFailed(-200);
				super.dispatchMessage(msg); 
			}
		};
		
		new Thread(new Runnable() {
			public void run() {
				try 
				{
					Logger.log("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605Interstitial");
					DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
					int  w = dm.widthPixels;
					int  h  = dm.heightPixels;
					String width 	= String.valueOf(DensityUtils.pxToDp(getContext(), w));
					String height 	= String.valueOf(DensityUtils.pxToDp(getContext(), h));
					if(getViewStyle() ==  1) {
						width = AdManager.getInstance().largestMultiple(320, w) + "";
						height = AdManager.getInstance().largestMultiple(480, h) + "";
						width = String.valueOf(DensityUtils.pxToDp(getContext(), Float.parseFloat(width)));
						height = String.valueOf(DensityUtils.pxToDp(getContext(), Float.parseFloat(height)));
					}
				
					Message msg = new Message();
					msg.obj = ServerUrls.getInstance().getSdkInterUrl(context) + 
					new AdUrlBuilder(context).getInterstitialUrl(userAge, email, account, userGender, appId, placementId, slotId, "java", width, height,false);
					callback.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					fallback.sendEmptyMessage(0);
				}
			}
		}).start();	
	}
	
	/**
	 * Maps the primary response to an action. Example: errorCode "0" with useSsp "1" and adType
	 * "4" asks the SSP, while any other "0" shows the first ad. Codes "1" to "4" give -300, -400,
	 * -500 and -600, and "5" asks the SSP when useSsp is "1", else -700. Any other non-empty code
	 * makes no listener call.
	 */
	private RequestListener responseListener = new RequestListener() {
		@Override
		public void onResult(Context context, RequestResult result, NetworkRequest request, Message msg) {
			if (result == RequestResult.NETWORK_SUCCESS) {
				InterstitialData data = (InterstitialData) request.getData();
				response = data; //전면정보 전역변수 저장(response_time 정보때문에 response 정보 유지 필수)
				
				// A null or empty error code is handled as a failed request, -200.
				if(data.getErrorCode() != null && data.getErrorCode().length() > 0) {
					String errorCode = data.getErrorCode();
					String useSsp = data.getUseSsp();
					String  adtype = data.getAdType();
					if("0".equals(errorCode)) {
						if("1".equals(useSsp) && "4".equals(adtype)) {
							requestMezzoAd();
						}else{
							showImage(data);
						}
						
					} else if("1".equals(errorCode)) {
						//파라미터오류
						notifyFailed(-300);
					} else if("2".equals(errorCode)) {
						//미노출시간
						notifyFailed(-400);
					} else if("3".equals(errorCode)) {
						//노출횟수초과(시간대별)
						notifyFailed(-500);
					} else if("4".equals(errorCode)) {
						//광고기간만료
						notifyFailed(-600);
					} else if("5".equals(errorCode)) {
						//스케줄종료
						//Call Mezzo
						if("1".equals(data.getUseSsp())) {
							requestMezzoAd();
						} else {
							notifyFailed(-700);
						}
					}
				} else {
					notifyFailed(-200);
				}
				
			} else {
				//광고 요청실패
				if(result == RequestResult.TIMEOUT) {
					notifyFailed(-2000);
				} else {
					notifyFailed(-200);
				}
			}
		}

		@Override
		public void onInternetNotSupport(Context context, NetworkRequest request, Message msg) {
			notifyFailed(-100);
		}
	};
	
	
	/**
	 * The field is cleared only when unregisterReceiver returns. The platform throws
	 * IllegalArgumentException for a receiver that is not registered; it is swallowed here, and
	 * the field is left as it was.
	 */
	private void unregisterFinishReceiver() {
		if(finishReceiver != null) {
			try {
				Logger.log("AdFinishReceiver 제거");
				this.context.unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}catch(IllegalArgumentException e) {
				
			}
		}
	}
	private void unregisterChargeableReceiver() {
		if(chargeableReceiver != null) {
			try {
				Logger.log("AdChargeReceiver 제거");
				this.context.unregisterReceiver(chargeableReceiver);
				chargeableReceiver = null;
			}catch(IllegalArgumentException e) {
				
			}
		}
	}

	private void unregisterErrorReceiver() {
		if(errorReceiver != null) {
			try {
				Logger.log("AdErrorReceiver 제거");
				this.context.unregisterReceiver(errorReceiver);
				errorReceiver = null;
			}catch(IllegalArgumentException e) {
				
			}
		}
	}
	
	private void unregisterClickReceiver() {
		if(clickReceiver != null) {
			try {
				Logger.log("AdClickReceiver 제거");
				this.context.unregisterReceiver(clickReceiver);
				clickReceiver = null;
			}catch(IllegalArgumentException e) {
				
			}
		}
	}

	/**
	 * Public so a caller can drop leftover receivers; each removal is guarded, so with none
	 * registered the call does nothing.
	 */
	public void unregisterAllReceivers() {
		if(finishReceiver != null) {
			unregisterFinishReceiver();
		}
		if(errorReceiver != null) {
			unregisterErrorReceiver();
		}
		if(clickReceiver != null) {
			unregisterClickReceiver();
		}
		if(chargeableReceiver != null) {
			unregisterChargeableReceiver();
		}
	}
	


	/**
	 * Called from initHandler; a null context leaves everything untouched, sspMode included.
	 */
	private void initSdk(Context context) {
		if(context == null) {
			return;
		}

		// Only "1" enables location; any other value, or null, leaves locationEnabled as it was.
		String flag = AdManager.getInstance().getLocationFlag(context);
		if(flag != null) {
			 if("1".equals(flag))
			 {
				 locationEnabled = true;
			 }
		}
		if(locationEnabled){
			
			GeoInfo.requestLocation(this.context);
		}
		// Resets this view's SSP flag when it initializes.
		sspMode = false;
	}
	
	
	private void checkAuthorization(final Callable<Boolean> task){

		// On onError the task is never run: a TIMEOUT becomes -2000 and anything else -200.
		AdManager.getInstance().prepareAdRequest(context, appId, placementId, slotId,0,"java", new AdManager.AdResultListener() {
			@Override
			public void onResult(boolean allowed) {
				try {
					// Whatever was decided, the task still runs. requestIfAllowed is what turns a false
					// into -1000. An exception thrown from the task resets adAllowed to true without
					// notifying anyone.
					adAllowed = allowed;
					task.call();
				} catch (Exception e) {
					adAllowed = true;
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(RequestResult result) {
				if(result == RequestResult.TIMEOUT) {
					notifyFailed(-2000);
				} else {
					notifyFailed(-200);
				}
			}
		});
	}
	
	private void showImage(InterstitialData response) {
		// Only the first ad in the list is used. An empty list gives -700 and an ad without HTML
		// gives -3000; width and height must be numeric strings or Integer.valueOf throws.
		if(response.getAdList().size() > 0) {
			InterAdData adata = (InterAdData) response.getAdList().get(0);
			if(adata.getHtml() != null && adata.getHtml().length() > 0) {
				showInterstitial(adata.getHtml(), Integer.valueOf(adata.getWidth()), Integer.valueOf(adata.getHeight()), adata.getBgColor());
			} else {
				notifyFailed(-3000);
			}
		} else {
			notifyFailed(-700);
		}
	}
	
	/**
	 * Entry point. setAdIds and setAdListener should come first: without an appId nothing is
	 * requested, and without a listener every code is only logged. -4000 covers an unsupported
	 * version and anything thrown while starting the chain.
	 */
	public void loadAd(){
		AdManager.getInstance().logVersion();//사용자 SDK 버전 로깅
		try{
			if (AdManager.getInstance().isSupportedVersion()){
				runAfterConnectionCheck(new Callable<Boolean>(){
					@Override
					public Boolean call() throws Exception {
						requestIfAllowed();
						return true;
					}
				});
			} else {
				notifyFailed(-4000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getLocalizedMessage());
			notifyFailed(-4000);
		}
	}

	private void handleNetworkAd(final ProductAdData data){
		// codeType must be numeric. Example: "0" shows data.getHtml() as type 0 and "2" shows
		// data.getAdm() as type 2. Any other number is an image: an imgPath "a/b/banner.png" gives
		// fileName "banner.png", which is downloaded and then shown from imageDir as type 1.
		int type = Integer.valueOf(data.getCodeType());

		if (type == 0) {
			showMezzoAd(data, data.getHtml(), 0);
		} else if (2 == type) {
			showMezzoAd(data, data.getAdm(), 2);
		} else {// 이미지
			String imgPath = data.getImgPath();
			String[] segments = imgPath.split("/");
			final String fileName = segments[segments.length - 1];

			downloadImages(imgPath, fileName, new Handler(){
				@Override
				public void dispatchMessage(final Message msg) {
					if (msg.arg1 == 0) {// 이미지 다운로드 성공하면 0
						notifyFailed(0);// 광고 Impression 정상처리
						// imageDir must already have been set by the thread in setAdIds; the path
						// points into the directory that downloadImages writes to.
						showMezzoAd(data, imageDir+"/"+fileName, 1);
					} else {// 광고이미지로딩실패 (네트웍 에러로인한 이미지 다운로드 실패로 간주)
						notifyFailed(-3000);
					}
				}
			});
		}
		
	}
	
	private void notifyChargeable(InterstitialData response) {
		// Uses the primary response's ad type: "4" in any letter case reports false, any other
		// non-empty type reports true, and a null or empty type makes no call.
		String type = response.getAdType();
		if(type != null && type.length() > 0) {
			if(type.equalsIgnoreCase("4")) {//3rd광고 노티 false
				notifyChargeableBanner(false);
			} else {//과금광고 노티 true
				notifyChargeableBanner(true);
			}
		}
	}
	
	private void notifyChargeableBanner(boolean isCharge) {
		if(this.adListener != null) {
			adListener.onChargeableBannerType(this, isCharge);
		}
	}

	/**
	 * Every outcome code in this class, 0 and 3 included, goes through here; with no listener the
	 * code is only written to the log.
	 */
	private void notifyFailed( int code){
		if(this.adListener != null){
			this.adListener.onFailedToReceive(this, code);
		}else{
			Log.e("ADSDK", "mADListner is null");
		}
		
	}
	
	private void showInterstitial( final String viewInfo, final int width, final int height, final String bgColor){
		// The receivers are registered before the activity starts, so no broadcast from it is
		// missed.
		registerErrorReceiver();
		registerFinishReceiver();
		registerClickReceiver();
		registerChargeableReceiver();
		// Cleared before the activity starts, so this ad's chargeable broadcast is judged by the
		// primary response's ad type.
		sspMode = false;
		new Thread(new Runnable() {
			public void run() {
			 	// Width, height and the optional product attribute and background color go into
			 	// the intent; extras shared with the SSP path are added by startAdActivity.
			 	Intent intent = new Intent(getContext(), AdInterstitialActivity.class);
			 	intent.putExtra("width", width);
			 	intent.putExtra("height", height);
			 	if(response.getProductAttr() != null && response.getProductAttr().trim().length() > 0) {
			 		intent.putExtra("product_attr", response.getProductAttr());
			 	}
				if(bgColor != null && bgColor.trim().length() > 0) {
					intent.putExtra("bgcolor", bgColor);
				}
				startAdActivity(intent, viewInfo);
			}
		}).start();
	}
	
	
	private void showMezzoAd( final ProductAdData data, final String viewInfo, final int type){
		registerErrorReceiver();
		registerFinishReceiver();
		registerClickReceiver();
		registerChargeableReceiver();
		// Set true so the chargeable receiver reports true without reading the primary response.
		sspMode = true;
		new Thread(new Runnable() {
			public void run() {
			 	Intent intent = new Intent(getContext(), AdInterstitialActivity.class);
				// Tracking and landing values from the SSP response are passed on as extras;
				// mediatype is 0 for HTML, 2 for adm markup and 1 for a local image path.
				intent.putExtra("sspimp", data.getSspImp());
				intent.putExtra("dspimp", data.getDspImp());
				intent.putExtra("landingurl", data.getLandingUrl());
				intent.putExtra("dspclick", data.getDspClick());
				intent.putExtra("sspclick", data.getSspClick());
				intent.putExtra("chksspclick", data.getChkSspClick());
			 	intent.putExtra("mediatype", type);
			 	intent.putExtra("width", Integer.valueOf(data.getWidth()));
			 	intent.putExtra("height", Integer.valueOf(data.getHeight()));
			 	if(data.getAdPdAttr() != null && data.getAdPdAttr().trim().length() > 0) {
			 		intent.putExtra("product_attr", data.getAdPdAttr());
			 	}
			 	if(data.getBgColor() != null && data.getBgColor().trim().length() > 0) {
			 		intent.putExtra("bgcolor", data.getBgColor());
			 	}
			 	// Forces dialog style 1 for the SSP ad; the value stays in place for later loads
			 	// through this view.
			 	setViewStyle(1);
				startAdActivity(intent, viewInfo);
			}
		}).start();
	}
	
	private void startAdActivity(Intent intent, String viewInfo) {
		// The close position and response_time come from the primary response even for an SSP ad,
		// which is why responseListener keeps it. Example: a response time of "1500" is sent as
		// 1500, blank or null adds nothing, and a non-numeric value throws.
		intent.putExtra("closePostion", getClosePostion());
		if(response.getResponseTime() != null && response.getResponseTime().trim().length() > 0) {
			intent.putExtra("response_time", Integer.valueOf(response.getResponseTime()));
		}
		intent.putExtra("viewinfo", viewInfo);
		intent.putExtra("isdialog", getViewStyle());
		// NEW_TASK is needed because the context may not be an activity; CLEAR_TOP with SINGLE_TOP
		// hands the intent to an instance already in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Stores the three ids used in every URL and creates their image directory on a background
	 * thread, so imageDir is set there, not before this method returns.
	 */
	public void setAdIds(String app_id, String page_id, String block_id) {
		this.appId = app_id;
		this.placementId = page_id;
		this.slotId = block_id;
		
		new Thread(new Runnable() {
			public void run() {
				// The same directory string that downloadImages builds, so downloaded files are
				// found under imageDir.
				imageDir = getContext().getFilesDir().getAbsolutePath() + "/" + "/mezzo/" + appId + "/" + placementId
				+ "/" + slotId + "/" + "inter/" + "image";
				File path = new File(imageDir);
				if(!path.exists()) {
					path.mkdirs();
				}
			}
		}).start();
	}
	
	private void downloadImages(final String url, final String fileName, final Handler callback) {
		// Nothing is downloaded, and the callback never fires, if the URL or file name is empty.
		if(AdManager.getInstance().isNotEmpty(url) && AdManager.getInstance().isNotEmpty(fileName)) {
			String dir = getContext().getFilesDir().getAbsolutePath() + "/" + "/mezzo/" + appId + "/" + placementId
			+ "/" + slotId + "/" + "inter/" + "image";
			
			File path = new File(dir);
			if(!path.exists()) {
				path.mkdirs();
			}
			new Thread(new Runnable() {
				public void run() {
					// A primary response without ads (schedule ended) gives an empty InterAdData.
					InterAdData data = response.getAdList().size() > 0 ? (InterAdData) response.getAdList().get(0) : new InterAdData();
					String viewInfo = null;
					// The ad's end datetime, or an empty string, is passed to downloadImage as its
					// last argument.
					if(data.getEndDatetime() != null && !"".equals(data.getEndDatetime())) {
						viewInfo = data.getEndDatetime();
					} else {
						viewInfo = "";
					}
					// The result reaches callback; handleNetworkAd treats arg1 0 as success.
					NetworkChecker.downloadImage(getContext(), url, fileName, callback, dir, viewInfo);
				}
			}).start();
		}
	}
	
}
