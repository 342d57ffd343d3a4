package com.moloco.sdk.internal.publisher.nativead.model

/** One asset of a native ad, by its id and where it is fetched from. */
data class NativeAdAsset(val id: Int, val url: String?)
