/*
 * Foreground service that, while it runs, watches for the screen turning off and opens
 * MainActivity as a lock screen when no call is active. On Android O and above, onCreate creates
 * the notification channel and enters the foreground. onStartCommand registers the screen-off
 * receiver and onDestroy unregisters it. On screen off the receiver stores the call state in
 * lastCallState, which the PhoneStateListener also updates, and only the idle state goes on to
 * startLockScreenActivity. That method decides from the "lock_type" and "lock_show_time"
 * preferences whether to launch now.
 */
package com.talvelor.screen.dailycommonspain.lockscreen.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.talvelor.screen.dailycommonspain.R
import com.talvelor.screen.dailycommonspain.activity.MainActivity
import com.talvelor.screen.dailycommonspain.common.LockTimeUtil
import com.talvelor.screen.dailycommonspain.common.MyApplication
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper

class LockScreenService : Service() {
    /**
     * Lazy, so the system service is fetched on first use, after the service has a context, rather
     * than during construction.
     */
    private val telephonyManagerLazy: Lazy<TelephonyManager> =
        lazy { getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
    private val telephonyManager: TelephonyManager
        get() = telephonyManagerLazy.value

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Null until a screen-off event or a listener callback sets it; while it is null, no lock
     * screen is launched.
     */
    private var lastCallState: Int? = null


    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate")
        // Below O, the service neither creates a channel nor enters the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createMainNotificationChannel(this)
            startForeground(
                MyApplication.notificationId,
                createNotificationBuilder().build()
            )
        }
    }

    override fun onDestroy() {
        setScreenOffReceiverRegistered(false)
    }

    /**
     * START_STICKY lets the system recreate the service after killing it, and each start registers
     * the receiver again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        setScreenOffReceiverRegistered(true)
        return START_STICKY
    }

    private fun startLockScreenActivity() {
        Log.e(TAG, "startLockScreenActivity")

        // A missing key reads as 0, so a fresh install takes the immediate-launch branch.
        val lockType = SharedPrefsHelper.getIntOrDefault(
            applicationContext,
            "lock_type",
            0
        )
        Log.e(TAG, "startLockScreenActivity lockType $lockType")

        if (lockType == 0) {
            Log.e(TAG, "LockScreenService lockType $lockType")
            Intent(
                MyApplication.getAppContext(), MainActivity::class.java
            ).apply {
                // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                // with CLEAR_TOP reuses an existing MainActivity and clears anything above it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.also {
                startActivity(it)
            }
        } else {
            val lockShowTime = SharedPrefsHelper.getString(
                applicationContext,
                "lock_show_time"
            )
            Log.e(TAG, "startLockScreenActivity lockShowTime $lockShowTime")

            // On the first launch with a non-zero type, the current date is stored and the
            // activity opens, while lock_type keeps its value.
            if (lockShowTime == null) {
                Log.e("startActivity", "on")
                SharedPrefsHelper.putString(
                    applicationContext,
                    "lock_show_time",
                    LockTimeUtil.getCurrentDate()
                )
                Intent(
                    this@LockScreenService,
                    MainActivity::class.java,
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }.also {
                    startActivity(it)
                }
            } else {
                // Example: with lock_type 2 and a stored time, a false result means this
                // screen-off shows nothing. Once chkDate returns true, the time is refreshed,
                // lock_type drops to 0 and the activity opens, so later screen-offs launch
                // immediately.
                if (LockTimeUtil.chkDate(lockShowTime, lockType)) {
                    Log.e("startActivity", "on")
                    SharedPrefsHelper.putString(
                        applicationContext,
                        "lock_show_time",
                        LockTimeUtil.getCurrentDate()
                    )
                    SharedPrefsHelper.putInt(
                        applicationContext,
                        "lock_type",
                        0
                    )
                    Intent(
                        this@LockScreenService,
                        MainActivity::class.java,
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }.also {
                        startActivity(it)
                    }
                }
            }
        }
    }

    private val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, receivedIntent: Intent) {
            // Broadcasts without a context are ignored.
            if (context == null) return
            when (receivedIntent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    // Records the call state at the moment the screen goes off.
                    telephonyManager?.callState?.let { state ->
                        lastCallState = state
                    } ?: (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .also { telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE) }
                    // Only CALL_STATE_IDLE opens the lock screen, so ringing or in-call states
                    // never cover the call screen.
                    lastCallState?.let { state ->
                        when (state) {
                            TelephonyManager.CALL_STATE_IDLE -> {
                                startLockScreenActivity()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The false branch expects the receiver to have been registered, since the platform rejects
     * unregistering an unknown receiver.
     */
    private fun setScreenOffReceiverRegistered(isRegistered: Boolean) {
        Log.e(TAG, "stateReceiver $isRegistered")
        if (isRegistered) {
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
            }.also {
                registerReceiver(screenOffReceiver, it)
            }
        } else {
            unregisterReceiver(screenOffReceiver)
        }
    }

    /**
     * Keeps lastCallState current between screen-off events once it is registered with listen for
     * call-state changes.
     */
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            lastCallState = state
        }
    }

    /**
     * onCreate calls this only on O and above, so the branch with an empty channel id is not
     * reached from there.
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder {
        Log.e(TAG, "createNotificationCompatBuilder${Build.VERSION.SDK_INT}")
        val builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "createNotificationCompatBuilder")
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_CHANNEL_ID, NotificationChannelHelper.getChannelId())
                putExtra(
                    Settings.EXTRA_APP_PACKAGE,
                    MyApplication.getAppContext().packageName
                )
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
            // code 1 instead of making a new one.
            val pendingIntent =
                PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            NotificationCompat.Builder(this, NotificationChannelHelper.getChannelId()).apply {
                // The full-screen intent opens this app's notification settings for the service
                // channel.
                setFullScreenIntent(pendingIntent, true)
                setSmallIcon(R.mipmap.ic_launcher_round)
                setStyle(NotificationCompat.BigPictureStyle())
                setContentTitle(getString(R.string.app_name))
                setContentText(
                    getString(R.string.app_name)
                )
            }
        } else {
            NotificationCompat.Builder(this, "")
        }
        return builder
    }

    companion object {
        private const val TAG = "LockScreenService"
    }
}
