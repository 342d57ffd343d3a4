/*
 * Interaction event types. Each end, cancel, exit or loss holds the start event it closes, so
 * pairs are matched by identity.
 */
package ad.render

interface UserInteraction

class PressStart : UserInteraction

class PressEnd(@JvmField val press: PressStart) : UserInteraction

class PressCancel(@JvmField val press: PressStart) : UserInteraction

class HoverEnter : UserInteraction

class HoverExit(@JvmField val enter: HoverEnter) : UserInteraction

class FocusGained : UserInteraction

class FocusLost(@JvmField val focus: FocusGained) : UserInteraction
