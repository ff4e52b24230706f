package com.dorretec.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorretec.android.network.AdUrlBuilder;
import com.dorretec.android.network.ServerUrls;
import com.mz.common.Logger;
import com.mz.common.network.HttpTask;
import com.mz.common.network.data.AdData;
import com.mz.common.network.data.AdDataList;
import com.mz.common.network.data.NtInitInfoData;
import com.mz.common.network.data.PkgAgListData;
import com.mz.common.network.data.SectionData;
import com.mz.common.network.data.SectionDataList;
import com.mz.common.network.parser.InitInfoParser;
import com.mz.common.network.parser.PkgAgListParser;
import com.mz.common.network.request.NetworkRequest;
import com.mz.common.network.request.NetworkRequest.RequestResult;
import com.mz.common.network.request.RequestListener;

/**
 * Fetches the SDK's settings (init_info) and package targets (pkg_ag_list) and keeps what they
 * say in preferences, where AdManager and AdUrlBuilder read it back.
 */
public class AdRequestSender {
	/**
	 * One preference file holds both the settings init_info gives and the package targets chosen
	 * here.
	 */
	private static final String PREFS = "mz_ad_config";

	public interface RequestCallback {
		/** The response was stored. */
		void onComplete();

		/** The request failed; nothing was stored. */
		void onResult(RequestResult result);
	}

	public String getString(Context ctx, String key) {
		// A key that was never stored reads as "".
		return prefs(ctx).getString(key, "");
	}

	public boolean getBoolean(Context ctx, String key) {
		return prefs(ctx).getBoolean(key, false);
	}

	public void putString(Context ctx, String key, String value) {
		// commit writes before returning, so a value read right after this call is the new one.
		prefs(ctx).edit().putString(key, value).commit();
	}

	/**
	 * The least number of seconds between two ads, from init_info's ab_interval ("0" until known).
	 * init_info is asked for the app as a whole, so one interval serves every placement.
	 */
	public String getIntervalSeconds(Context ctx, String clientId, String campaignId, String placementId, int adType,
			String appKey) {
		String interval = getString(ctx, "ab_interval");
		// "" means ab_interval was never stored. Callers then get "0" rather than an empty string.
		return "".equals(interval) ? "0" : interval;
	}

	/**
	 * Fetches init_info and stores when config and package targets are next due ("conf_period"
	 * and "pkg_target_period", in epoch ms; the response gives seconds), whether package targets
	 * are used ("pkg_flag") and the ad interval.
	 */
	public void requestConfig(final Context ctx, String clientId, String campaignId, String placementId, int adType,
			String appKey, final RequestCallback callback) {
		String url;
		try {
			// Any failure while building the address counts as SERVER_FAIL, and nothing is sent.
			url = ServerUrls.getInstance().getInitInfoUrl(ctx) + new AdUrlBuilder(ctx).getInitInfoUrl();
		} catch (Exception e) {
			Logger.error("requestConfig : " + e.getMessage());
			callback.onResult(RequestResult.SERVER_FAIL);
			return;
		}
		final NetworkRequest request = new NetworkRequest(ctx, url, null, new InitInfoParser());
		send(ctx, request, callback, new Runnable() {
			@Override
			public void run() {
				NtInitInfoData data = (NtInitInfoData) request.getData();
				// Both due times count from this one instant. Example: now 1,000,000 and a conf
				// period of "3600" give "4600000".
				long now = System.currentTimeMillis();
				putString(ctx, "conf_period", dueTime(now, data.getConfPeriod()));
				putString(ctx, "pkg_target_period", dueTime(now, data.getPkgTargetPeriod()));
				putString(ctx, "ab_interval", data.getAbInterval());
				// Only exactly "1" turns package targets on. Any other value, null included,
				// stores false.
				prefs(ctx).edit().putBoolean("pkg_flag", "1".equals(data.getPkgTargetUse())).commit();
				// Called only after every value above is committed, so the callback reads the new
				// settings.
				callback.onComplete();
			}
		});
	}

	/**
	 * Fetches pkg_ag_list and stores, for each section, the ad groups whose package targets are
	 * installed and whose package filters are not, joined by "^", under "ad_group_no" + publisher +
	 * media + section.
	 */
	public void requestPackageTargets(final Context ctx, final String publisher, final String media, String appKey,
			final RequestCallback callback) {
		String url;
		try {
			url = ServerUrls.getInstance().getPkgAgListUrl(ctx) + new AdUrlBuilder(ctx).getPkgListUrl(publisher, media);
		} catch (Exception e) {
			Logger.error("requestPackageTargets : " + e.getMessage());
			callback.onResult(RequestResult.SERVER_FAIL);
			return;
		}
		final NetworkRequest request = new NetworkRequest(ctx, url, null, new PkgAgListParser());
		send(ctx, request, callback, new Runnable() {
			@Override
			public void run() {
				SectionDataList sections = ((PkgAgListData) request.getData()).getSectionList();
				PackageManager pm = ctx.getPackageManager();
				for (int i = 0; i < sections.getCount(); i++) {
					SectionData section = (SectionData) sections.getItem(i);
					AdDataList ads = section.getAdList();
					// When no ad matches, "" is stored, which replaces the section's earlier list.
					StringBuilder groups = new StringBuilder();
					for (int j = 0; j < ads.getCount(); j++) {
						AdData ad = (AdData) ads.getItem(j);
						if (matches(pm, ad)) {
							if (groups.length() > 0) groups.append("^");
							groups.append(ad.getAdGroupNo());
						}
					}
					// The parts are joined with no separator between them.
					putString(ctx, "ad_group_no" + publisher + media + section.getSectionNo(), groups.toString());
				}
				callback.onComplete();
			}
		});
	}

	/**
	 * Sends the request; onSuccess runs once it is parsed, and callback hears any failure.
	 */
	private void send(Context ctx, NetworkRequest request, final RequestCallback callback, final Runnable onSuccess) {
		request.setListener(new RequestListener() {
			@Override
			public void onResult(Context context, RequestResult result, NetworkRequest request, Message msg) {
				// Runs on the main thread, since NetworkRequest posts its result there.
				if (result == RequestResult.NETWORK_SUCCESS) {
					onSuccess.run();
				} else {
					callback.onResult(result);
				}
			}

			@Override
			public void onInternetNotSupport(Context context, NetworkRequest request, Message msg) {
				// No network is reported as SERVER_FAIL, so callers see only RequestResult values.
				callback.onResult(RequestResult.SERVER_FAIL);
			}
		});
		new HttpTask(ctx, new Handler(Looper.getMainLooper()), false, false).execute(request);
	}

	/**
	 * A target list must be installed all together when and_yn is set, else in part; no package of
	 * a filter list may be installed. Each applies only when its flag is "1".
	 */
	private boolean matches(PackageManager pm, AdData ad) {
		if ("1".equals(ad.getPkgTarget())) {
			// split takes a regex, and a bare ^ is an anchor, so it is escaped.
			String[] targets = ad.getPkgTargetList().split("\\^");
			int installed = 0;
			for (String pkg : targets) {
				if (isInstalled(pm, pkg)) installed++;
			}
			// Example: targets "a^b^c" with a and c installed give 2 of 3. That fails when and_yn
			// is set and passes otherwise.
			if (ad.isAndYn() ? installed < targets.length : installed == 0) return false;
		}
		if ("1".equals(ad.getPkgFilter())) {
			for (String pkg : ad.getPkgFilterList().split("\\^")) {
				if (isInstalled(pm, pkg)) return false;
			}
		}
		return true;
	}

	private static boolean isInstalled(PackageManager pm, String pkg) {
		try {
			// Flags 0: only whether the package exists is asked.
			pm.getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** now plus the given seconds, or "" when they are not a number. */
	private static String dueTime(long now, String seconds) {
		try {
			// The response gives seconds and the stored time is in ms. Example: now 1,000,000 and
			// " 60 " give "1060000".
			return String.valueOf(now + Long.parseLong(seconds.trim()) * 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
