package com.moloco.sdk.internal

/** The result of a load: a success with its value, or a failure with its error. */
sealed class Outcome(@JvmField val value: Any?)

class SuccessOutcome(value: Any?) : Outcome(value)

class FailureOutcome(value: Any?) : Outcome(value)
