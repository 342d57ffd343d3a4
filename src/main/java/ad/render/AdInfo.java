/*
 * Immutable pair of an ad's estimated price and its response info text, neither checked for null.
 */
package ad.render;

import io.bidmachine.protobuf.Waterfall;

public final class AdInfo {
    public final Waterfall.Result.EstimatedPrice price;
    public final String responseInfo;

    public AdInfo(Waterfall.Result.EstimatedPrice price, String responseInfo) {
        this.price = price;
        this.responseInfo = responseInfo;
    }
}
