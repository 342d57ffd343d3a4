package ad.render

import kotlinx.coroutines.flow.MutableStateFlow

/** A state flow whose value is replaced atomically: by compare-and-set, or outright by [j]. */
class AtomicStateFlow(initial: Any?) {
    private val state = MutableStateFlow(initial)

    val value: Any? get() = state.value

    fun compareAndSet(expect: Any?, update: Any?): Boolean = state.compareAndSet(expect, update)

    fun j(value: Any?) {
        state.value = value
    }
}
