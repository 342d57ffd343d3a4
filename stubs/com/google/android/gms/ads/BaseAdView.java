// Stand-in for Google Mobile Ads' BaseAdView: holds its response info and its obfuscated inner field.
package com.google.android.gms.ads;

public class BaseAdView {
    public Object zza;
    public ResponseInfo responseInfo;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
