/*
 * Shows a rotating ad banner inside a FrameLayout and runs its whole request cycle. A refresh
 * runnable posted on the view's handler fetches an ad id and asks the server for a banner
 * description (NtBannerData). Depending on its error code and SSP flags, it then either requests
 * an SSP ad (ProductAdData) or renders the banner itself. Images are cached under the app files
 * directory, decoded on worker threads and passed to main-looper handlers that size the layout,
 * run a two-card 3D flip or fill a WebView, before refreshAd re-posts the runnable. startAdRequest
 * (reached through setPublisherInfo) must build the runnable before fetchAdId posts it. Outcomes
 * reach the host as numeric codes through the listener's failure callback, with 0 for a shown ad.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorretec.android.network.AdUrlBuilder;
import com.dorretec.android.network.ServerUrls;
import com.dorretec.android.share.AdManager;
import com.mz.common.GeoInfo;
import com.mz.common.Logger;
import com.mz.common.NetworkChecker;
import com.mz.common.Rotate3dAnimation;
import com.mz.common.TaskRunner;
import com.mz.common.listener.PairListener;
import com.mz.common.network.HttpTask;
import com.mz.common.network.data.BannerAdData;
import com.mz.common.network.data.NtBannerData;
import com.mz.common.network.data.ProductAdData;
import com.mz.common.network.request.ApiRequest;
import com.mz.common.network.request.BannerRequest;
import com.mz.common.network.request.NetworkRequest;
import com.mz.common.network.request.NetworkRequest.RequestResult;
import com.mz.common.network.request.RequestListener;
import com.mz.common.network.request.SspRequest;
import com.mz.common.ui.ImageLoader;
import com.mz.common.utils.DensityUtils;
import com.mz.common.utils.FileStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

public class BannerAdView extends FrameLayout {
	/*
	 * Implements the Ads
	 */
	/**
	 * flipState ----> "y" after an SSP ad has been applied, "n" otherwise
	 */

	public static String lastRequestKey = "";
	/**
	 * openLink or openClickLink is chosen by this field, and it also hides the close button, picks
	 * the CLICK event in the WebView and decides whether the web layout is reused.
	 */
	private String flipState = "n";

	/**
	 * member variable area
	 * 
	 */
	// host context
	private Context context = null;
	// decoded ad image
	private Bitmap bitmap;

	/**
	 * Used only by AdCardLayout to fetch the close-button bitmap asynchronously.
	 */
	private ImageLoader imageLoader;

	/**
	 * 1 aligns the card left, 2 right, and 0 or any other value centres it (see setImageSize).
	 */
	private int alignMode = 0;
	// location tracking enabled flag
	private boolean locationEnabled = false;

	/**
	 * Created when the view is constructed, so it runs refreshRunnable on the constructing
	 * thread's looper; every refresh schedule and cancel goes through this handler.
	 */
	private Handler handler = new Handler();

	// Permanent Path Variable
	private String canonicalPath = "";

	// current Loaded State Variable
	private boolean loaded = false;

	/**
	 * The server base URL chosen per tick by mediaType; requestBanner prefixes it to the query
	 * built by AdUrlBuilder.
	 */
	private String urlTag = "";

	/**
	 * Any non-zero value makes imageHandler paint the view background from the ad bitmap's
	 * top-left pixel.
	 */
	public int backStretch = 1;

	/**
	 * Screen size captured by updateDisplaySize; imageHandler uses the smaller side as the banner
	 * width.
	 */
	private int displayWidth = 0;

	private int displayHeight = 0;

	// ad place identification Strings
	private String publisher = "";

	private String media = "";

	private String section = "";

	private String gender = "";

	private String age = "";

	private String account = "";

	private String email = "";

	/**
	 * Holds the request key given to requestAd and is sent with the SSP URL.
	 */
	private String sessionId;

	// layout media type 0
	private int mediaType = 0;

	/**
	 * Copied from startAdRequest's flag; refreshRunnable does nothing while it is false.
	 */
	private boolean refreshEnabled = true;

	/**
	 * Built by startAdRequest and posted by fetchAdId, refreshAd and the first-failure retry;
	 * removing it from handler stops rotation.
	 */
	private Runnable refreshRunnable = null;

	/**
	 * The two containers swapped by the flip animation; each becomes the parentLayout of one
	 * AdCardLayout.
	 */
	private RelativeLayout image1 = null;

	private RelativeLayout image2 = null;

	private com.mz.common.listener.AdEventListener adListener = null;

	private AdCardLayout adLayout1 = null;

	private AdCardLayout adLayout2 = null;

	/**
	 * Created lazily for HTML, markup or image-URL ads and reused afterwards; shown or hidden
	 * opposite to the card layouts.
	 */
	private AdWebLayout webAdLayout = null;

	/**
	 * The last banner response; most display code reads only its first ad, and several methods
	 * dereference it without a null check.
	 */
	private NtBannerData adverInfo;

	/**
	 * Result of AdManager.prepareAdRequest; requestBanner refuses a pending request when this is
	 * false.
	 */
	private boolean mayShow = true;

	/**
	 * Milliseconds between refreshes, recomputed by refreshAd from the server's rotate time in
	 * seconds.
	 */
	private int refreshInterval = 10 * 1000;

	/**
	 * Used to move showBannerType and showAdType onto its looper, because scheduleAd and loadAd
	 * are called from worker threads.
	 */
	private Handler delayHandler = new Handler();

	/**
	 * Holds only the most recent HTTP task; each new request overwrites it, so cancelRequest can
	 * cancel just that one.
	 */
	private HttpTask requestTask;

	/**
	 * Stays 0 in this class and is passed down as the ad index / flip offset.
	 */
	private int adIndex = 0;

	/**
	 * Chooses which of image1 or image2 the next flip animates out; toggled after each completed
	 * flip.
	 */
	private boolean flipToFront = true;

	/**
	 * true while the first half of a flip (0 to 90 degrees) runs, so flipListener knows to start
	 * the second half.
	 */
	private boolean flipping = true;

	/**
	 * Drawable built by imageHandler from the shared bitmap; flipRunnable puts it on the card
	 * being turned in.
	 */
	private Drawable bannerDrawable = null;

	/**
	 * Set by failHandler and cleared when a new ad is shown; while true, card taps and WebView
	 * link taps are ignored.
	 */
	private boolean clickPending = false;

	/**
	 * The first flip runs a 1 ms first half and skips the second half, so the first ad appears
	 * without a visible turn.
	 */
	private boolean firstFlip = true;

	/**
	 * updateFlip skips reloading the WebView on the first call and only starts the refresh timer.
	 */
	private boolean firstLoad = true;

	/**
	 * Fixed banner height in pixels for media types 2 and 3.
	 */
	private int imageHeight = 100;

	/**
	 * Baseline density (mdpi) used to turn sdkHeightDp into pixels.
	 */
	private int dpiBase = 160;

	// Banner Default Height
	private int sdkHeightDp = 50;

	private boolean showCloseButton = true;

	private boolean pointLockerMode = false;

	/**
	 * Delay used for the single quick retry after an image fails: failHandler sets the rotate time
	 * to rotateMillis / 1000 = 2 seconds.
	 */
	private long rotateMillis = 2000;

	private ProductAdData currentAdInfo;

	/**
	 * Set by fetchAdId so that the first requestBanner call checks mayShow; cleared on every
	 * requestBanner call that passes that check.
	 */
	private boolean requestPending = false;

	private boolean adClicked = false;

	/**
	 * Passed as the tag to the link listener's onPairReceived when a click is forwarded to the
	 * host instead of opening an activity.
	 */
	private String adLinkTag = "";

	/**
	 * true from a click until cancelRequest; while set, cancelRequest leaves the running HTTP task
	 * alone so click reports can finish.
	 */
	private boolean clickHandled = false;

	private PairListener adLinkListener;

	private ImageView loadingIcon = null;

	/**
	 * Callback from a web layout to its owner: VIEW when content is shown, CLICK when a tapped
	 * link belongs to an SSP ad.
	 */
	public interface AdEventListener {
		public void onEvent(AdEvent event);
	}

	public enum AdEvent {
		VIEW, CLICK
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	/**
	 * strech is stored in backStretch, alignMode picks the card alignment and mediaType chooses
	 * the rendering path; no request starts until the publisher info is set and fetchAdId is
	 * called.
	 */
	public BannerAdView(Context context, int strech, int alignMode,
			int mediaType) {
		super(context);
		this.mediaType = mediaType;
		backStretch = strech;
		this.alignMode = alignMode;
		// Starts the worker that reads the location flag and files-dir path, which the image cache
		// depends on.
		initView(context);
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();

	}

	/**
	 * Empty progress callbacks, so the HTTP tasks show no progress UI.
	 */
	private HttpTask.ProgressCallback progressCallback = new HttpTask.ProgressCallback() {

		@Override
		public void show() {

		}

		@Override
		public void dismiss() {

		}
	};

	private int getSDKHeight() {

		// Scales the 50 dp banner height by screen density; for example 480 dpi gives 480 / 160 =
		// 3.0 and a 150 px height.
		float ratio = (float) getResources().getDisplayMetrics().densityDpi / dpiBase;

		return (int) (sdkHeightDp * ratio);

	}

	/**
	 * Handles the banner request result. Error code "0" with useSsp "1" and adType "4" goes to the
	 * SSP request, other "0" results render locally, "1" to "4" map to -300 to -600, and "5" tries
	 * SSP only if useSsp is "1". An empty code or a non-timeout failure gives -200, and a timeout
	 * gives -2000.
	 */
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onResult(Context context, RequestResult result,
				NetworkRequest request, Message msg) {

			if (result == RequestResult.NETWORK_SUCCESS) {
				NtBannerData dataSet = (NtBannerData) request.getData();

				// Stored before the error code is examined so that the SSP path and the fallback
				// can read the same response.
				setAdverInfoBean(dataSet);

				if (dataSet.getErrorCode() != null
						&& dataSet.getErrorCode().length() > 0) {
					String errorHead = dataSet.getErrorCode();

					if ("0".equals(errorHead)) {
						String chkSsp = dataSet.getUseSsp();
						String adType = dataSet.getAdType();
						if ("1".equals(chkSsp) && "4".equals(adType)) {
							requestSsp();
						} else {
							requestAdFallback();
						}
					} else if ("1".equals(errorHead)) {
						notifyFailed(-300);
					} else if ("2".equals(errorHead)) {
						notifyFailed(-400);
					} else if ("3".equals(errorHead)) {
						notifyFailed(-500);
					} else if ("4".equals(errorHead)) {
						notifyFailed(-600);
					} else if ("5".equals(errorHead)) {
						if ("1".equals(dataSet.getUseSsp())) {
							requestSsp();
						} else {
							notifyFailed(-700);
						}
					}

				} else {
					notifyFailed(-200);
				}
			} else if (result == RequestResult.TIMEOUT) {
				notifyFailed(-2000);
			} else {
				notifyFailed(-200);
			}

		}

		@Override
		public void onInternetNotSupport(Context context, NetworkRequest request,
				Message msg) {

			notifyFailed(-100);

		}
	};

	public boolean flipMode = true;

	public String getA_media() {

		return media;

	}

	public String getA_publisher() {

		return publisher;

	}

	public String getA_section() {

		return section;

	}

	/**
	 * @return String Account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @return PairListener Pair Listener
	 */

	public PairListener getAdLinkListener() {
		return adLinkListener;
	}

	/**
	 * @return NtBannerData Ad Information Bean
	 */

	public NtBannerData getAdverInfoBean() {
		return adverInfo;
	}

	/**
	 * @return String CANONICAL PATH
	 */

	public String getCANONICAL_PATH() {
		return canonicalPath;
	}

	/**
	 * @return RelativeLayout First Layout Image
	 */

	public RelativeLayout getImage1() {
		return image1;
	}

	/**
	 * @return RelativeLayout Second Layout Image
	 */

	public RelativeLayout getImage2() {
		return image2;
	}

	/**
	 * @return int display Height
	 */

	public int getM_displayHeight() {
		return displayHeight;
	}

	/**
	 * @return int display WIdth
	 */

	public int getM_displayWith() {
		return displayWidth;
	}

	/**
	 * @return String email
	 */
	public String getMail() {
		return email;
	}

	/**
	 * @return int Media Type
	 */

	public int getMedia_type() {
		return mediaType;
	}

	/**
	 * @return String 광고 링크가 있는 URL
	 */

	public String getRandingURL() {

		// Reads only the first ad; an empty list gives an empty string.
		if (adverInfo.getAds().size() > 0) {

			String landingUrl = ((BannerAdData) adverInfo.getAds().get(0)).getLandingUrl();

			if (landingUrl != null && landingUrl.length() > 0)
				return landingUrl;
		}

		return "";

	}

	public String getURL_TAG() {
		return urlTag;
	}

	public String getUUIDKey() {

		// A new random value on each call; nothing here stores it.
		return UUID.randomUUID().toString();

	}

	/**
	 * @return String User Age
	 */

	public String getUserAge() {

		return age;

	}

	/**
	 * @return String User Gender
	 */

	public String getUserGender() {

		return gender;

	}

	/**
	 * @return AdListener Ad Listener
	 */

	public com.mz.common.listener.AdEventListener getmAdListener() {
		return adListener;
	}

	/**
	 * @return Runnable Refresh Runnable
	 */

	public Runnable getmRunnable() {
		return refreshRunnable;
	}

	/**
	 * @return int backStrech
	 */

	public int getnBackStrech() {
		return backStretch;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAdLinkListener(PairListener listner) {

		this.adLinkListener = listner;

	}

	public void setAdListener(com.mz.common.listener.AdEventListener adListener) {
		// A null argument is ignored, so the current listener cannot be cleared through this
		// setter.
		if (adListener != null)
			this.adListener = adListener;
	}

	/**
	 * @param adverInfoBean
	 *            the adverInfoBean to set
	 */
	public void setAdverInfoBean(NtBannerData adverInfoBean) {
		this.adverInfo = adverInfoBean;
	}

	/**
	 * @param backBitmap
	 */

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackGround(Bitmap backBitmap) {

		if (backBitmap != null) {
			// Only the top-left pixel is kept; the one-pixel drawable is stretched over the whole
			// view, filling it with that colour around the image.
			Bitmap tempBitmap = Bitmap.createBitmap(backBitmap, 0, 0, 1, 1);
			BitmapDrawable drawable = null;

			// Below DONUT the resource-less BitmapDrawable constructor is the only one available;
			// setBackground needs JELLY_BEAN.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
				drawable = new BitmapDrawable(getContext().getResources(),
						tempBitmap);
			} else {
				drawable = new BitmapDrawable(tempBitmap);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.setBackground(drawable);
			} else {
				this.setBackgroundDrawable(drawable);
			}

		}

	}

	/**
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public void setLoaction(final boolean flag) {

		// Stores the flag off the main thread as "1" or "0"; initView reads it back through
		// getLocationFlag when a view is created.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String locationFlag = flag ? "1" : "0";
				AdManager.getInstance().putPrefString(context, "Loaction",
						"Loaction", locationFlag);
			}
		}

		).start();

	}

	public void setPakageInfo(final boolean flag) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pakageFlag = flag ? "1" : "0";
				AdManager.getInstance().putPrefString(context, "Pakage",
						"Pakage", pakageFlag);

			}
		}).start();

	}

	public void setPointLockerMode(boolean flag) {
		pointLockerMode = flag;
	}

	/**
	 * @param age
	 */
	public void setUserAge(String age) {
		this.age = age;
	}

	/**
	 * @param gender
	 */
	public void setUserGender(String gender) {
		this.gender = gender;
	}

	public void setnBackStrech(int nBackStrech) {
		this.backStretch = nBackStrech;
	}

	/**
	 * Runs loadAd on a new worker thread; loadAd posts its display work back to delayHandler.
	 */
	private void startBackgroundRequest() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				loadAd();

			}
		}).start();

	}

	/**
	 * The local fallback when no SSP ad is used. Media type 0 goes straight to loadAd for the HTML
	 * path. Other types download the first ad's image and then call loadAd, and an empty ad list
	 * gives -700. In every branch flipState goes back to "n", so taps use the banner's own link.
	 */
	private void requestAdFallback() {

		if (getMedia_type() == 0) {
			startBackgroundRequest();
		} else {
			if (adverInfo.getAds().size() > 0) {

				BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);

				String imgUrl = data.getImgPath().toString();
				// A null or empty image path leaves this call without a callback or retry.
				if (imgUrl != null && imgUrl.length() > 0) {
					downloadAndShow(data);
				}
			} else {
				notifyFailed(-700);
			}
		}
		flipState = "n";
	}

	/**
	 * Builds the native-banner URL on a worker thread, because the URL builder may block. The
	 * first handler below then runs the SSP HTTP request on the thread that called requestSsp. If
	 * building the URL throws, the error handler falls back to local rendering.
	 */
	private void requestSsp() {
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				requestTask = new HttpTask(getContext(), new Handler(), true,
						false);
				requestTask.setCallback(progressCallback);

				NetworkRequest request = new SspRequest(getContext(), String
						.valueOf(msg.obj), null);
				request.setListener(new RequestListener() {

					@Override
					public void onResult(Context context, RequestResult result,
							NetworkRequest request, Message msg) {
						if (result == RequestResult.NETWORK_SUCCESS) {

							ProductAdData productAd = (ProductAdData) request.getData();

							// An SSP error falls back to local rendering, except when the banner
							// response itself carried code "5", where there is no local ad and
							// -700 is reported.
							if (productAd.getErrorCode().equalsIgnoreCase("0")) {
								applyAdInfo(productAd);
							} else {
								if (adverInfo.getErrorCode().equalsIgnoreCase(
										"5")) {

									notifyFailed(-700);

								} else {
									requestAdFallback();
								}
							}
						} else {
							// 광고불러오기 실패 처리
							if (adverInfo.getErrorCode().equalsIgnoreCase("5")) {

								notifyFailed(-700);

							} else {
								requestAdFallback();
							}
						}

					}

					@Override
					public void onInternetNotSupport(Context context,
							NetworkRequest request, Message msg) {

						notifyFailed(-100);

					}

				});

				requestTask.execute(request);
				// Calling super keeps the handler's normal dispatch after the request has been
				// started.
				super.dispatchMessage(msg);
			}
		};

		final Handler errorHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				requestAdFallback();

				super.dispatchMessage(msg);
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					Logger.log("★★★★★★★SSP");

					Message message = new Message();

					String sspUrl = ServerUrls.getInstance().getSspUrl(
							getContext());

					AdUrlBuilder urlBuilder = new AdUrlBuilder(getContext());

					// getWidth and getHeight are read here on the worker thread; before the first
					// layout they are 0.
					String url = urlBuilder.getNativeBannerUrl(age, email, account,
							gender, publisher, media, section, String
									.valueOf(mediaType), sessionId, String
									.valueOf(getWidth()), String
									.valueOf(getHeight()));

					url = sspUrl + url;
					message.obj = url;

					handler.sendMessage(message);

				} catch (Exception e) {

					errorHandler.sendEmptyMessage(0);

					e.printStackTrace();

				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Records the request key as the session id, refreshes the screen size and builds the refresh
	 * runnable; it does not post it.
	 */
	private void requestAd(final String requestKey) {
		sessionId = requestKey;
		updateDisplaySize();
		startAdRequest(true, requestKey);
	}

	/**
	 * Every outcome, including success (0) and a click (3), goes through onFailedToReceive; hosts
	 * tell results apart by the code.
	 */
	private void notifyFailed(int errorCode) {
		if (adListener != null) {
			adListener.onFailedToReceive(this, errorCode);
		} else
			Logger.log("mAdListner is null");
	}

	/**
	 * For an already shown web ad, reloads the WebView with the first ad's HTML or, when there is
	 * none, its image URL, then restarts the refresh timer. On the first call it only clears
	 * firstLoad and schedules the next refresh.
	 */
	private void updateFlip() {

		if (firstLoad == false) {
			if (webAdLayout != null) {

				if (webAdLayout.webView != null)
					webAdLayout.webView.setVisibility(View.VISIBLE);
				if (adverInfo.getAds().size() > 0) {
					BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);

					String adStr = data.getHtml();
					if (adStr != null && adStr.length() > 0)
						webAdLayout.changeUrl(data.getHtml(), false);
					else
						webAdLayout.changeUrl(data.getImgPath(), true);

				}

				refreshAd();

			}
		} else {
			firstLoad = false;
			refreshAd();
		}
	}

	/**
	 * Sends the first ad's impression URL once per call; the result is only logged.
	 */
	private void reportImpression() {

		if (adverInfo.getAds().size() > 0) {
			final BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);
			Logger.debug("sendapi -->************************************ ");
			NetworkRequest networkRequest = new ApiRequest(getContext(),
					data.getImpressionApi(), null);
			networkRequest.setListener(new RequestListener() {

				@Override
				public void onResult(Context context, RequestResult result,
						NetworkRequest request, Message msg) {

					if (result == RequestResult.NETWORK_SUCCESS) {
						Logger.log("sendapi --> "
								+ data.getImpressionApi()
								+ " 뷰 리포트 전송 성공");

					} else {
						Logger.log("sendapi --> "
								+ data.getImpressionApi()
								+ " 뷰 리포트 전송 실패");
					}

				}

				@Override
				public void onInternetNotSupport(Context context,
						NetworkRequest request, Message msg) {

				}
			});
			requestTask = new HttpTask(getContext(), new Handler(), false,
					false);
			requestTask.setCallback(progressCallback);
			requestTask.execute(networkRequest);

		}
	}

	/**
	 * Stops the view. It cancels the last HTTP task unless a click is being handled, removes the
	 * refresh runnable and stops location tracking when it was started. Clearing loaded then makes
	 * any later requestBanner call return without a request.
	 */
	public void cancelRequest() {
		// loading Task Finish
		if (!clickHandled && requestTask != null) {
			requestTask.cancel(true);

		}
		if (handler != null) {
			handler.removeCallbacks(getmRunnable());

			if (locationEnabled)
				GeoInfo.stop();

		}

		clickHandled = false;
		loaded = false;

	}

	public boolean isAdClicked() {
		return adClicked;
	}

	/**
	 * A click reports code 3 through the failure callback before calling onAdClick.
	 */
	protected void onAdClicked() {
		notifyFailed(3);
		if (getmAdListener() != null)
			getmAdListener().onAdClick(this);

	}

	/**
	 * A_Type(display Size) Setting Method
	 */

	public void updateDisplaySize() {

		// Uses the deprecated Display getters, which return the current window's size in pixels;
		// imageHandler later uses the smaller side.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

	}

	/**
	 * For image SSP ads: downloads the image on a worker thread under the last path segment as its
	 * name, then schedules the display. For example an image path ending in /img/b.png is cached
	 * as b.png.
	 */
	private void cacheImage(final ProductAdData admData) {

		if (admData != null) {
			if (AdManager.getInstance().isNotEmpty(admData.getImgPath())) {

				new Thread(new Runnable() {
					@Override
					public void run() {

						final String segments[] = admData.getImgPath().split("/");
						String imgName = segments[segments.length-1];
						// json = true bypasses downloadImage's media-type guard, so SSP images are
						// cached for media type 0 as well.
						downloadImage(admData.getImgPath(), imgName, true);
						scheduleAd(admData, imgName);

					}
				}).start();

			}
		}

	}

	/**
	 * Starts the refresh cycle: a worker checks whether an ad id is stored, and the handler (on
	 * the calling thread) requests one when it is missing. Either way it re-posts refreshRunnable
	 * after 100 ms and marks the view loaded with the first-request check pending. refreshRunnable
	 * must already exist, so startAdRequest has to run first.
	 */
	public void fetchAdId() {

		AdManager.getInstance().logVersion();

		final Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {

				boolean hasId = (Boolean) msg.obj;

				if (hasId) {

					if (BannerAdView.this.handler != null) {
						BannerAdView.this.handler.removeCallbacks(refreshRunnable);
						BannerAdView.this.handler.postDelayed(refreshRunnable, 100);
					}

				} else {

					AdManager.getInstance().fetchAdId(context);
					if (BannerAdView.this.handler != null) {

						BannerAdView.this.handler.removeCallbacks(refreshRunnable);
						BannerAdView.this.handler.postDelayed(refreshRunnable, 100);
					}

				}

				clickHandled = false;
				loaded = true;
				requestPending = true;
				super.dispatchMessage(msg);
			}
		};

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				msg.obj = new FileStorage(context).has("ad_id");
				handler.sendMessage(msg);
			}
		};

		new Thread(runnable).start();

	}

	/**
	 * Resource View Initializer
	 * 
	 * @param context
	 */

	private void initView(Context context) {

		this.context = context;

		imageLoader = new ImageLoader();

		final Handler handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				if (locationEnabled) {
					GeoInfo.start(BannerAdView.this.context);
				}

				super.dispatchMessage(msg);
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				String flag = AdManager.getInstance().getLocationFlag(context);

				// Only the exact string "1" enables tracking; null or any other value leaves it
				// off.
				if (flag != null && "1".equals(flag))
					locationEnabled = true;

				try {
					// A failure here leaves canonicalPath empty and the cache directory then
					// starts at the root.
					BannerAdView.this.canonicalPath = BannerAdView.this.context
							.getFilesDir().getCanonicalPath();
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);

			}
		}).start();

	}

	/**
	 * Reports whether the shown ad is chargeable; notifyAdType passes false for ad type "4", and
	 * impressionHandler passes true for every SSP ad.
	 */
	private void notifyChargeable(boolean billable) {

		if (adListener != null) {
			adListener.onChargeableBannerType(this, billable);
		}

	}

	/**
	 * Only card layouts that are currently visible are recoloured; nothing changes while no card
	 * exists yet.
	 */
	private void applyBackColor(int color) {

		try {

			if (adLayout1 != null) {

				if (adLayout1.getVisibility() == View.VISIBLE)
					this.adLayout1.setBackgroundColor(color);

				if (adLayout2 != null
						&& adLayout2.getVisibility() == View.VISIBLE)
					this.adLayout2.setBackgroundColor(color);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the SSP click URL at most once per ad and per request key. It stops when the ad is
	 * already marked ON or when the URL's i_request_key equals the last key that succeeded. Only a
	 * successful response sets the ON mark and records the key, so a failed report is sent again
	 * on the next click.
	 */
	private void reportClickUrl(final ProductAdData adInfo) {

		if (adInfo != null) {
			if (adInfo.getSspClick() != null
					&& !"".equals(adInfo.getSspClick())) {

				if (ProductAdData.Values.ON.equals(adInfo.getChkSspClick())) {
					return;
				}

				final Uri uri = Uri.parse(adInfo.getSspClick());
				final String requestKey = uri.getQueryParameter("i_request_key");

				Logger.log("SAVEREQUESTKEY -->" + lastRequestKey + " : request");
				Logger.log("request_key -->" + requestKey + " : request");

				// With no i_request_key parameter, requestKey is null and never equals the stored
				// key, so the report is sent.
				if (!lastRequestKey.equals(requestKey)) {
					Logger.log("sendapi -->" + adInfo.getSspClick()
							+ " : request");
					requestTask = new HttpTask(getContext(), new Handler(),
							false, false);
					requestTask.setCallback(progressCallback);

					NetworkRequest networkRequest = new ApiRequest(
							getContext(), adInfo.getSspClick(), null);
					networkRequest.setListener(new RequestListener() {

						@Override
						public void onResult(Context context, RequestResult result,
								NetworkRequest request, Message msg) {

							if (result == RequestResult.NETWORK_SUCCESS) {
								Logger.log("sendapi -->" + adInfo.getSspClick()
										+ " : success");
								adInfo.setChkSspClick(ProductAdData.Values.ON);
								lastRequestKey = requestKey;

								Logger.log("sendapi -->request_key : "
										+ requestKey + adInfo.getSspClick()
										+ " : success");
							} else {
								Logger.log("sendapi -->" + adInfo.getSspClick()
										+ " : fail");
							}

						}

						@Override
						public void onInternetNotSupport(Context context,
								NetworkRequest request, Message msg) {
							Logger.log("sendapi -->" + adInfo.getSspClick()
									+ " : onInternetNotSupport");
						}
					});

					requestTask.execute(networkRequest);
				}

			} else
				Logger.log("sendapi -->" + adInfo.getSspClick()
						+ " : 이미 보냈음 안보냄");

		}

	}

	/**
	 * Creates fresh image containers and the refresh runnable; nothing is posted here. Each run
	 * checks the network, picks the server URL by media type, gets an ad id and asks AdManager
	 * whether an ad may be shown, then calls requestBanner. Without a network it reports -100 and
	 * stops the cycle.
	 */
	public void startAdRequest(boolean requestAd, final String requestKey) {

		refreshEnabled = requestAd;

		// These containers replace any earlier ones, while existing AdCardLayouts keep references
		// to the old ones.
		image1 = new RelativeLayout(context);
		image2 = new RelativeLayout(context);

		refreshRunnable = new Runnable() {

			@Override
			public void run() {

				if (refreshEnabled) {
					final boolean isConnectedToNetwork = NetworkChecker
							.isNetworkAvailable(context);

					if (isConnectedToNetwork == true) {

						if (mediaType == 1)
							urlTag = ServerUrls.getInstance().getSdkUrl(
									context);
						else
							urlTag = ServerUrls.getInstance().getMansdkUrl(
									context);

						AdManager.getInstance().fetchAdIdAsync(new Handler(),
								getContext(), new AdManager.AdIdCallback() {

									@Override
									public void onAdIdReceived(String adId) {
										AdManager.getInstance()
												.prepareAdRequest(
														context,
														publisher,
														media,
														section,
														mediaType,
														requestKey,
														new AdManager.AdResultListener() {
															@Override
															public void onResult(
																	boolean mayShowAd) {

																mayShow = mayShowAd;
																requestBanner(
																		urlTag,
																		requestKey);

															}

															@Override
															public void onError(
																	RequestResult reason) {

																if (reason == RequestResult.TIMEOUT) {
																	notifyFailed(-2000);
																} else {
																	notifyFailed(-200);
																}
															}
														});

									}
								});
					} else {
						notifyFailed(-100);
						if (handler != null) {
							handler.removeCallbacks(refreshRunnable);
						}
					}
				}
			}
		};

	}

	/**
	 * Downloads the banner image on a worker thread and then runs loadAd, so the file is on disk
	 * before showAdType reads it; a missing path or name skips both.
	 */
	private void downloadAndShow(final BannerAdData data) {

		if (data != null) {
			if (AdManager.getInstance().isNotEmpty(data.getImgPath())
					&& AdManager.getInstance().isNotEmpty(data.getImgName())) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						downloadImage(data.getImgPath(), data.getImgName()
								.toString(), false);
						loadAd();

					}
				}).start();
			}
		}

	}

	/**
	 * Reschedules the next refresh from the server's rotate time in seconds. For example "15"
	 * gives 15000 ms, null or empty gives 10000 ms, and "0" stops rotation. A non-numeric value
	 * makes parseInt throw. Nothing happens while no banner response has arrived.
	 */
	public void refreshAd() {

		if (adverInfo != null) {
			String rotateTime = adverInfo.getRotateTime();

			if (!"".equals(rotateTime) && rotateTime != null) {
				if (rotateTime.equalsIgnoreCase("0")) {
					handler.removeCallbacks(this.getmRunnable());
					return;
				}

				refreshInterval = Integer.parseInt(rotateTime) * 1000;
			} else {
				refreshInterval = 10 * 1000;
			}

			// Removing first keeps a single pending refresh, so repeated calls do not stack
			// runnables.
			handler.removeCallbacks(this.getmRunnable());

			handler.postDelayed(this.getmRunnable(),
					refreshInterval
			);

		}

	}

	/**
	 * Shows an SSP ad. Setting the banner's rotate time to "0" stops rotation once it is shown.
	 * Code type 1 is an image ad, which is cached and then scheduled; other types go straight to
	 * the web layout. The ad is kept in currentAdInfo for click handling, and Integer.valueOf
	 * throws on a non-numeric code type.
	 */
	private boolean applyAdInfo(ProductAdData data) {

		int adUIType = Integer.valueOf(data.getCodeType());

		if (adverInfo != null) {
			adverInfo.setRotateTime("0");
		}

		if (1 == adUIType) {
			if (data.getImgPath() != null && !"".equals(data.getImgPath())) {
				cacheImage(data);
			}
		} else {
			scheduleAd(data, "");
		}

		currentAdInfo = data;
		flipState = "y";
		
		return true;
	}

	/**
	 * Prefers the click API URL as the link target; without one it fires the click-tracking URL in
	 * the background and returns the landing URL. The argument is not read.
	 */
	private String getLandingUrl(int adType) {
		if (adverInfo != null && adverInfo.getAds().size() > 0) {
			BannerAdData bannerData = (BannerAdData) adverInfo.getAds().get(0);

			if (bannerData.getClickApi() != null
					&& bannerData.getClickApi().length() > 0) {
				return bannerData.getClickApi();
			} else {
		
				preloadUrl(bannerData.getClickTrackingApi());
				
				return bannerData.getLandingUrl();
			}
		}

		return "";
	}

	/**
	 * Builds the banner request URL on a worker thread and executes a BannerRequest from a handler
	 * on the calling thread, with requestListener handling the result. The first call after
	 * fetchAdId fails with -1000 if the ad may not be shown. A cancelled view stops its refresh
	 * cycle instead.
	 */
	public void requestBanner(final String urlTag, final String requestKey) {
		if (requestPending && !mayShow) {
			notifyFailed(-1000);
			return;
		}
		requestPending = false;

		if (!loaded) {
			handler.removeCallbacks(refreshRunnable);
			return;
		}

		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				requestTask = new HttpTask(getContext(), new Handler(), false,
						false);
				requestTask.setCallback(progressCallback);

				NetworkRequest request = new BannerRequest(getContext(), String
						.valueOf(msg.obj), null);
				request.setListener(requestListener);
				requestTask.execute(request);
				super.dispatchMessage(msg);
			}
		};

		final Handler errorHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				notifyFailed(-200);
				super.dispatchMessage(msg);
			}
		};

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					Logger.log("★★★★★★★Banner");

					Message message = new Message();

					AdUrlBuilder urlBuilder = new AdUrlBuilder(context);

					String url = urlBuilder.getBannerUrl(age, email, account, gender,
							publisher, media, section, String.valueOf(mediaType),
							requestKey, String.valueOf(getWidth()),
							String.valueOf(getHeight()));

					url = urlTag + url;
					message.obj = url;

					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					errorHandler.sendEmptyMessage(0);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Fire-and-forget GET with the SDK user agent; the response body is not read and the stream is
	 * closed at once. Without a network nothing is sent.
	 */
	private void preloadUrl(final String adUrl) {

		Logger.debug(adUrl);
		if (NetworkChecker.isNetworkAvailable(context)) {
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						URL url = new URL(adUrl);

						URLConnection con = url.openConnection();
						con.setRequestProperty("User-Agent", AdManager.getInstance()
								.getUserAgent());
						// 4 s to connect and 3 s per read; failures are only printed.
						con.setConnectTimeout(4000);
						con.setReadTimeout(3000);

						InputStream is = con.getInputStream();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * time save
	 * 
	 * @param imgName
	 * @param endTime
	 */
	private void saveEndTime(String imgName, String endTime) {
		// Preference keys replace dots with underscores, so "ad.png" is stored as "ad_png";
		// isEndTimePassed applies the same mapping.
		imgName = imgName.replaceAll("[.]", "_");
		// The end time must be a decimal number of seconds; anything else throws before anything
		// is saved.
		long savecal = Long.parseLong(endTime);
		SharedPreferences pref = context.getSharedPreferences(
				"Search_of_endtime", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(imgName, savecal);
		edit.commit();
	}

	/**
	 * Sets the ad slot and, in the same call, builds the refresh runnable and session under the
	 * fixed key "java".
	 */
	public void setPublisherInfo(String _publisher, String _media,
			String _section) {
		this.publisher = _publisher;
		this.media = _media;
		this.section = _section;
		requestAd("java");

	}

	public void setFlipMode(boolean _flipMode) {
		this.flipMode = _flipMode;
	}

	/**
	 * Downloads an image into the slot's cache directory unless a file with the same name is
	 * already there. Files whose saved end time has passed are deleted during the scan. The body
	 * is buffered in memory, written only if the file does not exist, and then given an end time.
	 * For the local path this only runs when media type is not 0; json = true skips that check.
	 */
	public void downloadImage(String address, final String fileName,
			boolean json) {

		if (json || adverInfo == null || getMedia_type() != 0) {

			InputStream is = null;
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;
			BufferedOutputStream bos = null;
			if (address != null && address.length() > 0) {

				byte[] inputData = null;
				String fileNm = fileName.trim();
				String sdPath = canonicalPath + "/mezzo/" + publisher + "/"
						+ media + "/" + section + "/" + "image";
				String fileStrings;
				int cnt = 0;
				File path = new File(sdPath);
				File[] files = path.listFiles();
				if (files != null) {
					// Expired files are deleted before the name check, so an expired copy of the
					// requested image is fetched again.
					for (cnt = 0; cnt < files.length; cnt++) {

						if (isEndTimePassed(files[cnt].getName())) {
							new File(sdPath, files[cnt].getName()).delete();
							continue;
						}

						if (files[cnt] != null) {
							fileStrings = files[cnt].getName();
							// The name match ignores case, so "Ad.PNG" counts as already cached
							// for "ad.png".
							if (fileStrings.equalsIgnoreCase(fileNm))
								return;
						}
					}
				}

				try {
					// Rejects names that resolve outside the cache directory, such as "../x.png",
					// before any network access.
					if (!isInsideFolder(sdPath, new File(sdPath, fileNm))) {
						throw new IOException("Invalid image file name: " + fileNm);
					}

					URL url = new URL(address);

					URLConnection con = url.openConnection();
					con.setRequestProperty("User-Agent", AdManager.getInstance()
							.getUserAgent());
					con.setConnectTimeout(4000);
					con.setReadTimeout(3000);

					is = con.getInputStream();
					bis = new BufferedInputStream(is, 4096);
					baos = new ByteArrayOutputStream();
					bos = new BufferedOutputStream(baos, 4096);

					copyStream(bis, bos);
					bos.flush();
					inputData = baos.toByteArray();

					/* ImageStroage */
					File file = new File(sdPath);
					// mkdirs is a no-op when the directory already exists.
					file.mkdirs();
					file = new File(file, fileNm);

					if (!file.isFile()) {

						file.createNewFile();

						/* saveToFile */
						FileOutputStream fos = null;

						fos = new FileOutputStream(file.getAbsolutePath());

						fos.write(inputData);
						fos.close();

						/* save expiry time */
						if (adverInfo.getAds().size() > 0) {
							BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);

							if (data.getEndDatetime() != null
									&& !"".equals(data.getEndDatetime()))

								saveEndTime(fileNm, data.getEndDatetime());

							else {
								// Without an end date the image expires after seven days;
								// isEndTimePassed compares in seconds.
								Calendar cd = Calendar.getInstance();
								cd.add(Calendar.DATE, 7);
								// in seconds, as isEndTimePassed reads it
								Long endTime = cd.getTimeInMillis() / 1000;
								saveEndTime(fileNm, String.valueOf(endTime));

							}

						}
					}

					bis.close();
					bos.close();

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}
	}

	/**
	 * Compares canonical paths so that "..", "." and symlinks are resolved first. The added
	 * separator keeps a sibling such as "image2" from matching base "image".
	 */
	private static boolean isInsideFolder(String folder, File file)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; the caller closes both streams.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[4096];
		while (true) {
			int read = is.read(bytes);
			if (read == -1) {
				break;
			}
			os.write(bytes, 0, read);
		}
	}

	/*
	 * Run Ad
	 */
	public void loadAd() {
		// With error code "0", hands the display to delayHandler's looper, since loadAd runs on
		// worker threads. Codes "1" to "5" map to -300 to -700 and stop the refresh cycle. Other
		// codes do nothing, and a missing response gives -700.
		if (adverInfo != null) {
			String errorMsg = adverInfo.getErrorCode();

			if (errorMsg != null && errorMsg.length() > 0) {
				if (adverInfo.getErrorCode().equalsIgnoreCase("0")) {
					// Success Ad process
					delayHandler.post(retryRunnable);

				} else {
					// Failed Ad Show
					if (errorMsg.equalsIgnoreCase("1")) {
						notifyFailed(-300);
					} else if (errorMsg.equalsIgnoreCase("2")) {
						notifyFailed(-400);
					} else if (errorMsg.equalsIgnoreCase("3")) {
						notifyFailed(-500);
					} else if (errorMsg.equalsIgnoreCase("4")) {
						notifyFailed(-600);
					} else if (errorMsg.equalsIgnoreCase("5")) {
						notifyFailed(-700);
					}

					if (this.handler != null)
						handler.removeCallbacks(this.getmRunnable());

				}
			}
		} else {

			notifyFailed(-700);
		}

	}

	/**
	 * Runs showBannerType on delayHandler's looper, because cacheImage calls this from a worker
	 * thread.
	 */
	public void scheduleAd(final ProductAdData _data, final String imgName) {
		// scheduleAd Force MainThread Execute
		delayHandler.post(new Runnable() {
			@Override
			public void run() {
				showBannerType(adIndex, _data, imgName);
			}

		});

	}

	private Runnable retryRunnable = new Runnable() {

		@Override
		public void run() {

			showAdType(adIndex);

		}
	};

	/**
	 * Runs after a local banner is shown: reports whether it is chargeable and, for non-HTML media
	 * types, sends the impression. showAdType calls dispatchMessage directly, so for media type 0
	 * this runs on the current thread.
	 */
	private Handler mediaHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			notifyAdType(adverInfo);
			if (getMedia_type() != 0)
				reportImpression();

		}
	};

	private void notifyAdType(NtBannerData adverInfo) {

		if (adverInfo != null) {
			String adtype = adverInfo.getAdType();
			if (adtype != null && adtype.length() > 0) {
				if (adtype.equalsIgnoreCase("4")) {
					notifyChargeable(false);
				} else {
					notifyChargeable(true);
				}
			}

		}

	}

	/**
	 * After an SSP ad is shown: marks it chargeable and, for image ads (code type 1), sends the
	 * SSP and DSP impression URLs that are present. Web ads send their SSP impression through the
	 * VIEW event instead.
	 */
	private Handler impressionHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			ProductAdData data = (ProductAdData) msg.obj;
			notifyChargeable(true);

			int adUIType = Integer.valueOf(data.getCodeType());

			if (1 == adUIType) {
				if (data.getSspImp() != null
						&& !"".equals(data.getSspImp())) {
					final Message message = new Message();
					message.obj = "5Ssp_imp";
					sendApiRequest(data.getSspImp(), message);
				}

				if (data.getDspImp() != null
						&& !"".equals(data.getDspImp())) {
					final Message message = new Message();
					message.obj = "Dsp_imp";
					sendApiRequest(data.getDspImp(), message);
				}
			}
		}
	};

	public void sendApiRequest(String apiUrl, final Message message) {
		final String apiType = (String) message.obj;
		Logger.debug("sendapi -> api type : " + apiType);

		requestTask = new HttpTask(getContext(), new Handler(), false, false);
		requestTask.setCallback(progressCallback);

		NetworkRequest networkRequest = new ApiRequest(getContext(), apiUrl,
				message);
		networkRequest.setListener(new RequestListener() {

			@Override
			public void onResult(Context context, RequestResult result,
					NetworkRequest request, Message msg) {

				if (result == RequestResult.NETWORK_SUCCESS) {

					Logger.log("sendapi "+ apiType+" : success");
				} else {

					Logger.log("sendapi "+ apiType+" : fail");
				}

			}

			@Override
			public void onInternetNotSupport(Context context,
					NetworkRequest request, Message msg) {
				Logger.log(apiType +" : onInternetNotSupport");
			}
		});
		requestTask.execute(networkRequest);

	}

	/**
	 * Applies the first banner ad's background colour to the visible cards. The stored value goes
	 * through NetworkChecker.decodeColor before parsing, and an empty or unparsable colour falls
	 * back to transparent.
	 */
	private Handler colorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (adverInfo.getAds().size() > 0) {
				try {
					BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);

					if (data.getBgColor() != null
							&& !"".equals(data.getBgColor())
							&& data.getBgColor().trim().length() > 0) {
						String backColor = NetworkChecker.decodeColor(data
								.getBgColor());
						BannerAdView.this
								.applyBackColor(Color.parseColor(backColor.trim()));
					} else {
						BannerAdView.this.applyBackColor(Color.TRANSPARENT);
					}
				} catch (Exception e) {
					BannerAdView.this.applyBackColor(Color.TRANSPARENT);
				}
			}

		}

	};

	/**
	 * Counts display failures for the life of the view. The first one retries after rotateMillis
	 * (2 s) by setting the rotate time and rescheduling. Any later one reports -900 and cancels
	 * the view. clickPending blocks taps on the stale ad meanwhile.
	 */
	private Handler failHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			clickPending = true;
			failCount++;

			if (failCount == 1) {
				adverInfo.setRotateTime(Long.toString(rotateMillis / 1000));
				refreshAd();
			} else {
				notifyFailed(-900);
				cancelRequest();
			}
		}

	};

	/**
	 * Sizes and shows a decoded bitmap on the main looper. The smaller screen side is the banner
	 * width, and the height keeps the image's aspect ratio. For example, on 1080 x 1920 a 640 x
	 * 100 image gives 100 * 1080 / 640 = 168 px, and a 1280 x 200 image gives 200 / (1280 / 1080)
	 * = 168 px too. It then either starts a flip or swaps the single card's image.
	 */
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int mediaType = msg.arg1;
			int flipOffset = msg.arg2;

			if (backStretch != 0) {
				setBackGround(bitmap);
			}

			int backgroundHeight = bitmap.getHeight();
			int backgroundWidth = bitmap.getWidth();
			// media types 2 and 3 use a fixed 640-wide layout
			if (mediaType == 2 || mediaType == 3) {
				backgroundWidth = 640;
				backgroundHeight = imageHeight;

			}

			int deviceWidth = getM_displayWith();
			int deviceHeight = getM_displayHeight();

			if (deviceHeight < deviceWidth) {
				deviceWidth = deviceHeight;
			}

			int layoutHeight = backgroundHeight;
			int layoutWidth = deviceWidth;

			if (backgroundWidth < deviceWidth) {
				// Images 100 px wide or less keep their own height instead of being scaled up.
				if (bitmap.getWidth() > 100) {
					// Ad Original Image is Under to default size (320 * 50)
					float gap = (float) deviceWidth
							/ (float) backgroundWidth;
					layoutHeight = (int) (backgroundHeight * gap);
				}
			} else if (backgroundWidth > deviceWidth) {
				// Ad Original Image more than to default size (320 * 50)
				float gap = (float) backgroundWidth / (float) deviceWidth;
				layoutHeight = (int) (backgroundHeight / gap);
			}
			// Media types 2 and 3 are stretched to the full display width at the fixed
			// imageHeight; other types use the bitmap as is and rely on the layout size.
			if (mediaType == 2 || mediaType == 3) {
				bannerDrawable = scaleBitmap(bitmap, getM_displayWith(),
						imageHeight);
			} else {
				bannerDrawable = new BitmapDrawable(bitmap);
			}
			if (flipMode) {

				// Both cards are created once and wrap image1 and image2, which the flip swaps;
				// the new drawable is set in flipRunnable, not here.
				if (adLayout1 == null) {

					if (image1 == null) {
						image1 = getImage1();
					}

					adLayout1 = new AdCardLayout(context, null, image1, null,
							"", "", layoutWidth, layoutHeight, null);
					adLayout1.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					BannerAdView.this.addView(adLayout1);
				}

				if (adLayout2 == null) {

					if (image2 == null) {
						image2 = getImage2();
					}

					adLayout2 = new AdCardLayout(context, null, image2, null,
							"", "", layoutWidth, layoutHeight, null);
					adLayout2.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					BannerAdView.this.addView(adLayout2);
				}

				adLayout1.setImageSize(layoutWidth, layoutHeight);
				adLayout2.setImageSize(layoutWidth, layoutHeight);

				if (loadingIcon != null
						&& loadingIcon.getVisibility() == View.VISIBLE) {
					loadingIcon.setVisibility(View.GONE);
				}

				notifyFailed(0);
				// The first half of the flip turns the current card 0 to 90 degrees; flipListener
				// then runs the second half, which shows bannerDrawable.
				flipAnimation(0.0f, 90.0f);

			} else {

				if (adLayout1 == null) {

					adLayout1 = new AdCardLayout(context, bannerDrawable,
							image1, null, "", "", layoutWidth, layoutHeight,
							null);
					adLayout1.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					BannerAdView.this.addView(adLayout1);
				}

				adLayout1.setImageSize(layoutWidth, layoutHeight);

				if (loadingIcon != null
						&& loadingIcon.getVisibility() == View.VISIBLE) {
					loadingIcon.setVisibility(View.GONE);
				}

				notifyFailed(0);
				// Without flip mode the next refresh is scheduled before the new image is set on
				// the single card.
				refreshAd();

				adLayout1.setImage(bannerDrawable);

			}

		}
	};

	private int failCount = 0;

	/**
	 * Decodes a cached banner image on a worker thread into the shared bitmap field and asks
	 * imageHandler to show it. A file that fails to decode is deleted. Success continues to the
	 * impression via mediaHandler, and a missing, unreadable or out-of-folder file goes to
	 * failHandler.
	 */
	private void loadImageAsync(final String fileName, final int mediaType,
			final int flipOffset) {
		try {

			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean failed = true;

					try {
						String imageDir = canonicalPath + "/mezzo/" + publisher + "/"
								+ media + "/" + section + "/" + "image";
						String path = imageDir + "/" + fileName;
						// The containment check keeps a server-supplied image name from reading
						// files outside the cache directory; a failed check counts as a failure.
						if (new File(path).exists() && !path.equals("")
								&& isInsideFolder(imageDir, new File(path))) {
							FileInputStream is = null;

							is = new FileInputStream(path);

							bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null) {

								Message msg = new Message();
								msg.arg1 = mediaType;
								msg.arg2 = flipOffset;
								imageHandler.sendMessage(msg);
								failed = false;
							} else {

								new File(path).delete();

							}
							if (is != null)
								is.close();

							// The colour is applied whether or not decoding succeeded, but only
							// when the file existed.
							colorHandler.sendMessage(new Message());
						}

					} catch (Exception e) {

						notifyFailed(-900);
						e.printStackTrace();

					}

					if (failed)
						failHandler.sendMessage(new Message());
					else
						mediaHandler.sendMessage(new Message());

				}

			}).start();

		} catch (Exception exg) {
			failHandler.sendMessage(new Message());
		}

	}

	/**
	 * Same as loadImageAsync but for SSP image ads. A path outside the cache throws and counts as
	 * a failure, and success sends the SSP and DSP impressions through impressionHandler. Unlike
	 * loadImageAsync, an exception here reports no -900 of its own.
	 */
	private void loadCachedImage(final String fileName, final int mediaType,
			final int flipOffset, final ProductAdData adInfo) {

		final String path = canonicalPath + "/mezzo/" + publisher + "/" + media
				+ "/" + section + "/" + "image" + "/" + fileName;
		try {
			if (!path.equals("")) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean failed = true;
						FileInputStream ins = null;
						try {

							if (!isInsideFolder(canonicalPath + "/mezzo/"
									+ publisher + "/" + media + "/" + section
									+ "/" + "image", new File(path))) {
								throw new IOException("Invalid image file name: "
										+ fileName);
							}

							ins = new FileInputStream(path);

							bitmap = BitmapFactory.decodeStream(ins);
							if (bitmap != null) {

								Message msg = new Message();
								msg.arg1 = mediaType;
								msg.arg2 = flipOffset;
								imageHandler.sendMessage(msg);
								failed = false;
							} else {

								new File(path).delete();

							}
							ins.close();

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Sent on every path, so the background colour is refreshed even after a
						// failed decode.
						colorHandler.sendMessage(new Message());

						if (failed)
							failHandler.sendMessage(new Message());
						else {
							Message msg = new Message();
							msg.obj = adInfo;
							impressionHandler.sendMessage(msg);
						}
					}

				}).start();
			}

		} catch (Exception exg) {
			failHandler.sendMessage(new Message());
		}

	}

	/**
	 * Shows an SSP ad on the main looper. Code type 1 hides the web layout and loads the cached
	 * image into the cards. Other types show markup (type 2), HTML or an image URL in the web
	 * layout, creating it once and later reusing it with a new listener. In that case the
	 * impression goes out at once through impressionHandler. Nothing is shown when the code type
	 * is empty.
	 */
	private void showBannerType(int adRelativeIndex, ProductAdData data,
			String imgName) {

		// A new ad re-enables taps that failHandler had blocked.
		clickPending = false;

		if (data.getCodeType() != null && data.getCodeType().length() > 0) {

			int adUIType = Integer.valueOf(data.getCodeType());

			if (1 == adUIType) {
				if (webAdLayout != null) {
					webAdLayout.setVisibility(View.GONE);
				}

				if (adLayout1 != null) {
					adLayout1.setVisibility(View.VISIBLE);

				}
				if (adLayout2 != null) {
					adLayout2.setVisibility(View.VISIBLE);

				}

				loadCachedImage(imgName, getMedia_type(), adRelativeIndex,
						data);

			} else {

				if (webAdLayout != null)
					webAdLayout.setVisibility(View.VISIBLE);

				if (adLayout1 != null)
					adLayout1.setVisibility(View.GONE);

				if (adLayout2 != null)
					adLayout2.setVisibility(View.GONE);

				if (webAdLayout == null) {

					if (2 == adUIType) {
						// The constructor fires VIEW immediately, so the SSP impression is sent
						// when the layout is built, before the page loads.
						webAdLayout = new AdWebLayout(context, data.getAdm(),
								false, data.getBgColor(), new AdEventListener() {

									@Override
									public void onEvent(AdEvent event) {

										if (event == AdEvent.VIEW) {

											Message message = new Message();
											message.obj = "1Ssp_imp";
											sendApiRequest(data.getSspImp(), message);

										} else if (event == AdEvent.CLICK) {

											reportClickUrl(data);

										}

									}
								});
					} else {
						if (data.getHtml() != null && data.getHtml().length() > 0) {

							webAdLayout = new AdWebLayout(context,
									data.getHtml(), false, data.getBgColor(),
									new AdEventListener() {

										@Override
										public void onEvent(AdEvent event) {

											if (event == AdEvent.VIEW) {

												Message message = new Message();
												message.obj = "Ssp_imp";
												sendApiRequest(data.getSspImp(),
														message);

											} else if (event == AdEvent.CLICK) {

												reportClickUrl(data);

											}
										}
									});

						} else {
							// An image-URL ad gets no listener, so it sends no VIEW impression or
							// CLICK report through this path.
							webAdLayout = new AdWebLayout(context,
									data.getImgPath(), true, data.getBgColor(),
									null);
						}
					}

					webAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

					BannerAdView.this.addView(webAdLayout);

				} else {

					if (2 == adUIType) {
						webAdLayout.setListener(new AdEventListener() {

							@Override
							public void onEvent(AdEvent event) {

								if (event == AdEvent.VIEW) {

									Message message = new Message();
									message.obj = "3Ssp_imp";
									sendApiRequest(data.getSspImp(), message);

								} else if (event == AdEvent.CLICK) {

									reportClickUrl(data);

								}
							}
						});
						webAdLayout.setBackColor(data.getBgColor());
						webAdLayout.changeUrl(data.getAdm(), false);

					} else {
						if (data.getHtml() != null
								&& data.getHtml().length() > 0) {

							webAdLayout.setListener(new AdEventListener() {
								@Override
								public void onEvent(AdEvent event) {

									if (event == AdEvent.VIEW) {

										Message message = new Message();
										message.obj = "4Ssp_imp";
										sendApiRequest(data.getSspImp(), message);

									} else if (event == AdEvent.CLICK) {

										reportClickUrl(data);

									}
								}
							});

							webAdLayout.setBackColor(data.getBgColor());
							webAdLayout.changeUrl(data.getHtml(), false);

						} else {

							webAdLayout.setListener(null);
							webAdLayout.setBackColor(data.getBgColor());
							webAdLayout.changeUrl(data.getImgPath(), true);
						}
					}
				}
				if (adLayout1 != null) {
					adLayout1.setVisibility(View.GONE);
				}
				if (adLayout2 != null) {
					adLayout2.setVisibility(View.GONE);
				}

				// Code 0 tells the host an ad is shown; impressionHandler then marks it
				// chargeable.
				notifyFailed(0);

				Message msg = new Message();
				msg.obj = data;
				impressionHandler.sendMessage(msg);

			}
		}

	}

	/**
	 * Shows the first ad of a local banner response on the main looper. Media type 0 renders its
	 * HTML in the web layout, reports -3000 when there is none, and finishes with updateFlip and
	 * mediaHandler. Other media types make the cards visible and decode the cached image, whose
	 * name must match what downloadAndShow saved.
	 */
	private void showAdType(int adRelativeIndex) {

		clickPending = false;

		if (adverInfo != null) {
			if (adverInfo.getAds().size() > 0) {
				BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);
				String adType = adverInfo.getAdType();
				if (adType != null && adType.length() > 0) {
					if (getMedia_type() == 0) {
						if (webAdLayout != null)
							webAdLayout.setVisibility(View.VISIBLE);

						if (adLayout1 != null)
							adLayout1.setVisibility(View.GONE);

						if (adLayout2 != null)
							adLayout2.setVisibility(View.GONE);

						if (webAdLayout == null) {

							if (data.getHtml() != null
									&& data.getHtml().length() > 0) {
								webAdLayout = new AdWebLayout(context,
										data.getHtml(), false,
										data.getBgColor(), null);
							} else {
								// Only a first-time layout needs HTML here; once the web layout
								// exists, updateFlip can also load an image URL.
								notifyFailed(-3000);
								return;
							}

							webAdLayout.setLayoutParams(new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
							BannerAdView.this.addView(webAdLayout);
						}

						if (adLayout1 != null)
							adLayout1.setVisibility(View.GONE);

						if (adLayout2 != null)
							adLayout2.setVisibility(View.GONE);

						updateFlip();

						notifyFailed(0);

						Message msg = new Message();
						// dispatchMessage runs the handler inline rather than queueing it.
						mediaHandler.dispatchMessage(msg);
						return;

					} else {
						if (webAdLayout != null)
							webAdLayout.setVisibility(View.GONE);

						if (adLayout1 != null)
							adLayout1.setVisibility(View.VISIBLE);

						if (adLayout2 != null)
							adLayout2.setVisibility(View.VISIBLE);

					}
				}

				loadImageAsync(data.getImgName(), getMedia_type(),
						adRelativeIndex);
			} else {

				notifyFailed(-700);
			}
		}

	}

	/**
	 * time check
	 * 
	 * @param imgName
	 * @return true if the saved end time of the image has passed
	 */

	private boolean isEndTimePassed(String imgName) {
		imgName = imgName.replaceAll("[.]", "_");
		SharedPreferences pref = context.getSharedPreferences(
				"Search_of_endtime", Context.MODE_PRIVATE);
		Long endTime = pref.getLong(imgName, 0);

		if (endTime == 0) {
			return false;
		}

		if (0 + endTime * 1000 < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * When the first half ends (flipping true), posts flipRunnable on image1's queue to start the
	 * second half. When the second half ends, it toggles which card is in front and schedules the
	 * next refresh.
	 */
	private Animation.AnimationListener flipListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (flipping) {

				image1.post(flipRunnable);

			} else {

				if (flipToFront) {
					flipToFront = false;
				} else {
					flipToFront = true;
				}
				refreshAd();

			}
		}
	};

	/**
	 * Second half of a flip. It puts the new drawable on the other card, shows that card's
	 * container and turns it in from -90 to 0 degrees. On the very first flip there is no second
	 * half: it only toggles the side and schedules the refresh.
	 */
	private Runnable flipRunnable = new Runnable() {

		@Override
		public void run() {

			// Uses image1's size for the pivot on both sides, as the two containers share the same
			// layout size.
			final float centerX = image1.getWidth() / 2.0f;
			final float centerY = image1.getHeight() / 2.0f;
			Animation rotation = null;
			if (flipToFront) {

				// setting image if there is new image

				if (adLayout2 != null) {
					adLayout2.setImage(bannerDrawable);
					adLayout2.bringToFront();
				}

				image1.setVisibility(View.GONE);
				image2.setVisibility(View.VISIBLE);

				image2.bringToFront();

				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY);

			} else {

				if (adLayout1 != null) {
					adLayout1.setImage(bannerDrawable);
					adLayout1.bringToFront();
				}

				image2.setVisibility(View.GONE);
				image1.setVisibility(View.VISIBLE);

				image1.bringToFront();

				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY);

			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(flipListener);

			// Cleared before the animation starts so that flipListener treats its end as a
			// completed flip.
			flipping = false;

			if (flipToFront) {
				if (!firstFlip) {

					image2.startAnimation(rotation);
				} else {
					firstFlip = false;

					if (flipToFront) {
						flipToFront = false;
					} else {
						flipToFront = true;
					}
					refreshAd();
				}
			} else {
				image1.startAnimation(rotation);
			}

		}
	};

	/**
	 * First half of a flip: rotates the front container from fromDegrees to toDegrees with
	 * acceleration. It takes 500 ms normally and 1 ms on the first flip so the first ad appears
	 * immediately. flipping is set so that flipListener continues with flipRunnable.
	 */
	private void flipAnimation(float fromDegrees, float toDegrees) {
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				toDegrees, centerX, centerY);

		if (!firstFlip) {
			rotation.setDuration(500);
		} else {
			rotation.setDuration(1);
		}

		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		rotation.setAnimationListener(flipListener);

		if (flipToFront) {
			image1.startAnimation(rotation);
		} else {
			image2.startAnimation(rotation);
		}
		flipping = true;
	}

	/**
	 * Ad View Layout Sub Class
	 * 
	 */
	private class AdCardLayout extends RelativeLayout {

		private TextView titleView = null;

		private TextView subtitleView = null;

		private ImageView mainImage = null;

		private ImageView iconImage = null;

		private LinearLayout container = null;

		private RelativeLayout parentLayout = null;

		private LinearLayout iconBox = null;

		private ImageView closeButton = null;

		/**
		 * Kind of main image (size, information, icon, label,clickListener)
		 * MetaData
		 * 
		 * @param context
		 * @param iconDrawable
		 */

		public AdCardLayout(Context context, Drawable mainDrawable,
				RelativeLayout imageLayout, Drawable iconDrawable, String title,
				String subtitle, int width, int height, String bgColor) {

			super(context);

			LinearLayout.LayoutParams iconBoxParam = null;

			// Text colour comes from bgColor with "#" added when missing, so "FF0000" becomes
			// "#FF0000". An unparsable value falls back to white, which is also the result for the
			// null passed by every caller in this class.
			String textColor = "#FFFFFF";

			if (bgColor != null && bgColor.length() > 0) {
				int locatedIndex = bgColor.indexOf("#");
				if (locatedIndex != -1) {

					textColor = bgColor;
				} else {
					textColor = "#" + bgColor;
				}

			}
			try {
				Color.parseColor(textColor);
			} catch (Exception exi) {
				textColor = "#FFFFFF";
			}

			parentLayout = imageLayout;

			mainImage = new ImageView(BannerAdView.this.context);

			mainImage.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

			mainImage.setImageDrawable(mainDrawable);

			LinearLayout.LayoutParams adImageParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			container = new LinearLayout(BannerAdView.this.context);
			container.setLayoutParams(adImageParam);
			iconBox = new LinearLayout(BannerAdView.this.context);

			if (iconDrawable != null) {

				Bitmap iconBitmap = ((BitmapDrawable) iconDrawable).getBitmap();

				if (iconBitmap != null) {

					@SuppressWarnings("unused")
					int bitmapWidth = iconBitmap.getWidth();

					@SuppressWarnings("unused")
					int bitmapHeight = iconBitmap.getHeight();

					int paramsWidth = DensityUtils
							.dpToPx(BannerAdView.this.context, 60);

					int paramsHeight = DensityUtils
							.dpToPx(BannerAdView.this.context, 60);

					iconBoxParam = new LinearLayout.LayoutParams(paramsWidth,
							paramsHeight);

					iconBoxParam.setMargins(5, 3, 3, 3);
					iconBox.setLayoutParams(iconBoxParam);
					iconImage.setMinimumHeight(paramsHeight);
					iconImage.setMinimumWidth(paramsWidth);
				}

			} else {

				// With no icon the box wraps its content and is hidden at the end of the
				// constructor.
				iconBoxParam = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				iconBoxParam.setMargins(5, 3, 3, 3);

			}

			iconBox.setLayoutParams(iconBoxParam);

			iconImage = new ImageView(BannerAdView.this.context);
			iconImage.setBackgroundDrawable(iconDrawable);

			iconBox.setGravity(Gravity.CENTER_VERTICAL);
			iconBox.addView(iconImage);

			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			textLayoutParams.setMargins(10, 0, 0, 0);

			LinearLayout textLayout = new LinearLayout(
					BannerAdView.this.context);

			textLayout.setLayoutParams(textLayoutParams);
			textLayout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams providerLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			// Equal weights split the text column's height evenly between title and subtitle.
			providerLayoutParams.weight = 1;

			titleView = new TextView(BannerAdView.this.context);
			titleView.setText(title);
			titleView.setTextSize(16);
			titleView.setLayoutParams(providerLayoutParams);
			titleView.setGravity(Gravity.BOTTOM);
			titleView.setTextColor(Color.parseColor(textColor));
			titleView.setPaintFlags(titleView.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);

			subtitleView = new TextView(BannerAdView.this.context);
			subtitleView.setText(subtitle);
			subtitleView.setTextSize(16);
			subtitleView.setLayoutParams(providerLayoutParams);
			subtitleView.setGravity(Gravity.TOP);
			subtitleView.setTextColor(Color.parseColor(textColor));

			textLayout.addView(titleView);
			textLayout.addView(subtitleView);

			container.addView(iconBox);
			container.addView(textLayout);

			container.setGravity(Gravity.CENTER_VERTICAL);

			// The image and text go into the supplied container, which this card then holds as its
			// only child; the flip animates that container.
			imageLayout.addView(mainImage);
			imageLayout.addView(container);

			int marginWidth = DensityUtils.dpToPx(BannerAdView.this.context, 20);
			int marginHeight = DensityUtils.dpToPx(BannerAdView.this.context, 20);

			// 20 dp square button, pinned bottom-right with a margin of a quarter of its size.
			LayoutParams rel_btn = new LayoutParams(marginWidth, marginHeight);

			rel_btn.setMargins(0, 0, marginWidth / 4, marginHeight / 4);
			rel_btn.addRule(ALIGN_PARENT_RIGHT);
			rel_btn.addRule(ALIGN_PARENT_BOTTOM);

			closeButton = new ImageView(BannerAdView.this.context);
			closeButton.setLayoutParams(rel_btn);
			closeButton.setId(6666);
			// Opens the bridge URL from the close button on a background task, or hands it to the
			// link listener when the click is to be forwarded.
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					TaskRunner.submit(new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {

							if (isAdClicked()) {
								if (getAdLinkListener() != null)
									getAdLinkListener().onPairReceived(
											adLinkTag,
											ServerUrls.getOptBridgeUrl(BannerAdView.this.context));

							} else {

								new Thread(new Runnable() {
									@Override
									public void run() {

										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(ServerUrls
														.getOptBridgeUrl(BannerAdView.this.context)));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										BannerAdView.this.context.startActivity(intent);

									}
								}).start();
							}

							return true;
						}
					});

				}
			});

			if (showCloseButton) {

				parentLayout.addView(closeButton);

			}

			this.addView(parentLayout);

			// Hidden until adjustCloseButton places it after layout; its bitmap arrives
			// asynchronously from ImageLoader.
			closeButton.setVisibility(View.INVISIBLE);

			BannerAdView.this.imageLoader
					.loadImage(ImageLoader.Type.BANNER, getContext(), new Handler() {

						@Override
						public void dispatchMessage(Message msg) {

							Bitmap bmp = (Bitmap) msg.obj;

							closeButton.setImageBitmap(bmp);

							super.dispatchMessage(msg);
						}
					});

			if (iconDrawable == null) {
				iconBox.setVisibility(View.GONE);
			}

		}

		/**
		 * Consumes every event so that ACTION_UP reaches this view; in point-locker mode it
		 * returns false and lets the touch pass through. On release it runs the click through a
		 * background task only when a network is available. SSP ads (flipState "y") open their own
		 * landing URL and banner ads open getLandingUrl.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if (pointLockerMode)
				return false;

			if (event.getAction() == MotionEvent.ACTION_UP) {

				this.performClick();

				// While a failed image is being retried, taps are swallowed without opening
				// anything.
				if (clickPending) {
					return true;
				}

				final boolean isConnectedToNetwork = NetworkChecker
						.isNetworkAvailable(context);

				if (isConnectedToNetwork == true) {

					TaskRunner.submit(new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {

							playSoundEffect(SoundEffectConstants.CLICK);

							if (flipState.endsWith("y")) {
								openClickLink();
							} else {
								openLink();
							}

							return true;
						}
					});

				}

			}

			return true;

		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}

		/**
		 * Close button adjust to in mainImage
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void adjustCloseButton() {
			if (mainImage != null && closeButton != null) {
				mainImage.measure(0, 0);

				double h_imgRatio = (double) mainImage.getHeight()
						/ (double) mainImage.getMeasuredHeight();

				int backgroundWidth = (int) (h_imgRatio * mainImage
						.getMeasuredWidth());

				int placedLeft = (mainImage.getWidth() - backgroundWidth) / 2;

				int x = placedLeft + backgroundWidth - closeButton.getWidth()
						- 5;

				if (!(x > 0 && x < mainImage.getWidth())) {
					x = (mainImage.getWidth() - closeButton.getWidth());
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					closeButton.setX(x);
				}

				if (flipState.endsWith("y"))
					closeButton.setVisibility(View.GONE);
				else
					closeButton.setVisibility(View.VISIBLE);

			}
		}

		/**
		 * Handles a tap on an SSP image ad that has a landing URL. It marks the click as handled
		 * and sends the SSP and DSP click reports, then notifies the host. The URL is either
		 * passed to the link listener or opened as a new-task activity, and a failed launch clears
		 * the handled flag.
		 */
		private void openClickLink() {

			if (currentAdInfo != null && currentAdInfo.getLandingUrl() != null
					&& !"".equals(currentAdInfo.getLandingUrl())) {

				clickHandled = true;
				reportClickUrl(currentAdInfo);

				if (currentAdInfo.getDspClick() != null
						&& !"".equals(currentAdInfo.getDspClick())) {
					Message message = new Message();
					message.obj = "Dsp_click";
					sendApiRequest(currentAdInfo.getDspClick(), message);
				}

				onAdClicked();

				if (isAdClicked()) {
					if (getAdLinkListener() != null && currentAdInfo != null)
						getAdLinkListener().onPairReceived(adLinkTag,
								currentAdInfo.getLandingUrl());
				} else {

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(currentAdInfo.getLandingUrl()));
								intent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								BannerAdView.this.context
										.startActivity(intent);
							} catch (Exception e) {
								clickHandled = false;
								e.printStackTrace();
							}
						}

					}, "TouchThread").start();

				}
			}

		}

		/**
		 * Handles a tap on a banner ad: notifies the host, then forwards or opens getLandingUrl.
		 * Each call to getLandingUrl also preloads the click-tracking URL when there is no click
		 * API. A failed launch clears clickHandled.
		 */
		private void openLink() {
			clickHandled = true;
			onAdClicked();

			if (isAdClicked()) {
				if (getAdLinkListener() != null)
					getAdLinkListener().onPairReceived(adLinkTag,
							getLandingUrl(1));
			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(getLandingUrl(1)));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							BannerAdView.this.context.startActivity(intent);
						} catch (Exception e) {
							clickHandled = false;
							e.printStackTrace();
						}
					}

				}, "TouchThread").start();

			}
		}

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void setImage(Drawable drawable) {
			if (mainImage != null) {
				mainImage.setImageDrawable(drawable);

				mainImage.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									mainImage
											.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);

								} else {
									mainImage
											.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								}

								adjustCloseButton();

							}
						});
			}
		}

		/**
		 * Sizes the image and its container to the computed banner size and aligns the container
		 * per alignMode.
		 */
		public void setImageSize(int width, int height) {
			mainImage.setLayoutParams(new RelativeLayout.LayoutParams(width,
					height));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					width, height);

			if (alignMode == 0) {
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (alignMode == 1) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (alignMode == 2) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}

			parentLayout.setLayoutParams(layoutParams);
		}

	}

	/**
	 * Ad Web Layout Sub Class
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private class AdWebLayout extends RelativeLayout {

		private WebView webView = null;

		private Context hostContext = null;

		/**
		 * Captured on each ACTION_DOWN from isTouchBlocked, so a link followed later in the same
		 * gesture uses the state at touch time.
		 */
		public boolean touchBlocked = true;

		private AdEventListener eventListener = null;

		RelativeLayout webWrapper;

		@TargetApi(Build.VERSION_CODES.FROYO)
		public AdWebLayout(Context con, final String adStr, final boolean isUrl,
				String bgColor, AdEventListener listener) {
			super(con);
			hostContext = con;

			setListener(listener);

			// The WebView gets the application context, while activities for links start from
			// hostContext.
			this.webView = new WebView(con.getApplicationContext());
			webWrapper = new RelativeLayout(con);

			int height = getSDKHeight();

			RelativeLayout.LayoutParams layoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height);

			webWrapper.setLayoutParams(layoutParams);

			if (webView != null) {
				try {
					if (bgColor != null && bgColor.length() > 0
							&& bgColor.trim().length() > 0) {

						String backColor = NetworkChecker.decodeColor(bgColor
								.trim());
						int parsed = Color.parseColor(backColor);
						webView.setBackgroundColor(parsed);
						webWrapper.setBackgroundColor(parsed);

					} else {
						webView.setBackgroundColor(Color.TRANSPARENT);
						webWrapper.setBackgroundColor(Color.TRANSPARENT);
					}
				} catch (Exception exf) {
					exf.printStackTrace();
				}

				webView.clearCache(true);
				webView.setLayoutParams(layoutParams);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVerticalScrollBarEnabled(false);
				webView.getSettings().setLoadsImagesAutomatically(true);
				// With the cache disabled and cleared, each ad load fetches its content afresh.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);

				// SINGLE_COLUMN layout is applied on every device model except the one named here.
				if (!AdManager.getInstance().getDeviceModel().contains("SHW-M250")) {
					webView.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}

				this.setFocusable(false);
				webView.requestFocus(View.FOCUS_DOWN);

				webView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// DOWN records the blocked state and falls through to UP, which gives the
						// WebView focus; returning false lets the WebView handle the touch itself.
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							touchBlocked = isTouchBlocked();
							// falls through

						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
						default:
							return false;
						}

					}
				});
				

				// VIEW is fired before the content is loaded, so the impression does not wait for
				// the page.
				if (getListener() != null) {
					getListener().onEvent(AdEvent.VIEW);
				}

				// bannerWebView WebView LoadAdThread Schedule
				Handler handler = new Handler();
				// Loading is delayed 100 ms. HTML is base64-encoded as UTF-8 because loadData
				// treats characters such as '#' and '%' in plain data specially.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (isUrl) {
							webView.loadUrl(adStr);
						} else {
							try {
								byte[] result = null;
								result = adStr.getBytes("UTF-8");

								String base64 = Base64.encodeToString(result, Base64.DEFAULT);

								webView.loadData(base64,
										"text/html; charset=utf-8", "base64");

							} catch (Exception exif) {
								cancelRequest();

								notifyFailed(-900);

							}
						}

					}
				}, 100);

				webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
					}
				});
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					// A load error stops the whole view's cycle and reports -900.
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						Logger.debug("Error loading in webview -- " + errorCode+ " -- "+ description);
						cancelRequest();
						notifyFailed(-900);
					}

					// Returns true so that the WebView never navigates on its own. Blocked taps
					// are dropped. Other URLs, except the bridge URL, count as ad clicks and also
					// report CLICK for SSP ads. Each URL then goes to the link listener or is
					// launched as a new-task activity.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							final String url) {

						TaskRunner.submit(new Callable<Boolean>() {

							@Override
							public Boolean call() throws Exception {

								if (!touchBlocked) {

									if (!url.contains("opt_bridge")) {
										clickHandled = true;
										if (flipState == "y") {
											if (getListener() != null) {
												getListener().onEvent(AdEvent.CLICK);
											}
										}
										onAdClicked();
									}
									if (BannerAdView.this.isAdClicked()) {
										if (url != null&& !"".equals(url))
											if (BannerAdView.this.getAdLinkListener() != null)
												BannerAdView.this.getAdLinkListener().onPairReceived(adLinkTag, url);

									} else {
										new Thread(new Runnable() {
											public void run() {
												try {
													Logger.log("shouldOverrideUrlLoadingurl  :   "+url);
													// intent: links are parsed as full intents and
													// limited to browsable activities with no explicit
													// component or selector. The two other listed
													// schemes become plain VIEW intents.
													if (url.startsWith("intent:")
															|| url.startsWith("kakaolink:")
															|| url.startsWith("market:")) {

														Intent intent = url.startsWith("intent:") ? Intent
																.parseUri(url, Intent.URI_INTENT_SCHEME)
																: new Intent(Intent.ACTION_VIEW, Uri
																		.parse(url));
														if (url.startsWith("intent:")) {
															// As in a browser, the intent a link names opens only a browsable activity.
															intent.addCategory(Intent.CATEGORY_BROWSABLE);
															intent.setComponent(null);
															intent.setSelector(null);
														}
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														hostContext
																.startActivity(intent);

													} else {
														getContext()
																.startActivity(
																		new Intent(
																				Intent.ACTION_VIEW,
																				Uri
																						.parse(url))
																				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
													}
												} catch (Exception e) {
													e.printStackTrace();
													// A launch failure stops the view's cycle and
													// reports -900.
													cancelRequest();
													notifyFailed(-900);
												}
											}
										}).start();

									}

								}

								return true;
							}
						});
						return true;

					}
				});

				webWrapper.addView(webView);
				this.addView(webWrapper);

			}

		}

		/**
		 * Sets the WebView and wrapper colour from the stored value; an empty value gives
		 * transparent, and a parse error is only logged.
		 */
		public void setBackColor(String bgColor) {

			try {

				if (bgColor != null && bgColor.length() > 0
						&& bgColor.trim().length() > 0) {

					String backColor = NetworkChecker.decodeColor(bgColor
							.trim());

					int parsed = Color.parseColor(backColor);
					webView.setBackgroundColor(parsed);
					webWrapper.setBackgroundColor(parsed);

				} else {
					webView.setBackgroundColor(Color.TRANSPARENT);
					webWrapper.setBackgroundColor(Color.TRANSPARENT);
				}

			} catch (Exception e) {

				Logger.error("changBackgroundColor : backgroundcolor Exception");

			}

		}

		public AdEventListener getListener() {
			return eventListener;
		}

		/**
		 * Blocks link taps in point-locker mode or while a failed ad is being retried.
		 */
		public boolean isTouchBlocked() {

			if (pointLockerMode)
				return true;

			return clickPending;
		}

		/**
		 * Reuses the web view for new content. The background comes from the first banner ad's
		 * colour, the view is cleared and VIEW is fired. A URL is then loaded directly or HTML is
		 * loaded as base64. Null or empty content changes only the colour, and a load exception
		 * cancels the view with -900.
		 */
		public void changeUrl(final String adStr, final boolean isUrl) {

			if (adverInfo.getAds().size() > 0) {

				BannerAdData data = (BannerAdData) adverInfo.getAds().get(0);
				String bgColor = data.getBgColor();

				try {
					if (bgColor != null && bgColor.length() > 0
							&& bgColor.trim().length() > 0) {

						String backColor = NetworkChecker.decodeColor(bgColor
								.trim());

						int parsed = Color.parseColor(backColor);
						webView.setBackgroundColor(parsed);
						webWrapper.setBackgroundColor(parsed);

					} else {

						webView.setBackgroundColor(Color.TRANSPARENT);
						webWrapper.setBackgroundColor(Color.TRANSPARENT);

					}

				} catch (Exception e) {

					Logger.error("changeURL : backgroundcolor Exception");

				}

			}

			if (adStr != null && adStr.length() > 0) {
				if (webView != null) {

					clearWebView();

					if (getListener() != null) {
						getListener().onEvent(AdEvent.VIEW);
					}

					Logger.error("changeURL: SSPAdmState.VIEW");

					if (isUrl) {

						try {

							webView.loadUrl(adStr);

						} catch (Exception exif) {
							cancelRequest();

							notifyFailed(-900);

						}

					} else {
						try {

							byte[] result = null;
							result = adStr.getBytes("UTF-8");

							String base64 = Base64.encodeToString(result, Base64.DEFAULT);

							webView
									.loadData(base64,
											"text/html; charset=utf-8",
											"base64");

						} catch (Exception exif) {

							cancelRequest();

							notifyFailed(-900);

						}

					}

				}
			}

		}

		@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
		public void clearWebView() {

			try {

				webView.clearHistory();
				webView.clearCache(true);
				webView.freeMemory();

				System.gc();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

		public void setListener(AdEventListener listener) {
			this.eventListener = listener;
		}

	}

	/**
	 * Copies the whole source, then scales it with filtering to the exact size, which can distort
	 * the aspect ratio. A null source gives null.
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public Drawable scaleBitmap(Bitmap source, int newWidth, int newHeight) {

		Drawable scaledDrawable = null;

		if (source != null) {

			Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight());

			@SuppressWarnings("deprecation")
			Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth,
					newHeight, true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
				scaledDrawable = new BitmapDrawable(getContext().getResources(),
						resized);
			} else {
				scaledDrawable = new BitmapDrawable(resized);
			}
		}

		return scaledDrawable;

	}

}
