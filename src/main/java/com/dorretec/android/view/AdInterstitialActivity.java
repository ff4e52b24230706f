/*
 * Shows one interstitial ad in either a dialog-style or a full-screen layout. onCreate reads every
 * ad setting from the launching Intent and builds a root layout holding a dim layer and a content
 * container. It then fills that container with either a WebView rendering an HTML string or an
 * ImageView showing a bitmap decoded from a local file, and overlays a logo and a close button.
 * Impression and click tracking URLs are fired through HttpTask/ApiRequest, and ad status is
 * reported to the host through broadcasts for error code, chargeable, click and finish. The static
 * requestKey is reset in each onCreate and holds the last SSP click request key sent successfully,
 * so one click URL is not charged twice.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorretec.android.network.ServerUrls;
import com.dorretec.android.share.AdManager;
import com.mz.common.TaskRunner;
import com.mz.common.Logger;
import com.mz.common.NetworkChecker;
import com.mz.common.network.HttpTask;
import com.mz.common.network.data.ProductAdData;
import com.mz.common.network.request.NetworkRequest;
import com.mz.common.network.request.RequestListener;
import com.mz.common.network.request.ApiRequest;
import com.mz.common.ui.ImageLoader;
import com.mz.common.utils.DensityUtils;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

/**
 * 전면 광고 출력을 위한 Activity
 */
public class AdInterstitialActivity extends Activity {
	
	/** sspClick request key 저장 (중복 과금 방지) */
	private static String requestKey = "";
	
	/** 전면광고 매체종류 (이미지,웹) */
	private int mediaType;
	/**
	 * 매체 정보<br>
	 * WEB(HTML) : HTML 내용<br>
	 * 이미지 : 이미지 파일
	 */
	private String viewinfo = "";
	
	/** WEB(HTML) 매체 실제 WebView */
	private WebView webView;
	
	/** 전면이미지 출력 영역 */
	private ImageView interstitialImage;
	/** 전면이미지 Bitmap 저장 */
	private Bitmap interstitialBitmap = null;
	
	/** ssp 노출 과금정보 */
	private String sspImp;
	/** dsp 노출 과금정보 */
	private String dspImp;
	/** 전면광고 클릭시 해당 URL 정보로 연결 request */
	private String landingUrl;
	/** dsp사업자 클릭 과금정보 */
	private String dspClick;
	/** ssp사업자 클릭 과금정보 */
	private String sspClick;
	/** ssp사업자 request 중복과금방지 업데이트 관리유무 */
	private String chkSspClick;
	
	/**전면광고 지면 Close버튼 위치. 3(상단:right) ,1(상단 :left) */
	private int closePosition = 3;
	
	/** 메인 레이아웃 (모든처리는 여기서) */
	private RelativeLayout rootLayout;
	/** 화면 디밍처리를 위해  */
	private RelativeLayout dimLayer;
	/** BANNER 광고 관련 true → Dialog 형태, false → 전면광고 */
	private boolean isDialog = true;
	/** 전면광고 레이아웃 (다이얼로그 형태일경우 광고레이아웃 => 매체관련처리) */
	private RelativeLayout contentLayout;
	/** 전면광고 닫기위한 닫기버튼 */
	private ImageView closeButton;
	/** 로고 이미지 (opt_bridge) */
	private ImageView logoImage;
	/** 서버로부터 받은 전면광고 사이즈 */
	private int width, height;
	/** 요청한 단말 width */
	private int screenWidth;
	/** 요청한 단말 height */
	private int screenHeight; 
	
	/** 랜딩 페이지/외부 앱 실행 상태를 체크  */
	private boolean finishing = false;
	/** 전면광고 서버로부터 응답 response_time */
	private int responseTime = 3000;
	/** 웹 매체 로딩 시간 대기를 위해 */
	private Runnable timeoutRunnable;
	/** 서버 상태별 로딩 시간 대기를 위해 core에서 받는 product_attr( 4일경우 front movie 타입으로 처리) */
	private String productAttr;
	/** 전면광고 배경색 */
	private String bgColor = "#000000";
	/** 로고 이미지 위치를 위해 (서버로부터 ) */
	private int logoPosition = 1;
	/** 전면광고 닫기버튼 이미지 표시 지연 처리위해 */
	private Runnable showCloseRunnable = null;
	/** 전면광고 닫기버튼 이미지 표시 지연 처리위해 */
	private Handler showCloseHandler = new Handler();	

	/**
	 * Most recent tracking task started by sendRequestKeyApi or sendMessageApi; each call replaces
	 * the reference, so onDestroy can cancel only the latest one.
	 */
	private HttpTask requestTask;
	
	
	/**
	 * Empty progress callback, so tracking requests run with no progress UI shown.
	 */
	private HttpTask.ProgressCallback progressListener = new HttpTask.ProgressCallback() {
		@Override
		public void show() {
		}
		
		@Override
		public void dismiss() {
		}
	};

	/////////////////////////////////////////////////////////////////////////
	////////////////				화면처리 Override 메소드					 //////////////
	////////////////			전면/웹 해당 부분 resize 처리				 //////////////
	/////////////////////////////////////////////////////////////////////////	

	private void resizeContentLayout() {
		/** 리사이즈 영역 */
		float realW = 0;
		// Start with zero, so the debug logs below show 0 when the server gave no ad size.
		float realH = 0;
		
		// Default is a centred box the size of the whole screen; it stays in place when width or
		// height from the server is zero or negative.
		RelativeLayout.LayoutParams params = centerLayoutParams(screenWidth, screenHeight);
		
		if (screenWidth< screenHeight) {
			//portrait
			if (width > 0 && height > 0) {
				// Portrait: the width comes from AdManager.largestMultiple(160, screenWidth), and
				// the height keeps the ad's aspect ratio through float division. Example: if that
				// call gave 960 for a 320x480 ad, realH = round(960 / 320 * 480) = 1440.
				realW = AdManager.getInstance().largestMultiple(160, screenWidth);
				
				realH = Math.round((realW / width) * height);
				
				params = centerLayoutParams(Math.round(realW), Math.round(realH));
			}
		} else {
			//landscape
			if (width > 0 && height > 0) {
				// Landscape mirrors portrait: the height comes from largestMultiple(240,
				// screenHeight), and the width is scaled by the ad's ratio. Example: 480 for a
				// 480x320 ad gives realW = round(480 / 320 * 480) = 720.
				realH = AdManager.getInstance().largestMultiple(240, screenHeight);
				
				realW = Math.round((realH / height) * width);
						
				params = centerLayoutParams(Math.round(realW), Math.round(realH));	
			}
		}
		
		// Debug output only: the size used, then the same numbers run through dpToPx.
		Logger.debug("realW : "+realW);
		Logger.debug("realH : " +realH);
		Logger.debug("realW : "+DensityUtils.dpToPx(getApplicationContext(), realW));
		Logger.debug("realH : " +DensityUtils.dpToPx(getApplicationContext(), realH));
		
		// Needs contentLayout, screenWidth and screenHeight already set, which is why onCreate
		// calls this only after reading the display metrics.
		contentLayout.setLayoutParams(params);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own history; the activity closes only once there is
		// nothing left to go back to.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}
	 	// FINISH with value 0 marks a close by the user; onDestroy later sends value 1 as well.
	 	sendFinishBroadcast();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		final Intent intent = getIntent();
		// A fresh instance has no timeout runnable, so this finds nothing to remove.
		cancelTimeout();
		
		// The isdialog extra defaults to 1, so the dialog layout with the tinted background is
		// used unless the caller passes another value.
		isDialog = intent.getIntExtra("isdialog", 1) == 1 ? true:false ;
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 투명처리
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		mediaType = intent.getIntExtra("mediatype", 0);
		responseTime = intent.getIntExtra("response_time", 3000);
		viewinfo = intent.getStringExtra("viewinfo");
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height",0);
		// The extra key is read exactly as spelled here; the default 3 places the close button at
		// the top right.
		closePosition = intent.getIntExtra("closePostion", 3);
		
		// Clears the shared key so this ad's first SSP click is always sent.
		requestKey = "";
		// Each optional string extra replaces its field only when present, so an absent one keeps
		// the initial value: null for most fields, "#000000" for bgColor.
		if (intent.getStringExtra("sspimp") != null) {
			sspImp = intent.getStringExtra("sspimp");
		}
		
		if (intent.getStringExtra("dspimp") != null) {
			dspImp = intent.getStringExtra("dspimp");
		}
		
		if (intent.getStringExtra("landingurl") != null) {
			landingUrl = intent.getStringExtra("landingurl");
		}
		
		if (intent.getStringExtra("dspclick") != null) {
			dspClick = intent.getStringExtra("dspclick");
		}
		
		if (intent.getStringExtra("sspclick") != null) {
			sspClick = intent.getStringExtra("sspclick");
		}
		
		if (intent.getStringExtra("chksspclick") != null) {
			chkSspClick = intent.getStringExtra("chksspclick");
		}
		
		if (intent.getStringExtra("product_attr") != null) {
			productAttr = intent.getStringExtra("product_attr");
		}
		
		if(intent.getStringExtra("bgcolor") != null){
			bgColor = intent.getStringExtra("bgcolor");
		}
		
		// A blank value keeps logo position 1. The untrimmed string goes to Integer.valueOf, which
		// throws NumberFormatException for non-numeric text.
		if(intent.getStringExtra("logoposition") != null) {
			String logo = intent.getStringExtra("logoposition");
			if(logo.trim().length() > 0){
				logoPosition = Integer.valueOf(logo);
			}
		}
		
		// Must exist before addInterstitialImage and addCloseButton run, since both load their
		// bitmaps through it.
		imageLoader = new ImageLoader();

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams
		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		
		// Full-size layer behind the ad content; it is added first, so the content container is
		// drawn on top of it.
		dimLayer = new RelativeLayout(this);
		RelativeLayout.LayoutParams dimParams
		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		dimLayer.setLayoutParams(dimParams);
		dimLayer.setBackgroundColor(Color.TRANSPARENT);
		
		// Dialog mode tints the layer semi-transparent black; full-screen mode leaves it
		// transparent.
		if (isDialog) {
			setBackgroundColorFromString(dimLayer, "#88000000");
		}
		rootLayout.addView(dimLayer);

		/**
		 * 전면 광고영역 컨테이너 설정
		 */
		contentLayout = new RelativeLayout(this);
		rootLayout.addView(contentLayout);
		
		// Hidden until a web page finishes loading (onPageLoadComplete shows it); the image path
		// never makes it visible.
		dimLayer.setVisibility(View.GONE);
		// Media types 0 and 2 both render HTML in a WebView. Type 1 shows the image and adds the
		// close button to rootLayout at once. Any other value leaves the container empty. Web ads
		// get their close button later, inside contentLayout.
		switch(mediaType) {
		case 0 :
			/**
             * 웹 전면
             */
            initWebView(contentLayout);
			break;
			
		case 1 :
            /**
             * 이미지 전면
             */
			addInterstitialImage(contentLayout);
			addCloseButton(rootLayout);
			break;
			
		case 2 :
			/**
             * 웹(html) 전면
             */
            initWebView(contentLayout);
			break;
		}
		
		setContentView(rootLayout);
		
		// Screen size is in pixels. Without dialog mode, contentLayout keeps the default params it
		// got from addView.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight= metrics.heightPixels;
		
		if (isDialog) {
			resizeContentLayout();
		}
		// super.onCreate is called only after the whole layout has been built.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
		// Recycles the close button bitmap and drops any pending show-close runnable.
		releaseImage(closeButton);
		// The WebView is detached from its parent before destroy().
		if (webView != null) {
			webView.clearCache(true);
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
		}
		// While a click is being handled (finishing true), the last tracking request is left to
		// complete instead of being cancelled.
		if (!finishing && requestTask != null) {
			requestTask.cancel(true);
		}
		finishing = false;
		cancelTimeout();
		// Sent on every destroy, so a close by the user yields FINISH 0 followed by FINISH 1.
		sendCloseBroadcast();
	}

	@Override
	protected void onPause() {
		
		// WebView pause and resume are forwarded only below Android M (API 23).
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (webView != null) {
				webView.onPause();				
			}
		}
		
		// Passing 0, 0 turns off the window transition animation.
		overridePendingTransition(0, 0);	        
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		// Returning to the foreground, for example from a landing page, ends the click state that
		// onDestroy checks.
		finishing = false;
		
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (webView != null) {
				webView.onResume();		
			}
		}
		
		overridePendingTransition(0, 0);
		super.onResume();
	}
	
	/** 이미지 전면 처리를 위해 */
	@SuppressLint("HandlerLeak")
	Handler imageHandler = new Handler() {
		// Runs on the main thread when the decoding thread posts message 0 after a successful
		// decode. Fires impressions, shows the bitmap, reports success and arms the click handler.
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void dispatchMessage(Message msg) {
			
			// One Message serves both tracking calls; sendMessageApi reads obj only as a log tag.
			Message message = new Message();
			if (sspImp!=null && !"".equals(sspImp)) {
				message.obj = "Ssp_imp";
				sendMessageApi(sspImp, message);
			}
			
			if (dspImp!=null && !"".equals(dspImp)) {
				message.obj = "Dsp_imp";
				sendMessageApi(dspImp, message);		
			} 
				
			// The bitmap is handed to the view here, on the main thread, never from the decoding
			// thread.
			interstitialImage.setImageDrawable(new BitmapDrawable(getResources(), interstitialBitmap));
			
			// Code 0 reports a successful display, followed by the chargeable notice.
			sendAdErrorBroadcast(0);
			sendChargeableBroadcast(); 

			interstitialImage.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Click work runs through TaskRunner. finishing is set first so onDestroy does
					// not cancel the click tracking started by openLandingUrl.
					TaskRunner.submit(new Callable<Boolean>() {
						
						@Override
						public Boolean call() throws Exception {
							finishing = true;
							sendAdClickBroadcast();
							openLandingUrl();
							finish();
							return true;
						}
					});	
				}
			});
		}
	};


////////////////////////////////////////////////////////////////////////////////////
////////////////// Webview 연계 처리 //////////////////
////////////////////////////////////////////////////////////////////////////////////

	/** 응답에 의한 응답 대기 시간 처리*/
	private boolean loadPending = true;
	/**
	 * Created on the main thread, so timeout runnables run there. loadPending stays true until
	 * onPageLoadComplete sees full progress, and the timeout reads it to decide failure.
	 */
	private Handler timeoutHandler = new Handler();

	// [전면광고] WebView 생성
	private void initWebView(RelativeLayout targetContainer) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Built with the application context and sized to fill its container.
		webView = new WebView(getApplicationContext());
		// webview 배경색상 처리
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayoutParams(params);
		
		targetContainer.addView(webView);
		
		// A missing or empty HTML string closes the activity at once; no error broadcast is sent,
		// only the FINISH 1 sent from onDestroy.
		if (viewinfo!=null && viewinfo.length() > 0) {
			loadWebPage(viewinfo, false);
			
		} else {
			finish();
		}
	}

	// [전면광고] 전면광고 웹 페이지 호출
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadWebPage(final String viewinfo, boolean simple) {
		// 자바스크립트 사용 설정 추가
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Settings applied on every call; the simple flag is not read.
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setGeolocationEnabled(true);
		// JavaScript 팝업 활성화.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Hardware layer from KitKat on, software layer below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setWebViewClient(new WebViewClient(){
			
			// Logging only: each loaded resource adds asterisks to progressLog while progress is
			// below 100, giving a growing bar in the debug output.
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				Logger.debug("★ RESOURCE URL : " + url);
				Logger.debug("\n");
				int progress = view.getProgress();
				Logger.debug("★ " + progressLog + view.getProgress() + "( % )");
				
				if (progress < 100) {
					progressLog = progressLog + "*******";
				}
				
				Logger.debug("\n");
			}
			
			
			// The completion check runs before the default handling.
			@Override
			public void onPageFinished(WebView view, String url) {
				onPageLoadComplete();
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				Logger.debug("onPageStarted : ");
				// A new timeout is armed at each page start and stored in timeoutRunnable so
				// cancelTimeout can remove it.
				timeoutRunnable = new Runnable() {
					@Override
					public void run() {
						Logger.debug("timeout check");
						
						// A product_attr of "4" turns the timeout off. A null value behaves like
						// any other value. Example: with responseTime 3000, a page not at 100%
						// within 3 s sends -900 and closes.
						if (productAttr!=null) {
							if (!productAttr.equals("4")) {
								if (loadPending) {
									Logger.debug("timeout check  false");
									
									sendAdErrorBroadcast(-900);
	
									finish();
								} else {
									Logger.debug("timeout check  true");
								}
							} else {
								Logger.debug("product_attr('FRONT MOVIE' doesn't use 'TIMEOUT'!) : " + productAttr);
							}
						} else {
							if (loadPending) {
								Logger.debug("timeout check  false");
								
								sendAdErrorBroadcast(-900);
	
								finish();
							} else {
								Logger.debug("timeout check  true");
							}
						}
						
						// Clears the field after it has run, so a later cancelTimeout finds
						// nothing.
						cancelTimeout();
					}
				};
				// Marks this page as not yet loaded, then schedules the check responseTime ms
				// later.
				loadPending = true;
                timeoutHandler.postDelayed(timeoutRunnable,
                        responseTime);
				super.onPageStarted(view, url, favicon);
			}
			
			// Errors are only logged; a failed load is caught by the timeout, since loadPending
			// stays true.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.debug("errorCode : " + errorCode);
				Logger.debug("description : " + description);
				super.onReceivedError(view,errorCode, description, failingUrl);
			}
			
			// Every navigation the page starts is taken out of the WebView (it returns true) and
			// handled in the background: SSP click, click broadcast, then an external activity.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				TaskRunner.submit(new Callable<Boolean>() {
					
					@Override
					public Boolean call() throws Exception {
						finishing = true;
						// Sends the SSP click at most once per request key.
						sendRequestKeyApi();
						
						// URLs containing "opt_bridge" open without an ad click broadcast.
						if (!url.contains("opt_bridge")) {
							sendAdClickBroadcast();
						}
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Logger.debug("shouldOverrideUrlLoading : url : " + url);
									
									// intent: URLs are parsed with URI_INTENT_SCHEME; the other
									// two listed schemes and every other URL become plain
									// ACTION_VIEW intents.
									if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")) {
										final Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
												: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										if (url.startsWith("intent:")) {
											// As in a browser, the intent a link names opens only a browsable activity.
											intent.addCategory(Intent.CATEGORY_BROWSABLE);
											// Clearing the component and selector stops the parsed
											// URI from naming an exact target that would bypass
											// the browsable category.
											intent.setComponent(null);
											intent.setSelector(null);
										}
										// The target activity is launched in a new task.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} else {
										startActivity(
												new Intent(Intent.ACTION_VIEW,
														Uri.parse(url))
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									}
									
									// The ad closes only after a successful launch; on failure
									// finishing is reset and the ad stays open.
									finish();
								} catch (Exception e) {
									finishing = false;
									e.printStackTrace();
								}
							}
						}).start();
						return true;
					}
				});
				
				return true;
			}
		});
		
		// Only the SSP impression is fired here, as soon as loading is set up and before the page
		// has loaded.
		if (sspImp!=null && !"".equals(sspImp)) {
			Message message = new Message();
			message.obj = "Ssp_imp";
			sendMessageApi(sspImp, message);
		}
		
		webView.setWebChromeClient(new ChromeEventClient());
		
		// The HTML is loaded 100 ms later, on the thread that called this method.
		final Handler handler = new Handler();
		
		handler.postDelayed(
				new Runnable() {
					public void run() {
						try {
							// Base64 of the UTF-8 bytes lets loadData take the HTML with
							// characters such as '#' and '%' left unescaped.
							String encodedwebPage = Base64.encodeToString(
									viewinfo.getBytes("UTF-8"),
									Base64.DEFAULT);
							String userAgent = webView.getSettings().getUserAgentString();
							Logger.debug("userAgent : " + userAgent);
							Logger.debug("myWebView : " + viewinfo);
							
							webView.loadData(encodedwebPage, "text/html; charset=utf-8","base64");
						} catch (Exception e) {
							Logger.debug(e.getMessage());
							finish();
							return;
						}
					}
				}, 100L);
	}

	/**
	 * Success needs both a network connection and progress of at least 100. Only then are
	 * loadPending cleared, the close button and dim layer shown, and 0 and chargeable broadcast.
	 * With no network, loadPending stays true so the timeout reports -900; below 100 nothing
	 * changes.
	 */
	private void onPageLoadComplete() {
		if (webView != null) {
			if (NetworkChecker.isNetworkAvailable(this)) {
				int progress = webView.getProgress();
				if (progress >= 100) {
					loadPending = false;
					addCloseButton(contentLayout);
					dimLayer.setVisibility(View.VISIBLE);
					sendAdErrorBroadcast(0);
					sendChargeableBroadcast();
				}
			} else {
				loadPending = true;
			}
		}
	}

	/**
	 * Safe to call repeatedly: it removes and clears the runnable only if one is set.
	 */
	public void cancelTimeout() {
		if (timeoutRunnable != null)  {
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutRunnable = null;
		}
	}
	
	/**
	 * Grows only for debug logging in onLoadResource.
	 */
	private String progressLog = "";

	/**
	 * Sends page console output to the error log and shows native dialogs for JavaScript alert and
	 * confirm.
	 */
	public class ChromeEventClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			Logger.error(cm.message() + '\n'
							+ cm.messageLevel() + '\n'
							+ cm.sourceId());

			return super.onConsoleMessage(cm);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true means the page waits for the dialog; OK confirms the result.
			new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(true).create().show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK confirms and Cancel cancels, so the page's confirm() gets true or false.
			new AlertDialog.Builder(view.getContext()).setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).create().show();

			return true;
		}
	}

	/**
	 * A null view returns at once, and a blank colour gives transparent. Otherwise the trimmed
	 * string goes through NetworkChecker.decodeColor and then Color.parseColor. Any exception is
	 * only logged, and the view keeps its previous colour.
	 */
	public void setBackgroundColorFromString(View view, String bgcolor) {
		try {
			if (view == null) return ;
			if(bgcolor != null && bgcolor.length() > 0 && bgcolor.trim().length() > 0){
				Logger.debug("bgcolor : " + bgColor);
				view.setBackgroundColor(Color.parseColor(NetworkChecker.decodeColor(bgcolor.trim())));
	        } 
	        else {
	            view.setBackgroundColor(Color.TRANSPARENT);
	        }
        } catch(Exception e) {
        	Logger.error("changBackgroundColor : inter backgroundcolor Exception");
        }
    }

////////////////////////////////////////////////////////////////////////////////////
////////////////// 이미지 전면 관련  //////////////////
////////////////////////////////////////////////////////////////////////////////////

	/** 서버로부터 받은 전면광고 이미지 */
	private void addInterstitialImage(final RelativeLayout targetContainer) {	
		// FIT_XY stretches the bitmap to fill the container with no regard to aspect ratio.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		interstitialImage = new ImageView(getApplicationContext());
		
		interstitialImage.setScaleType(ImageView.ScaleType.FIT_XY);
		interstitialImage.setBackgroundColor(Color.TRANSPARENT);
		interstitialImage.setLayoutParams(imageParams);
		
		targetContainer.addView(interstitialImage);
		// The logo goes in the same container, on top of the image.
		addLogoImage(targetContainer);
		
		// The file at the path in viewinfo is decoded off the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FileInputStream fileInput = new FileInputStream(viewinfo);

					// decodeStream returns null for data it cannot decode; then no message is
					// posted, so no impression, success broadcast or click handler follows.
					// Exceptions such as a missing file are only printed.
					interstitialBitmap = BitmapFactory.decodeStream(fileInput);
					if (interstitialBitmap != null) {
						imageHandler.sendEmptyMessage(0);
					}
					
					fileInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void openLandingUrl() {
		// Does nothing when there is no landing URL, so no click tracking is sent either.
		if (landingUrl!=null && !"".equals(landingUrl)) {
			finishing = true;
			// SSP click is deduplicated by request key; the DSP click is sent on every call.
			sendRequestKeyApi();
			
			if (dspClick!=null && !"".equals(dspClick)) {
				Message message = new Message();
				message.obj = "Dsp_click";
				sendMessageApi(dspClick, message);
			}
			
			// The landing page opens from a background thread in a new task; on failure finishing
			// is reset.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						finishing = false;
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
////////////////////////////////////////////////////////////////////////////////////
////////////////// 광고 닫기 콜백 확인 브로드 캐스팅 처리  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	private void sendFinishBroadcast() {
		// Value 0 is sent on a back press or a close button tap.
		Intent adfinishIntent = new Intent("com.dorretec.android.action.FINISH");
		adfinishIntent.putExtra("adfinish_value", 0);
		sendBroadcast(adfinishIntent);
	}
	
	private void sendCloseBroadcast() {
		// Value 1 is sent from every onDestroy.
		Intent adfinishIntent = new Intent("com.dorretec.android.action.FINISH");
		adfinishIntent.putExtra("adfinish_value", 1);
		sendBroadcast(adfinishIntent);
	}

////////////////////////////////////////////////////////////////////////////////////
////////////////// sspClick url의 request key 중복확인 //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	/** ssp 과금체크 정보가 request id 별로 처리해야함(중복과금 방지용) */
	private void sendRequestKeyApi() {
		
		// Skipped when there is no SSP click URL or chkSspClick equals ProductAdData.Values.ON.
		if(sspClick != null && !"".equals(sspClick)){
			if( !ProductAdData.Values.ON.equals(chkSspClick) ){
				// Example: sspClick "...?i_request_key=abc" with requestKey "abc" sends nothing. A
				// URL without the parameter yields null, which never equals requestKey, so it is
				// always sent.
				String request_key = Uri.parse(sspClick).getQueryParameter("i_request_key");

                Logger.debug("SAVEREQUESTKEY -->" + requestKey + " : request");
                Logger.debug("request_key -->" + request_key + " : request");
                Logger.debug("sendapi -->" + sspClick + " : request");
				
				if(!requestKey.equals(request_key)){
					
					// Each send creates a new task and stores it in requestTask.
					requestTask = new HttpTask(this, new Handler(), false, false);
					requestTask.setCallback(progressListener);
					
					NetworkRequest request = new ApiRequest(this, sspClick, null);
					request.setListener(new RequestListener() {

                        @Override
                        public void onInternetNotSupport(Context parentContext,
                                NetworkRequest request, Message msg) {
                            Logger
                                    .debug("sendapi -->" + sspClick + " : onInternetNotSupport");
                        }

                        @Override
                        public void onResult(Context parentContext,
                                NetworkRequest.RequestResult result,
                                NetworkRequest request, Message msg) {
                            if (result == NetworkRequest.RequestResult.NETWORK_SUCCESS) {
                                Logger.debug("sendapi -->" + sspClick + " : success");
                                // The key is stored only on success, so after a failure a later
                                // click tries again.
                                setRequestKey(request_key);
                            }
                            else Logger.debug("sendapi -->" + sspClick + " : fail");
                        }
                    });
					
					requestTask.execute(request);
				} else {
                    Logger.debug("sendapi -->" + sspClick + " : 이미 보냈음 안보냄");
                }
			}
		}
	}
	
	/**
	 * Writes the shared static key that sendRequestKeyApi compares against.
	 */
	static void setRequestKey(String request_key){
		requestKey = request_key;
	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 과금정보 전송  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	/** ssp , dsp 과금 정보 request 보냄 */
	public void sendMessageApi(String url, Message msg){
        // msg.obj must be a String; it is used as the log tag, and the same Message is passed on
        // to ApiRequest.
        String tag = (String) msg.obj;
        Logger.debug("sendapi -->" + tag + " : request");

        // Replaces requestTask, so onDestroy can cancel only the latest request.
        requestTask = new HttpTask(this, new Handler(), false, false);
        requestTask.setCallback(progressListener);

        NetworkRequest request = new ApiRequest(this, url, msg);
        request.setListener(new RequestListener() {

            @Override
            public void onInternetNotSupport(Context parentContext, NetworkRequest request,
                    Message msg) {
                Logger.debug("sendapi -->" + tag + " : onInternetNotSupport");

            }

            @Override
            public void onResult(Context parentContext, NetworkRequest.RequestResult result,
                    NetworkRequest request, Message msg) {
                if (result == NetworkRequest.RequestResult.NETWORK_SUCCESS) {
                    Logger.debug("sendapi -->" + tag + " : success");
                }
                else Logger.debug("sendapi -->" + tag + " : fail");
            }
        });
        requestTask.execute(request);
	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 광고 status 브로드 캐스팅 처리  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	private void sendAdErrorBroadcast(int errorCode) {
		// Codes used here: 0 for a displayed ad, -900 for a web load timeout.
		Intent aderrorIntent = new Intent("com.dorretec.android.action.ADERROR");
		aderrorIntent.putExtra("aderror_type", errorCode);
		sendBroadcast(aderrorIntent);
	}

	private void sendChargeableBroadcast() {
		// Sent right after a successful display, in both the image path and the web path.
		Intent chargeableIntent = new Intent("com.dorretec.android.action.CHARGEABLE");
		sendBroadcast(chargeableIntent);
	}
	
	private void sendAdClickBroadcast() {
		// Sent for landing clicks and for WebView navigations other than opt_bridge.
		Intent clickIntent = new Intent("com.dorretec.android.action.ADCLICK");
		sendBroadcast(clickIntent);
	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 전면광고 로고 이미지 처리  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	private ImageLoader imageLoader;
	
	@SuppressLint("HandlerLeak")
	private void addLogoImage(final ViewGroup group) {
		// A null container skips the logo.
		if (group == null) return;
		logoImage = new ImageView(getApplicationContext());
		
		// The Handler is created on the thread that calls this method, so the callback runs there
		// with the bitmap in msg.obj.
		imageLoader.loadImage(ImageLoader.Type.LOGO, getApplicationContext(), new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				
				Bitmap bm = (Bitmap) msg.obj;
				BitmapDrawable bd = new BitmapDrawable(bm);
				
				showLogoImage(group, logoImage, bd);
				
				// A logo tap opens the opt bridge URL from a background thread; it neither closes
				// the ad nor sends a click broadcast.
				logoImage.setOnClickListener(new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						TaskRunner.submit(new Callable<Boolean>() {
							
							@Override
							public Boolean call() throws Exception {
								new Thread(new Runnable() {
									@Override
									public void run() {
										final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.getOptBridgeUrl(getApplicationContext())));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}).start();
								return true;
							}
						});
					}
				});
				// Default dispatch still runs after the custom handling.
				super.dispatchMessage(msg);
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showLogoImage(final ViewGroup group, final ImageView imageView, Drawable mDrawable) {
		// The logo stays hidden until the first layout pass, because its position depends on the
		// container's measured size.
		if (imageView != null) {
			logoImage.setVisibility(View.GONE);
			
			imageView.setImageDrawable(mDrawable);
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @SuppressWarnings("deprecation")
			    @Override
			    public void onGlobalLayout() {
			        // The listener removes itself so positioning runs once; API 16 and up use the
			        // newer method name.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        } else {
			            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        }
			        
			        logoImage.setLayoutParams(logoLayoutParams(group, logoPosition));
			        
			        logoImage.setVisibility(View.VISIBLE);
			    }
			});
			// Adding the view triggers the layout pass that fires the listener above.
			group.addView(imageView);
        }
	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 이미지 release 처리  //////////////////
	
	/** 기본적으로 이미지뷰에 설정된 bitmap을 초기화 하고 메모리에서 해제한다. */
	private static void recycleImageDrawable(ImageView view) {
		// Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback so it
		// no longer refers to the view.
		Drawable drawable = view.getDrawable();
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			drawable.setCallback(null);
		}
	}	
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 로고 이미지 위치 처리  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	/** 로고 이미지 위치 처리하기 위해 */
	private RelativeLayout.LayoutParams logoLayoutParams(final ViewGroup group ,int position) {
		// The logo is a 20dp square, and margins are 25 raw pixels. Positions 1 to 8 are top-left,
		// top-centre, top-right, centre-left, centre-right, bottom-left, bottom-centre and
		// bottom-right; any other value falls back to top right.
		RelativeLayout.LayoutParams params = null;
		int width , height;
		width = DensityUtils.dpToPx(getApplicationContext(), 20);
		height = DensityUtils.dpToPx(getApplicationContext(), 20);
		
		// Centre and bottom offsets come from the container's current size. Example: width 1080
		// and logo 60 px give 540 - 30 = 510; height 1920 gives a bottom offset of 1920 - (60 +
		// 25) = 1835, used as the top margin.
		int horizontalCenterPosition = ((group.getWidth()/2) - (width/2));
		int verticalCenterPosition = ((group.getHeight()/2) - (height/2));
		int verticalBottomPosition = (group.getHeight() - (height + 25));
		
		int leftMargin = 0 , rightMargin = 0 , topMargin = 0 , bottomMargin= 0;

		switch(position) {
		case 1 :	// top left
			leftMargin = 25;
			topMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin,
									   bottomMargin, width, height);
			break;
		case 2 :	// top center
			topMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, horizontalCenterPosition, topMargin, rightMargin,
									   bottomMargin, width, height);
			break;
		case 3 :	// top right
			rightMargin = 25;
			topMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin,
									   bottomMargin, width, height);
			break;
		case 4 :	// center left
			leftMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, leftMargin, verticalCenterPosition, rightMargin,
					   bottomMargin, width, height);
			break;
		case 5 :	// center right
			rightMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, verticalCenterPosition, rightMargin,
					   bottomMargin, width, height);
			break;
		case 6 :	// bottom left
			leftMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, leftMargin, verticalBottomPosition, rightMargin,
					   bottomMargin, width, height);
			break;
		case 7 :	// bottom center
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, horizontalCenterPosition, verticalBottomPosition, rightMargin,
					   bottomMargin, width, height);
			break;
		case 8 :	// bottom right
			rightMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_BOTTOM, leftMargin, verticalBottomPosition, rightMargin,
					   bottomMargin, width, height);
			break;
		default :	// top right
			rightMargin = 25;
			topMargin = 25;
			params = buildLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin,
									   bottomMargin, width, height);
			break;
		}
		
		return params;
	}
	
	private RelativeLayout.LayoutParams buildLayoutParams(int horizontal,
														  int vertical,
														  int leftMargin,
														  int topMargin,
														  int rightMargin,
														  int bottomMargin,
														  int width,
														  int height) {
		// Fixed size with two alignment rules and the given margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(horizontal);
		params.addRule(vertical);
		 // margins (left, top, right, bottom)
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		return params;
	}
	
	private RelativeLayout.LayoutParams centerLayoutParams(int width, int height) {
		// Fixed size, centred in the parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		 
		return params;
	}

/////////////////////////////////////////////////////////////////////////
////////////////	   닫기 버튼 이미지 처리			//////////////
/////////////////////////////////////////////////////////////////////////
    
	private void addCloseButton(final RelativeLayout targetContainer) {

		// Cancels a pending show from an earlier call before a new button is built.
		if (showCloseRunnable != null) {
			showCloseHandler.removeCallbacks(showCloseRunnable);
			showCloseRunnable = null;
		}
		
		if (targetContainer!=null) {
			// Kept invisible until it has been positioned.
			closeButton = new ImageView(this);
			closeButton.setVisibility(View.INVISIBLE);
			
			imageLoader.loadCloseImage(this, targetContainer, new Handler() {
				@Override
		        public void dispatchMessage(Message msg) {
					Bitmap bm = (Bitmap) msg.obj;
					BitmapDrawable bd = new BitmapDrawable(bm);
					
					showCloseButton(targetContainer, closeButton, bd);
					
					closeButton.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap sends FINISH 0 and closes; onDestroy then sends FINISH 1.
							sendFinishBroadcast();
							finish();
						}
					});
					super.dispatchMessage(msg);
		        }
		    });
	    }
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showCloseButton(final RelativeLayout targetContainer, final ImageView imageView, Drawable mDrawable) {
		// After the first layout, the measured size of the close image positions the button, which
		// then appears 10 ms later.
		if (imageView != null) {
			imageView.setImageDrawable(mDrawable);
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @SuppressWarnings("deprecation")
			    @Override
			    public void onGlobalLayout() {
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        } else {
			            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			        }
			        
			        int width = imageView.getMeasuredWidth();
			        int height = imageView.getMeasuredHeight();
			        // Centre positions need the measured width and height, which exist only after
			        // layout.
			        closeButton.setLayoutParams(closeButtonLayoutParams(targetContainer, closePosition, width, height));
			        
			        // The runnable shows the button and clears itself, so releaseImage and
			        // addCloseButton find nothing pending.
			        showCloseRunnable = new Runnable(){
						@Override
						public void run() {
							closeButton.setVisibility(View.VISIBLE);
							
							if(showCloseRunnable != null){
								showCloseHandler.removeCallbacks(showCloseRunnable);
								showCloseRunnable = null;
							}
						}
					};
					showCloseHandler.postDelayed(showCloseRunnable, 10L);
			    }
			});
			targetContainer.addView(imageView);
        }
	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////// 닫기 버튼 이미지 레이아웃 처리  //////////////////
////////////////////////////////////////////////////////////////////////////////////
	
	private RelativeLayout.LayoutParams closeButtonLayoutParams(RelativeLayout targetContainer ,int position, int width, int height) {
		// Margins are 30 raw pixels and the size wraps the image. Example: container 1080 and
		// button 90 give a centre offset of 540 - 45 = 495. Unknown positions fall back to top
		// right.
		RelativeLayout.LayoutParams params = null;
		
		int horizontalCenterPosition = ((targetContainer.getWidth()/2) - (width/2));
		int verticalCenterPosition = (( targetContainer.getHeight()/2) - (height/2));
		int verticalBottomPosition = ((targetContainer.getHeight() - (height + 30)));
		
		int leftMargin = 0 , rightMargin = 0 , topMargin = 0 , bottomMargin= 0;
		
	
		switch(position) {
		case 1 :	// left top
				leftMargin = 30;
				topMargin = 30;
				params = buildMarginParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin, 
										   bottomMargin);
				break;
		case 2 :	// top center
				topMargin = 30;
				params = buildMarginParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, horizontalCenterPosition, topMargin, rightMargin, 
										   bottomMargin);
				break;
		case 3 :	// right top
				rightMargin = 30;
				topMargin = 30;
				params = buildMarginParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin, 
										   bottomMargin);	
				break;
		case 4 :	// center left
				leftMargin = 30;
				params = buildMarginParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, leftMargin, verticalCenterPosition, rightMargin, 
										   bottomMargin);	
				break;
		case 5 :	// center right
				rightMargin = 30;
				params = buildMarginParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, verticalCenterPosition, rightMargin, 
										   bottomMargin);	
				break;
		case 6 :	// left bottom
			leftMargin = 30;
			params = buildMarginParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, leftMargin, verticalBottomPosition, rightMargin, 
									   bottomMargin);	
			break;
		case 7 :	// center bottom
			params = buildMarginParams(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, horizontalCenterPosition, verticalBottomPosition, rightMargin, 
									   bottomMargin);	
			break;
		case 8 :	// right bottom
			rightMargin = 30;
			params = buildMarginParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_BOTTOM, leftMargin, verticalBottomPosition, rightMargin, 
									   bottomMargin);	
			break;
		default :	// top right
			rightMargin = 30;
			topMargin = 30;
			params = buildMarginParams(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, leftMargin, topMargin, rightMargin, 
									   bottomMargin);	
			break;
		}

		return params;
	}
	
	private RelativeLayout.LayoutParams buildMarginParams(int horizontal,
											  			  int vertical,
											  			  int leftMargin,
											  			  int topMargin,
											  			  int rightMargin,
											  			  int bottomMargin) {
		// WRAP_CONTENT lets the close image keep its own size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.WRAP_CONTENT, 
												RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(horizontal);
		params.addRule(vertical);
		
		// margins (left, top, right, bottom)
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		
		return params;
	}

	
/////////////////////////////////////////////////////////////////////////
////////////////			resource 처리				//////////////
/////////////////////////////////////////////////////////////////////////
	
	private void releaseImage(ImageView view) {
		// Recycles the view's bitmap and clears its background, then cancels any pending
		// close-button reveal.
		if (view != null) {
			recycleImageDrawable(view);
			view.setBackgroundDrawable(null);
		}
		
		if(showCloseRunnable != null){
			showCloseHandler.removeCallbacks(showCloseRunnable);
			showCloseRunnable = null;
		}
	}	
}
