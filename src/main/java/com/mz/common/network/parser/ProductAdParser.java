/*
 * Reads a single product ad into a reused ProductAdData; its fields sit at the top level of the
 * response, not under a wrapper object. parseCommon reads version and error_code from the root.
 * The ad fields are copied only when error_code equals "0", ignoring case.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;
import com.mz.common.network.data.ProductAdData;

import java.io.InputStream;

import org.json.JSONObject;

public class ProductAdParser extends BaseParser {
    private ProductAdData productData = null;

    public boolean parse(Context context, InputStream is) throws Exception {
        boolean success = false;
        if (null == this.productData) {
            this.productData = new ProductAdData();
        } else {
            this.productData.reset();
        }

        String jsonToString = readStream(is);
        Logger.debug("jsonToString : " + jsonToString);

        JSONObject jsonRoot = new JSONObject(jsonToString);
        {
            // The root is never null here, so this holds whenever the text parsed as JSON, and
            // success then does not depend on error_code.
            if (parseCommon(jsonRoot, this.productData)) {
                // Basic ad parameter
                if (this.productData.getErrorCode().equalsIgnoreCase("0")) {
                    // Any other code, including the empty string from a missing key, leaves every
                    // ad field at its reset value.
                    this.productData.setAdPdAttr(getString(jsonRoot, "ad_pd_attr"));
                    this.productData.setCodeType(getString(jsonRoot, "code_type"));
                    this.productData.setImgPath(getString(jsonRoot, "img_path"));
                    this.productData.setLandingUrl(getString(jsonRoot, "landing_url"));
                    this.productData.setWidth(getString(jsonRoot, "width"));
                    this.productData.setHeight(getString(jsonRoot, "height"));
                    this.productData.setSspImp(getString(jsonRoot, "ssp_imp"));
                    this.productData.setDspImp(getString(jsonRoot, "dsp_imp"));
                    this.productData.setSspClick(getString(jsonRoot, "ssp_click"));
                    // Set to OFF on every successful read instead of being taken from the
                    // response.
                    this.productData.setChkSspClick (ProductAdData.Values.OFF);
                    this.productData.setDspClick(getString(jsonRoot, "dsp_click"));
                    this.productData.setHtml(getString(jsonRoot, "html"));
                    this.productData.setAdm(getString(jsonRoot, "adm"));
                    this.productData.setBgColor(getString(jsonRoot, "bg_color"));
                }
                success = true;
            }
        }

        return success;
    }

    public Object getData() {
        return productData;
    }

}
