/*
 * Acts as one adapter for many callback and provider interfaces, holding a single target whose
 * type depends on the kind chosen at construction. Each override casts that target to the type it
 * expects, so a method called on an instance built for another purpose fails with a
 * ClassCastException. Ad responses flow through onAdResponse, which marks them busy or idle, may
 * cache them under per-placement limits, and then hands them to a waiting request. Init results
 * drive a retry loop with growing delays through onSuccess and onError. Bitmaps are scaled and
 * fanned out to several targets, and transition states are built for entering and exiting views.
 */
package ad.render

import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView

import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener

import io.bidmachine.AdResponse
import io.bidmachine.NetworkAdUnitManager
import io.bidmachine.TrackEventType
import io.bidmachine.protobuf.AdCachePlacementControl
import io.bidmachine.protobuf.InitResponse

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

class CompatBridge :
	VectorizedSpec,
	BitmapConsumer,
	MotionStateProvider,
	DisplayProvider,
	WebViewProviderSource,
	FailureListener,
	ItemProvider,
	AdResponseListener,
	ErrorListener,
	OnSuccessListener<Any?>,
	Unregisterable,
	CompletionListener,
	BatchListener
{
	// Picks the branch in onFailure, onSuccess and onDone; the other overrides ignore it and
	// depend only on the runtime type of target.
	val kind: Int

	// The delegate every override casts and calls into; it must match the kind, and it is
	// reassigned only by the constructors.
	var target: Any? = null

	constructor(kind: Int) {
		this.kind = kind
		when (kind) {
			// Only kind 22 builds its own target here, a single-thread executor; any other kind
			// leaves target null with this constructor.
			22 -> this.target = Executors.newSingleThreadExecutor()
		}
	}

	constructor(target: Any?, kind: Int) {
		this.kind = kind
		this.target = target
	}

	constructor(config: TransitionConfig) {
		this.kind = 24
		this.target = config
	}

	constructor(host: ListenerHost) {
		this.kind = 17
		this.target = host
	}

	constructor(value: Float, vector: MotionVector?) {
		this.kind = 1
		// With a vector each dimension gets the bound spec, otherwise one uniform spec; the motion
		// methods below cast target back to this adapter.
		val spec: VectorizedSpec = if (vector != null) VectorBoundSpec(value, vector) else UniformVectorSpec(value)
		this.target = VectorSpecAdapter(spec)
	}

	override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? {
		// Each boundary getter reads the raw object from the factory target and casts it through
		// BoundaryReflection into the typed boundary interface.
		return BoundaryReflection.castTo(WebkitToCompatConverterBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter)
	}

	override fun getProfileStore(): ProfileStoreBoundaryInterface? {
		return BoundaryReflection.castTo(ProfileStoreBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).profileStore)
	}

	override fun getStatics(): StaticsBoundaryInterface? {
		return BoundaryReflection.castTo(StaticsBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).statics)
	}

	override fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface? {
		return BoundaryReflection.castTo(WebViewProviderBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView))
	}

	private fun ignoreFailure(failure: LoadFailure?) {

	}

	override fun supportedFeatures(): Array<String>? {
		return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
	}


	override fun onAdResponse(response: AdResponse) {
		val holder = target as StateHolder
		// A response is claimed only while the request is neither cancelled nor destroyed and its
		// weakly held owner is still reachable.
		val claimed = !(holder.cancelled as AtomicBoolean).get() &&
			!(holder.destroyed as AtomicBoolean).get() &&
			(holder.ownerRef as WeakReference<*>).get() != null
		// Busy marks the response as held by a live request; Idle leaves it free to be reused or
		// evicted from the cache.
		response.status = if (!claimed) ResponseStatus.Idle else ResponseStatus.Busy
		val cache = io.bidmachine.m.a()
		if (response.canCache()) {
			Logger.debug("AdResponseManager", MessageSupplier(17, response))
			synchronized(cache.a) {
				run update@{
					val parameters = response.adRequestParameters
					val cached = cache.b
					val size = cached.size
					var firstBusy: AdResponse? = null
					var cheapestIdle: AdResponse? = null
					var busyCount = 0
					var matchedCount = 0
					var index = 0
					// The scan counts candidates whose parameters match, keeps the lowest-priced
					// idle one (ties keep the earlier, so idle prices 3, 1, 1 pick the first 1),
					// and counts busy ones while keeping the first.
					while (index < size) {
						val candidate = cached[index] as AdResponse
						index++
						if (!parameters.isParametersMatched(candidate.adRequestParameters)) {
							continue
						}
						matchedCount++
						if (candidate.status == ResponseStatus.Idle) {
							if (cheapestIdle != null && !(cheapestIdle.price > candidate.price)) {
								continue
							}
							cheapestIdle = candidate
							continue
						}
						if (candidate.status == ResponseStatus.Busy) {
							busyCount++
							if (firstBusy == null) {
								firstBusy = candidate
							}
						}
					}
					// Too many busy responses for this placement: free the oldest one for eviction.
					var evictable: AdResponse?
					if (response.status == ResponseStatus.Busy && firstBusy != null) {
						val retainControl = io.bidmachine.m.d[parameters.adsType.name] as AdCachePlacementControl?
						val maxRetainCount = if (retainControl != null) retainControl.maxRetainCount else 0
						// The retain limit falls back to 2 when absent or not positive. Example: a
						// new busy response meets 2 matching busy ones, so the first is set Idle
						// and becomes evictable unless an idle one costs no more, which is then
						// chosen instead.
						if (busyCount >= (if (maxRetainCount <= 0) 2 else maxRetainCount)) {
							firstBusy.status = ResponseStatus.Idle
							evictable = firstBusy
							if (cheapestIdle != null && !(cheapestIdle.price > firstBusy.price)) {
								evictable = cheapestIdle
							}
						} else {
							evictable = cheapestIdle
						}
					} else {
						evictable = cheapestIdle
					}
					// The size limit falls back to 8 when absent or not positive; when no
					// candidate is evictable the response is added whatever the count.
					val sizeControl = io.bidmachine.m.d[parameters.adsType.name] as AdCachePlacementControl?
					val maxCacheSize = if (sizeControl != null) sizeControl.maxCacheSize else 0
					// A full cache only takes the new response if it pays at least as much as the evicted one.
					if (matchedCount >= (if (maxCacheSize <= 0) 8 else maxCacheSize) && evictable != null) {
						if (!(response.price >= evictable.price)) {
							return@update
						}
						evictable.notifyExpired(true)
						cache.b.remove(evictable)
					}
					cache.b.add(response)
				}
			}
		}
		// An unclaimed response is released here even when it was just added above, and no
		// listener or network manager is told.
		if (!claimed) {
			response.release()
			return
		}
		((target as StateHolder).networkManager as NetworkAdUnitManager).notifyNetworkAuctionResult(response.winnerNetworkAdUnit)
		val owner = target as StateHolder
		// takeListener yields the waiting request at most once; when none is left the response is
		// set Idle so it stays reusable, and finish runs in both cases.
		val listener = owner.takeListener()
		if (listener != null) {
			val request = listener as io.bidmachine.b
			val adRequest = request.c
			adRequest.setAuctionUrl(request.a)
			adRequest.processApiRequestSuccess(response)
		} else {
			response.status = ResponseStatus.Idle
		}
		owner.finish()
	}

	override fun onAdResponseFailed(error: RequestError?) {
		// Failure clears the network auction result and the auction itself before the request, if
		// still waiting, is told of the error.
		val holder = target as StateHolder
		val manager = holder.networkManager as NetworkAdUnitManager
		manager.notifyNetworkAuctionResult(null)
		manager.notifyNetworkClearAuction()
		val listener = holder.takeListener()
		if (listener != null) {
			val request = listener as io.bidmachine.b
			request.c.processApiRequestLoadedFail(request.b, error)
		}
		holder.finish()
	}

	override fun unregister() {

	}

	override fun endVelocity(start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector {
		return (target as VectorSpecAdapter).endVelocity(start, end, startVelocity)
	}

	override fun isInfinite(): Boolean {
		// The cast still runs so a wrong target throws, but the adapted spec is always reported as
		// finite.
		target as VectorSpecAdapter
		return false
	}

	override fun durationNanos(start: MotionVector, end: MotionVector, startVelocity: MotionVector): Long {
		return (target as VectorSpecAdapter).durationNanos(start, end, startVelocity)
	}

	override fun valueAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector {
		return (target as VectorSpecAdapter).valueAtNanos(playTimeNanos, start, end, startVelocity)
	}

	override fun velocityAtNanos(playTimeNanos: Long, start: MotionVector, end: MotionVector, startVelocity: MotionVector): MotionVector {
		return (target as VectorSpecAdapter).velocityAtNanos(playTimeNanos, start, end, startVelocity)
	}

	override fun get(index: Int): ItemHandle? {
		// The index is ignored; every position returns the same target.
		return this.target as ItemHandle?
	}


	override fun onItemsHandled(list: ArrayList<Any?>, handled: Boolean) {
		if (handled) {
			// Items are removed only when handled, under the lock on the shared items list so
			// concurrent writers see a consistent list.
			synchronized((target as PendingQueue).items) { (target as PendingQueue).items.removeAll(list) }
		}
	}


	override fun requestDisplay(callback: DisplayCallback) {
		// The callback runs synchronously with the default display of the target window manager.
		callback.onDisplay((target as WindowManager).getDefaultDisplay())
	}


	override fun startState(view: View, phase: TransitionPhase): ViewMotionState? {
		return when (phase) {
			TransitionPhase.Enter -> {
				val spec = (target as TransitionConfig).specs[phase] as TransitionSpec?
				val effect = if (spec != null) spec.effect else 0
				// Without a spec for Enter the effect is 0 and the direction null; a spec with no
				// direction slides from Left.
				val direction = if (spec != null) spec.direction ?: SlideDirection.Left else null
				createTransition(view, effect, direction)
			}
			// Exit starts from the view's current state.
			TransitionPhase.Exit -> ViewMotionState(view)
		}
	}


	override fun endState(view: View, phase: TransitionPhase): ViewMotionState? {
		return when (phase) {
			// Enter always ends fully visible at zero translation.
			TransitionPhase.Enter -> ViewMotionState(1f, 0f, 0f)
			TransitionPhase.Exit -> {
				val spec = (target as TransitionConfig).specs[phase] as TransitionSpec?
				val effect = if (spec != null) spec.effect else 0
				// Exit uses the opposite of the configured direction, so a view entering from Left
				// leaves towards the other side.
				val direction = if (spec != null) (spec.direction ?: SlideDirection.Left).opposite() else null
				createTransition(view, effect, direction)
			}
		}
	}


	override fun onFailure(failure: LoadFailure?) {
		when (kind) {
			// Only kind 10 reacts to a failure; every other kind drops it.
			10 -> (target as StringResultHandler).handleFailure(failure)
		}
	}

	override fun onSuccess(result: Any?) {
		when (kind) {
			// Kinds 10, 11 and 20 have their own branches; any other kind treats the result as an
			// init response.
			10 -> {
				val id = result as String
				(target as StringResultHandler).handleResult(id)
			}
			11 -> {
				val bitmap = result as Bitmap
				((target as ImageLoadTask).target as ImageView).setImageBitmap(bitmap)
			}
			20 -> {
				val info = result as AppSetIdInfo
				// Only a developer-scoped app set id is kept.
				if (info.scope == 2) {
					(target as DeviceIds).appSetId = info.id
				}
			}
			else -> {
				val response = result as InitResponse
				val controller = (target as io.bidmachine.q).a
				// Success resets the delay to 0 so the next failure starts again at 2 seconds,
				// cancels any queued retry, and notifies before tracking ends; errors while
				// reading the startup directory are swallowed by runCatching.
				controller.retryDelay = 0L
				Handlers.main.removeCallbacks(controller.retryTask)
				controller.callback?.onSuccess(response)
				controller.eventTracker.eventFinish(TrackEventType.InitLoading, null, null, null)
				val store = controller.startupStore
				runCatching {
					val directory = File(store.context.filesDir, "bm/quality/startup")
					directory.mkdirs()
					Utils.readEntries(directory)
				}
			}
		}
	}

	override fun onError(error: Any?) {
		val failure = error as RequestError?
		val controller = (target as io.bidmachine.q).a

		// With requests pending the delay stays 0, the callback is not told, and the retry is
		// posted at once. Otherwise the delays run 2, 4, 8, 16, 32, 64, 128 and then stay at 128
		// seconds.
		var nextInterval = 0L
		if (controller.pendingRequests.isEmpty()) {
			// Exponential backoff between init retries, capped at 128 seconds.
			val current = controller.retryDelay
			if (current <= 0L) {
				controller.retryDelay = 2 * 1000L
			} else {
				controller.retryDelay = current * 2
				if (controller.retryDelay >= 128 * 1000L) {
					controller.retryDelay = 128 * 1000L
				}
			}
			nextInterval = controller.retryDelay
			val nextRetryMessage = RetryDelayMessage(nextInterval)
			Logger.log(nextRetryMessage)

			controller.callback?.onInitFailed(failure)
		}
		// A retry is always posted, both after a reported failure and while requests are pending.
		Handlers.main.postDelayed(controller.retryTask, nextInterval)
		controller.eventTracker.eventFinish(TrackEventType.InitLoading, null, null, failure)
	}

	override fun onDone() {
		when(kind)
		{
			13 -> {
				// Kind 13 reports completion to the task's events, kind 14 passes on the result
				// unless cancelled, and any other kind disposes and closes both held resources.
				val events = (target as ImageLoadTask).events
				events.dispatch(
					TaskEvent.OnComplete,
				)
			}
			14 -> {
				val distributor = target as BitmapDistributor
				if (!distributor.cancelled.get()) {
					distributor.onFinished.invoke(distributor.result)
				}
			}
			else -> {
				val disposables = target as Disposables
				Disposer.dispose(disposables.primary)
				Disposer.close(disposables.secondary)
			}
		}
	}

	override fun onBitmap(bitmap: Bitmap) {
		val distributor = target as BitmapDistributor
		val pending = distributor.pending
		val cancelled = distributor.cancelled
		// Cancellation is checked before scaling to skip the work, and again afterwards since the
		// flag can change in between.
		if (cancelled.get()) {
			Utils.recycleSafely(bitmap)
			return
		}

		val scale = distributor.scale

		val scaled: Bitmap
		// A scale above 1 shrinks the bitmap, e.g. 1000x600 at 2.5 becomes 400x240; if scaling
		// throws the original is used unchanged.
		if (scale > 1.0) {
			var result: Bitmap? = null
			try {
				result = Bitmap.createScaledBitmap(
					bitmap,
					(bitmap.width / scale).toInt(),
					(bitmap.height / scale).toInt(),
					true
				)
			} catch (e: Throwable) {
			}
			scaled = result ?: bitmap
		} else {
			scaled = bitmap
		}

		// The original is recycled only when a distinct scaled copy exists, because the two may be
		// the same object.
		if (scaled != bitmap) {
			Utils.recycleSafely(bitmap)
		}

		if (cancelled.get()) {
			Utils.recycleSafely(scaled)
		} else {
			// Every target gets its own delivery sharing the one scaled bitmap, and all are added
			// to pending before any is enqueued so pending lists every outstanding delivery.
			val deliveries =
				distributor.targets.map { bitmapTarget ->
					BitmapDelivery(bitmapTarget, scaled, CallbackWrapper(distributor, 11))
				}
			pending.addAll(deliveries)

			for (delivery in deliveries) {
				// A rejected delivery leaves pending; if it was the last one and nothing is
				// cancelled, onFinished is called here with the result.
				if (!distributor.scheduler.enqueue(delivery)) {
					pending.remove(delivery)
					if (!pending.isEmpty() || cancelled.get()) {
						continue
					}
					distributor.onFinished.invoke(distributor.result)
				}
			}
		}
	}

	companion object {
		@JvmStatic
		fun createTransition(view: View, effect: Int, direction: SlideDirection?): ViewMotionState {
			// The effect is stored as an int; 0 stands for no effect.
			val mapping = if (effect == 0) -1 else TransitionMappings.effectKinds[EnumOrdinals.ordinalOf(effect)]
			if (mapping != 1) {
				if (mapping != 2) {
					return ViewMotionState(view)
				}
				if (direction != null) {
					// Direction codes 1 and 2 put x one width right or left and 3 and 4 put y one
					// height down or up; the other axis keeps its current translation. Example:
					// width 300 with code 2 gives x = -300.
					var x = view.measuredWidth.toFloat()
					val directions = TransitionMappings.slideDirections
					when (directions[direction.ordinal]) {
						1 -> {
						}
						2 -> x = -x
						else -> x = view.translationX
					}
					var y = view.measuredHeight.toFloat()
					when (directions[direction.ordinal]) {
						3 -> {
						}
						4 -> y = -y
						else -> y = view.translationY
					}
					return ViewMotionState(view.alpha, x, y)
				}
				return ViewMotionState(view)
			}
			return ViewMotionState(0f, view.translationX, view.translationY)
		}
	}
}
