// Stand-in for the BidMachine SDK: the ad formats.
package io.bidmachine;

public class AdFormat {
    public static class Banner extends AdFormat {
        private final BannerAdSize bannerAdSize;

        public Banner(BannerAdSize bannerAdSize) {
            this.bannerAdSize = bannerAdSize;
        }

        public BannerAdSize getBannerAdSize() {
            return bannerAdSize;
        }
    }
}
