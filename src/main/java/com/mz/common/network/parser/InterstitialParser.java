/*
 * Turns an interstitial ad response into InterstitialData. It reads the stream to text and takes
 * the adsinfo object. It copies the header fields, including close and logo locations and response
 * time, then builds an InterAdDataList from the ad array. The parser keeps one data object and
 * resets it on later calls, so getData hands back the latest result. Absent keys become empty
 * strings; bad JSON or mismatched value types make parse throw.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;
import com.mz.common.network.data.InterAdData;
import com.mz.common.network.data.InterAdDataList;
import com.mz.common.network.data.InterstitialData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterstitialParser extends BaseParser {
	private InterstitialData interstitialData = null;

	public boolean parse(Context context, InputStream is) throws Exception {
		boolean success = false;
		if (null == interstitialData) {
			interstitialData = new InterstitialData();
		} else {
			// reset empties the existing ad list in place, so a list taken from an earlier result
			// is emptied too before a new list replaces it.
			interstitialData.reset();
		}

		JSONObject jsonObject = null;

		String jsonToString = readStream(is);
		Logger.debug ("jsonToString : " + jsonToString);

		JSONObject jsonRoot = new JSONObject(jsonToString);
		{
			// When adsinfo is absent or null, the reset holder stays in place, is logged, and
			// parse returns false.
			jsonObject = getJSONObject(jsonRoot, "adsinfo");
			if (null != jsonObject && !"".equals(jsonObject)) {
				success = this.parseCommon(jsonObject, interstitialData);
				interstitialData.setCloseLocation(getString(jsonObject, "close_location"));
				interstitialData.setLogoLocation(getString(jsonObject, "logo_location"));
				interstitialData.setResponseTime(getString(jsonObject, "response_time"));
				interstitialData.setRequestId(getString(jsonObject, "request_id"));
				interstitialData.setAdType(getString(jsonObject, "ad_type"));
				interstitialData.setUseSsp (getString(jsonObject, "use_ssp"));
				interstitialData.setProductType(getString(jsonObject, "product_type"));
				interstitialData.setProductAttr(getString(jsonObject, "product_attr"));
				interstitialData.setProduct(getString(jsonObject, "product"));
				interstitialData.setAdCount(getString(jsonObject, "ad_count"));

				JSONArray jsonArray = null;
				int iCount;
				InterAdData ad;

				//ads array
				//ad
				jsonArray = getJSONArray(jsonObject, "ad");
				// Always a new list, so an absent, null or empty ad array ends as an empty list.
				InterAdDataList interListData = new InterAdDataList();

				if (null != jsonArray)
				{
					iCount = jsonArray.length ();
					if (iCount > 0)
					{
						for (int i=0; i<iCount; i++) {
							jsonObject = getItem(jsonArray, i);

							ad = new InterAdData();

							ad.setCmpNo(getString(jsonObject, "cmp_no"));
							// ad_group_no is read but passed to ignoreValue; no setter for it is
							// called.
							ad.ignoreValue(getString(jsonObject, "ad_group_no"));
							ad.setAdNo(getString(jsonObject, "ad_no"));
							ad.setImgPath(getString(jsonObject, "img_path"));
							ad.setImgName(getString(jsonObject, "img_name"));
							ad.setClickOption(getString(jsonObject, "click_option"));
							ad.setClickActionType(getString(jsonObject, "click_action_type"));
							ad.setLandingUrl(getString(jsonObject, "landing_url"));
							ad.setBgColor(getString(jsonObject, "bg_color"));
							ad.setWidth(getString(jsonObject, "width"));
							ad.setHeight(getString(jsonObject, "height"));
							ad.setEndDatetime(getString(jsonObject, "end_datetime"));
							ad.setImpressionApi(getString(jsonObject, "impression_api"));
							ad.setClickApi(getString(jsonObject, "click_api"));
							ad.setClickTrackingApi (getString(jsonObject, "click_tracking_api"));
							ad.setHtml(getString(jsonObject, "html"));
							interListData.addItem(ad);
						}
					}
				}
				interstitialData.setAdList(interListData);
				Logger.error(interstitialData.toString ());
				// Reaching this line means adsinfo was found, so the result no longer depends on
				// what parseCommon returned.
				success = true;
			} else {
				Logger.error(interstitialData.toString ());
			}
		}
		return success;
	}

	public Object getData() {
		return this.interstitialData;
	}

}
