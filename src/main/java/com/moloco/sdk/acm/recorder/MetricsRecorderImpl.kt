package com.moloco.sdk.acm.recorder

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/** Keeps the SDK's timers, by name, and its event counts. */
class MetricsRecorderImpl {
    @JvmField
    val timerStarts = ConcurrentHashMap<String, Long>()

    @JvmField
    val counts = ConcurrentHashMap<String, Int>()

    /** Starts the named timer and gives its name. */
    fun startTimer(name: String): String {
        timerStarts[name] = SystemClock.elapsedRealtime()
        return name
    }

    fun count(name: String) {
        counts.merge(name, 1, Int::plus)
    }
}
