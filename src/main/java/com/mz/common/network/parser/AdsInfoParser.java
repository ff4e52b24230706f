/*
 * Turns a banner ad response into an NtBannerData. It reads the stream to text, finds the adsinfo
 * object, copies its header fields and builds a BannerAdDataList from its ad array. The parser
 * keeps one data object and resets it on later calls, so getData returns the latest result and
 * earlier references see it change. Missing or null keys become empty strings, while malformed
 * JSON or a value of the wrong type throws out of parse.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;
import com.mz.common.network.data.BannerAdData;
import com.mz.common.network.data.BannerAdDataList;
import com.mz.common.network.data.NtBannerData;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsInfoParser extends BaseParser {
    private NtBannerData adsData = null;

    public boolean parse(Context context, InputStream is) throws Exception {
        boolean success = false;
        // The holder is created on first use; later calls reuse it after resetAll instead of
        // allocating a new one.
        if (null == adsData) {
            adsData = new NtBannerData();
        } else {
            adsData.resetAll();
        }

        JSONObject jsonObject = null;

        String jsonToString = readStream(is);
        Logger.debug("jsonToString : " + jsonToString);

        // Throws JSONException when the text is not a JSON object. That includes the empty string
        // readStream returns when a read error hits before any byte arrives.
        JSONObject jsonRoot = new JSONObject(jsonToString);
        {
            // Null when adsinfo is absent or JSON null; in that case the method logs the holder
            // and returns false.
            jsonObject = getJSONObject(jsonRoot, "adsinfo");
            if (null != jsonObject && !"".equals(jsonObject)) {
                // Fills version and error_code. The returned flag is later overwritten with true
                // once the ad list is built.
                success = this.parseCommon(jsonObject, adsData);
                adsData.setRotateTime(getString(jsonObject, "rotatetime"));
                adsData.setRequestId(getString(jsonObject, "request_id"));
                adsData.setAdType(getString(jsonObject, "ad_type"));
                adsData.setUseSsp(getString(jsonObject, "use_ssp"));
                adsData.setProductType(getString(jsonObject, "product_type"));
                adsData.setProductAttr(getString(jsonObject, "product_attr"));
                adsData.setProduct(getString(jsonObject, "product"));
                adsData.setAdCount(getString(jsonObject, "ad_count"));

                JSONArray jsonArray = null;
                int iCount;
                BannerAdData ad;

                //ads array
                //ad
                jsonArray = getJSONArray(jsonObject, "ad");
                // A new list is built on every call, so an absent or empty ad array still yields
                // an empty list rather than null.
                BannerAdDataList bannerListData = new BannerAdDataList();

                if (null != jsonArray)
                {
                    iCount = jsonArray.length ();
                    if (iCount > 0)
                    {
                        for (int i=0; i<iCount; i++) {
                            // jsonObject now points at the array element, so the adsinfo object is
                            // no longer referenced after this point.
                            jsonObject = getItem(jsonArray, i);

                            ad = new BannerAdData();

                            ad.setCmpNo(getString(jsonObject, "cmp_no"));
                            // ad_group_no is read and handed to ignoreValue; no setter for it is
                            // called here.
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
                            ad.setClickTrackingApi(getString(jsonObject, "click_tracking_api"));
                            ad.setHtml(getString(jsonObject, "html"));
                            bannerListData.addItem(ad);
                        }
                    }
                }
                adsData.setAds(bannerListData);

                Logger.error(adsData.toString());
                success = true;
            } else {
                Logger.error(adsData.toString());
            }
        }
        return success;
    }

    public Object getData() {
        return adsData;
    }

}
