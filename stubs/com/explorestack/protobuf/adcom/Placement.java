// Stand-in for the BidMachine SDK's AdCOM protobuf messages (com.explorestack.protobuf.adcom): a placement.
package com.explorestack.protobuf.adcom;

public final class Placement {
    private final DisplayPlacement display;

    public Placement(DisplayPlacement display) {
        this.display = display;
    }

    /**
     * A null display gives null from getDisplay here; protobuf returns DisplayPlacement's default
     * instance instead.
     */
    public DisplayPlacement getDisplay() {
        return display;
    }

    public static final class DisplayPlacement {
        private static final DisplayPlacement DEFAULT_INSTANCE = new DisplayPlacement(false, 0, 0);
        private final boolean instl;
        private final int w;
        private final int h;

        public DisplayPlacement(boolean instl, int w, int h) {
            this.instl = instl;
            this.w = w;
            this.h = h;
        }

        public static DisplayPlacement getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public boolean getInstl() {
            return instl;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }
    }
}
