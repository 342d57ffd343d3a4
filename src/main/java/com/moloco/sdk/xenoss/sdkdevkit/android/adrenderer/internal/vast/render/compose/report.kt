package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose

/** Reports an error code to the list that collects them. */
fun MutableList<String>.report(code: String) {
    add(code)
}
