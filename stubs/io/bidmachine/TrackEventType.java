// Stand-in for the BidMachine SDK: the tracked event types.
package io.bidmachine;

public enum TrackEventType {
    InitLoading
}
