package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream

/** Told of a media stream's progress. */
interface MediaStreamCallback
