package ad.render;

import com.google.android.gms.ads.BaseAdView;

/**
 * A banner ad view and the ad info read from it.
 */
public class BannerAdHolder {
    public BaseAdView adView;
    public AdInfo adInfo;

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
