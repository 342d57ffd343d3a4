/*
 * Carries an ad's display settings, of any type, possibly null.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

class AdRenderConfig(@JvmField val displaySettings: Any?)
