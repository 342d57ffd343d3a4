/*
 * Runs one of many unrelated deferred jobs from a single Runnable, choosing the job by the integer
 * taskId and casting target to the type that branch needs. The three constructors fix the
 * id/target pairing: a loading session is wrapped in a WeakReference under id 29, an owner adapter
 * gets id 22, and any other pairing is supplied directly. Several branches schedule themselves
 * again (scroll animation per frame, countdown every 50 ms, progress every 16 ms), so one instance
 * drives a repeating loop until its stop condition holds. A mismatched id and target type fails
 * with ClassCastException when run() executes.
 */
package ad.render

import android.os.SystemClock
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.FastScroller
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.timepicker.ClockFaceView
import com.iab.omid.library.appodeal.Omid
import com.iab.omid.library.appodeal.adsession.Partner
import io.bidmachine.AdProcessCallback
import io.bidmachine.AdRequest
import io.bidmachine.AdResponse
import io.bidmachine.TrackEventType
import java.lang.ref.WeakReference
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import android.content.Context
import android.content.Intent
import kotlin.math.ceil

class DispatchTask: Runnable {

    /**
     * Selects the branch of run(); 0 to 28 have their own cases and every other value falls to the
     * final branch.
     */
    @JvmField
    val taskId: Int
    /**
     * Object the chosen branch casts and works on; its required type depends entirely on taskId.
     */
    @JvmField
    val target: Any?

    constructor(session: LoadingSession) {
        taskId = 29
        // Id 29 reaches the final branch, which unwraps this reference, so the session can be
        // collected before the task runs and the task then does nothing.
        target = WeakReference(session)
    }
    constructor(ignored: AdLoadSource, owner: ObjectAdapter) {
        taskId = 22
        // The first argument is not stored; only the owner is kept, and branch 22 reads its value
        // as a callback holder.
        target = owner
    }
    constructor(any: Any?, index: Int) {
        taskId = index
        // The caller must pair index with a target of the type that branch casts to.
        target = any
    }

    override fun run() {
        when (taskId) {
            0 -> {
                val request = target as AdRequest
                // A null response is the only failure signal checked here.
                val response: AdResponse? = io.bidmachine.m.a().e(request.adRequestParameters)
                if (response != null) {
                    request.processApiRequestSuccess(response)
                } else {
                    // Failure is reported first and the request is cancelled afterwards.
                    request.processApiRequestFail(AdErrors.requestFailed, false)
                    request.cancel()
                }
            }
            1 -> {
                val root = target as AndroidComposeView
                // Drops any further queued copies of this runnable on the view, so one simulated
                // event is sent per run.
                root.removeCallbacks(this)
                val motionEvent = root.previousMotionEvent
                if (motionEvent != null) {
                    // Only the first pointer's tool type decides whether hover rules apply.
                    val isHover = motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE

                    val actionMasked: Int = motionEvent.actionMasked
                    // For a mouse, nothing is replayed after a hover exit or an up; for other
                    // tools, only an up stops it.
                    if (if (isHover) actionMasked != MotionEvent.ACTION_HOVER_EXIT && actionMasked != MotionEvent.ACTION_UP
                        else actionMasked != MotionEvent.ACTION_UP
                    ) {
                        // Hover move or hover enter are replayed as MotionEvent action 7 (hover
                        // move); everything else is replayed as action 2 (move).
                        root.sendSimulatedEvent(
                            motionEvent,
                            if ((actionMasked == MotionEvent.ACTION_HOVER_MOVE || actionMasked == MotionEvent.ACTION_HOVER_ENTER)
                            ) 7 else 2,
                            root.relayoutTime,
                            false
                        )
                    }
                }
            }
            2 -> {
                val autoScroller = target as ListAutoScroller
                val list = autoScroller.targetView
                val scrollerCompat = autoScroller.scroller
                // Once animating is false nothing is reposted, which ends the per-frame loop.
                if (autoScroller.animating) {
                    // Restarts the ramp: stopTime -1 means no stop has been requested, and
                    // deltaTime is set to now so the first delta measures from the restart.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        scrollerCompat.startTime = currentTime
                        scrollerCompat.stopTime = -1L
                        scrollerCompat.deltaTime = currentTime
                        scrollerCompat.stopValue = 0.5f
                    }
                    // The loop ends only after the ramp-down period following a requested stop has
                    // fully passed.
                    if (scrollerCompat.stopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scrollerCompat.stopTime + scrollerCompat.rampDownDuration
                    ) autoScroller.animating = false
                    else if (!autoScroller.shouldAnimate())
                        autoScroller.animating = false
                    else {
                        // A one-time ACTION_CANCEL (action 3) at 0,0 is sent to the list before
                        // scrolling takes over, and the event is recycled right after.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val e: MotionEvent = MotionEvent.obtain(
                                uptimeMillis,
                                uptimeMillis,
                                3,
                                0.0f,
                                0.0f,
                                0
                            )
                            list.onTouchEvent(e)
                            e.recycle()
                        }
                        // deltaTime of zero means the scroller was never started, and error()
                        // throws IllegalStateException.
                        if (scrollerCompat.deltaTime != 0L) {
                            val now = AnimationUtils.currentAnimationTimeMillis()
                            val fraction: Float = scrollerCompat.valueAt(now)
                            val elapsed = now - scrollerCompat.deltaTime
                            scrollerCompat.deltaTime = now
                            // The factor 4f − 4f² of the fraction f is 0 when f is 0 or 1 and peaks
                            // at 1 when f is 0.5. With f = 0.5, 16 ms elapsed and a velocity of 2,
                            // the list scrolls 32; toInt truncates toward zero.
                            val delta = ((fraction * 4.0f + -4.0f * fraction * fraction) * elapsed * scrollerCompat.targetVelocity).toInt()
                            autoScroller.listView.scrollListBy(delta)
                            // Reposts for the next animation frame; this repeats until one of the
                            // stop checks above clears animating.
                            list.postOnAnimation(this)
                        } else
                            error("Cannot compute scroll delta before calling start()")
                    }
                }
            }
            3 -> {
                val countDownView = target as CountdownView
                val countDownTimer = countDownView.timer
                // With no indicator the task stops without reposting.
                if (countDownView.indicator != null) {
                    var finishedSeconds = countDownTimer.elapsedMillis
                    // Time advances only while the view is shown, so a hidden countdown pauses but
                    // keeps polling every 50 ms.
                    if (countDownView.isShown) {
                        finishedSeconds += 50 // interval
                        countDownTimer.elapsedMillis = finishedSeconds

                        // Percent done and whole seconds left, rounded up: with duration 5000 and
                        // 1250 elapsed, progress is 25 and ceil(3.75) gives 4 seconds.
                        countDownView.indicator?.setProgress(
                            (finishedSeconds * 100 / countDownTimer.durationMillis).toInt(),
                            ceil((countDownTimer.durationMillis - finishedSeconds) / 1000.0).toInt()
                        )
                    }
                    if (finishedSeconds >= countDownTimer.durationMillis) {
                        countDownView.complete()

                        // The listener is told only when the timer's delay is positive.
                        if (countDownTimer.delay > 0f)
                            countDownView.listener?.onFinished()
                    } else
                        countDownView.postDelayed(this, 50)
                }
            }
            4 -> {
                val dialogFragment = target as DialogFragment
                dialogFragment.mOnDismissListener
                    .onDismiss(dialogFragment.mDialog)
            }
            5 -> {
                val spinnerDrawable = target as SpinnerDrawable
                // Updates the drawable's state first, then invalidates it so the change is drawn.
                spinnerDrawable.update(true)
                spinnerDrawable.invalidateSelf()
            }
            6 -> {
                val fastScroller = target as FastScroller
                val animator = fastScroller.mShowHideAnimator
                // State 1 cancels the running animator before the fade; state 2 fades directly;
                // any other state leaves the scroller untouched.
                when (fastScroller.mAnimationState) {
                    1 -> animator.cancel()
                    2 -> { }
                    else -> return
                }
                // Fades from the current animated value to 0 over 500 ms, so an interrupted
                // animation continues without a jump.
                fastScroller.mAnimationState = 3
                animator.setFloatValues(animator.animatedValue as Float, 0.0f)
                animator.setDuration(500)
                animator.start()

            }
            7 -> {
                val fragmentManager = target as androidx.fragment.app.d0
                if (!fragmentManager.b.isEmpty())
                    fragmentManager.e()
            }
            // Runs the manager's pending transactions, passing true.
            8 -> (target as FragmentManager).execPendingActions(true)
            9 -> {
                val overlay: ProgressOverlay = target as ProgressOverlay
                // Marked hidden before the fade starts, so the flag is already false during the
                // animation.
                overlay.shown = false
                overlay.view?.let {
                    if (overlay.content != null)
                        // Fades to transparent over 400 ms on a hardware layer, and only when both
                        // the view and its content exist; hideListener receives the animation
                        // callbacks.
                        it.animate().alpha(0F).setDuration(400).setListener(overlay.hideListener).withLayer()
                }
            }
            10 -> {
                val ticker = target as ProgressTicker
                val vastPlayer = ticker.callback
                var elapsed = ticker.elapsedMillis
                val vastView = ticker.view
                // Like branch 3, time advances only while the view is shown; hidden views keep
                // polling every 16 ms.
                if (vastView.isShown) {
                    // Capped at the duration so the percentage never exceeds 100: with duration
                    // 3000 and 2990 elapsed, the next tick gives 3000, 100%, and 3 of 3 seconds.
                    elapsed = minOf(ticker.durationMillis, elapsed + 16L)

                    ticker.elapsedMillis = elapsed

                    val duration = ticker.durationMillis
                    // Seconds use integer division, so 2999 ms shows as 2.
                    vastPlayer.controller.progressOverlay?.updateProgress(
                        elapsed.toFloat() * 100f / duration,
                        (elapsed / 1000).toInt(),
                        (duration / 1000).toInt()
                    )
                }
                if (elapsed >= ticker.durationMillis) {
                    val vastActivity = vastPlayer.controller
                    vastActivity.progressOverlay?.hide()
                    // The skip control appears only if the ad view is not closed, skipping is
                    // allowed and the skip delay is positive.
                    if (!vastActivity.mraidView.closed.get() && vastActivity.skippable && vastActivity.skipDelay > 0f)
                        vastActivity.showSkip()
                } else
                    vastView.postDelayed(this, 16)
            }
            11 -> {
                val loadTask = target as ImageLoadTask
                // The view is held weakly and may already be gone.
                val imageView = loadTask.imageViewRef.get() as ImageView?
                val bitmapDrawable = loadTask.drawable
                if (imageView != null && bitmapDrawable != null) {
                    imageView.setImageDrawable(bitmapDrawable)
                    return
                } else {
                    Logs.logMessage("Target ImageView or Bitmap is invalid")
                    return
                }
            }
            12 -> {
                val period = target as ProgressivePeriod
                // Each queue is reset and its session released with the queue's dispatcher;
                // session and format are then cleared so the queue keeps no reference to them.
                period.sampleQueues.forEach { queue ->
                    queue.reset(true)
                    val session = queue.session
                    if (session != null) {
                        session.release(queue.eventDispatcher)
                        queue.session = null
                        queue.format = null
                    }
                }
                // The extractor is released only after all queues, and the input is cleared even
                // when no extractor was set.
                val holder = period.extractorHolder
                val extractor = holder.extractor as StreamExtractor?
                if (extractor != null) {
                    extractor.release()
                    holder.extractor = null
                }
                holder.input = null
            }
            13 -> (target as LoaderReleaseListener).onLoaderReleased()
            14 -> {
                val period = target as ProgressivePeriodV2
                // Same release order as branch 12, using the second-version types.
                period.sampleQueues.forEach { queue ->
                    queue.reset(true)
                    val session = queue.session
                    if (session != null) {
                        session.releaseWith(queue.eventDispatcher)
                        queue.session = null
                        queue.format = null
                    }
                }
                val holder = period.extractorHolder

                val extractor = holder.extractor as StreamExtractorV2?
                if (extractor != null) {
                    extractor.release()
                    holder.extractor = null
                }
                holder.input = null
            }
            15 -> {
                val controller = target as MraidAdController
                val mraidView = controller.mraidView
                val viewState = mraidView.mraidViewState
                // Resized: the content view is attached back to the ad view and the state returns
                // to DEFAULT.
                if (viewState == MraidViewState.RESIZED) {
                    ViewAttacher.attach(
                        mraidView,
                        mraidView.resizeHolder.contentView,
                        null
                    )
                    mraidView.setViewState(MraidViewState.DEFAULT)
                } else if (viewState == MraidViewState.EXPANDED) {
                    // Expanded: the container is emptied and detached, then the saved orientation
                    // is restored once and cleared, then the view collapses.
                    controller.expandedContainer?.let {
                        it.removeAllViews()
                        ViewDetacher.removeFromParent(it)
                    }
                    controller.expandedContainer = null
                    // Orientation is restored only when an activity is found and an orientation
                    // was saved.
                    controller.findActivity()?.let {
                        controller.savedOrientation?.let { requestedOrientation ->
                            it.requestedOrientation = requestedOrientation
                            controller.savedOrientation = null
                        }
                    }
                    mraidView.collapse()
                } else if (mraidView.canHide()) {
                    mraidView.setViewState(MraidViewState.HIDDEN)

                    controller.listener?.onHidden(controller)
                }
            }
            16 -> {
                val rewardedAdTask = target as RewardedAdTask
                RewardedAdTask.execute(rewardedAdTask)
            }
            17 -> {
                val loadRequest = (target as LiteLoadRequest)

                LiteLoadRequest.`_access$100`(loadRequest)
                // Nothing is delivered when there is no callback or the request was cancelled.
                if (!(loadRequest.callback == null || loadRequest.isCanceled())) {
                    // Only the Success state delivers requestResult; every other state delivers
                    // errorResult.
                    if (loadRequest.currentState == RequestState.Success) {
                        loadRequest.callback?.onSuccess(loadRequest.requestResult)
                    } else
                        loadRequest.callback?.onFailure(loadRequest.errorResult)
                }
            }
            18 -> (target as ClockFaceView).h()
            19 -> (target as StaggeredGridLayoutManager).checkForGaps()
            20 -> {
                val dispatcher = (target as TaskScheduler)
                // Drains tasks until nextTask returns null, fetching each under the dispatcher's
                // lock.
                while (true) {
                    val task: ScheduledTask? = synchronized(dispatcher) {
                        dispatcher.nextTask()
                    }

                    if (task == null) return
                    val runner = task.queue!!
                    // Timing and log lines are produced only when FINE logging is on; otherwise
                    // startNanos stays -1 and is never read.
                    val loggable = TaskScheduler.logger.isLoggable(Level.FINE)
                    var startNanos = -1L
                    if (loggable) {
                        startNanos = System.nanoTime()
                        TaskLog.log(
                            task,
                            runner,
                            "starting"
                        )
                    }

                    try {
                        try {
                            TaskScheduler.runTask(dispatcher, task)
                        } catch (e: Throwable) {
                            // Keep the worker loop going on another thread before propagating the failure.
                            (dispatcher.backend.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        }
                    } catch (e: Throwable) {
                        if (loggable) {
                            TaskLog.log(
                                task,
                                runner,
                                "failed a run in " + TaskLog.formatDuration(System.nanoTime() - startNanos)
                            )
                        }
                        throw e
                    }

                    if (loggable) {
                        TaskLog.log(
                            task,
                            runner,
                            "finished run in " + TaskLog.formatDuration(System.nanoTime() - startNanos)
                        )
                    }
                }
            }
            21 -> {
                val host = target as ToolbarMenuHost
                val window = host.windowCallback
                val toolbar = host.toolbar
                // Menu callbacks are installed once per host.
                if (!host.menuCallbacksSet) {
                    toolbar.setMenuCallbacks(
                        ToolbarMenuCallback(host),
                        ObjectAdapter(host, 23)
                    )
                    host.menuCallbacksSet = true
                }
                val menu = toolbar.getMenu()
                val menuModel = menu as? MenuModel
                // Change dispatch is paused while the menu is rebuilt and resumed in finally, so
                // it resumes even if creation throws.
                menuModel?.stopDispatchingChanges()
                try {
                    menu.clear()
                    // If either panel creation or preparation returns false, the menu is cleared
                    // again so no partly built menu stays visible.
                    if (!(window.wrapped.onCreatePanelMenu(0, menu) && window.onPreparePanel(
                            0,
                            null,
                            menu
                        ))
                    )
                        menu.clear()
                } finally {
                    menuModel?.startDispatchingChanges()
                }
            }
            22 -> {
                val loaderHolder = target as ObjectAdapter
                ((loaderHolder.value as AdCallbackHolder).callback as AdProcessCallback)
                    .processLoadSuccess()
            }

            // Passes the stored pending value to dispatch.
            23 -> {
                val update = target as DeferredUpdate
                update.dispatch(update.pendingValue)
            }
            // Selects the first entry.
            24 -> (target as ListPopup).setSelectedIndex(0)
            25 -> {
                val viewPager = target as ViewPager
                // Sets the scroll state to 0 (idle) before repopulating the pages.
                viewPager.setScrollState(0)
                viewPager.populate()
            }
            26 -> (target as TaskHolder).task.execute()
            27 -> {
                val igniteRemoteServiceManager = target as IgniteServiceConnector
                // Binding happens under the connector's lock; with no context nothing is bound.
                synchronized(igniteRemoteServiceManager.lock) {
                    with(Intent()) {
                        setClassName(
                            igniteRemoteServiceManager.servicePackage,
                            "com.digitalturbine.ignite.cl.IgniteRemoteService"
                        )
                        val context: Context? = igniteRemoteServiceManager.context
                        if (context != null) {
                            try {

                                // The connector itself receives the connection callbacks, and
                                // BIND_AUTO_CREATE creates the service if it is not running.
                                context.bindService(
                                    this,
                                    igniteRemoteServiceManager,
                                    Context.BIND_AUTO_CREATE
                                )
                            } catch (th: Throwable) {
                                (IgniteReporter.logHolder.logger as com.fyber.inneractive.sdk.ignite.k?)
                                    ?.e("Failed to bind IgniteRemoteService", th)
                                // Every bind failure is logged, but it is reported only when the
                                // message is missing or lacks "Too many bind requests".
                                if (th.message == null ||
                                    !th.message!!.contains("Too many bind requests")
                                ) {
                                    IgniteReporter.report(
                                        IgniteEvent.ONE_DT_GENERAL_ERROR,
                                        IgniteErrors.create(
                                            th,
                                            IgniteErrorCode.IGNITE_SERVICE_UNAVAILABLE
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
            28 -> {
                try {
                    // Activation runs only when not yet active; it then records activity, sets the
                    // partner and raises the activated flag.
                    if (!Omid.isActive()) {
                        Omid.activate(target as Context)
                        Omid.updateLastActivity()
                        OmidState.partner = Partner.createPartner("Appodeal", "1.6.3")
                        OmidState.activated.set(true)
                    }
                } catch (t: Throwable) {
                    // Any failure is logged and swallowed, so the flag stays unset.
                    Logs.logError(t)
                }
            }
            else -> {
                (target as WeakReference<*>).get()?.let {
                    // Reached for id 29 and any other unmatched id; a collected session makes the
                    // task a no-op.
                    it as LoadingSession
                    // The loading start event is tracked before the follow-up job built from the
                    // session is posted.
                    it.eventTracker.eventStart(TrackEventType.InitLoading, null)
                    WorkQueue.post(io.bidmachine.q(it))
                }
            }
        }
    }
}
