// Stand-in for the BidMachine SDK: the ad types.
package io.bidmachine;

public enum AdsType {
    Banner, Interstitial, Rewarded, Native
}
