/*
 * Keeps shared ad state in a lazily created instance from getInstance: the ad id, the client,
 * campaign and placement ids, and request params. prepareAdRequest stores the three ids and calls
 * requestConfig. requestConfig decides on a worker thread whether to fetch config, fetch package
 * targets or skip. A skip leads to isIntervalPassed, whose verdict reaches the caller through a
 * Handler. The ad id is read from FileStorage and loaded through AdIdLoadTask, then written back.
 * adId and prefs are plain fields assigned from several threads and callbacks, so whichever
 * assignment runs last decides their value.
 */
package com.dorretec.android.share;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorretec.android.bean.RequestParams;
import com.mz.common.Logger;
import com.mz.common.listener.ResultListener;
import com.mz.common.network.request.NetworkRequest;
import com.mz.common.utils.AdIdProvider.ResultData;
import com.mz.common.utils.FileStorage;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdManager {
    /**
     * Set on the first getInstance call; the constructor is public, so other instances can still
     * be created directly.
     */
    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();

        return instance;
    }

    public String adId = "";
    /**
     * Replaced by a new FileStorage on every load and save path, so it only reflects the most
     * recent assignment.
     */
    public FileStorage prefs = null;

    /**
     * These three stay empty until prepareAdRequest sets them. requestConfig returns without any
     * callback while clientId or campaignId is empty, and isIntervalPassed builds its storage key
     * from all three.
     */
    public String campaignId = "";
    public String placementId = "";
    public String clientId = "";

    /**
     * 통신을 위한 변수들
     */
    public RequestParams bean = null;

    /**
     * 생성자
     */
    public AdManager() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * 파라미터 전송값을 만들어서 리턴한다.
     */
    public String getBeanString(android.content.Context ctx, String requestFormat) {
        // Created on first use and shared with getResponseFormat, so both work on the same
        // RequestParams.
        if (bean == null) bean = new RequestParams();
        return bean.buildRequest(ctx, requestFormat);
    }


    /**
     * 위치값 허용
     */
    public String getLocationFlag(android.content.Context ctx) {
        // Reads key "Loaction" from the preferences file of the same name. A missing key gives "",
        // which yields "0"; only the exact string "1" yields "1".
        String isAllowed = getPrefString(ctx, "Loaction", "Loaction");
        if (isAllowed != null && "1".equals(isAllowed)) return "1";
        return "0";
    }

    public String loadAdId(android.content.Context ctx) {
        // A new expression is never null, so the file is always consulted; adId changes only when
        // "ad_id" is stored, otherwise the previous value is returned.
        if ((prefs = new FileStorage(ctx)) != null) {
            if (prefs.has("ad_id")) {
                adId = prefs.read("ad_id");
            }
        }
        return adId;
    }

    public boolean isSupportedVersion() throws Exception {
        int apiVersion = 0;
        String releaseVersion = "";
        apiVersion = Build.VERSION.SDK_INT;
        releaseVersion = android.os.Build.VERSION.RELEASE;

        Logger.info("★★★★★★★");
        Logger.info("★ Release Version : "+ 4.4 +"이상에서만 구동 가능");
        Logger.info("★ API Version : "+ Build.VERSION_CODES.KITKAT +"이상에서만 구동 가능");
        Logger.info("★ apiVersion : "+ apiVersion);
        Logger.info("★ releaseVersion : "+ releaseVersion);
        Logger.info("★★★★★★★");

        // True only for API level KITKAT or above; an SDK_INT of zero yields false.
        return (apiVersion > 0) ? (apiVersion >= Build.VERSION_CODES.KITKAT) : false;
    }

    public String getDeviceModel() {
        String devModel = Build.MODEL;
        // Every space is removed, so a model "AB 12" becomes "AB12" before getUserAgent appends
        // it.
        return (devModel.replaceAll(" ", ""));
    }

    /**
     * 응답값을 변환해서 리턴한다.
     */
    public String getResponseFormat(int idx) {
        if (bean == null) bean = new RequestParams();
        return bean.getResponseFormat(idx);
    }

    /**
     * 모듈 버젼 확인
     */
    public void logVersion() {
        Log.d("MZ", "version : 105");
        Log.d("MZ", "release Date : 20181123");
    }

    /**
     * ad id 를 비동기로 가져온다. ( 파일로 저장 -> 파일헤드로 로드 )
     */
    public void fetchAdId(final android.content.Context ctx) {
        // load from file
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs concurrently with the AdIdLoadTask started below, with no ordering between
                // them. Both write adId, so whichever finishes last decides it.
                prefs = new FileStorage(ctx);
                if (prefs != null) {
                    if (prefs.has("ad_id")) {
                        adId = prefs.read("ad_id");
                    }
                }
            }
        }).start();
        AdIdLoadTask adLoadTask = new AdIdLoadTask(ctx, new ResultListener() {
            @Override
            public void onResultReceived(ResultData response) {
                // A null result, from a failed load, leaves adId and the stored file unchanged.
                if (response != null) {
                    adId = response.getId();
                    // Assigned here too, so the new id is written even before the reader thread
                    // has assigned prefs.
                    prefs = new FileStorage(ctx);
                    if (prefs != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Writes adId as it stands when this thread runs, not necessarily
                                // the id from this response.
                                prefs.write("ad_id", adId);
                            }
                        }).start();
                    }
                }
            }
        });
        adLoadTask.execute();
    }

    public interface AdIdCallback {
        void onAdIdReceived(String adId);
    }

    /**
     * ad id 를 비동기로 가져온다. ( 파일로 저장 -> 파일헤드로 로드 )
     */
    public void fetchAdIdAsync(final Handler handler, final android.content.Context ctx, final AdIdCallback callback) {
        // Only executed when the file holds no id, so a stored id skips the provider load
        // entirely.
        final AdIdLoadTask adLoadTask = new AdIdLoadTask(ctx, new ResultListener() {
            @Override
            public void onResultReceived(ResultData response) {
                // Reassigns the shared prefs field before the null check on the response. A null
                // response (no id could be loaded) calls back at once with the id as it stands.
                prefs = new FileStorage(ctx);
                if (response != null) {
                    adId = response.getId();
                    if (prefs != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback is posted only after the write, so the receiver
                                // gets the id once it has been stored.
                                prefs.write("ad_id", adId);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAdIdReceived(adId);
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    callback.onAdIdReceived(adId);
                }// end ifi
            }
        });
        // load from file or call new
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the file on a worker thread. A stored id is posted to the callback and the
                // task never runs; otherwise execute is posted to the handler, whose thread must
                // be the main thread for AsyncTask.execute.
                prefs = new FileStorage(ctx);
                if (prefs != null) {
                    if (prefs.has("ad_id")) {
                        adId = prefs.read("ad_id");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAdIdReceived(adId);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adLoadTask.execute();
                            }
                        });
                    }
                }
            }
        }).start();
    }


    public interface ConfigCallback {
        void onSkipped();

        void onResponse(NetworkRequest.RequestResult result);
    }

    /**
     * Each Handler below is created without a Looper, so this method must be called on a thread
     * that has one, and all callbacks run on that thread.
     */
    public void requestConfig(final android.content.Context ctx, final int ad_type, final String app_key, final ConfigCallback callback) {
        final AdRequestSender sender = new AdRequestSender();

        // Sends the ids as they stand when the message is handled; onComplete maps to onSkipped
        // and onResult to onResponse.
        Handler configHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                sender.requestConfig(ctx, clientId, campaignId, placementId, ad_type, app_key, new AdRequestSender.RequestCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSkipped();
                    }

                    @Override
                    public void onResult(NetworkRequest.RequestResult result) {
                        callback.onResponse(result);
                    }
                });
                super.dispatchMessage(msg);
            }
        };
        // Same mapping as configHandler, but fetches the package target list instead of config.
        Handler packageTargetHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                sender.requestPackageTargets(ctx, clientId, campaignId, app_key, new AdRequestSender.RequestCallback() {
                    @Override
                    public void onComplete() {
                        callback.onSkipped();
                    }

                    @Override
                    public void onResult(NetworkRequest.RequestResult result) {
                        callback.onResponse(result);
                    }
                });
                super.dispatchMessage(msg);
            }
        };
        // Used when no request is due; it reports a skip directly.
        Handler finishHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                callback.onSkipped();
                super.dispatchMessage(msg);
            }
        };

        new Thread(new Runnable() {
            public void run() {
                try {
                    String strCallPeriod = "";                                            // conf_period 저장값
                    String pkgTarget = "";
                    boolean pkg_flag = false;                                            // 패키지 대상 리스트 사용 여부
                    long currentTime = Calendar.getInstance().getTimeInMillis();        // 현재시간값 밀리초형태로 가져오기.
                    // Defaults to now, so with no stored conf_period the comparison below is true
                    // and config is requested.
                    long currentTimeSumPeriod = currentTime;

                    strCallPeriod = sender.getString(ctx, "conf_period");

                    if (strCallPeriod != null && !"".equals(strCallPeriod) && strCallPeriod.length() > 0) {
                        // conf_period is treated as an absolute time in milliseconds, not a
                        // duration. A non-numeric value throws and lands in the catch, which
                        // requests package targets.
                        currentTimeSumPeriod = (Long.parseLong(strCallPeriod));
                    }

                    Logger.debug("config : currentTime : " + currentTime);
                    Logger.debug("config : currentTimeSumPeriod : " + currentTimeSumPeriod);

                    // Returns without sending any message, so none of the callback's methods fire.
                    if ("".equals(clientId) || "".equals(campaignId)) {
                        // 광고 호출시 클라이언트아이디값, 캠페인아이디값 인자값 확인
                        return;
                    }

                    // Example: a stored value of 1000 with now at 1500 gives 1500 >= 1000, so
                    // config is requested. A stored value of 2000 skips config and checks package
                    // targets instead.
                    if (currentTime >= currentTimeSumPeriod) {
                        // 현재시간이 저장값 이상일 경우 설정 정보 요청
                        configHandler.sendEmptyMessage(0);
                    } else {
                        Logger.info("pkg_target_period : " + sender.getString(ctx, "pkg_target_period"));

                        // 패키지 대상 리스트 사용 여부를 가져온다
                        pkgTarget = sender.getString(ctx, "pkg_target_period");
                        // pkg_flag is consulted only when pkg_target_period holds a value;
                        // otherwise it stays false and finishHandler reports a skip.
                        if (pkgTarget != null && !"".equals(pkgTarget)) {
                            Logger.info("pkg_flag : " + sender.getBoolean(ctx, "pkg_flag"));
                            pkg_flag = sender.getBoolean(ctx, "pkg_flag");
                        }

                        if (pkg_flag) {
                            // true 일 경우 패키지 대상 리스트 사용
                            Logger.debug("패키지 타겟 리스트사용");

                            Calendar cal = Calendar.getInstance();
                            if (pkgTarget == null || "".equals(pkgTarget)) {
                                // 설정값이 아무런 값이 없어 패키지 타겟 리스트 요청
                                Logger.debug("아무값도 없어 패키지 타겟 리스트 요청");
                                packageTargetHandler.sendEmptyMessage(0);
                            } else {
                                long currentMille = cal.getTimeInMillis(); // 현재시간 값을 밀리초로 가져오기
                                // Long.valueOf throws on a non-numeric period, and the catch turns
                                // that into a package target request.
                                long saveMille = Long.valueOf(pkgTarget);
                                Logger.debug("currentMille : " + currentMille);
                                Logger.debug("saveMille : " + saveMille);
                                // The comparison is strict, so a stored time equal to now does not
                                // trigger a request.
                                if (currentMille > saveMille) {
                                    // 패키지 타겟 리스트 요청
                                    Logger.debug("패키지 타겟 리스트 요청");
                                    packageTargetHandler.sendEmptyMessage(0);
                                } else {
                                    Logger.debug("패키지 타겟 리스트 요청할 시간이 아님");
                                    finishHandler.sendEmptyMessage(0);
                                }
                            }
                        } else {
                            // false 일 경우 패키지 대상 리스트 미사용
                            Logger.debug("패키지 타겟 리스트 미사용");

                            finishHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the steps above falls back to requesting package targets.
                    e.printStackTrace();
                    Logger.debug("Exception :패키지 타겟 리스트 요청");
                    packageTargetHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * 문자열 값 가져오기
     */
    public String getPrefString(android.content.Context ctx, String pref, String key) {
        // Opens the MODE_PRIVATE file named by pref; a missing key gives "" rather than null.
        SharedPreferences prefs = ctx.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * 문자열 값 저장하기
     */
    public void putPrefString(android.content.Context ctx,
                              String pref, String key, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, value);
        // commit writes synchronously, so the calling thread waits for the file write.
        ed.commit();
    }

    /**
     * USER_AGENT 값 만들기
     */
    public String getUserAgent() {
        // Example: model "AB 12" with release "9" gives "AB12 9 " followed by the fixed SDK tag.
        StringBuffer strUserAgent = new StringBuffer();
        strUserAgent.append(getDeviceModel() + " ");
        strUserAgent.append(Build.VERSION.RELEASE + " ");
        strUserAgent.append("Android AcmeSDKVer=2.0");
        return strUserAgent.toString();
    }

    public interface AdResultListener {
        void onResult(boolean isPassed);

        void onError(NetworkRequest.RequestResult result);
    }

    /**
     * Stores the ids, then runs requestConfig. A skip starts the interval check on a new thread,
     * and its result reaches listener.onResult. Any request result, successful or not, reaches
     * listener.onError.
     */
    public void prepareAdRequest(final android.content.Context ctx, String client_id, String campaign_id, String placement_id, final int ad_type, final String app_key, final AdResultListener listener) {

        // 외부에서 전달받은 인자값을 클래스 내부 변수에 셋팅한다.
        this.clientId = client_id;
        this.campaignId = campaign_id;
        this.placementId = placement_id;

        // Bound to the calling thread's Looper, so onResult runs there; msg.obj carries a boxed
        // Boolean that is unboxed here.
        final Handler resultHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                boolean isPassed = (boolean) msg.obj;
                listener.onResult(isPassed);
                super.dispatchMessage(msg);
            }
        };


        requestConfig(ctx, ad_type, app_key, new ConfigCallback() {
            @Override
            public void onSkipped() {
                new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        // isIntervalPassed reads and writes storage, so it runs on its own thread
                        // rather than on the handler's thread.
                        msg.obj = isIntervalPassed(ctx, ad_type, app_key);
                        resultHandler.sendMessage(msg);
                    }
                }).start();
            }

            @Override
            public void onResponse(NetworkRequest.RequestResult result) {
                listener.onError(result);
            }
        });
    }


    /**
     * Allows a request when no pass time is stored, or when more than the configured interval has
     * elapsed since the stored one. Each allowed pass records the current time under a key built
     * from the ids, ad type and app key.
     */
    private boolean isIntervalPassed(final android.content.Context ctx, int ad_type, String app_key) {

        AdRequestSender sender = new AdRequestSender();

        try {
            // Times are stored and parsed in this format, with whole seconds, a 12-hour clock with
            // AM/PM marker and the default locale. Parsing therefore depends on the locale
            // matching the one used when the time was saved.
            final SimpleDateFormat textFormat = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
            String currentTime = textFormat.format(new Date());
            // 위에서 지정한 포멧 형태로 현재 시간값을 담는다.
            String storedTime = sender.getString(ctx, "ad_time" + clientId + campaignId + placementId + "_" + ad_type + "_" + app_key);
            if ("".equals(storedTime)) {
                // 저장값이 없을 경우 현재시간을 저장하고 통과
                sender.putString(ctx, "ad_time" + clientId + campaignId + placementId + "_" + ad_type + "_" + app_key, currentTime);

                return true;
            } else {
                // 기존에 저장된 값이 있을 경우, 시간세션 비교후에 세션을 구분하자.
                String saveDate = sender.getString(ctx, "ad_time" + clientId + campaignId + placementId + "_" + ad_type + "_" + app_key);
                if (saveDate == null || "".equals(saveDate)) {
                    // 저장값이 없으므로 새로 생성된 값으로 초기화
                    sender.putString(ctx, "ad_time" + clientId + campaignId + placementId + "_" + ad_type + "_" + app_key, currentTime);
                    return true;
                }
                ParsePosition parsePosition = new ParsePosition(0);
                Date currentDate = Calendar.getInstance().getTime();            // 현재시간 Date형식으로 가져오기
                // Parsing with a ParsePosition returns null on an unreadable value instead of
                // throwing. getTime then throws, and the method returns true without storing a new
                // time.
                Date lastPassDate = textFormat.parse(saveDate, parsePosition);                // 저장해뒀던 날자값을 Date형식으로 가져오기
                long lastPassMillis = lastPassDate.getTime();                            // 저장해뒀던 날자값 밀리초형태로 가져오기
                long sectime = 0;
                // Example: stored 10:00:00 and now 10:01:30 gives 90 seconds.
                sectime = (currentDate.getTime() - lastPassMillis) / 1000;   // 현재시간과 저장된 시간값의 차를 초로 구한다.

                Logger.info("interval_sec : " + clientId + ", " + campaignId + ", " + placementId + ", " + ad_type + ", " + app_key);
                String intervaltime = "";
                // The interval arrives as a string; a non-numeric value throws and the request is
                // allowed.
                intervaltime = sender.getIntervalSeconds(ctx, clientId, campaignId, placementId, ad_type, app_key);
                Logger.info("interval_sec : " + Integer.valueOf(intervaltime));

                // 인터벌 타임(초)과 경과 시간 비교
                if (Integer.valueOf(intervaltime) > 0) {
                    if (sectime <= Long.valueOf(intervaltime)) {
                        Logger.debug("It need interval Time (" + (Long.valueOf(intervaltime) - sectime) + ")sec");
                        // Blocking leaves the stored time unchanged, so the wait counts from the
                        // last allowed pass.
                        return false;
                    } else {
                        Logger.debug("sectime : " + sectime);
                    }
                } else {
                    Logger.debug("interval pass");
                }
            }
            // Reached only when the request is allowed; the new pass time restarts the interval.
            sender.putString(ctx, "ad_time" + clientId + campaignId + placementId + "_" + ad_type + "_" + app_key, currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean isNotEmpty(String str) {
        // True for any non-null, non-empty string, including one made only of spaces.
        return (str == null || "".equals(str)) ? Boolean.FALSE : Boolean.TRUE;
    }
    /**
     * Returns the largest multiple of unit not above max, or unit itself when unit already exceeds
     * max; expects a positive unit. Example: unit 30 and max 100 try 30, 60, 90, then 120 > 100
     * stops, giving 90.0.
     */
    public float largestMultiple(int unit, int max) {
        int i = 1;
        int temp = 0;
        float result = unit;
        while (true) {
            temp = unit * i;
            if (temp > max)
                break;
            result = temp;
            i++;
        }
        return result;
    }
}
