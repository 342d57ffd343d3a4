package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast

import org.xmlpull.v1.XmlPullParser

/** True at the start of the document, before the first tag. */
fun XmlPullParser.shouldSkipToTag(): Boolean = eventType == XmlPullParser.START_DOCUMENT

/** The trimmed text of the current element, leaving the parser on its end tag; null when it has none. */
fun XmlPullParser.readText(): String? {
    var result: String? = null
    if (next() == XmlPullParser.TEXT) {
        result = text.trim()
        nextTag()
    }
    return result
}
