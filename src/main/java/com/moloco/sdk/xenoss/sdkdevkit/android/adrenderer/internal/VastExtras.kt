package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation

/** What a VAST ad shows beside its media, from the ad's extras config (none without one). */
data class VastExtras(val config: Any?)

/** Kind 0: loads the extras within the timeout; without extras it gives empty ones. */
class VastExtrasLoadLambda(
    private val timeoutMs: Long,
    private val extras: VastExtras?,
    private val loader: VastAdLoader,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> VastExtras {
    override suspend fun invoke(scope: CoroutineScope): VastExtras = withTimeout(timeoutMs) { extras ?: VastExtras(null) }
}
