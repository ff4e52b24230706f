/*
 * Reads the init_info object of a response into a reused NtInitInfoData holder. It copies the
 * version, the package target settings, the conf period and the interval as strings. parse returns
 * true only when init_info is present and not null. It does not call parseCommon, so error_code is
 * not read.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;
import com.mz.common.network.data.NtInitInfoData;

import java.io.InputStream;

import org.json.JSONObject;

public class InitInfoParser extends BaseParser {
    private NtInitInfoData initData = null;

    public boolean parse(Context context, InputStream is) throws Exception {
        boolean success = false;
        if (null == initData) {
            initData = new NtInitInfoData();
        } else {
            // The same holder is reused, so getData returns the latest result and earlier
            // references see it cleared.
            initData.clear();
        }

        JSONObject jsonObject = null;

        String jsonToString = readStream(is);
        Logger.debug("jsonToString : " + jsonToString);
        JSONObject jsonRoot = new JSONObject(jsonToString);
        {
            jsonObject = getJSONObject(jsonRoot, "init_info");
            if (jsonObject != null) {
                initData.setVersion(getString(jsonObject, "version"));
                initData.setPkgTargetUse(getString(jsonObject, "pkg_target_use"));
                initData.setPkgTargetInfoVer(getString(jsonObject, "pkg_target_info_ver"));
                initData.setPkgTargetPeriod(
                    getString(jsonObject, "pkg_target_period"));
                initData.setConfPeriod(getString(jsonObject, "conf_period"));
                initData.setAbInterval(getString(jsonObject, "ab_interval"));
                Logger.error(initData.toString());
                success = true;
            }
        }
        return success;
    }

    public Object getData() {
        return initData;
    }
}
