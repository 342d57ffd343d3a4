package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose

import ad.render.StateLayer
import ad.render.TweenAnimation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Kind 24: the state layer's reset, its alpha animated back to 0 with the given spec. */
class i(private val target: Any?, private val spec: Any?, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = (target as StateLayer).animateTo(0f, spec as TweenAnimation)
}
