package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render;

import ad.render.CreativeLoader;
import ad.render.RenderConfig;

import android.content.Context;
import android.view.View;

/**
 * The VAST renderer's plain stand-in: it only records the ad, the view and the callback that it is given, until
 * released; it draws nothing.
 */
public final class a0 {
    public final Context context;
    public final CreativeLoader loader;
    public final RenderConfig config;
    public Object ad;
    public View view;
    public Object callback;
    public boolean released;

    public a0(Context context, CreativeLoader loader, RenderConfig config) {
        this.context = context;
        this.loader = loader;
        this.config = config;
    }

    /** Renders the ad into the view; the int is the default-argument mask of the optional ones. */
    public static void g(a0 renderer, Object ad, View view, Object first, Object second, Object callback, int mask) {
        renderer.ad = ad;
        renderer.view = view;
        renderer.callback = callback;
    }

    public void j() {
        released = true;
        ad = null;
        view = null;
    }
}
