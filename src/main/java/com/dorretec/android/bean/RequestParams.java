/*
 * Collects the app, device, network, locale and location attributes of an ad request into public
 * String fields and renders them as an ampersand-prefixed query fragment. buildRequest is the
 * entry point. It treats each field already set by the caller as an override and fills every empty
 * one from the Context, Build, the telephony and connectivity services and GeoInfo, then hands off
 * to buildParams for the string. Helper getters supply the carrier name, SIM operator parts,
 * network and orientation codes, and the URL-encoded app label. The fields are filled in place, so
 * a second call on the same instance reuses the values found by the first, except for the ones it
 * always recomputes.
 */
package com.dorretec.android.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorretec.android.share.AdManager;
import com.mz.common.NetworkChecker;
import com.mz.common.Logger;
import com.mz.common.GeoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestParams {
	/**
	 * ad response format
	 */
	public String[] responseFormats = { "json", "xml", "html", "js" };
	/**
	 * video 광고를 요청할 경우 사용되는 형식
	 */
	public String[] videoMimeTypes = { "video/mp4", "video/x-ms-wmv", "video/x-flv" };

	/* application info */
	public String appName = "";
	public String appVersion = "";
	public String appId = ""; // package name
	public String appKey = "";

	/* request info */
	public String adType = "";
	public String requestFormat = "";
	public String videoMimeType = "";
	public String userAgent = "";
	public String referrer = "";
	public String extraParams = "";
	public String videoWidth = "";
	public String videoHeight = "";
	public String trackingId = "";
	public String mediaId = "";
	public String sectionId = "";

	/* geo: 위도/경도 */
	public String geoAccuracy = "";
	public String geoLat = "";
	public String geoLon = "";
	public String gpsFlag = ""; // gps on/off flag

	/* device info */
	public String screenType = "";
	public String deviceMaker = "";
	public String deviceModel = "";
	public String networkName = "";
	public String networkType = "";
	public String carrierName = "";
	public String osName = "Android";
	public String osVersion = "";
	public String screenWidth = "";
	public String screenHeight = "";
	/**
	 * Zero means not yet read; buildRequest replaces 0 with the display's densityDpi.
	 */
	public int densityDpi = 0;
	public String orientation = "";
	public String language = "";
	public String mcc = "";
	public String mnc = "";

	private List<String> entries;

	public RequestParams() {
		if (entries == null) {
			entries = new ArrayList<String>();
		}
	}

	/**
	 * Every value is appended as it stands, without encoding, and the result starts with "&" so it
	 * can be concatenated after other parameters. The adType parameter receives what buildRequest
	 * passes as its requestFormat, not the adType field.
	 */
	private String buildParams(Context context, String adType) {
		StringBuffer buffer = new StringBuffer();
		// application
		buffer.append("&d_app_name=");
		buffer.append(appName);
		buffer.append("&d_app_id=");
		buffer.append(appId);
		buffer.append("&d_app_ver=");
		buffer.append(appVersion);

		// Video 타입일 경우 width, height 날려준다.
		if ("4".equals(adType)) {
			buffer.append("&i_video_w=");
			buffer.append(videoWidth);
			buffer.append("&i_video_h=");
			buffer.append(videoHeight);
		}

		// device
		buffer.append("&d_screen=").append(screenType);
		buffer.append("&d_maker=").append(deviceMaker);
		buffer.append("&d_model=").append(deviceModel);
		buffer.append("&d_network_index=").append(networkType);
		buffer.append("&d_network=").append(networkName);
		buffer.append("&d_carrier=").append(carrierName);
		buffer.append("&d_os=").append(osName);
		buffer.append("&d_osv=").append(osVersion);
		buffer.append("&d_w=").append(screenWidth);
		buffer.append("&d_h=").append(screenHeight);
		buffer.append("&d_densty=").append(densityDpi);
		buffer.append("&d_orientation=").append(orientation);
		buffer.append("&d_language=").append(language);
		buffer.append("&d_mcc=").append(mcc);
		buffer.append("&d_mnc=").append(mnc);
		// The SDK version and usage type are fixed literals, not fields.
		buffer.append("&d_sdk_v=").append("105");
		buffer.append("&d_used_type=").append("and_sdk");
		buffer.append("&u_gps_flag=").append(gpsFlag);// gps 위치값 flag
		
		
		// trim only strips outer whitespace, so unset values still produce empty pairs such as
		// "&d_mcc=".
		return buffer.toString().trim();
	}

	public String getResponseFormat(int index) {
		StringBuffer buffer = new StringBuffer();
		// An index outside 0..3 throws ArrayIndexOutOfBoundsException; index 0 gives
		// "i_response_format=json".
		buffer.append("i_response_format=").append(responseFormats[index]);
		return buffer.toString();
	}

	/** mobile network type code */
	public String getNetworkTypeCode(Context context) {
		TelephonyManager manager;
		int networkType;
		// Any failure while reading the telephony service ends in "0".
		try {
			manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = manager.getNetworkType();
		} catch (Exception e) {
			return "0";
		}

		// Only iDEN, HSPA+ and LTE get their own codes, "4", "5" and "6"; every other type,
		// including UNKNOWN, maps to "0".
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "4";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "6";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "5";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return "0";
		}
	}

	/** screen orientation code */
	public String getOrientationCode(Context context) {
		// Rotation is measured from the display's natural orientation, so 90 or 270 degrees gives
		// "2" and 0 or 180 gives "1".
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		switch (rotation) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			return "2"; /* 가로 */
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
		default:
			return "1"; /* 세로 */
		}
	}

	/** build request info */
	public String buildRequest(Context context, String requestFormat) {

		// application
		if (NetworkChecker.isEmpty(appName)) {
			appName = getAppName(context).trim();
		}

		if (NetworkChecker.isEmpty(appVersion)) {
			appVersion = getAppVersionOrPackage(context, 0);
		}

		if (NetworkChecker.isEmpty(appId)) {
			appId = getAppVersionOrPackage(context, 1);
		}

		if (NetworkChecker.isEmpty(appKey)) {
			appKey = "";
		}

		// request
		if (NetworkChecker.isEmpty(adType)) {
			if ("4".equals(requestFormat)) {
				adType = "2";
			} else {
				adType = "1";
			}
		}
		
		if (NetworkChecker.isEmpty(this.requestFormat)) {
			this.requestFormat = requestFormat; // default
		}

		if (NetworkChecker.isEmpty(videoMimeType)) {
			videoMimeType = videoMimeTypes[0];
		}

		if (NetworkChecker.isEmpty(userAgent)) {
			userAgent = "";
		}

		if (NetworkChecker.isEmpty(referrer)) {
			referrer = "";
		}

		if (NetworkChecker.isEmpty(extraParams)) {
			extraParams = "";
		}

		// If either video dimension is missing, both are overwritten with the full display size,
		// and only this branch fills screenWidth and screenHeight. For example, a 1080x1920
		// display gives "1080" and "1920" for both pairs; if the caller set both video sizes, the
		// screen fields keep their earlier values.
		if (NetworkChecker.isEmpty(videoWidth) || NetworkChecker.isEmpty(videoHeight)) {
			// Get the Display metrics
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display != null) {
				int width = display.getWidth();
				int height = display.getHeight();

				videoWidth = Integer.toString(width);
				videoHeight = Integer.toString(height);

				screenWidth = Integer.toString(width);
				screenHeight = Integer.toString(height);

				Logger.e("i_video_w : " + videoWidth);
				Logger.e("i_video_h : " + videoHeight);
			}
		}

		// tracking
		if (NetworkChecker.isEmpty(trackingId)) {
			trackingId = "";
		}

		if (NetworkChecker.isEmpty(mediaId)) {
			mediaId = "";
		}

		if (NetworkChecker.isEmpty(sectionId)) {
			sectionId = "";
		}

		
		
		// gpsFlag is recomputed on every call from AdManager's location flag. Coordinates are
		// copied from GeoInfo only when the flag is "1", and any coordinates copied earlier are
		// kept when it is not.
		if("1".equals(AdManager.getInstance().getLocationFlag(context))){ // gps
			if (NetworkChecker.isEmpty(geoAccuracy)) {
				geoAccuracy = GeoInfo.accuracy;
			}
			
			if (NetworkChecker.isEmpty(geoLat)) {
				geoLat = GeoInfo.latitude;
			}
			
			if (NetworkChecker.isEmpty(geoLon)) {
				geoLon = GeoInfo.longitude;
			}	
			
			gpsFlag = "1";
			
		}else{ // not gps
			
			gpsFlag="0";
		}
	
		// device & network & os 
		if (NetworkChecker.isEmpty(screenType)) {
			screenType = "1";
		}

		if (NetworkChecker.isEmpty(deviceMaker)) {
			deviceMaker = android.os.Build.MANUFACTURER.replaceAll(" ", "");

		}

		if (NetworkChecker.isEmpty(deviceModel)) {

			deviceModel = android.os.Build.MODEL.replaceAll(" ", "");
		}
		
		
		ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			// getNetworkInfo returns null on devices without wifi, so no wifi state is read there.
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

			// Wifi is checked first and mobile second, so when both are connected or connecting,
			// the mobile values overwrite the wifi ones. If neither is, networkType and
			// networkName keep whatever they held before.
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {

				networkType = "2"; // connected to wifi 
				networkName = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getTypeName();
			}

			try {
				// A missing mobile NetworkInfo throws a NullPointerException here, which the empty
				// catch absorbs, leaving the wifi values in place.
				NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

				if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {

					networkType = this.getNetworkTypeCode(context); // mobile
					networkName = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
				}

			} catch (Exception e) {
				
			}

		}
		
		
		
		if (NetworkChecker.isEmpty(carrierName)) {
			carrierName = this.getCarrierName(context);
		}

		
		if (NetworkChecker.isEmpty(language)) {

			language = context.getResources().getConfiguration().locale.getLanguage();
		}

		if (NetworkChecker.isEmpty(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}

		if (NetworkChecker.isEmpty(mcc)) {
			mcc = this.getSimOperatorPart(context, 0);
		}

		if (NetworkChecker.isEmpty(mnc)) {
			mnc = this.getSimOperatorPart(context, 1);
		}

		if (densityDpi == 0) {
			densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		}

		// Orientation is read fresh on every call, unlike most fields.
		orientation = this.getOrientationCode(context);

		// requestFormat, not adType, is passed on, and it decides whether the video size is
		// included.
		return buildParams(context, requestFormat);
	}


	/** Carrier Info */
	public String getCarrierName(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			if (manager != null) {
				// Spaces are removed and the name is upper-cased with the default locale; a null
				// or empty name, or any exception, returns "".
				String carrierName = manager.getNetworkOperatorName();

				if (carrierName != null && carrierName.length() > 0) {
					carrierName = carrierName.replaceAll(" ", "");
					return carrierName.toUpperCase(Locale.getDefault());
				}
			}
		} catch (Exception e) {}
		return "";
	}

	
	/**
	 * mccOrMnc 0 gives the first three digits of the SIM operator and 1 gives the rest, the two-
	 * or three-digit MNC. A short or missing operator string throws, which is caught and returns "".
	 */
	public String getSimOperatorPart(Context context, int mccOrMnc) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = manager.getSimOperator();

			if (mccOrMnc == 0) {

				return simOperator.substring(0, 3);

			} else if (mccOrMnc == 1) {

				// For an operator string "45005", index 0 returns "450" and index 1 returns "05";
				// any other index returns "".
				return simOperator.substring(3);
			}

		} catch (Exception e) {

		}

		return "";
	}
	
	public String getAppName(Context context) {
		String appName = "";
		try {
			// If the package cannot be found, the label stays "" and encodes to "".
			appName = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES));
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The label is URL-encoded before buildRequest stores it in appName, so a name such as "My
		// App" is sent as "My+App".
		return urlEncode(appName.trim());
	}

	/** get App Version Or Package */
	public String getAppVersionOrPackage(Context context, int flag) {
		try {
			if (flag == 0) {

				// Flag 0 gives versionName, which is null when the manifest sets none; any other
				// flag gives packageName.
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} else {

				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	// URL Encoding
	public  String urlEncode(String string)
	{
		String encodedString = "";
		
		try
		{
			// UTF-8 is a standard charset, so the catch is not expected to run; if it did, ""
			// would be returned.
			encodedString = URLEncoder.encode(string.trim(),"UTF-8").trim();
		}
		catch (UnsupportedEncodingException e) {}
		
		return encodedString;
	}

}
