/*
 * Builds the encrypted request paths for the init-info, package-list and ad endpoints. Each method
 * assembles a plaintext query of ad id, OS index, response format and endpoint-specific values,
 * passes it through encryptRequest, and wraps the cipher text as "/?m_i=<cipher>&e_version=2". The
 * three ad builders differ only in their leading banner parameters and the banner type code they
 * hand to buildAdUrl. buildAdUrl also consults stored package flags and appends user, location and
 * AdManager request values. The Context field must be set before any builder runs, because each
 * one reads the ad id through it.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.AdManager;
import com.dorretec.android.share.AdRequestSender;
import com.mz.common.Crypto;
import com.mz.common.NetworkChecker;
import com.mz.common.Logger;
import com.mz.common.GeoInfo;

public class AdUrlBuilder {
	/** context */
	private Context context;

	public AdUrlBuilder(Context context) {
		setContext(context);
	}

	/**
	 * Logs the plaintext, the cipher text and a decrypted copy; the decrypt call runs on every
	 * request, and any exception from Crypto propagates to the caller.
	 */
	public String encryptRequest(String urlParam) throws Exception {

		Logger.e(">>>암호화 적용 전 :" + urlParam + "\n\n");

		String origin_encode = Crypto.encrypt(urlParam);  // 암호화

		Logger.e(">>>암호화 :" + origin_encode + "\n\n");
		Logger.e(">>>복호화 :" + Crypto.decrypt(origin_encode)+ "\n\n");

		return origin_encode;

	}

	// adId param
	private String getAdIdParam() {
		StringBuffer buffer = new StringBuffer();
		// Produces the "d_adid=..." pair with no leading "&", so it has to stay first in each
		// query.
		buffer.append("d_adid=").append(AdManager.getInstance().loadAdId(getContext()));

		return buffer.toString();
	}

	/**
	 * build request url for init_info
	 */
	public String getInitInfoUrl() throws Exception {

		Logger.e("getParamInitInfo");
		// OS index 3 is sent as a literal in every request built here.
		StringBuilder urlBuilder = new StringBuilder().append((getAdIdParam())).append("&d_os_index=3");
		// System init param
		urlBuilder.append("&" + AdManager.getInstance().getResponseFormat(0));

		String mi = encryptRequest((urlBuilder.toString()));
		StringBuilder encryptUrlBuilder = new StringBuilder();

		// Only the encrypted value and the e_version marker appear in clear in the returned path.
		encryptUrlBuilder.append("/?m_i=" + mi);
		encryptUrlBuilder.append("&e_version=2");

		return encryptUrlBuilder.toString();
	}

	/**
	 * build request url for pkg_list
	 */
	public String getPkgListUrl(String a_publisher, String a_media) throws Exception {

		Logger.e("getParamPkgList");
		StringBuilder urlBuilder = new StringBuilder().append(getAdIdParam()).append("&d_os_index=3");
		// System init param
		urlBuilder.append("&" + AdManager.getInstance().getResponseFormat(0));

		// App & Banner Params
		urlBuilder.append("&a_publisher=" + a_publisher);
		urlBuilder.append("&a_media=" + a_media);

		String mi = encryptRequest((urlBuilder.toString()));
		StringBuilder encryptUrlBuilder = new StringBuilder();

		encryptUrlBuilder.append("/?m_i=" + mi);// 암호화
		encryptUrlBuilder.append("&e_version=2");

		return encryptUrlBuilder.toString();
	}

	public String getNativeBannerUrl(String u_age, String m2_ml_email, String u_ml_id, String u_gender, String a_publisher, String a_media, String a_section, String intent_url, String lcd_flag, String banner_width, String banner_height) throws Exception {
		// Native banners use bannerType "1" and interstitials use "2", while plain banners use
		// "6". Every builder uses response format index 0.
		return buildAdUrl(new StringBuilder().append(getAdIdParam()).append("&i_banner_w=" + banner_width).append("&i_banner_h=" + banner_height), u_age, m2_ml_email, u_ml_id, u_gender, a_publisher, a_media, a_section, "1", intent_url, lcd_flag, 0);

	}

	public String getInterstitialUrl(String u_age, String m2_ml_email, String u_ml_id, String u_gender, String a_publisher, String a_media, String a_section, String lcd_flag, String banner_width, String banner_height,
			boolean hasCloseBtn) throws Exception {
		StringBuilder adUrlBuilder = new StringBuilder().append(getAdIdParam());
		adUrlBuilder.append("&i_banner_w=" + banner_width);
		adUrlBuilder.append("&i_banner_h=" + banner_height);
		
		if (hasCloseBtn) {
			// Y or N tells the server whether the interstitial has a close button.
			adUrlBuilder.append("&i_inter_multi=Y");
		} else {
			adUrlBuilder.append("&i_inter_multi=N");
		}

		// Interstitials pass "0" as intent_url, which is not empty, so they always send
		// i_rich_flag=0.
		return buildAdUrl(adUrlBuilder, u_age, m2_ml_email, u_ml_id, u_gender, a_publisher, a_media, a_section, "2", "0", lcd_flag, 0);
	}

	public String getBannerUrl(String u_age, String m2_ml_email, String u_ml_id, String u_gender, String a_publisher, String a_media, String a_section, String intent_url, String lcd_flag, String banner_width,
			String banner_height) throws Exception {
		return buildAdUrl(new StringBuilder().append(getAdIdParam()).append("&i_banner_w=" + banner_width).append("&i_banner_h=" + banner_height), u_age, m2_ml_email, u_ml_id, u_gender, a_publisher, a_media, a_section, "6", intent_url, lcd_flag, 0);

	}


	/**
	 * Builds request url with given url param StringBuilder
	 */
	private String buildAdUrl(StringBuilder urlBuilder, String u_age, String m2_ml_email, String u_ml_id, String u_gender, String a_publisher, String a_media, String a_section, String bannerType, String intent_url, String lcd_flag, int responseFormatIndex)
			throws Exception {

		AdRequestSender sender = new AdRequestSender();

		// The stored ad group list is keyed by publisher, media and section concatenated; for
		// example, "p1", "m2" and "s3" give the key "ad_group_nop1m2s3".
		boolean pkg_flag = sender.getBoolean(getContext(), "pkg_flag");
		boolean reset = (false | !pkg_flag);// pkg_flag 가 0 (false)이면 무조건 초기화

		// pkg_flag 가 false 이면 ad_group_no 초기화
		if (reset) {
			// When pkg_flag is off, the stored list for this slot is blanked before it could be
			// read.
			sender.putString(getContext(), "ad_group_no" + a_publisher + a_media + a_section, "");
		}


		Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		Logger.e("★ pub ★ " + a_publisher);
		Logger.e("★ med ★ " + a_media);
		Logger.e("★ sec ★ " + a_section);
		Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");

		Logger.e("★ pkgflag  ★ " + pkg_flag);
		Logger.e("★ ad_group_no  [" + a_publisher + " , " + a_media + " , " + a_section + "] ★ " + sender.getString(getContext(), "ad_group_no" + a_publisher + a_media + a_section));
		Logger.e("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");

		
		String i_pkg_ag_list = "";
		if(pkg_flag){
			i_pkg_ag_list=sender.getString(getContext(), "ad_group_no" + a_publisher + a_media + a_section);
		}

		// The flag sent is "1" only if pkg_flag was on and the slot has a non-empty stored list;
		// an empty list downgrades it to "0".
		if (pkg_flag	&& i_pkg_ag_list.length() > 0) {
			pkg_flag = true;
		} else {
			pkg_flag = false;
		}

		
		
		 
		// Fetched before the user values are appended; its contents are placed after the stored
		// list inside i_pkg_ag_list.
		String requestParams = AdManager.getInstance().getBeanString(getContext(), bannerType);// request range set

		// OS
		urlBuilder.append("&d_os_index=3");
		
		// user param
		urlBuilder.append("&u_age=" + u_age);
		urlBuilder.append("&m2_ml_email=" + m2_ml_email);
		urlBuilder.append("&u_ml_id=" + u_ml_id);
		urlBuilder.append("&u_gender=" + u_gender);
		
		// gps position
		urlBuilder.append("&d_geo_lat=" + GeoInfo.latitude);
		urlBuilder.append("&d_geo_lon=" + GeoInfo.longitude);

		urlBuilder.append("&i_request_id=" + NetworkChecker.createRequestId());

		// ad_group param
		urlBuilder.append("&i_pkg_ag_flag=" + (pkg_flag ? "1" : "0"));
		// The request params are appended directly after the stored list with no separator, so
		// the stored list must already end in a form the server accepts.
		urlBuilder.append("&i_pkg_ag_list=" + i_pkg_ag_list + requestParams);
		
		
		// Intent
		if (!intent_url.equals("")) {
			urlBuilder.append("&i_rich_flag=" + intent_url);
		}
		
		// System param
		urlBuilder.append("&" + AdManager.getInstance().getResponseFormat(responseFormatIndex));

		// App & Banner Params
		urlBuilder.append("&a_publisher=" + a_publisher);
		urlBuilder.append("&a_media=" + a_media);
		urlBuilder.append("&a_section=" + a_section);

		
		// Encyption !!
		String mi = encryptRequest((urlBuilder.toString()));
		StringBuilder encryptUrlBuilder = new StringBuilder();

		encryptUrlBuilder.append("/?m_i=" + mi);// 암호화
		encryptUrlBuilder.append("&e_version=2");

		return encryptUrlBuilder.toString();
	}
	

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
