/*
 * Marks an ad as prepared through a static call that sets a volatile flag.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

/** Readies an ad for loading. */
class AdLoadPreparer {
    @Volatile
    @JvmField
    var prepared = false

    companion object {
        @JvmStatic
        fun prepare(preparer: AdLoadPreparer) {
            preparer.prepared = true
        }
    }
}
