// Stand-in for the BidMachine SDK: the banner sizes.
package io.bidmachine;

public enum BannerAdSize {
    Banner(320, 50),
    MediumRectangle(300, 250),
    LeaderBoard(728, 90);

    private final int width;
    private final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A space fits this size when it is at least as wide and as high. */
    public boolean isSuitable(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    public boolean isSuitable(BannerAdSize size) {
        return isSuitable(size.width, size.height);
    }
}
