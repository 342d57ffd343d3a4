/*
 * A media download's outcome: three fixed cases, the downloaded file, or the exception raised.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import java.io.File

sealed class DownloadResult {
    object NotAvailable : DownloadResult()

    object ClientError : DownloadResult()

    object ServerError : DownloadResult()

    class FileResult(@JvmField val file: File) : DownloadResult()

    class ErrorResult(@JvmField val error: Exception) : DownloadResult()
}
