package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStreamCallback
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation

/** Keeps the media downloads in progress, by URL, and the downloader that runs them. */
class MediaCacheManager(@JvmField val downloader: Downloader) {
    fun interface Downloader {
        suspend fun download(url: String?, file: File?, tag: String?, callback: MediaStreamCallback?)
    }

    @JvmField val activeJobs = ConcurrentHashMap<String, Any>()
    @JvmField val activeStreams = ConcurrentHashMap<String, Any>()
}

/** Runs one media download through the manager's downloader. */
class MediaDownloadBlock(
    private val downloader: MediaCacheManager.Downloader, private val url: String?, private val file: File?,
    private val callback: MediaStreamCallback?, private val tag: String?, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = downloader.download(url, file, tag, callback)
}
