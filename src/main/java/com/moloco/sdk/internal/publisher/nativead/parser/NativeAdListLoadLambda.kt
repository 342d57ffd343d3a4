/*
 * Builds suspend lambdas that load native ad assets. The single-asset lambda pairs each asset with
 * its load result. The list lambdas start one async child per asset in the receiver scope, so all
 * loads run concurrently, and awaitAll returns their results in the same order as the input list.
 */
package com.moloco.sdk.internal.publisher.nativead.parser

import com.moloco.sdk.internal.ilrd.IlrdLambda
import com.moloco.sdk.internal.publisher.loadNativeAdAsset
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdAsset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * The result is paired with its asset so callers can match each load back to the asset it came
 * from.
 */
internal fun nativeAdAssetLoadLambda(
    asset: NativeAdAsset,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend CoroutineScope.() -> Pair<NativeAdAsset, Any?> = {
    asset to loadNativeAdAsset(asset, lazy, timeoutMs)
}

// Loads all assets concurrently and waits for every result.
internal fun nativeAdListLoadLambda(
    assets: List<NativeAdAsset>,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend CoroutineScope.() -> Any? = {
    val loads = assets.map {
        async(block = nativeAdAssetLoadLambda(it, lazy, timeoutMs))
    }
    loads.awaitAll()
}

internal fun nativeAdListIlrdLoadLambda(
    assets: List<NativeAdAsset>,
    lazy: Lazy<*>,
    timeoutMs: Long
): suspend CoroutineScope.() -> Any? = {
    val loads = assets.map {
        // Same fan-out as above, but each child runs IlrdLambda, with the extra arguments passed
        // as they stand.
        async(block = IlrdLambda(it, lazy, timeoutMs, null, 3))
    }
    loads.awaitAll()
}
