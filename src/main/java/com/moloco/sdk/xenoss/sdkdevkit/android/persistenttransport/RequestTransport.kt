/*
 * Holds the request timeout and checks whether the network is connected.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport

import android.net.NetworkInfo

/** Sends requests with its config. */
class RequestTransport(@JvmField val config: Config) {
    class Config(@JvmField val timeoutMs: Int)

    companion object {
        /**
         * A null NetworkInfo counts as unavailable, as does one that is not connected.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun isNetworkAvailable(info: NetworkInfo?): Boolean = info?.isConnected == true
    }
}
