/*
 * Adapts a FlowCollector to one of three behaviours picked by an integer mode fixed at
 * construction, with action and upstream cast to whatever that mode needs. Mode 0 runs a
 * suspending predicate and then either forwards the value to the upstream collector or throws
 * FlowAbortedException. Mode 1 runs a suspending side effect and then forwards. Any other mode
 * treats upstream as a CoroutineScope and action as a RippleHandler: press events become ripple
 * calls, and hover or focus events become animations launched on the handler's state layer.
 */
package ad.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ForwardingCollector : FlowCollector<Any?> {
    /**
     * Chooses the branch in emit. The casts there hold only if action and upstream were passed in
     * the pairing that branch expects.
     */
    @JvmField
    val mode: Int

    @JvmField
    val action: Any?

    @JvmField
    val upstream: Any?

    constructor(upstream: FlowCollector<Any?>, action: Function2<*, *, *>) {
        // This constructor always yields mode 1, so the given function runs before each value is
        // forwarded.
        mode = 1
        this.upstream = upstream
        this.action = action
    }

    constructor(mode: Int, action: Any?, upstream: Any?) {
        this.mode = mode
        this.action = action
        this.upstream = upstream
    }

    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // Forwards values while the predicate holds, then aborts the flow
                val keep = (action as suspend (Any?) -> Boolean).invoke(value)
                if (keep) {
                    (upstream as FlowCollector<Any?>).emit(value)
                } else {
                    throw FlowAbortedException(this)
                }
            }
            // The action is awaited before forwarding, so if it throws, the value never reaches
            // upstream.
            1 -> {
                (action as suspend (Any?) -> Any?).invoke(value)
                (upstream as FlowCollector<Any?>).emit(value)
            }
            else -> {
                val scope = upstream as CoroutineScope
                val callback = action as RippleHandler
                val interaction = value as UserInteraction
                // A press start adds a ripple in the scope. Press end and press cancel both remove
                // the ripple of the press they reference.
                if (interaction is PressStart) {
                    callback.addRipple(interaction, scope)
                } else if (interaction is PressEnd) {
                    callback.removeRipple(interaction.press)
                } else if (interaction is PressCancel) {
                    callback.removeRipple(interaction.press)
                } else {
                    val stateLayer = callback.stateLayer
                    val alpha: StateValue = stateLayer.rippleAlpha as ObservedState
                    val interactions = stateLayer.interactions
                    val isHover = interaction is HoverEnter
                    if (isHover) {
                        interactions.add(interaction)
                    } else if (interaction is HoverExit) {
                        interactions.remove(interaction.enter)
                    } else if (interaction is FocusGained) {
                        interactions.add(interaction)
                    } else {
                        if (interaction !is FocusLost) {
                            return
                        }
                        interactions.remove(interaction.focus)
                    }
                    // An animation is launched only when the newest remaining hover or focus entry
                    // differs from currentInteraction. For example, a FocusLost for a focus that
                    // is not the last entry leaves last unchanged, so nothing launches.
                    val last = interactions.lastOrNull() as UserInteraction?
                    if (stateLayer.currentInteraction as UserInteraction? != last) {
                        if (last != null) {
                            val targetAlpha = if (isHover) {
                                (alpha.value as RippleAlphaValues).hoveredAlpha
                            } else if (interaction is FocusGained) {
                                (alpha.value as RippleAlphaValues).focusedAlpha
                            } else {
                                0.0f
                            }
                            val defaultSpec = AnimationSpecs.DEFAULT
                            // When a focus gain is on top, the animation is a TweenAnimation built
                            // with 45 and the focus easing. A hover on top uses the default spec.
                            val spec = if (last !is HoverEnter && last is FocusGained) {
                                TweenAnimation(45, Easings.FOCUS, 0)
                            } else {
                                defaultSpec
                            }
                            scope.launch(block = AlphaAnimationBlock(stateLayer, targetAlpha, spec, null))
                        } else {
                            val defaultSpec = AnimationSpecs.DEFAULT
                            scope.launch(
                                block = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.i(
                                    stateLayer, defaultSpec, null, 24
                                )
                            )
                        }
                        // This is stored after launching, so the next event is compared against
                        // this entry.
                        stateLayer.currentInteraction = last
                    }
                }
            }
        }
    }
}
