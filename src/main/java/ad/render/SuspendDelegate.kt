/*
 * Wraps a PipeChannel as an OutputChannel, passing every call straight through except
 * flushAndClose, which runs block after the inner channel closes.
 */
package ad.render

class SuspendDelegate(
	val inner: PipeChannel,
	val block: SuspendBlock
): OutputChannel
{
	override fun cancel(cause: Throwable?) {
		inner.cancel(cause)
	}

	override fun closedCause(): Throwable? {
		return inner.closedCause()
	}

	override suspend fun flush() {
		return inner.flush()
	}

	override suspend fun flushAndClose() {
		inner.flushAndClose()
		block.invoke()
	}

	override fun buffer(): WriteBuffer {
		return inner.buffer()
	}
}
