/*
 * Holds the banner size of a banner ad request. It uses that size to match this request's
 * parameters against another's, and to check that a returned display placement is a
 * non-interstitial placement of a fitting size.
 */
package ad.render;

import com.explorestack.protobuf.adcom.Placement;

import io.bidmachine.AdFormat;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequestParameters;
import io.bidmachine.BannerAdSize;

/**
 * Request parameters for banner placements.
 */
public final class BannerRequestParameters extends AdRequestParameters {

    public final BannerAdSize bannerSize;

    public BannerRequestParameters(AdPlacementConfig config) {
        super(config);
        AdFormat format = config.getAdFormat();
        // Any format other than AdFormat.Banner falls back to the standard BannerAdSize.Banner
        // size.
        bannerSize = format instanceof AdFormat.Banner ?
                ((AdFormat.Banner) format).getBannerAdSize() :
                BannerAdSize.Banner;
    }

    @Override
    public final boolean isParametersMatched(AdRequestParameters param) {
        // Matches only when the base parameters match, the other side is also banner parameters,
        // and this size accepts the other's size; the instanceof test guards the cast.
        return super.isParametersMatched(param)
                && param instanceof BannerRequestParameters
                && bannerSize.isSuitable(((BannerRequestParameters) param).bannerSize);
    }

    @Override
    public final ValidationError checkPlacement(Placement placement) {
        BannerAdSize adSize = bannerSize;
        Placement.DisplayPlacement displayPlacement = placement.getDisplay();
        // This is an identity check against the default instance, which a protobuf getter returns
        // when no display part was set.
        if (displayPlacement == Placement.DisplayPlacement.getDefaultInstance()) {
            return ValidationError.of("DisplayPlacement must not be a default instance");
        }
        if (displayPlacement.getInstl()) {
            return ValidationError.of("It's is not banner placement. 'Instl' parameter in placement - true");
        }
        int placementWidth = displayPlacement.getW();
        int placementHeight = displayPlacement.getH();
        // On a mismatch the message lists this size first and the placement's second, e.g.
        // "Current size - 320x50, placement size - 300x250".
        if (!adSize.isSuitable(placementWidth, placementHeight)) {
            return ValidationError.of(
                    "Incorrect DisplayPlacement size. Current size - " + adSize.getWidth() + "x" + adSize.getHeight() +
                            ", placement size - " + placementWidth + "x" + placementHeight
            );
        }
        // Null means the placement passed every check.
        return null;
    }

}
