package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid

import vendor.FileDownloader
import vendor.ReadyGate

/** Downloads MRAID content once ready, tracking the pending downloads under its lock. */
class MraidContentLoader(@JvmField val downloader: Lazy<FileDownloader>) {
    @JvmField val readyGate = ReadyGate()
    @JvmField val lock = Any()
    @JvmField val pendingDownloads = LinkedHashMap<Any?, Any?>()
}
