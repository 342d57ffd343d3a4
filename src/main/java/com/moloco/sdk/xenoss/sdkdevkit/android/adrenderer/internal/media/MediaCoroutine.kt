/*
 * Runs one of eleven suspendable tasks chosen by kind: a media download, a VAST show, an HTTP
 * request whose status is checked, an MRAID file download, lifecycle-bound flow work, a
 * lock-guarded block, an image interceptor chain, a recomposer run, gesture input handling, a view
 * load and show, and a four-corner bitmap scan. Each constructor stores its inputs in the slots
 * arg1 to arg5. The create method copies those slots, and for some kinds the receiver value, into
 * a fresh instance. The invoke method then starts that instance through invokeSuspend. The label
 * field records which suspending call a resume returns to, and some kinds reuse the arg slots to
 * keep values across that suspension.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.moloco.sdk.acm.db.DatabaseAccess
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.ilrd.IlrdFlowBlock
import com.moloco.sdk.internal.publisher.PublisherAdSession
import com.moloco.sdk.internal.publisher.PublisherScopedLambda
import com.moloco.sdk.internal.publisher.PublisherSuspendLambda
import com.moloco.sdk.internal.publisher.PublisherUtils
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStreamCallback
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid.MraidContentLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastShowTask
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.touch.TouchGestureState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.job
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlin.time.Duration
import vendor.BodyTypeInfo
import vendor.ComposeHelpers
import vendor.ComposeRunner
import vendor.ComposeUnit
import vendor.ContextElements
import vendor.CornerLayout
import vendor.CornerScanner
import vendor.Coroutines
import vendor.DisplayTarget
import vendor.DownloadedContent
import vendor.EmptyBody
import vendor.EnumInts
import vendor.Failures
import vendor.FileDownloader
import vendor.FrameClock
import vendor.GestureBlock
import vendor.GestureHandler
import vendor.GestureListener
import vendor.GlobalSnapshots
import vendor.HttpReply
import vendor.ImagePipeline
import vendor.ImageRequest
import vendor.InterceptorChain
import vendor.LifecycleSource
import vendor.LifecycleStage
import vendor.LinkNode
import vendor.LinkedKeySet
import vendor.LockHandle
import vendor.Markers
import vendor.MraidDownloadRequest
import vendor.ObserverHandle
import vendor.PointerScope
import vendor.PreparedRequest
import vendor.ReadyGate
import vendor.RecomposerBlock
import vendor.RecomposerCallback
import vendor.RecomposerTask
import vendor.RequestBuilder
import vendor.RequestContent
import vendor.RequestCustomizer
import vendor.RequestListener
import vendor.RequestMethods
import vendor.RunnerState
import vendor.Scopes
import vendor.SharedUtils
import vendor.StatusCode
import vendor.SuspendBlock
import vendor.SuspendLock
import vendor.TargetSize
import vendor.UrlUtils
import vendor.ViewLoader
import vendor.ViewRequest
import vendor.WebClient

/**
 * Suspend body shared by several tasks; [kind] selects which one runs.
 */
class MediaCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of the state machine: 0 means not yet started, and 1 or 2 means suspended at a
     * particular call within the current kind. Any other value on resume throws the "resume before
     * invoke" error.
     */
    @JvmField
    var label = 0

    /**
     * Fixed per instance and read by both create and invokeSuspend. Values 0 to 9 have their own
     * branches, and any other value runs the corner-scan branch, which create always rebuilds as
     * kind 10.
     */
    @JvmField
    val kind: Int

    /**
     * What this slot holds depends on kind. Kinds 4, 8 and 10 receive the create value here and
     * read it as their scope or producer. Kinds 5 and 7 overwrite it while running to keep a lock
     * or observer handle across suspension.
     */
    @JvmField
    var arg1: Any? = null

    /**
     * Kind 5 first reads the create value from this slot as its scope, then reuses the slot for
     * the held lock. Kind 7 keeps its ComposeRunner here for the whole run.
     */
    @JvmField
    var arg3: Any? = null

    /**
     * Set once at construction. Kinds 5 and 7 read it again after resuming, so it must not be
     * cleared between steps.
     */
    @JvmField
    val arg4: Any?

    @JvmField
    val arg5: Any?

    @JvmField
    var arg2: Any? = null

    /**
     * Kind 1 (VAST show) constructor. The config goes in arg3 and the payload in arg2, which is
     * the layout that both the kind 1 branch of create and invokeSuspend read back.
     */
    constructor(
        renderer: VastAdRenderer?,
        config: AdRenderConfig?,
        session: PublisherAdSession?,
        context: Context?,
        payload: String?,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        // Any change to which slot gets which argument must be mirrored in create and in the kind
        // 1 branch of invokeSuspend, or the casts there fail.
        kind = 1
        arg1 = renderer
        arg3 = config
        arg4 = session
        arg5 = context
        arg2 = payload
    }

    /**
     * Stores the five values in slot order. The create method uses it for kinds 2, 6 and 9, so
     * each value returns to the slot it was read from.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        completion: Continuation<*>?,
        kind: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        arg1 = first
        arg2 = second
        arg3 = third
        arg4 = fourth
        arg5 = fifth
    }

    /**
     * Leaves arg1 unset, so the caller can put the create value there afterward. This is how kinds
     * 4, 8 and 10 get their scope.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        completion: Continuation<*>?,
        kind: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        arg2 = first
        arg3 = second
        arg4 = third
        arg5 = fourth
    }

    /**
     * Puts the Comparable in arg3 and the File in arg4. This matches kinds 0 and 3, whose branches
     * read a tag or a Duration from arg3 and a File from arg4, so the slots round-trip through
     * create unchanged.
     */
    constructor(
        first: Any?,
        text: String?,
        file: File?,
        comparable: Comparable<*>?,
        last: Any?,
        completion: Continuation<*>?,
        kind: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.kind = kind
        arg1 = first
        arg2 = text
        arg4 = file
        arg3 = comparable
        arg5 = last
    }

    /**
     * Kind 5 constructor. The scope is put in arg3 later, by create.
     */
    constructor(lock: LockHandle?, block: SuspendBlock?, completion: Continuation<*>?) :
        super(2, completion as Continuation<Any?>?) {
        kind = 5
        arg4 = lock
        arg5 = block
    }

    /**
     * Kind 7 constructor. The create method then stores the coroutine scope in arg2, and
     * runRecomposer takes that scope's Job as the runner job.
     */
    constructor(
        runner: ComposeRunner?,
        task: RecomposerTask?,
        clock: FrameClock?,
        completion: Continuation<*>?
    ) : super(2, completion as Continuation<Any?>?) {
        kind = 7
        arg3 = runner
        arg4 = task
        arg5 = clock
    }

    /**
     * Claims the runner for this coroutine's Job, registers a snapshot apply observer, and appends
     * the runner's info to the shared running set. It then refreshes known compositions and runs a
     * RecomposerBlock through Scopes.scoped. Once the block finishes, normally or by failure, it
     * disposes the observer, releases the job claim, removes the info and rethrows any failure.
     * Suspending inside the block skips this cleanup until the resume.
     */
    private fun runRecomposer(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val job: Job
        val observerHandle: ObserverHandle
        var failure: Throwable? = null
        // First entry. Everything up to the Scopes.scoped call runs synchronously before any
        // suspension.
        if (label == 0) {
            // Rethrows a failure delivered before the start, before any shared state is touched.
            result.getOrThrow()
            // The arg2 slot holds the CoroutineScope given to create, and its Job identifies this
            // run.
            job = (arg2 as CoroutineScope).coroutineContext.job
            val runner = arg3 as ComposeRunner
            // The checks run under stateLock, so two starts cannot both see runnerJob as null. A
            // stored close cause is rethrown, a state at or below ShuttingDown is refused, and an
            // existing runnerJob means another run is active.
            synchronized(runner.stateLock) {
                val cause = runner.closeCause
                if (cause != null) {
                    throw cause
                }
                if ((runner.stateFlow.value as RunnerState) <= RunnerState.ShuttingDown) {
                    throw IllegalStateException("Recomposer shut down")
                }
                if (runner.runnerJob != null) {
                    throw IllegalStateException("Recomposer already running")
                }
                runner.runnerJob = job
                runner.deriveState()
            }
            // The callback is added to the global apply observers under GlobalSnapshots.lock, so
            // the list is not changed while another thread uses it.
            val callback = RecomposerCallback(arg3 as ComposeRunner, 5)
            GlobalSnapshots.prepare(GlobalSnapshots.defaultState)
            synchronized(GlobalSnapshots.lock) {
                GlobalSnapshots.applyObservers.add(callback)
            }
            // Wraps the same callback so the dispose call at the end removes exactly what was
            // added here.
            observerHandle = ObserverHandle(callback, 11)
            val info = (arg3 as ComposeRunner).info
            // Append this runner to the shared running set unless it is already there.
            var current: LinkedKeySet
            var updated: LinkedKeySet
            // Lock-free update: a new set is built and published with compareAndSet, and the loop
            // retries if another thread replaced the set in between. If info is already present,
            // updated is current, so the loop exits without writing.
            do {
                val running = ComposeRunner.runningRunners
                current = running.value as LinkedKeySet
                val end = Markers.END
                val entries = current.entries
                if (entries.containsKey(info)) {
                    updated = current
                } else if (current.isEmpty()) {
                    // Empty set case: info becomes both first and last key, and its node points to
                    // END on both sides.
                    val withInfo = entries.withEntry(info, LinkNode(end, end))
                    updated = LinkedKeySet(info, info, withInfo)
                } else {
                    // Non-empty case, for example the set [a]: a's node keeps its previous link
                    // and gets info as next, info gets node (a, END), and info becomes the last
                    // key, giving [a, info].
                    val last = current.lastKey
                    val lastNode = entries.get(last)!! as LinkNode
                    val withInfo = entries.withEntry(last, LinkNode(lastNode.previous, info))
                        .withEntry(info, LinkNode(last, end))
                    updated = LinkedKeySet(current.firstKey, info, withInfo)
                }
            } while (current !== updated && !running.compareAndSet(current, updated))
            // Failures from the refresh or the block are caught into failure, so the cleanup below
            // still runs before they are rethrown.
            try {
                val composeRunner = arg3 as ComposeRunner
                // Every known composition is refreshed under stateLock before the block runs.
                synchronized(composeRunner.stateLock) {
                    val compositions = composeRunner.knownCompositions
                    val size = compositions.size
                    for (i in 0 until size) {
                        (compositions.get(i) as ComposeUnit).refresh()
                    }
                }
                // The job and handle are saved into arg2 and arg1 before label becomes 1, because
                // the label 1 resume path restores them from there.
                val block = RecomposerBlock(arg4 as RecomposerTask?, arg5 as FrameClock?, null, 5)
                arg2 = job
                arg1 = observerHandle
                label = 1
                val outcome = Scopes.scoped(block, this)
                if (outcome === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                failure = e
            }
        } else {
            // Only one suspension point exists, so label 1 is the only valid resume.
            if (label != 1) {
                error("call to 'resume' before 'invoke' with coroutine")
            }
            observerHandle = arg1 as ObserverHandle
            job = arg2 as Job
            try {
                // A failure from the block is captured rather than thrown, so cleanup still
                // happens.
                result.getOrThrow()
            } catch (e: Throwable) {
                failure = e
            }
        }
        // This cleanup is reached on normal completion, on caught failure, and on resume, but not
        // when returning suspended.
        observerHandle.dispose()
        val runner = arg3 as ComposeRunner
        synchronized(runner.stateLock) {
            // The check is by identity, so a runnerJob set by a different run is left in place.
            if (runner.runnerJob === job) {
                runner.runnerJob = null
            }
            runner.deriveState()
        }
        ComposeHelpers.removeRunning((arg3 as ComposeRunner).info)
        // Rethrown only after the observer, job claim and running entry are all released.
        if (failure != null) {
            throw failure
        }
        return Unit
    }

    /**
     * Builds a new instance with the same kind and slot contents for a fresh run. Kinds 4, 5, 7, 8
     * and 10 also store the create value in the slot their branch reads as a scope or producer.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val created: MediaCoroutine = when (kind) {
            // Goes through the File/Comparable constructor, which puts the tag back in arg3 and
            // the file back in arg4.
            0 -> MediaCoroutine(
                arg1 as MediaCacheManager?, arg2 as String?, arg4 as File?, arg3 as String?,
                arg5 as MediaStreamCallback?, completion, 0
            )
            1 -> MediaCoroutine(
                arg1 as VastAdRenderer?, arg3 as AdRenderConfig?, arg4 as PublisherAdSession?,
                arg5 as Context?, arg2 as String?, completion
            )
            // The generic constructor keeps slot order: client, URL, content encoding, body,
            // customizer.
            2 -> MediaCoroutine(
                arg1 as WebClient?, arg2 as String?, arg3 as String?, arg4 as ByteArray?,
                arg5 as RequestCustomizer?, completion, 2
            )
            3 -> MediaCoroutine(
                arg1 as MraidContentLoader?, arg2 as String?, arg4 as File?, arg3 as Duration?,
                arg5 as MraidDownloadRequest?, completion, 3
            )
            // The value becomes arg1, which the kind 4 branch reads as the ProducerScope.
            4 -> {
                val task = MediaCoroutine(
                    arg2 as LifecycleSource?, arg3 as LifecycleStage?, arg4 as CoroutineContext?,
                    arg5 as Flow<Any?>?, completion, 4
                )
                task.arg1 = value
                task
            }
            // The value becomes arg3, the scope that is passed to the guarded block.
            5 -> {
                val task = MediaCoroutine(arg4 as LockHandle?, arg5 as SuspendBlock?, completion)
                task.arg3 = value
                task
            }
            6 -> MediaCoroutine(
                arg1 as ImagePipeline?, arg2 as ImageRequest?, arg3 as TargetSize?,
                arg4 as RequestListener?, arg5 as Bitmap?, completion, 6
            )
            // The value becomes arg2, the scope whose Job claims the runner.
            7 -> {
                val task = MediaCoroutine(
                    arg3 as ComposeRunner?, arg4 as RecomposerTask?, arg5 as FrameClock?, completion
                )
                task.arg2 = value
                task
            }
            8 -> {
                val task = MediaCoroutine(
                    arg2 as TouchGestureState?, arg3 as PointerScope?, arg4 as GestureHandler?,
                    arg5 as GestureListener?, completion, 8
                )
                task.arg1 = value
                task
            }
            9 -> MediaCoroutine(
                arg1 as ViewLoader?, arg2 as ViewRequest?, arg3 as DisplayTarget?,
                arg4 as Runnable?, arg5 as Runnable?, completion, 9
            )
            else -> {
                val task = MediaCoroutine(
                    arg2 as CornerScanner?, arg3 as Rect?, arg4 as CoroutineContext?,
                    arg5 as Bitmap?, completion, 10
                )
                task.arg1 = value
                task
            }
        }
        return created as Continuation<Unit>
    }

    /**
     * Runs a fresh copy from label 0 with a success of Unit, and returns either the result or
     * COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as MediaCoroutine).invokeSuspend(Result.success(Unit))
    }

    /**
     * Each branch follows the same pattern. At label 0 it runs up to a suspending call, setting
     * label before making it, and returns COROUTINE_SUSPENDED if that call suspends. A later
     * resume enters with label set, and result then carries the callee's value or failure.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (kind) {
            // Runs MediaDownloadBlock for the URL with Dispatchers.IO passed to
            // Coroutines.switchContext, then drops the URL from the manager's active maps.
            0 -> {
                val url = arg2 as String?
                val manager = arg1 as MediaCacheManager
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    // A download failure is thrown here, which means the removals below are not
                    // reached on that path.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val fetcher = manager.downloader
                    val file = arg4 as File?
                    val tag = arg3 as String?
                    val callback = arg5 as MediaStreamCallback?
                    label = 1
                    if (Coroutines.switchContext(
                            Dispatchers.IO,
                            MediaDownloadBlock(fetcher, url, file, callback, tag, null),
                            this
                        ) === suspended
                    ) {
                        return suspended
                    }
                }
                // Both maps are keyed by the URL string. Removal happens only after the download
                // call returns normally.
                manager.activeJobs.remove(url)
                manager.activeStreams.remove(url)
                return Unit
            }
            // Publishes the renderer and display settings on VastActivity, runs VastShowTask, and
            // returns its Job or null. The finishVastActivity method runs on every path that
            // completes, whether by success, thrown failure or a bad cast.
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        outcome = result.getOrThrow()
                    } catch (e: Throwable) {
                        finishVastActivity()
                        throw e
                    }
                } else {
                    result.getOrThrow()
                    try {
                        // Set before the show task starts, so anything it launches can read them
                        // through VastActivity.
                        VastActivity.renderer = arg1 as VastAdRenderer?
                        val config = arg3 as AdRenderConfig
                        VastActivity.displaySettings = config.displaySettings
                        val task = VastShowTask(
                            arg4 as PublisherAdSession?, arg5 as Context?, config, arg2 as String?, null
                        )
                        label = 1
                        outcome = Scopes.scoped(task, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        finishVastActivity()
                        throw e
                    }
                }
                // The cast is also wrapped, so an unexpected result type still finishes the
                // activity before the error is thrown.
                val job: Job?
                try {
                    job = outcome as Job?
                } catch (e: Throwable) {
                    finishVastActivity()
                    throw e
                }
                finishVastActivity()
                // The result is the Job returned by the show task, or null.
                return job
            }
            // Builds a request with a 5000 ms timeout, sends it through PreparedRequest, logs the
            // status, and returns true only when the status code falls in the success range.
            2 -> {
                val url = arg2 as String
                val suspended = COROUTINE_SUSPENDED
                val response: Any?
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    response = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val client = arg1 as WebClient?
                    val contentEncoding = arg3 as String?
                    val body = arg4 as ByteArray?
                    val customizer = arg5 as RequestCustomizer?
                    val request = RequestBuilder()
                    // The method is set again after the customizer runs, so the request always
                    // goes out with RequestMethods.PRIMARY whatever the customizer sets.
                    request.setMethod(RequestMethods.PRIMARY)
                    UrlUtils.applyUrl(request.url, url)
                    // A null, empty or whitespace-only encoding adds no Content-Encoding header.
                    if (contentEncoding != null && !contentEncoding.isBlank()) {
                        request.headers.append("Content-Encoding", contentEncoding)
                    }
                    val content: Any? = body
                    // A null body becomes EmptyBody with ByteArray type info. A RequestContent is
                    // passed as-is with no type info. Any other body, such as the ByteArray, is
                    // sent with ByteArray type info.
                    if (content == null) {
                        request.body = EmptyBody.INSTANCE
                        var type: KType? = null
                        try {
                            // If typeOf throws, the type stays null and BodyTypeInfo still gets
                            // the ByteArray class.
                            type = typeOf<ByteArray>()
                        } catch (e: Throwable) {
                        }
                        request.setBodyType(BodyTypeInfo(ByteArray::class, type))
                    } else if (content is RequestContent) {
                        request.body = content
                        request.setBodyType(null)
                    } else {
                        request.body = content
                        var type: KType? = null
                        try {
                            type = typeOf<ByteArray>()
                        } catch (e: Throwable) {
                        }
                        request.setBodyType(BodyTypeInfo(ByteArray::class, type))
                    }
                    customizer?.invoke(request)
                    // The timeout is applied after the customizer has run.
                    PublisherUtils.setRequestTimeout(request, 5000L)
                    request.setMethod(RequestMethods.PRIMARY)
                    val statement = PreparedRequest(request, client)
                    label = 1
                    response = statement.execute(this)
                    if (response === suspended) {
                        return suspended
                    }
                }
                // Success means SUCCESS_START.value <= code < SUCCESS_END.value. A code equal to
                // SUCCESS_START is true and one equal to SUCCESS_END is false, because the end is
                // exclusive.
                val status = (response as HttpReply).status()
                MolocoLogger.debugBuildLog("HttpClient", "Response status: $status for url: $url")
                val code = status.value
                var success = false
                if (code - StatusCode.SUCCESS_START.value >= 0) {
                    if (code - StatusCode.SUCCESS_END.value < 0) {
                        success = true
                    }
                }
                return success
            }
            // Three steps: label 0 waits on the loader's ReadyGate, label 1 starts the download
            // once the gate passes, and label 2 receives the download Result.
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val downloaded: Result<Any?>
                // Label 1 falls into this else block, which lets the gate's resume continue
                // straight to the download.
                if (label != 0 && label != 1) {
                    if (label != 2) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    downloaded = result.getOrThrow() as Result<Any?>
                } else {
                    if (label != 0) {
                        result.getOrThrow()
                    } else {
                        result.getOrThrow()
                        val loader = arg1 as MraidContentLoader
                        label = 1
                        if ((loader.readyGate as ReadyGate).await(this) === suspended) {
                            return suspended
                        }
                    }
                    // The Lazy downloader is resolved only after the gate opens.
                    val fileDownloader = ((arg1 as MraidContentLoader).downloader as Lazy<*>).value as FileDownloader
                    val url = arg2 as String?
                    val file = arg4 as File?
                    val timeout = arg3 as Duration
                    label = 2
                    val outcome = fileDownloader.download(url, file, timeout, this)
                    if (outcome === suspended) {
                        return suspended
                    }
                    downloaded = outcome as Result<Any?>
                }
                // A failed Result gives null content here, and its exception is kept as the cause
                // below.
                val content = downloaded.getOrNull() as DownloadedContent?
                val loader = arg1 as MraidContentLoader
                // The request leaves pendingDownloads under loader.lock on both success and
                // failure.
                val lock = loader.lock
                val request = arg5 as MraidDownloadRequest?
                synchronized(lock) {
                    (loader.pendingDownloads as LinkedHashMap<Any?, Any?>).remove(request)
                }
                // The return is always a Result, never a throw: success wraps the content, and
                // failure wraps the original error under a message naming the URL.
                return if (content != null) {
                    Result.success(content)
                } else {
                    Result.failure<DownloadedContent>(
                        Exception(
                            "Failed to download content from url (${arg2 as String?})",
                            downloaded.exceptionOrNull()
                        )
                    )
                }
            }
            // Builds an IlrdFlowBlock over the context, flow and producer, then runs it through
            // PublisherScopedLambda tied to the lifecycle and minimum stage.
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = arg1 as ProducerScope<Any?>?
                    val lifecycle = arg2 as LifecycleSource
                    val minStage = arg3 as LifecycleStage?
                    val block = IlrdFlowBlock(arg4 as CoroutineContext?, arg5 as Flow<Any?>?, scope, null, 23)
                    label = 1
                    // INITIALIZED is rejected with an exception before the lifecycle is even
                    // checked.
                    if (minStage == LifecycleStage.INITIALIZED) {
                        throw IllegalArgumentException("repeatOnLifecycle cannot start work with the INITIALIZED lifecycle state.")
                    }
                    val outcome: Any?
                    if (lifecycle.currentStage() == LifecycleStage.DESTROYED) {
                        outcome = Unit
                    } else {
                        val started = Scopes.scoped(PublisherScopedLambda(lifecycle, minStage, block, null, 13), this)
                        // Any result other than suspension is reduced to Unit, so this branch
                        // always returns Unit or suspended.
                        outcome = if (started !== COROUTINE_SUSPENDED) Unit else started
                    }
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Acquires the SuspendLock, runs the block with the scope, and returns the block's
            // value. The lock is released on every return or throw after it was acquired, but it
            // stays held while the block is suspended.
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                val lock: LockHandle
                val block: Function2<Any?, Any?, Any?>
                val scope: CoroutineScope?
                if (label != 0) {
                    if (label != 1) {
                        // Resume after the block: the lock is released whether the block returned
                        // a value or failed.
                        if (label == 2) {
                            val heldLock = arg3 as LockHandle
                            val value: Any?
                            try {
                                value = result.getOrThrow()
                            } catch (e: Throwable) {
                                (heldLock as SuspendLock).release(null)
                                throw e
                            }
                            (heldLock as SuspendLock).release(null)
                            return value
                        }
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Resume after acquire: the values saved in arg1 to arg3 at label 0 are read
                    // back, because locals do not survive suspension.
                    block = arg2 as SuspendBlock
                    lock = arg1 as LockHandle
                    scope = arg3 as CoroutineScope?
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    scope = arg3 as CoroutineScope?
                    val mutex = arg4 as LockHandle
                    block = arg5 as SuspendBlock
                    // Saved before the acquire call, which may suspend.
                    arg3 = scope
                    arg1 = mutex
                    arg2 = block
                    label = 1
                    val suspendLock = mutex as SuspendLock
                    if (suspendLock.acquire(this) === suspended) {
                        return suspended
                    }
                    lock = suspendLock
                }
                val value: Any?
                try {
                    // The arg3 slot now holds the lock so the label 2 path can release it, and
                    // arg1 and arg2 are cleared because they are no longer needed.
                    arg3 = lock
                    arg1 = null
                    arg2 = null
                    label = 2
                    value = block.invoke(scope, this)
                } catch (e: Throwable) {
                    (lock as SuspendLock).release(null)
                    throw e
                }
                // If the block suspends, the lock stays held until the label 2 resume releases it.
                if (value === suspended) {
                    return suspended
                }
                (lock as SuspendLock).release(null)
                return value
            }
            // Starts an InterceptorChain at index 0 for the request data and size, and returns
            // what proceed produces.
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val outcome: Any?
                if (label != 0) {
                    if (label == 1) {
                        outcome = result.getOrThrow()
                    } else {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                } else {
                    result.getOrThrow()
                    val pipeline = arg1 as ImagePipeline
                    val chain = InterceptorChain(
                        pipeline, (arg2 as ImageRequest).data, 0, pipeline, arg3 as TargetSize?,
                        arg4 as RequestListener?, (arg5 as Bitmap?) != null
                    )
                    label = 1
                    val proceeded = chain.proceed(pipeline, this)
                    // Both branches return proceeded, so a suspension marker and a real value
                    // reach the caller the same way.
                    outcome = if (proceeded === suspended) suspended else proceeded
                }
                return outcome
            }
            7 -> return runRecomposer(result)
            // Clears the tracker's pointer history and its started and moved flags before each
            // input session, then hands a GestureBlock to the pointer scope.
            8 -> {
                val tracker = arg2 as TouchGestureState
                val suspended = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val scope = arg1 as CoroutineScope?
                    tracker.pointerHistory.reset()
                    // Reset before handleInput, so flags from an earlier gesture do not carry into
                    // this one.
                    tracker.started = false
                    tracker.moved = false
                    val pointerScope = arg3 as PointerScope
                    val block = GestureBlock(arg4 as GestureHandler?, scope, tracker, arg5 as GestureListener?, null, 1)
                    label = 1
                    if (pointerScope.handleInput(block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            // Loads a view, then shows it with the target, the request's enabled flag and both
            // runnables. A null view completes with Unit without calling showView.
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label == 2) {
                            // The value from showView is discarded, and the branch always returns
                            // Unit.
                            result.getOrThrow()
                            return Unit
                        }
                        error("call to 'resume' before 'invoke' with coroutine")
                    }
                    loaded = result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val loader = arg1 as ViewLoader?
                    val request = arg2 as ViewRequest?
                    label = 1
                    loaded = ViewLoader.loadView(loader, request, this)
                    if (loaded === suspended) {
                        return suspended
                    }
                }
                val view = loaded as View?
                if (view != null) {
                    val loader = arg1 as ViewLoader
                    val target = arg3 as DisplayTarget?
                    val request = arg2 as ViewRequest
                    val primaryAction = arg4 as Runnable?
                    val secondaryAction = arg5 as Runnable?
                    val enabled = request.enabled
                    label = 2
                    if (loader.showView(view, target, enabled, primaryAction, secondaryAction, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                val scanner = arg2 as CornerScanner
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val scope = arg1 as CoroutineScope?
                    val config = scanner.settings
                    val bounds = arg3 as Rect
                    val layout = config.layout as CornerLayout
                    // One square region inset from each corner of the bounds.
                    val regions: Iterable<Rect>
                    // Empty bounds give no regions, so the await is run on an empty task list.
                    if (bounds.isEmpty) {
                        regions = emptyList()
                    } else {
                        regions = EnumInts.values(4).map { corner ->
                            val resolver = layout.resolver
                            // Inset and size are both resolved from the bounds' width and height.
                            val inset = resolver.resolve(bounds.width(), bounds.height(), layout.inset)
                            val size = resolver.resolve(bounds.width(), bounds.height(), layout.size)
                            // Ordinals 0 to 3 place the square at the top-left, top-right,
                            // bottom-left and bottom-right. For bounds (0,0,100,200) with inset 10
                            // and size 20, corner 0 is (10,10,30,30) and corner 3 is
                            // (70,170,90,190).
                            when (EnumInts.ordinal(corner)) {
                                0 -> {
                                    val left = bounds.left + inset
                                    val top = bounds.top + inset
                                    Rect(left, top, left + size, size + top)
                                }
                                1 -> {
                                    val right = bounds.right - inset
                                    val top = bounds.top + inset
                                    Rect(right - size, top, right, size + top)
                                }
                                2 -> {
                                    val left = bounds.left + inset
                                    val bottom = bounds.bottom - inset
                                    Rect(left, bottom - size, size + left, bottom)
                                }
                                3 -> {
                                    val right = bounds.right - inset
                                    val bottom = bounds.bottom - inset
                                    Rect(right - size, bottom - size, right, bottom)
                                }
                                else -> {
                                    // The map is inline, so this return exits invokeSuspend itself
                                    // with null, not just the lambda.
                                    Failures.unexpectedBranch()
                                    return null
                                }
                            }
                        }
                    }
                    val context = arg4 as CoroutineContext
                    val mask = arg5 as Bitmap?
                    val tasks = regions.map { rect ->
                        Coroutines.startAsync(
                            scope,
                            context.plus(ContextElements.shared.element()),
                            PublisherSuspendLambda(scanner, mask, rect, null, 15),
                            2
                        )
                    }
                    // All tasks are started before the await, so the scans can run at the same
                    // time.
                    label = 1
                    val awaited = SharedUtils.awaitAllDeferred(tasks, this)
                    return if (awaited === suspended) suspended else awaited
                }
                if (label == 1) {
                    // The awaited value is returned unchanged on resume.
                    return result.getOrThrow()
                }
                error("call to 'resume' before 'invoke' with coroutine")
            }
        }
    }

    /**
     * Finishes the current VastActivity if one is set, clears the static session, renderer,
     * controller and display settings, and calls DatabaseAccess.release. Kind 1 calls it once on
     * each completing path.
     */
    private fun finishVastActivity() {
        val activity: Activity? = VastActivity.currentActivity.get()
        // The activity reference may be empty, and in that case only the static fields are
        // cleared.
        activity?.finish()
        VastActivity.session = null
        VastActivity.renderer = null
        VastActivity.controller = null
        VastActivity.displaySettings = null
        DatabaseAccess.release()
    }
}
