/*
 * Drives AdRequestSender and AdManager against a local HttpServer. Each test fills bodies with the
 * JSON that an API path should return, makes a call whose callback appends to a list, then pumps
 * the main looper through await until exactly one result arrives. The adsdk.api.url system
 * property points the calls at this server; it is set before each test and cleared after it. An ad
 * id is written to FileStorage before every test. Stored results are read back through
 * AdRequestSender's getters, under keys built from publisher, media and section.
 */
package com.dorretec.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.mz.common.network.request.NetworkRequest.RequestResult;
import com.mz.common.utils.FileStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AdManager's request gating and AdRequestSender's stored values, against an ad server on
 * 127.0.0.1 that answers each path with a set body (none: status 500) and records the paths asked.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * conf_period and ab_interval are in seconds. The first test shows this by finding a due time
     * 3,600,000 ms ahead and an interval of "30". pkg_target_use "1" comes back as pkg_flag true.
     * pkg_target_period is the only value written as "0", which lets a replace target it alone.
     */
    private static final String INIT_INFO = "{\"init_info\":{\"conf_period\":\"3600\",\"pkg_target_use\":\"1\","
            + "\"pkg_target_period\":\"0\",\"ab_interval\":\"30\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AdRequestSender sender = new AdRequestSender();
    /**
     * Reply body for each request path. A path with no entry, or one mapped to null, gets status
     * 500 and no body.
     */
    private final Map<String, String> bodies = new HashMap<>();
    /**
     * Paths in the order they arrived. The handler runs on the server's own thread, so adds are
     * synchronized.
     */
    private final List<String> asked = new ArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; it is read back when the property is set below.
        // A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (asked) {
                asked.add(path);
            }
            String body = bodies.get(path);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all, so the 500 case and an empty
            // body both write nothing.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Uses the port the system chose, so parallel runs do not collide on a fixed port.
        System.setProperty("adsdk.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
        new FileStorage(context).write("ad_id", "test-ad-id");
    }

    @After
    public void stopServer() {
        System.clearProperty("adsdk.api.url");
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the callback has written its result, for at most ten seconds. */
    private static <T> T await(List<T> results) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep make the ten seconds. Each idle runs whatever the callback
        // posted to the main looper.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one entry must have arrived. None means the wait ran out; two means a callback
        // fired twice.
        assertEquals("callbacks", 1, results.size());
        return results.get(0);
    }

    /**
     * onComplete records the string "complete" and onResult records the RequestResult itself, so
     * one list shows which way the call ended.
     */
    private static AdRequestSender.RequestCallback record(final List<Object> results) {
        return new AdRequestSender.RequestCallback() {
            @Override
            public void onComplete() {
                results.add("complete");
            }

            @Override
            public void onResult(RequestResult result) {
                results.add(result);
            }
        };
    }

    @Test
    public void requestConfigStoresDueTimesPackageFlagAndInterval() throws Exception {
        // Only pkg_target_period holds "0", so this changes it alone to 600 seconds.
        bodies.put("/init_info.api/", INIT_INFO.replace("\"0\"", "\"600\""));
        List<Object> results = new ArrayList<>();
        // Due times are stored as absolute milliseconds. The times taken before and after the call
        // bound them: 3600 s must land 3,600,000 ms past that window, and 600 s must land 600,000
        // ms past it.
        long before = System.currentTimeMillis();

        sender.requestConfig(context, "p", "m", "s", 0, "java", record(results));

        assertEquals("complete", await(results));
        long after = System.currentTimeMillis();
        long confDue = Long.parseLong(sender.getString(context, "conf_period"));
        long pkgDue = Long.parseLong(sender.getString(context, "pkg_target_period"));
        assertTrue(confDue >= before + 3600_000 && confDue <= after + 3600_000);
        assertTrue(pkgDue >= before + 600_000 && pkgDue <= after + 600_000);
        assertTrue(sender.getBoolean(context, "pkg_flag"));
        // The ab_interval of 30 comes back as the text "30".
        assertEquals("30", sender.getIntervalSeconds(context, "p", "m", "s", 0, "java"));
    }

    @Test
    public void aFailedOrUnreadableConfigReportsServerFailAndStoresNothing() throws Exception {
        // Runs twice: once with no body, so the server answers 500, and once with JSON that lacks
        // init_info. Both must end in SERVER_FAIL and leave conf_period unset, which reads back as
        // the empty string.
        for (String body : new String[] {null, "{\"other\":{}}"}) {
            bodies.put("/init_info.api/", body);
            List<Object> results = new ArrayList<>();

            sender.requestConfig(context, "p", "m", "s", 0, "java", record(results));

            assertEquals(RequestResult.SERVER_FAIL, await(results));
            assertEquals("", sender.getString(context, "conf_period"));
        }
    }

    @Test
    public void packageTargetsStoreTheAdGroupsWhosePackagesMatch() throws Exception {
        // Installs com.a and com.b in Robolectric's package manager, so only those names count as
        // installed.
        for (String pkg : new String[] {"com.a", "com.b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // The reply is written with single quotes, swapped for double quotes. The expected s1
        // result follows these rules. and_yn 1 needs every listed package: "all" has both, while
        // "notAll" lacks com.x. and_yn 0 needs any one: "any" has com.b, while "none" has neither.
        // A pkg_filter list drops the group when a listed package is installed, so "filtered"
        // falls to com.a. pkg_target 0 keeps a group whatever it lists. The survivors are joined
        // with '^' in reply order.
        bodies.put("/pkg_ag_list.api/", ("{'pkginfo':{'error_code':'0','section':[{'section_no':'s1','ad':["
                + "{'ad_group_no':'all','pkg_target':'1','pkg_target_list':'com.a^com.b','and_yn':1},"
                + "{'ad_group_no':'notAll','pkg_target':'1','pkg_target_list':'com.a^com.x','and_yn':1},"
                + "{'ad_group_no':'any','pkg_target':'1','pkg_target_list':'com.x^com.b','and_yn':0},"
                + "{'ad_group_no':'none','pkg_target':'1','pkg_target_list':'com.x^com.y','and_yn':0},"
                + "{'ad_group_no':'filtered','pkg_filter':'1','pkg_filter_list':'com.y^com.a'},"
                + "{'ad_group_no':'notFiltered','pkg_filter':'1','pkg_filter_list':'com.y'},"
                + "{'ad_group_no':'untargeted','pkg_target':'0','pkg_target_list':'com.x'}]},"
                + "{'section_no':'s2','ad':[]}]}}").replace('\'', '"'));
        // Seeds a value for s2 so the test can show that a section with no ads overwrites it with
        // the empty string.
        sender.putString(context, "ad_group_no" + "p" + "m" + "s2", "old");
        List<Object> results = new ArrayList<>();

        // No section is passed; each section in the reply is stored under its own key.
        sender.requestPackageTargets(context, "p", "m", "java", record(results));

        assertEquals("complete", await(results));
        assertEquals("all^any^notFiltered^untargeted", sender.getString(context, "ad_group_no" + "p" + "m" + "s1"));
        assertEquals("", sender.getString(context, "ad_group_no" + "p" + "m" + "s2"));
    }

    /**
     * Returns isPassed from prepareAdRequest. onError throws from the callback, so any error reply
     * fails the test instead of timing out in await.
     */
    private boolean prepare() throws InterruptedException {
        final List<Boolean> results = new ArrayList<>();
        AdManager.getInstance().prepareAdRequest(context, "p", "m", "s", 0, "java",
                new AdManager.AdResultListener() {
                    @Override
                    public void onResult(boolean isPassed) {
                        results.add(isPassed);
                    }

                    @Override
                    public void onError(RequestResult result) {
                        throw new AssertionError(result);
                    }
                });
        return await(results);
    }

    @Test
    public void adRequestsFetchConfigAndPackageTargetsWhenDueAndWaitOutTheInterval() throws Exception {
        bodies.put("/init_info.api/", INIT_INFO);
        // An empty section list, so fetching package targets stores nothing.
        bodies.put("/pkg_ag_list.api/", "{\"pkginfo\":{\"section\":[]}}");

        assertTrue("first ad passes", prepare());
        // The first request passes and asks the server only for the config.
        assertEquals(List.of("/init_info.api/"), asked);

        // A few milliseconds pass, so the clock is later than the times the first request stored.
        Thread.sleep(5);
        // The second request falls inside the 30-second ab_interval, so it is refused. By now the
        // package targets have also been asked for.
        assertEquals("within the interval", false, prepare());
        assertEquals(List.of("/init_info.api/", "/pkg_ag_list.api/"), asked);

        // The ad time key joins publisher, media and section with the type 0 and "java" passed to
        // prepareAdRequest.
        String key = "ad_time" + "p" + "m" + "s" + "_0_java";
        // A 12-hour clock with an AM/PM marker, in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
        // Backdates the stored ad time by 31 s, one second past the 30-second interval, so the
        // next request passes.
        sender.putString(context, key, format.format(System.currentTimeMillis() - 31_000));
        assertTrue("after the interval", prepare());
    }

    @Test
    public void fetchingAnAdIdThatCannotBeLoadedStillCallsBack() throws Exception {
        // Deletes the stored ad id file, so loading the id cannot succeed.
        new File(context.getFilesDir(), "mz_storage/ad_id").delete();
        List<String> ids = new ArrayList<>();

        AdManager.getInstance().fetchAdIdAsync(new Handler(Looper.getMainLooper()), context, ids::add);

        // Only the single callback is required, not the value it delivered.
        await(ids);
    }
}
