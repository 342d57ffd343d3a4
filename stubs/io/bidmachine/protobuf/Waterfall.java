// Stand-in for the BidMachine SDK's waterfall protobuf message.
package io.bidmachine.protobuf;

public class Waterfall {
    public static class Result {
        public static class EstimatedPrice {
        }
    }
}
