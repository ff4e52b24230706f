/*
 * Runs BannerAdView and InterstitialAdView inside a Robolectric activity, against a
 * StandInAdServer that answers from a per-test copy of the ads file. Tests change the server's
 * replies by editing that copy's JSON, then count the paths it was asked for. Every view event
 * passes through one AdEventListener into the events list as text, so each test states its
 * expected run of codes, clicks, closes and chargeable flags as a whole list. Replies and images
 * arrive asynchronously, so await pumps the main looper, its clock following real time, until a
 * condition holds. Both API properties point at the server only for the length of a test.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorretec.android.network.StandInAdServer;
import com.mz.common.Rotate3dAnimation;
import com.mz.common.listener.AdEventListener;
import com.mz.common.utils.FileStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The banner and the interstitial run as a host app runs them, against the stand-in ad server
 * serving the sample ads file (stubs/ads.json) or a changed copy of it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    /**
     * Gives every test its own folder, so edits to the ads file never reach another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Compared as a whole list, so both the order and the number of events matter.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each callback becomes a short string. The tests read "code 0" as an ad received, a negative
     * code as a failure, and "code 3" as the event that comes before "click".
     */
    private final AdEventListener listener = new AdEventListener() {
        @Override
        public void onAdClick(View button) {
            events.add("click");
        }

        @Override
        public void onFailedToReceive(View ad, int errorCode) {
            events.add("code " + errorCode);
        }

        @Override
        public void onInterClose(View ad) {
            events.add("close");
        }

        @Override
        public void onChargeableBannerType(View ad, boolean chargeable) {
            events.add("chargeable " + chargeable);
        }
    };
    private File adsFile;
    private StandInAdServer server;
    private Activity host;

    @Before
    public void startServer() throws Exception {
        adsFile = folder.newFile("ads.json");
        // Copies the sample file from the working directory, so the tests must run from the folder
        // that holds stubs.
        Files.copy(Paths.get("stubs/ads.json"), adsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new StandInAdServer(adsFile.getPath());
        System.setProperty("adsdk.api.url", server.getUrl());
        System.setProperty("adsdk.ssp.url", server.getUrl());
        // setup takes the activity through create, start and resume, so views attached to it are
        // laid out and can take touches.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        new FileStorage(host).write("ad_id", "test-ad-id");
    }

    @After
    public void stopServer() {
        System.clearProperty("adsdk.api.url");
        System.clearProperty("adsdk.ssp.url");
        server.stop();
    }

    /** Runs the main looper, its clock following real time, until done, for at most 20 seconds. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 2000 rounds of 10 ms make the 20 seconds. Each round also moves the looper clock 10 ms,
        // so delayed posts such as retries and rotations fire in step with real time.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Sets key in the adsinfo that the ads file gives for api. */
    private void setAdsinfo(String api, String key, String value) throws Exception {
        // The file is read, changed and written back whole. The server was given only its path, so
        // later replies come from this new content.
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
        ads.getJSONObject(api).getJSONObject("adsinfo").put(key, value);
        Files.write(adsFile.toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
    }

    private long asked(String path) {
        // A request counts when it is the path itself or the path followed by a query. This way
        // "/sdk.api" is not counted inside "/mansdk.api" and the reverse.
        return server.getRequests().stream().filter(r -> r.startsWith(path + "?") || r.equals(path)).count();
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order. Returns
     * the first match, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The image the banner shows once its card has flipped in, else null. */
    private static Bitmap shownImage(BannerAdView banner) {
        ImageView image = find(banner.getImage2(), ImageView.class);
        // The drawable is cast to BitmapDrawable, so a non-bitmap drawable here would throw rather
        // than return null.
        return banner.getImage2().getVisibility() != View.VISIBLE || image == null || image.getDrawable() == null
                ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Media type 0 gives a WebView banner and 1 an image banner in the tests below. The listener
     * and publisher ids are set before fetchAdId, the call these tests use to start the request.
     */
    private BannerAdView showBanner(int mediaType) {
        BannerAdView banner = new BannerAdView(host, 1, 0, mediaType);
        host.setContentView(banner);
        banner.setAdListener(listener);
        banner.setPublisherInfo("p", "m", "s");
        banner.fetchAdId();
        return banner;
    }

    @Test
    public void htmlBannerShowsTheAdsHtmlAndAsksAgainAfterRotateTime() throws Exception {
        BannerAdView banner = showBanner(0);

        await("ad received", () -> events.contains("chargeable true"));
        // A received ad reports code 0 first and then chargeable true, and nothing else.
        assertEquals(List.of("code 0", "chargeable true"), events);
        WebView webView = find(banner, WebView.class);
        await("html loaded", () -> shadowOf(webView).getLastLoadData() != null);
        // The banner's HTML is loaded as Base64 data, so it is decoded before being compared.
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("<a href=\"" + server.getUrl() + "/landing?ad=html\">Hola</a>", html);
        assertEquals(1, asked("/mansdk.api"));

        // Moves looper time 28 s ahead, then runs ready work a few more times. No second request
        // may appear yet, which places the rotate time between 28 and 30 seconds.
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("before rotatetime", 1, asked("/mansdk.api"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two more seconds bring the total to 30, and exactly one more request to /mansdk.api must
        // follow.
        await("asked again after rotatetime", () -> asked("/mansdk.api") == 2);
    }

    @Test
    public void imageBannerDownloadsStoresAndFlipsInTheImage() throws Exception {
        BannerAdView banner = showBanner(1);

        await("ad received", () -> events.contains("code 0"));
        // The downloaded image is kept under the files directory, in a folder for publisher, media
        // and section.
        assertTrue(new File(host.getFilesDir(), "mezzo/p/m/s/image/banner.png").isFile());
        // The first card is still mid-flip here, carrying the 3D rotation. Once the flip ends, it
        // is hidden and the second card shows the image.
        assertTrue(banner.getImage1().getAnimation() instanceof Rotate3dAnimation);
        await("image flipped in", () -> shownImage(banner) != null);
        assertEquals(View.GONE, banner.getImage1().getVisibility());
        // The decoded bitmap is 320 pixels wide.
        assertEquals(320, shownImage(banner).getWidth());
        // Both the image download and the impression address must have been requested.
        assertTrue(server.getRequests().containsAll(List.of("/img/banner.png", "/imp?ad=image")));
        assertEquals(List.of("code 0", "chargeable true"), events);
    }

    @Test
    public void sspBannerShowsTheProductAdAndSendsItsImpressions() throws Exception {
        // With use_ssp 1 and ad_type 4 in the banner reply, the view asks /ssp.api once, stores
        // product.png and requests both impression addresses.
        setAdsinfo("mansdk.api", "use_ssp", "1");
        setAdsinfo("mansdk.api", "ad_type", "4");
        BannerAdView banner = showBanner(0);

        await("impressions sent", () -> server.getRequests().containsAll(List.of("/imp?by=ssp", "/imp?by=dsp")));
        assertEquals(1, asked("/ssp.api"));
        assertTrue(new File(host.getFilesDir(), "mezzo/p/m/s/image/product.png").isFile());
        await("image flipped in", () -> shownImage(banner) != null);
        assertEquals(List.of("code 0", "chargeable true"), events);
    }

    @Test
    public void bannerClickOpensTheLandingAddress() throws Exception {
        BannerAdView banner = showBanner(1);
        await("image flipped in", () -> shownImage(banner) != null);

        // Touches go straight to the view, so the click needs no looper run to be delivered.
        tap(banner);

        await("landing opened", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The landing address from the ad opens as a VIEW intent from the host activity.
        assertEquals(server.getUrl() + "/landing?ad=image", opened.getDataString());
        // The click adds code 3 before "click", after the two events from receiving the ad.
        assertEquals(List.of("code 0", "chargeable true", "code 3", "click"), events);
        // The click tracking request is sent as well.
        await("click tracked", () -> server.getRequests().contains("/click?ad=image"));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * A second banner, with no listener, shows an SSP ad in the same activity. A tap on the first
     * banner must still open that banner's own image landing address.
     */
    @Test
    public void aTapIsNotLostWhileAnotherBannerShowsAnSspAd() throws Exception {
        BannerAdView banner = showBanner(1);
        await("image flipped in", () -> shownImage(banner) != null);
        setAdsinfo("mansdk.api", "use_ssp", "1");
        setAdsinfo("mansdk.api", "ad_type", "4");
        BannerAdView ssp = new BannerAdView(host, 1, 0, 0);
        // Added under the existing banner with a fixed height of 50, so both views are on screen
        // together.
        host.addContentView(ssp, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        ssp.setPublisherInfo("p", "m", "s");
        ssp.fetchAdId();
        await("ssp ad flipped in", () -> shownImage(ssp) != null);

        tap(banner);

        await("landing opened", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(server.getUrl() + "/landing?ad=image", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void aBrokenImageIsAskedForAgainAfterTwoSeconds() throws Exception {
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
        // With banner.png removed from the images, the server cannot supply the image, so the
        // download fails.
        ads.getJSONObject("images").remove("banner.png");
        Files.write(adsFile.toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        showBanner(1);

        await("image asked for", () -> server.getRequests().contains("/img/banner.png"));
        // Media type 1 asks /sdk.api rather than /mansdk.api. A second request there shows that
        // the failed image led to a new ad request.
        await("asked again", () -> asked("/sdk.api") == 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaTypeTwoScalesTheWholeImage() {
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(1, 0, Color.BLUE);

        // A 2 by 1 image scaled to 20 by 10. Pixel (19, 5) maps back to source pixel (1, 0), the
        // blue one, so the whole image was stretched to fill.
        Drawable scaled = new BannerAdView(host, 1, 0, 2).scaleBitmap(image, 20, 10);

        assertEquals(Color.BLUE, ((BitmapDrawable) scaled).getBitmap().getPixel(19, 5));
    }

    @Test
    public void failuresReachTheListenerAsTheViewsCodes() throws Exception {
        for (int error = 1; error <= 5; error++) {
            // The expected code is -200 - 100 × error, so error_code 1 gives -300 and error_code 5
            // gives -700.
            String code = "code " + (-200 - 100 * error);
            setAdsinfo("mansdk.api", "error_code", String.valueOf(error));
            // The interstitial reply gets the same error_code, and both views must report the same
            // code.
            setAdsinfo("sdkinter.api", "error_code", String.valueOf(error));
            events.clear();
            showBanner(0);
            await("banner " + code, () -> events.contains(code));
            InterstitialAdView interstitial = new InterstitialAdView(host);
            interstitial.setAdListener(listener);
            interstitial.setAdIds("p", "m", "s");
            interstitial.loadAd();
            // Exactly two events: the banner's failure and then the interstitial's.
            await("interstitial " + code, () -> events.size() == 2);
            assertEquals(List.of(code, code), events);
        }
        setAdsinfo("mansdk.api", "error_code", "0");
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
        // Holds back the banner reply for 12 s. The banner gives up first and reports -2000 as its
        // only event.
        ads.put("delay_ms", new JSONObject().put("mansdk.api", 12000));
        Files.write(adsFile.toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        events.clear();
        showBanner(0);
        await("timeout", () -> !events.isEmpty());
        assertEquals(List.of("code -2000"), events);
    }

    /** A WebView whose page has loaded in full (Robolectric's reports progress 0). */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    /**
     * Waits until the view has started an activity, then builds AdInterstitialActivity from that
     * same intent. It fires the page-load callbacks on its WebView, then waits for chargeable true
     * before handing the activity back.
     */
    private AdInterstitialActivity startedInterstitial() throws InterruptedException {
        await("activity started", () -> shadowOf(host).peekNextStartedActivity() != null);
        AdInterstitialActivity activity = Robolectric.buildActivity(AdInterstitialActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).performSuccessfulPageLoadClientCallbacks();
        await("shown", () -> events.contains("chargeable true"));
        return activity;
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void interstitialShowsTheHtmlAndItsBroadcastsReachTheListener() throws Exception {
        InterstitialAdView interstitial = new InterstitialAdView(host);
        interstitial.setAdListener(listener);
        interstitial.setAdIds("p", "m", "s");
        interstitial.loadAd();

        AdInterstitialActivity activity = startedInterstitial();
        // Robolectric's default WebView reports progress 0, so this test runs with LoadedWebView.
        WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
        String html = new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals("<a href=\"" + server.getUrl() + "/landing?ad=inter\">Hola</a>", html);
        // The first ImageView in the activity is the close button. Pressing it must send "close"
        // and finish the activity.
        find(activity.getWindow().getDecorView(), ImageView.class).performClick();
        await("closed", () -> events.contains("close"));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("code 0", "chargeable true", "close"), events);

        events.clear();
        // A second load on the same view must start a new activity, showing the view can be used
        // again after a close.
        interstitial.loadAd();
        AdInterstitialActivity second = startedInterstitial();
        WebView page = find(second.getWindow().getDecorView(), WebView.class);
        // Calls the page's WebViewClient directly, as a tapped link would. This gives code 3 and a
        // click, and opens the landing address from the second activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.getUrl() + "/landing?ad=inter");
        await("clicked", () -> events.contains("click"));
        assertEquals(List.of("code 0", "chargeable true", "code 3", "click"), events);
        await("landing opened", () -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(server.getUrl() + "/landing?ad=inter", shadowOf(second).getNextStartedActivity().getDataString());
    }

    private void loadInterstitial() {
        InterstitialAdView interstitial = new InterstitialAdView(host);
        interstitial.setAdListener(listener);
        interstitial.setAdIds("p", "m", "s");
        interstitial.loadAd();
    }

    @Test
    @Config(shadows = LoadedWebView.class)
    public void anIntentLinkOpensTheIntentItNames() throws Exception {
        loadInterstitial();
        AdInterstitialActivity activity = startedInterstitial();
        WebView page = find(activity.getWindow().getDecorView(), WebView.class);

        // An intent: link must be opened as the intent it describes, with its scheme and package,
        // not as a web address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://open#Intent;scheme=demo;package=com.example.app;end");

        await("link opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The scheme named in the link replaces "intent", and the part before '#' stays.
        assertEquals("demo://open", opened.getDataString());
        assertEquals("com.example.app", opened.getPackage());
    }

    @Test
    public void interstitialSspStageShowsItsImageAfterAnEndedScheduleAndReportsALostNetwork() throws Exception {
        // The interstitial reply has error_code 5, use_ssp 1 and an empty ad list. The view still
        // starts its activity with mediatype 1 and reports only code 0.
        setAdsinfo("sdkinter.api", "error_code", "5");
        setAdsinfo("sdkinter.api", "use_ssp", "1");
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8));
        ads.getJSONObject("sdkinter.api").getJSONObject("adsinfo").put("ad", new JSONArray());
        Files.write(adsFile.toPath(), ads.toString().getBytes(StandardCharsets.UTF_8));
        loadInterstitial();

        await("ssp image shown", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("mediatype", -1));
        assertEquals(List.of("code 0"), events);

        setAdsinfo("sdkinter.api", "error_code", "0");
        // The next reply has error_code 0 and ad_type 4.
        setAdsinfo("sdkinter.api", "ad_type", "4");
        events.clear();
        loadInterstitial();
        await("asked again", () -> asked("/sdkinter.api") == 2);
        // Removes the active network right after the second /sdkinter.api request. The view
        // reports -100 as its only event.
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        await("no network reported", () -> !events.isEmpty());
        assertEquals(List.of("code -100"), events);
    }
}
