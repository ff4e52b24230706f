/*
 * Feeds each of the network parsers a JSON body and checks what parse returns and what getData
 * then holds. AdsInfoParser and InterstitialParser need an adsinfo root, PkgAgListParser a pkginfo
 * root, and ProductAdParser reads fields at the top level. A parser handed a body without its root
 * key is expected to return false and leave an empty list, even after an earlier successful parse.
 * Parsed values come back as the strings sent, without conversion.
 */
package com.mz.common.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mz.common.network.data.AdData;
import com.mz.common.network.data.BannerAdData;
import com.mz.common.network.data.InterAdData;
import com.mz.common.network.data.InterstitialData;
import com.mz.common.network.data.NtBannerData;
import com.mz.common.network.data.PkgAgListData;
import com.mz.common.network.data.ProductAdData;
import com.mz.common.network.data.SectionData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Swaps single quotes for double so JSON can be written in Java strings without escaping; an
     * apostrophe in any value would be swapped too, so test text must not contain one.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void bannerResponseGivesHeaderAndAdsAndNeedsAdsinfo() throws Exception {
        AdsInfoParser parser = new AdsInfoParser();
        // The two ads carry different field sets (HTML with landing URL and colour, or image path
        // and name), and both must become BannerAdData in the order given.
        assertTrue(parser.parse(null, json("{'adsinfo':{'version':'2','error_code':'0','rotatetime':'15',"
                + "'use_ssp':'0','ad_type':'1','ad':[{'landing_url':'http://l/1','html':'<b>1</b>','bg_color':'FF0000'},"
                + "{'img_path':'http://i/2.png','img_name':'2.png'}]}}")));
        NtBannerData data = (NtBannerData) parser.getData();
        assertEquals("0", data.getErrorCode());
        // rotatetime "15" is returned as the string "15", not a number.
        assertEquals("15", data.getRotateTime());
        assertEquals(2, data.getAds().size());
        BannerAdData first = (BannerAdData) data.getAds().get(0);
        assertEquals("http://l/1", first.getLandingUrl());
        assertEquals("<b>1</b>", first.getHtml());
        assertEquals("2.png", ((BannerAdData) data.getAds().get(1)).getImgName());

        // A body whose only key is init_info has no adsinfo, so parse returns false.
        assertFalse(new AdsInfoParser().parse(null, json("{'init_info':{}}")));
    }

    @Test
    public void interstitialResponseGivesLayoutFieldsAndAds() throws Exception {
        InterstitialParser parser = new InterstitialParser();
        // The layout fields and each ad's width and height are kept as the strings sent, e.g.
        // height "480".
        assertTrue(parser.parse(null, json("{'adsinfo':{'error_code':'0','close_location':'1','logo_location':'8',"
                + "'response_time':'2000','ad':[{'html':'<p>x</p>','width':'320','height':'480'}]}}")));
        InterstitialData data = (InterstitialData) parser.getData();
        assertEquals("1", data.getCloseLocation());
        assertEquals("8", data.getLogoLocation());
        assertEquals("2000", data.getResponseTime());
        InterAdData ad = (InterAdData) data.getAdList().get(0);
        assertEquals("<p>x</p>", ad.getHtml());
        assertEquals("480", ad.getHeight());
    }

    /**
     * Each parser first fills from a valid body, then gets one without its root key; the false
     * result and the empty list show that the earlier ads were cleared rather than kept.
     */
    @Test
    public void reusedParsersEmptyTheirListsAndStillAnswer() throws Exception {
        AdsInfoParser banner = new AdsInfoParser();
        banner.parse(null, json("{'adsinfo':{'error_code':'0','ad':[{'html':'1'}]}}"));
        assertFalse(banner.parse(null, json("{'other':{}}")));
        assertEquals(0, ((NtBannerData) banner.getData()).getAds().size());

        InterstitialParser inter = new InterstitialParser();
        inter.parse(null, json("{'adsinfo':{'error_code':'0','ad':[{'html':'1'}]}}"));
        assertFalse(inter.parse(null, json("{'other':{}}")));
        assertEquals(0, ((InterstitialData) inter.getData()).getAdList().size());

        PkgAgListParser pkg = new PkgAgListParser();
        pkg.parse(null, json("{'pkginfo':{'error_code':'0','section':[{'section_no':'s1','ad':[]}]}}"));
        assertFalse(pkg.parse(null, json("{'other':{}}")));
        assertEquals(0, ((PkgAgListData) pkg.getData()).getSectionList().getCount());
    }

    @Test
    public void packageListGivesSectionsAndAndYnDefaultsToTrue() throws Exception {
        PkgAgListParser parser = new PkgAgListParser();
        // and_yn comes as a number here, not a string: 0 must read as false, 1 as true, and an ad
        // without the key as true.
        assertTrue(parser.parse(null, json("{'pkginfo':{'error_code':'0','section':[{'section_no':'s1','ad':["
                + "{'ad_group_no':'g1','pkg_target':'1','pkg_target_list':'com.a^com.b'},"
                + "{'ad_group_no':'g2','and_yn':0},{'ad_group_no':'g3','and_yn':1}]}]}}")));
        SectionData section = (SectionData) ((PkgAgListData) parser.getData()).getSectionList().getItem(0);
        assertEquals("s1", section.getSectionNo());
        AdData first = (AdData) section.getAdList().getItem(0);
        // pkg_target_list stays as one caret-joined string; the parser does not split it.
        assertEquals("com.a^com.b", first.getPkgTargetList());
        assertTrue(first.isAndYn());
        assertFalse(((AdData) section.getAdList().getItem(1)).isAndYn());
        assertTrue(((AdData) section.getAdList().getItem(2)).isAndYn());
    }

    @Test
    public void productAdFieldsAreReadOnlyForErrorCodeZero() throws Exception {
        // Product ads have no wrapping object, so error_code and the ad fields sit at the top
        // level of the body.
        ProductAdParser parser = new ProductAdParser();
        assertTrue(parser.parse(null, json("{'error_code':'0','code_type':'1','img_path':'http://i/p.png',"
                + "'ssp_imp':'http://t/imp','width':'320','height':'50'}")));
        ProductAdData data = (ProductAdData) parser.getData();
        assertEquals("1", data.getCodeType());
        assertEquals("http://t/imp", data.getSspImp());
        assertEquals("50", data.getHeight());

        parser = new ProductAdParser();
        // With error_code "3" parse still returns true, but the other fields keep their defaults:
        // img_path stays "" although one was sent, and width is "0".
        assertTrue(parser.parse(null, json("{'error_code':'3','code_type':'1','img_path':'http://i/p.png'}")));
        data = (ProductAdData) parser.getData();
        assertEquals("3", data.getErrorCode());
        assertEquals("", data.getImgPath());
        assertEquals("0", data.getWidth());
    }
}
