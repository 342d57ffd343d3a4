package com.moloco.sdk.internal.ilrd

import com.moloco.sdk.internal.publisher.loadNativeAdAsset
import com.moloco.sdk.internal.publisher.nativead.model.NativeAdAsset
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Kind 3: loads one native asset and pairs the result with it. */
class IlrdLambda(
    private val asset: NativeAdAsset,
    private val lazy: Lazy<*>,
    private val timeoutMs: Long,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Pair<NativeAdAsset, Any?> {
    override suspend fun invoke(scope: CoroutineScope) = asset to loadNativeAdAsset(asset, lazy, timeoutMs)
}

/** Kind 23: collects the flow on the context, sending each value to the channel scope. */
class IlrdFlowBlock(
    private val context: kotlin.coroutines.CoroutineContext?,
    private val flow: kotlinx.coroutines.flow.Flow<Any?>?,
    private val scope: kotlinx.coroutines.channels.ProducerScope<Any?>?,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) =
        kotlinx.coroutines.withContext(context ?: kotlin.coroutines.EmptyCoroutineContext) { flow?.collect { scope!!.send(it) } ?: Unit }
}
