package com.moloco.sdk.internal.publisher.nativead.parser

import com.moloco.sdk.internal.ilrd.IlrdLambda
import com.moloco.sdk.internal.publisher.loadNativeAdAsset
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdAsset
import ad.render.in0
import ad.render.mf3
import ad.render.y76

/**
 * Pairing the result with its asset keeps each result matched to its asset.
 */
internal fun nativeAdAssetLoadLambda(
    asset: NativeAdAsset,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend in0.() -> Pair<NativeAdAsset, Any?> = {
    asset to loadNativeAdAsset(asset, lazy, timeoutMs)
}

// Loads all assets concurrently and waits for every result.
internal fun nativeAdListLoadLambda(
    assets: List<NativeAdAsset>,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend in0.() -> Any? = {
    val loads = assets.map {
        // Every asset's load is started before any is awaited; an empty list yields no loads.
        mf3.k(this, null, nativeAdAssetLoadLambda(it, lazy, timeoutMs), 3)
    }
    y76.o(loads)
}

internal fun nativeAdListIlrdLoadLambda(
    assets: List<NativeAdAsset>,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend in0.() -> Any? = {
    val loads = assets.map {
        mf3.k(this, null, IlrdLambda(it, lazy, timeoutMs, null, 3), 3)
    }
    y76.o(loads)
}
