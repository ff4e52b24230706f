/*
 * Turns a package target response into PkgAgListData, a two-level tree. Sections come from the
 * pkginfo section array, and each section holds AdData entries from its own ad array. The raw
 * response text is stored before any field is checked, so it is kept even when pkginfo is missing.
 * One data object is reused across calls and reset first. Missing keys become empty strings, and a
 * missing and_yn counts as true.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;
import com.mz.common.network.data.AdData;
import com.mz.common.network.data.AdDataList;
import com.mz.common.network.data.PkgAgListData;
import com.mz.common.network.data.SectionData;
import com.mz.common.network.data.SectionDataList;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgAgListParser extends BaseParser {
    private PkgAgListData pkgAgListData = null;

    public boolean parse(Context context, InputStream is) throws Exception {
        boolean success = false;
        if (null == pkgAgListData) {
            pkgAgListData = new PkgAgListData();
        } else {
            pkgAgListData.reset();
        }

        JSONObject jsonObject = null;

        String jsonToString = readStream(is);
        Logger.debug("jsonToString : " + jsonToString);

        JSONObject jsonRoot = new JSONObject(jsonToString);
        {
            jsonObject = getJSONObject(jsonRoot, "pkginfo");

            pkgAgListData.setPackageInfo(jsonToString);

            // If pkginfo is absent or null, the holder is logged with only the raw text set and
            // parse returns false.
            if (jsonObject != null && !"".equals(jsonObject)) {
                pkgAgListData.setVersion(getString(jsonObject, "version"));
                pkgAgListData.setErrorCode(getString(
                    jsonObject, "error_code"));
                pkgAgListData.setSectionCount(getString(jsonObject, "section_count"));

                // section
                JSONArray jsonArray = getJSONArray(jsonObject, "section");

                // A new list is made on each call; an absent or empty section array leaves it
                // empty, but it is still attached.
                SectionDataList sectionListData = new SectionDataList();
                if (null != jsonArray)
                {
                    int iCount = jsonArray.length();
                    if (iCount > 0)
                    {
                        for (int i = 0; i < iCount; i++)
                        {
                            SectionData section = new SectionData();
                            // jsonObject holds the current section and is then overwritten by each
                            // ad inside it, so the section fields must be read before the ad loop.
                            jsonObject = getItem(jsonArray, i);
                            section.setPublisherNo(getString(jsonObject, "publisher_no"));
                            section.setMediaNo(getString(jsonObject, "media_no"));
                            section.setSectionNo(getString(jsonObject, "section_no"));
                            section.setAdCount(getString(jsonObject, "ad_count"));

                            // ad
                            JSONArray jsonAdArray = getJSONArray(jsonObject, "ad");
                            // Each section gets its own list, even when it has no ad array.
                            AdDataList adList = new AdDataList();
                            if (null != jsonAdArray)
                            {
                                int jsonAdArrayCount = jsonAdArray.length();
                                if (jsonAdArrayCount > 0)
                                {
                                    for (int j = 0; j < jsonAdArrayCount; j++)
                                    {
                                        jsonObject = getItem(jsonAdArray, j);
                                        // Entries for which getItem gives null are skipped and not
                                        // added to the list.
                                        if(null != jsonObject) {

                                            AdData ad = new AdData();
                                            ad.setAdGroupNo (getString(jsonObject, "ad_group_no"));
                                            ad.setPkgTarget (getString(jsonObject, "pkg_target"));
                                            ad.setPkgTargetList (getString(jsonObject, "pkg_target_list"));
                                            ad.setPkgFilter (getString(jsonObject, "pkg_filter"));
                                            ad.setPkgFilterList (getString(jsonObject, "pkg_filter_list"));

                                            // getInt gives -1 when and_yn is absent or null, and
                                            // the branch maps that to true. For example, 1 gives
                                            // true, 0 gives false, a missing key gives true and 2
                                            // gives false.
                                            int andYn = getInt(jsonObject, "and_yn");
                                            if (andYn == -1) {
                                                ad.setAndYn(true);
                                            } else {
                                                ad.setAndYn(andYn==1); // 1:true/0:false
                                            }

                                            adList.addItem(ad);
                                        }
                                    }
                                }
                            }
                            // The section is added even when all of its ads were skipped.
                            section.setAdList(adList);
                            sectionListData.addItem(section);
                        }
                    }
                }
                // The new section list replaces the reference that reset emptied, so the list of
                // an older result stays empty.
                pkgAgListData.setSectionList(sectionListData);
                Logger.error(pkgAgListData.toString());
                success = true;
            } else {
                Logger.error(pkgAgListData.toString());
            }
        }

        return success;
    }

    public Object getData() {
        return pkgAgListData;
    }
}
