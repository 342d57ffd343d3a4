// Stand-in for the BidMachine SDK: an ad request, keeping what it is told.
package io.bidmachine;

import ad.render.RequestError;

public class AdRequest {
    public final AdRequestParameters adRequestParameters;
    public AdResponse response;
    public RequestError error;
    public Object failedWith;
    public String auctionUrl;
    public boolean cancelled;

    public AdRequest(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public void processApiRequestSuccess(AdResponse response) {
        this.response = response;
    }

    /**
     * fromCache is ignored here; only the error is kept.
     */
    public void processApiRequestFail(RequestError error, boolean fromCache) {
        this.error = error;
    }

    public void processApiRequestLoadedFail(Object loaded, RequestError error) {
        this.failedWith = loaded;
        this.error = error;
    }

    public void setAuctionUrl(String auctionUrl) {
        this.auctionUrl = auctionUrl;
    }

    public void cancel() {
        cancelled = true;
    }
}
