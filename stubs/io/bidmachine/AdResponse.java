// Stand-in for the BidMachine SDK: an auction response, holding what it is handed.
package io.bidmachine;

import ad.render.ResponseStatus;

/**
 * canCache only returns the constructor flag, and notifyExpired and release only set fields.
 */
public class AdResponse {
    public final AdRequestParameters adRequestParameters;
    public final double price;
    public final boolean cacheable;
    public final Object winnerNetworkAdUnit;
    public ResponseStatus status;
    public boolean expired;
    public boolean released;

    public AdResponse(AdRequestParameters adRequestParameters, double price, boolean cacheable, Object winnerNetworkAdUnit) {
        this.adRequestParameters = adRequestParameters;
        this.price = price;
        this.cacheable = cacheable;
        this.winnerNetworkAdUnit = winnerNetworkAdUnit;
    }

    public boolean canCache() {
        return cacheable;
    }

    public void notifyExpired(boolean expired) {
        this.expired = expired;
    }

    public void release() {
        released = true;
    }
}
