/*
 * Receives one ad load's result: success, or failure with its reason.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AdRendererError

interface AdLoadListener {
    fun onLoaded()

    fun onLoadFailed(error: AdRendererError)
}
