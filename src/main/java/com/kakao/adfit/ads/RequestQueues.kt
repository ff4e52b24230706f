package com.kakao.adfit.ads

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

/**
 * One Volley queue for the whole app, made on first use. It is put together here as
 * Volley.newRequestQueue does on current platforms: that class also links the legacy Apache HTTP
 * client, which a JVM host such as Robolectric cannot load.
 */
internal object RequestQueues {

    @Volatile
    private var queue: RequestQueue? = null

    fun getRequestQueue(context: Context): RequestQueue {
        // Fast path without the lock. @Volatile makes a queue set by another thread visible here.
        queue?.let { return it }
        // The check is repeated under the lock, so only one queue is ever made and started.
        synchronized(this) {
            return queue ?: RequestQueue(
                DiskBasedCache(File(context.applicationContext.cacheDir, "volley")),
                BasicNetwork(HurlStack())
            ).also {
                // Started before it is published, so no caller gets a queue that has not started.
                it.start()
                queue = it
            }
        }
    }
}
