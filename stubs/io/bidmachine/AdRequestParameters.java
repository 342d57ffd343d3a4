// Stand-in for the BidMachine SDK: the base of an ad request's parameters.
package io.bidmachine;

import ad.render.ValidationError;

import com.explorestack.protobuf.adcom.Placement;

public abstract class AdRequestParameters {
    public final AdPlacementConfig config;
    public AdsType adsType = AdsType.Banner;

    protected AdRequestParameters(AdPlacementConfig config) {
        this.config = config;
    }

    public boolean isParametersMatched(AdRequestParameters param) {
        return param != null;
    }

    public abstract ValidationError checkPlacement(Placement placement);
}
