package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastExtras

/** A parsed VAST ad and the extras loaded for it. */
data class VastAd(val document: Any?, val extras: VastExtras? = null) {
    companion object {
        @JvmStatic
        fun withExtras(ad: VastAd, extras: VastExtras): VastAd = ad.copy(extras = extras)
    }
}

class VastAdRenderer
