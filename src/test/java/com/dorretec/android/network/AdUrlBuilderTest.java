/*
 * Checks the banner address that AdUrlBuilder builds. All of its parameters travel in one m_i
 * value, which Crypto.decrypt turns back into a query string, and the package-targeting part of
 * that string follows the pkg_flag preference. Before each test, an ad id is stored and an
 * ad-group list is written under the key for publisher p1, media m1 and section s1. bannerParams
 * then builds the address, checks its shape and returns the decrypted text for the assertions.
 */
package com.dorretec.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorretec.android.share.AdRequestSender;
import com.mz.common.Crypto;
import com.mz.common.utils.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUrlBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdRequestSender sender = new AdRequestSender();

    @Before
    public void storeAdIdAndAdGroups() {
        new FileStorage(context).write("ad_id", "test-ad-id");
        // The key is the prefix followed by publisher, media and section, so this is the list
        // getBannerUrl has to pick up for p1, m1 and s1.
        sender.putString(context, "ad_group_no" + "p1" + "m1" + "s1", "g1^g3");
    }

    private String bannerParams() throws Exception {
        String url = new AdUrlBuilder(context).getBannerUrl("30", "a@b.c", "acc", "M", "p1", "m1", "s1", "0",
                "0", "320", "50");
        // The address is only a path and query: an m_i value of letters, digits, underscores and
        // hyphens, then e_version=2. The address itself is the failure message, so a mismatch
        // prints it.
        assertTrue(url, url.matches("/\\?m_i=[A-Za-z0-9_-]+&e_version=2"));
        // Decrypts just the text between "/?m_i=" and the first '&'.
        return Crypto.decrypt(url.substring("/?m_i=".length(), url.indexOf('&')));
    }

    @Test
    public void bannerUrlEncryptsItsParamsWithTheStoredAdGroupsWhilePackageFlagIsOn() throws Exception {
        // commit writes the flag at once, so it is in place before the builder reads it.
        context.getSharedPreferences("mz_ad_config", Context.MODE_PRIVATE).edit().putBoolean("pkg_flag", true).commit();

        String params = bannerParams();
        // The order is fixed: the ad id comes first, then the 320 by 50 size passed in, then an OS
        // index of 3.
        assertTrue(params, params.startsWith("d_adid=test-ad-id&i_banner_w=320&i_banner_h=50&d_os_index=3"));
        assertTrue(params, params.contains("&u_age=30&m2_ml_email=a@b.c&u_ml_id=acc&u_gender=M"));
        // With the flag on, the list stored under the p1, m1, s1 key is sent unchanged after
        // i_pkg_ag_flag=1.
        assertTrue(params, params.contains("&i_pkg_ag_flag=1&i_pkg_ag_list=g1^g3&d_app_name="));
        // Publisher, media and section close the string in that order.
        assertTrue(params, params.endsWith("&i_response_format=json&a_publisher=p1&a_media=m1&a_section=s1"));
    }

    @Test
    public void bannerUrlClearsTheStoredAdGroupsWhilePackageFlagIsOff() throws Exception {
        // pkg_flag is never set in this test, so it is read as off.
        String params = bannerParams();
        assertTrue(params, params.contains("&i_pkg_ag_flag=0&i_pkg_ag_list=&d_app_name="));
        // Building the address with the flag off also empties the stored list, which then reads
        // back as the empty string.
        assertEquals("", sender.getString(context, "ad_group_no" + "p1" + "m1" + "s1"));
    }

    @Test
    public void bannerUrlIsBuiltOnADeviceWithoutWifi() throws Exception {
        // Removes the Wi-Fi network info. Only the presence of d_network_index is checked, not its
        // value.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        assertTrue(bannerParams().contains("&d_network_index="));
    }

    @Test
    public void bridgeUrlSendsTheAdIdOverHttps() {
        // The bridge address is an https address with the stored ad id as its aid parameter.
        assertEquals("https://www.adserver.example/Service/opt/opt_bridge?aid=test-ad-id",
                ServerUrls.getOptBridgeUrl(context));
    }
}
