/*
 * Loads the loader's main VAST ad under a time limit.
 */
package com.moloco.sdk.internal.services.analytics

import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastAdLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation

/** Kind 1: loads the main VAST ad within the timeout. */
class AnalyticsLambda(
    private val timeoutMs: Long,
    private val loader: VastAdLoader,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Outcome {
    /**
     * Past timeoutMs, withTimeout throws TimeoutCancellationException, so the caller gets an
     * exception rather than an Outcome.
     */
    override suspend fun invoke(scope: CoroutineScope): Outcome = withTimeout(timeoutMs) { loader.fetchVast() }
}
