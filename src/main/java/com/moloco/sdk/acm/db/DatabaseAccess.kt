package com.moloco.sdk.acm.db

/** The SDK's database access, held while an ad shows. */
object DatabaseAccess {
    @Volatile
    @JvmField
    var held = false

    @JvmStatic
    fun release() {
        held = false
    }
}
