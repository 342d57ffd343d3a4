// Stand-in for the WebView support library boundary (org.chromium.support_lib_boundary): the provider factory.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

public interface WebViewProviderFactoryBoundaryInterface {
    Object getWebkitToCompatConverter();

    Object getProfileStore();

    Object getStatics();

    Object createWebView(WebView webView);

    String[] getSupportedFeatures();
}
