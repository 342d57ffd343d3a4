package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.moloco.sdk.internal.publisher.PublisherAdSession
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAdRenderer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation

/** Shows a VAST ad; what it shows is set on the companion before it starts. */
class VastActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = WeakReference(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        closed?.complete(Unit)
    }

    companion object {
        @JvmField var renderer: VastAdRenderer? = null
        @JvmField var displaySettings: Any? = null
        @JvmField var session: PublisherAdSession? = null
        @JvmField var controller: Any? = null
        @JvmField var currentActivity = WeakReference<Activity>(null)

        /** Completed when the shown activity is destroyed; the show task waits on it. */
        @JvmField var closed: CompletableDeferred<Unit>? = null
    }
}

/** Starts the VAST activity for a session with the payload, in the scope; gives the job, which ends with the activity. */
class VastShowTask(
    private val session: PublisherAdSession?, private val context: Context?, private val config: AdRenderConfig,
    private val payload: String?, completion: Continuation<*>?
) : suspend (CoroutineScope) -> Job {
    override suspend fun invoke(scope: CoroutineScope): Job = scope.launch {
        VastActivity.session = session
        val closed = CompletableDeferred<Unit>().also { VastActivity.closed = it }
        context!!.startActivity(Intent(context, VastActivity::class.java).putExtra("payload", payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        closed.await()
    }
}
