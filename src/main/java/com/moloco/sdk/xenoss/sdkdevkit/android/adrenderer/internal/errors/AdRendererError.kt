package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

/** Why an ad could not be loaded or shown. */
interface AdRendererError

enum class VastAdLoadError : AdRendererError {
    VAST_AD_LOAD_INTERNAL_TIMEOUT_ERROR,
    VAST_AD_LOAD_TIMEOUT_ERROR
}
