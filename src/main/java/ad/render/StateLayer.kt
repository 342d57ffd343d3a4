package ad.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.math.max

/** Ends a flow's collection early; [owner] is the collector that ended it. */
class FlowAbortedException(@JvmField val owner: Any) : kotlinx.coroutines.CancellationException("Flow was aborted, no more elements needed")

interface StateValue {
    val value: Any?
}

class ObservedState(override var value: Any?) : StateValue

class RippleAlphaValues(@JvmField val hoveredAlpha: Float, @JvmField val focusedAlpha: Float)

class TweenAnimation(@JvmField val durationMillis: Int, @JvmField val easing: (Float) -> Float, @JvmField val delayMillis: Int)

object Easings {
    @JvmField
    val FOCUS: (Float) -> Float = { it }
}

object AnimationSpecs {
    @JvmField
    val DEFAULT = TweenAnimation(15, Easings.FOCUS, 0)
}

/** The hover and focus layer drawn over a control: its alpha, its interactions and the one on top. */
class StateLayer(@JvmField val rippleAlpha: StateValue) {
    @JvmField
    val interactions = ArrayList<Any?>()

    @JvmField
    var currentInteraction: Any? = null

    @Volatile
    @JvmField
    var alpha = 0f

    /** Moves the alpha to the target in frame steps over the tween's duration. */
    suspend fun animateTo(target: Float, spec: TweenAnimation) {
        delay(spec.delayMillis.toLong())
        val start = alpha
        val steps = max(1, spec.durationMillis / 16)
        for (step in 1..steps) {
            delay(spec.durationMillis.toLong() / steps)
            alpha = start + (target - start) * spec.easing(step / steps.toFloat())
        }
    }
}

/** Keeps the ripples of the presses that are down, and the state layer. */
class RippleHandler(@JvmField val stateLayer: StateLayer) {
    @JvmField
    val ripples = LinkedHashSet<PressStart>()

    fun addRipple(press: PressStart, scope: CoroutineScope) {
        ripples.add(press)
    }

    fun removeRipple(press: PressStart) {
        ripples.remove(press)
    }
}

class AlphaAnimationBlock(
    private val stateLayer: StateLayer,
    private val targetAlpha: Float,
    private val spec: TweenAnimation,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = stateLayer.animateTo(targetAlpha, spec)
}
